/*
 * Loads one post by its id and shows it as the only entry of a timeline-style list, routing its
 * comment, like and delete actions to other screens. onDataReceived stores the id and fetches the
 * post half a second later through the view. A response with a postID becomes the adapter's entry,
 * and a post with a nonzero campaignType also triggers an impression request. Comment and like
 * events pass the post to PostCommentsFragment or PostLikesFragment before showing them. Delete
 * sends the request behind a dialog the user cannot dismiss, then hands profile data on and goes
 * back.
 */
package br.com.lordavan.android.cinequanon.fragments;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.adapter.TimelineAdapter;
import br.com.lordavan.android.cinequanon.fragments.base.BaseFragment;
import br.com.lordavan.android.cinequanon.fragments.profile.UserProfileFragment;
import br.com.lordavan.android.cinequanon.helper.FragmentUtil;
import br.com.lordavan.android.cinequanon.helper.header.HeaderButtonType;
import br.com.lordavan.android.cinequanon.helper.header.HeaderSpecification;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.model.UserProfileData;
import br.com.lordavan.android.cinequanon.model.event.EventPostCommentsView;
import br.com.lordavan.android.cinequanon.model.event.EventPostDelete;
import br.com.lordavan.android.cinequanon.model.event.EventPostLikesView;
import br.com.lordavan.android.cinequanon.model.json.Post;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.fragment.FragmentData;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.http.connection.HttpResponseResult;
import br.com.lordavan.commons.http.connection.RequestType;
import br.com.lordavan.commons.http.task.WebServiceAccessTaskListener;
import br.com.lordavan.commons.jsonprocessor.helper.JsonHelper;
import br.com.lordavan.commons.view.list.EndlessListView;
import br.com.lordavan.commons.view.list.config.LoadingMode;
import br.com.lordavan.commons.view.list.config.StopPosition;

import com.androidquery.AQuery;
import com.squareup.otto.Subscribe;

/**
 * Class that represents a Post (or a feed view with a single post).
 */
public class PostFragment extends BaseFragment {

	/**
	 * Null until the fetch in updateData succeeds; onPostDeleteEvent reads its postID.
	 */
	private Post post;
	/**
	 * Set by onDataReceived and used to build the info URL.
	 */
	private String postID;
	private EndlessListView listView;
	protected ViewGroup loading;
	protected TextView noData;
	private TimelineAdapter listAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getContext();
		initComponents();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle args) {
		super.onCreateView(inflater, container, args);
		super.setCanPressBack(true);

		// Bus events are received only while a view exists, from here until onDestroyView.
		CinequanonContext.getInstance().bus.register(this);
		initViewElements(inflater, container);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		CinequanonContext.getInstance().bus.unregister(this);
	}

	/**
	 * Inits the components.
	 */
	private void initComponents() {
		listAdapter = new TimelineAdapter(context);
		listAdapter.setLoadingMode(LoadingMode.SCROLL_TO_BOTTOM);
		listAdapter.setStopPosition(StopPosition.REMAIN_UNCHANGED);
	}

	/**
	 * Inits the view elements.
	 * 
	 * @param inflater
	 *            the inflater
	 * @param container
	 *            the container
	 */
	private void initViewElements(LayoutInflater inflater, ViewGroup container) {
		view = inflater
				.inflate(R.layout.fragment_post, container, false);

		// Init header
		initHeader();

		// AQuery
		aquery = new AQuery(this.view);

		// Find elements
		listView = (EndlessListView) aquery.id(R.id.feed_list).getListView();
		loading = (ViewGroup) aquery.id(R.id.loading).getView();
		noData = aquery.id(R.id.no_data).getTextView();

		// Set listview to AQuery
		aquery.id(listView).adapter(listAdapter);
		// The adapter also gets the list's scroll callbacks as well as serving its rows.
		aquery.id(listView).scrolled(listAdapter);

		// In case the post was already loaded before the view was created.
		if (post != null) {
			// On a recreated view the reused adapter already holds the post, so the list is shown
			// at once instead of the loading indicator.
			listView.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		}
	}

	/**
	 * Inits the header.
	 */
	private void initHeader() {
		// Get parent Activity
		MainActivity mainActivity = (MainActivity) this.getContext();

		// Create header specification from fields state
		HeaderSpecification headerSpec = new HeaderSpecification();
		headerSpec.setLeftButtonType(HeaderButtonType.BACK_BUTTON);
		headerSpec.setLeftButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		headerSpec.setDisplayLogo(false);
		headerSpec.setTitle(R.string.post_header_title);

		mainActivity.setHeaderSpecification(headerSpec);
	}

	/**
	 * Get the post.
	 */
	private void updateData() {
		AuthWebServiceAccessTask<Post> atask = new AuthWebServiceAccessTask<Post>();
		atask.setUrl(Constants.API_V1_URL + postID + "/info");
		atask.addParameter("userID", CinequanonContext.getUserInstance()
				.getUserIdentifier().getID());
		atask.setTaskListener(new WebServiceAccessTaskListener<Post>() {

			@Override
			public Post doInBackground(HttpResponseResult result)
					throws Exception {
				Post response = null;
				// A failed check returns null, which onAfterExecute sends to onError.
				if (CinequanonContext.checkHttpResult(getActivity(), result)) {
					response = JsonHelper.stringToModel(result.getResult(),
							Post.class);
				}
				return response;
			}

			@Override
			public void onAfterExecute(Post result) {
				if (result != null) {
					loading.setVisibility(View.GONE);

					// A parsed post without a postID counts as not found: the no-data text is
					// shown, no toast appears, and the list stays hidden.
					if (result.postID != null) {
						listView.setVisibility(View.VISIBLE);
						post = result;
						listAdapter.addEntryToBottom(post);

						// Impressions are recorded only for campaign posts; the request has no
						// listener, so its result is ignored.
						if (post.campaignType != 0) {
							AuthWebServiceAccessTask<String> atask = new AuthWebServiceAccessTask<String>();
							atask.setUrl(Constants.API_V1_URL + post.postID
									+ "/impression");
							atask.setRequestType(RequestType.POST);
							atask.addParameter("userID", CinequanonContext
									.getUserInstance().getUserIdentifier()
									.getID());
							atask.execute();
						}
					} else {
						noData.setVisibility(View.VISIBLE);
					}
				} else {
					onError(null);
				}
			}

			@Override
			public void onError(Exception e) {
				listAdapter.notifyEndOfList();
				loading.setVisibility(View.GONE);
				// The list is hidden and the no-data text shown together with the toast, whether
				// the failure was an exception or a null result.
				listView.setVisibility(View.GONE);
				noData.setVisibility(View.VISIBLE);
				NotificationHelper.longToast(context,
						ResourceHelper.getStr(context, R.string.alert_error_post));
			}
		});
		atask.execute();
	}

	/**
	 * Event: onPostCommentViewEvent occurs when the user request the fragment
	 * for load comments.
	 * 
	 * @param event
	 *            the event
	 */
	@Subscribe
	public void onPostCommentViewEvent(EventPostCommentsView event) {
		// The post is handed over before the new fragment is displayed.
		sendData(PostFragment.class, PostCommentsFragment.class, event.post);
		FragmentUtil.display(getContext(), new PostCommentsFragment(), true);
	}

	/**
	 * Event: onPostLikesViewEvent occurs when the user presses the likes
	 * button, the fragment to display the likes will be displayed.
	 * 
	 * @param event
	 *            the event
	 */
	@Subscribe
	public void onPostLikesViewEvent(EventPostLikesView event) {
		sendData(PostFragment.class, PostLikesFragment.class, event.post);
		FragmentUtil.display(getContext(), new PostLikesFragment(), true);
	}

	/**
	 * Event: onPostDeleteEvent occurs when the user requests the deletion of
	 * the post.
	 * 
	 * @param event
	 *            the event
	 */
	@Subscribe
	public void onPostDeleteEvent(final EventPostDelete event) {
		final ProgressDialog dialog = new ProgressDialog(getContext());
		// The dialog cannot be cancelled, so the user waits until the delete succeeds or fails.
		dialog.setCancelable(false);
		dialog.setMessage(ResourceHelper.getStr(context, R.string.msg_deleting));
		dialog.setIndeterminate(true);
		dialog.show();

		AuthWebServiceAccessTask<String> atask = new AuthWebServiceAccessTask<String>();
		// Builds the URL from the loaded post field rather than event.post, so post must already
		// be loaded; event.post is only used for the profile data afterwards.
		atask.setUrl(Constants.API_V1_URL + post.postID + "/delete");
		atask.setRequestType(RequestType.POST);
		atask.addParameter("postID", post.postID);
		atask.addParameter("userID", CinequanonContext.getUserInstance()
				.getUserIdentifier().getID());
		atask.setTaskListener(new WebServiceAccessTaskListener<String>() {

			@Override
			public String doInBackground(HttpResponseResult result)
					throws Exception {
				// The body is not parsed; it is null only when the server refused the delete.
				return CinequanonContext.checkHttpResult(getActivity(), result) ? result.getResult() : null;
			}

			@Override
			public void onAfterExecute(String response) {
				// A refused delete takes the same path as an exception: the dialog is closed and
				// an error toast is shown.
				if (response == null) {
					onError(null);
					return;
				}
				dialog.dismiss();
				sendData(PostFragment.class, UserProfileFragment.class,
						new UserProfileData(event.post));
				// Profile data is handed to UserProfileFragment before leaving this screen.
				back();

			}

			@Override
			public void onError(Exception e) {
				dialog.dismiss();
				NotificationHelper.longToast(context,
						ResourceHelper.getStr(context, R.string.alert_error_post_delete));
			}
		});

		atask.execute();
	}

	@Override
	public void onDataReceived(FragmentData fragmentData) {
		// The fetch is posted through view, so this must run after onCreateView has created the
		// view; the data object's toString is taken as the id.
		postID = fragmentData.data.toString();

		// Load the post after a short delay.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateData();
			}
		}, 500L);
	}

}
