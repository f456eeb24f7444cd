/*
 * Lists the users who liked one post, fetched from the web service after the post arrives through
 * onDataReceived. The calls must come in this order: onCreate builds the adapter, onCreateView
 * inflates the view, then onDataReceived stores the post and calls loadLikes. loadLikes needs both
 * the post and the list view. The request's listener then swaps the loading spinner for the list
 * and appends the returned likes to the adapter. The initialized flag lets a recreated view show
 * the entries already loaded without a second request.
 */
package br.com.lordavan.android.cinequanon.fragments;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.adapter.PostLikesListAdapter;
import br.com.lordavan.android.cinequanon.fragments.base.BaseFragment;
import br.com.lordavan.android.cinequanon.helper.header.HeaderButtonType;
import br.com.lordavan.android.cinequanon.helper.header.HeaderSpecification;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.model.json.Post;
import br.com.lordavan.android.cinequanon.model.json.list.Likes;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.fragment.FragmentData;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.http.connection.HttpResponseResult;
import br.com.lordavan.commons.http.task.WebServiceAccessTaskListener;
import br.com.lordavan.commons.jsonprocessor.helper.JsonHelper;

import com.androidquery.AQuery;

/**
 * Fragment specialized in display the users that 
 * gave a like in a specific {@link Post}
 */
public class PostLikesFragment extends BaseFragment {
	/**
	 * Built once in onCreate, so it outlives view recreation and keeps its entries; each new
	 * ListView is attached to this same instance.
	 */
	private PostLikesListAdapter listAdapter;
	private ListView listView;
	private ProgressBar loading;
	
	/**
	 * Set only by onDataReceived; loadLikes reads its postID, so no request can be built before
	 * the data arrives.
	 */
	private Post post;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before initComponents because the adapter is constructed with this context.
		context = getContext();
		initComponents();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		super.setCanPressBack(true);
		
		initViewElements(inflater, container);
		// True only after onDataReceived has run for this instance, so a recreated view shows the
		// list straight away with the adapter's current entries instead of waiting on the spinner.
		if (initialized) {
			loading.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(listAdapter);
		}
		
		return view;
	}

	private void initComponents() {
		initialized = false;
		listAdapter = new PostLikesListAdapter(context);
	}
	
	/**
	 * Must run before loadLikes, since this is where loading and listView are assigned.
	 */
	private void initViewElements(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_post_likes, container, false);
		initHeader();
		
		aquery = new AQuery(view);
		
		loading = aquery.id(R.id.loading).getProgressBar();
		listView = aquery.id(R.id.list).getListView();
		
		aquery.id(listView).adapter(listAdapter);
	}
	
	private void initHeader() {
		HeaderSpecification headerSpec = new HeaderSpecification();
		headerSpec.setLeftButtonType(HeaderButtonType.BACK_BUTTON);
		headerSpec.setLeftButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		headerSpec.setDisplayLogo(false);
		headerSpec.setTitle(R.string.likes_header_title, R.drawable.icon_header_likes);
		
		// The host activity must be a MainActivity, otherwise this cast throws ClassCastException.
		MainActivity activity = (MainActivity) getContext();
		activity.setHeaderSpecification(headerSpec);
	}
	
	private void loadLikes() {
		listView.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		
		AuthWebServiceAccessTask<Likes> task = new AuthWebServiceAccessTask<Likes>();
		
		// The post id sits between the base URL and the suffix; a postID of 42 gives API_V1_URL +
		// "42/likes".
		task.setUrl(Constants.API_V1_URL + post.postID + "/likes");
		task.addParameter("userID", CinequanonContext.getUserInstance().getUserIdentifier().getID());
		
		task.setTaskListener(new WebServiceAccessTaskListener<Likes>() {
			@Override
			public Likes doInBackground(HttpResponseResult result) throws Exception {
				// Runs off the UI thread; returns null when checkHttpResult rejects the response,
				// which onAfterExecute treats as no likes.
				return CinequanonContext.checkHttpResult(getActivity(), result) ? 
						JsonHelper.stringToModel(result.getResult(), Likes.class) : null;
			}
			
			@Override
			public void onAfterExecute(Likes result) {
				loading.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				
				// The adapter is never cleared in loadLikes, so each response is appended to what
				// it already holds; a null or empty result leaves the list visible but empty.
				if (result != null && !result.isEmpty()) {
					listAdapter.addEntriesToBottom(result);
				}
			}
			
			@Override
			public void onError(Exception error) {
				// The list was hidden by loadLikes and is shown again only in onAfterExecute, so
				// after an error only the toast is visible.
				loading.setVisibility(View.GONE);
				NotificationHelper.longToast(context, ResourceHelper.getStr(context, R.string.alert_error_likes));
			}
		});
		
		task.execute();
	}
	
	@Override
	public void onDataReceived(FragmentData fragmentData) {
		post = (Post) fragmentData.data;
		
		loadLikes();
		
		listView.setAdapter(listAdapter);
		// Set as soon as the request starts, not when it finishes, so a view recreated while it is
		// still running shows whatever the adapter holds so far.
		initialized = true;
	}
}
