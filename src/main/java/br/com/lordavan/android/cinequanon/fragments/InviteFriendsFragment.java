/*
 * Shows the user's taggable Facebook friends and, when the header confirm button is pressed, posts
 * one Open Graph action that tags every listed friend. onCreate asks the base class to request the
 * user_friends permission and creates the adapter. onCreateView inflates the view, sets the header
 * and starts loading, which hides the list behind a progress bar until the permission check and
 * the friend fetch finish. invite() builds a batch of two requests: the first creates an Open
 * Graph object, and the second posts the action, pointing to that object's new id through a batch
 * reference. When the action's response arrives, the screen goes back.
 */
package br.com.lordavan.android.cinequanon.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.adapter.InviteFriendsListAdapter;
import br.com.lordavan.android.cinequanon.contract.Constants;
import br.com.lordavan.android.cinequanon.fragments.base.FacebookDataFragment;
import br.com.lordavan.android.cinequanon.helper.header.HeaderButtonType;
import br.com.lordavan.android.cinequanon.helper.header.HeaderSpecification;
import br.com.lordavan.android.cinequanon.interfaces.listeners.FacebookGetFriendsListener;
import br.com.lordavan.android.cinequanon.interfaces.listeners.FacebookPermissionListener;
import br.com.lordavan.android.cinequanon.interfaces.listeners.HeaderListener;
import br.com.lordavan.android.cinequanon.model.FacebookPostObject;
import br.com.lordavan.android.cinequanon.model.facebook.TaggableFriend;
import br.com.lordavan.commons.fragment.FragmentData;
import br.com.lordavan.commons.helper.ResourceHelper;

import ch.boye.httpclientandroidlib.NameValuePair;

import com.androidquery.AQuery;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the user's taggable Facebook friends. The header confirm button sends the invitation.
 */
public class InviteFriendsFragment extends FacebookDataFragment implements HeaderListener {

    private ListView listView;
    private ProgressBar loading;
    private InviteFriendsListAdapter listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = getContext();
        // Registers the permission that the base class checks later in checkPermission.
        super.setFacebookPermissionsToRequest(Arrays.asList("user_friends"), false);
        // Created once per fragment instance, so it outlives view recreation; initData clears it
        // before refilling it.
        this.listAdapter = new InviteFriendsListAdapter(this.context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        super.setCanPressBack(true);
        this.initViewElements(inflater, container);
        return this.view;
    }

    protected void initViewElements(LayoutInflater inflater, ViewGroup container) {
        this.view = inflater.inflate(R.layout.fragment_invite_friends, container, false);

        this.initHeader();

        this.aquery = new AQuery(this.view);

        this.loading = aquery.id(R.id.loading).getProgressBar();
        this.listView = aquery.id(R.id.list).getListView();
        aquery.id(this.listView).adapter(this.listAdapter);

        // Loading starts only after loading and listView are bound, because its callbacks toggle
        // both views.
        this.initData();
    }

    private void initHeader() {
        MainActivity activity = (MainActivity) getContext();

        HeaderSpecification headerSpec = this.getDefaultHeaderSpec();
        headerSpec.setRightButtonType(HeaderButtonType.CONFIRM_BUTTON);
        headerSpec.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invite();
            }
        });
        headerSpec.setDisplayLogo(false);
        headerSpec.setTitle(R.string.invite_friends_header_title, R.drawable.icon_menu_invite);
        activity.setHeaderSpecification(headerSpec);
        // Passes this HeaderListener to the activity, which calls onHeaderClick.
        activity.addScrollListener(this);
    }

    @Override
    public void onHeaderClick() {
        // Scrolls back to the first list item.
        this.listView.setSelectionAfterHeaderView();
    }

    private void initData() {
        this.listView.setVisibility(View.GONE);
        this.loading.setVisibility(View.VISIBLE);

        this.checkPermission(new FacebookPermissionListener() {
            @Override
            public void onCompleted(boolean allGranted) {
                if(allGranted) {
                    getTaggableFriendsList(new FacebookGetFriendsListener() {
                        @Override
                        public void onCompleted(ArrayList<TaggableFriend> taggableFriends) {
                            // A null result still ends loading and shows the list, which is then
                            // left empty. A view made again lists the friends anew.
                            listAdapter.clearEntries();
                            if(taggableFriends != null) {
                                listAdapter.addEntriesToBottom(taggableFriends);
                            }
                            loading.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    // Without the permission, no fetch runs and the list is shown as it stands.
                    loading.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        }, true);
    }

    private void invite() {
        // Requests in one batch run in order, so the action can refer to the object created before
        // it.
        RequestBatch requestBatch = new RequestBatch();

        Session activeSession = Session.getActiveSession();

        OpenGraphAction action = OpenGraphAction.Factory.createForPost(Constants.ACTION_FACEBOOK_INVITE);
        action.setMessage("Demais!");

        List<GraphUser> tags = new ArrayList<GraphUser>();

        /* Create an open graph object instance */
        FacebookPostObject facebookObject = new FacebookPostObject(Constants.ACTION_FACEBOOK_INVITE_OBJECT);
        // These params are copied onto the Open Graph object in the loop below.
        facebookObject.addParam("title", "Cinequanon");
        facebookObject.addParam("type", Constants.ACTION_FACEBOOK_INVITE_OBJECT_TYPE);

        OpenGraphObject fbObject = OpenGraphObject.Factory.createForPost(facebookObject.getObjectName());
        for (NameValuePair p : facebookObject.getParams()) {
            fbObject.setProperty(p.getName(), p.getValue());
        }

        // Create a request that will create the object in the User's graph space
        Request createObjectRequest = Request.newPostOpenGraphObjectRequest(
                Session.getActiveSession(), fbObject, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {

            }
        });
        // The "{result=objCreate:$.id}" reference set on the action resolves against this name, so
        // the two strings must match.
        createObjectRequest.setBatchEntryName("objCreate");

        // Add the request as the first request in the batch so its response can be
        // accessed by subsequent requests.
        requestBatch.add(createObjectRequest);

        // Every friend currently in the adapter is tagged, not a selection. If the adapter is
        // empty, the tags list stays empty.
        for(int i=0 ; i<this.listAdapter.getCount() ; i++) {
            TaggableFriend item = this.listAdapter.getItem(i);
            GraphUser user = GraphObject.Factory.create(GraphUser.class);
            user.setId(item.getId());
            tags.add(user);
        }

        action.setTags(tags);

        String fanPageID = ResourceHelper.getStr(this.context, R.string.app_fb_page_id);

        GraphPlace place = GraphObject.Factory.create(GraphPlace.class);
        // The place is the app's Facebook page, identified by its id resource.
        place.setId(fanPageID);
        action.setPlace(place);

        // Batch JSONPath reference: the server substitutes the id returned by the objCreate
        // request.
        action.setProperty(facebookObject.getObjectName(), "{result=objCreate:$.id}");
        action.setExplicitlyShared(true);

        Request actionRequest = Request.newPostOpenGraphActionRequest(
                activeSession, action, new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {
                        Log.e("TAG",response.toString());
                        // back() runs on any response, success or error, once the action request
                        // completes.
                        back();
                    }
                });
        requestBatch.add(actionRequest);

        // Sends the batch without blocking the caller; the callbacks run when the responses
        // arrive.
        requestBatch.executeAsync();
    }

    @Override
    public void onDataReceived(FragmentData fragmentData) {
        /* Not receive any data */
    }
}
