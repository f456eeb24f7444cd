/*
 * Shows the comment thread of one post: the post body as a header row, then a list of comments,
 * with a row that loads older comments one page at a time and a box for writing a new comment.
 * Data arrives through onDataReceived, which builds the header, starts the first comment request,
 * attaches the adapter and marks the fragment initialized. When the view is recreated,
 * onCreateView rebuilds the header and reattaches the same adapter without fetching again. Paging
 * state lives in loadingComments, lowestDate and showPlusIcon, which requestComments and its
 * callbacks share. Reply and delete requests arrive as events on the shared bus.
 */
package br.com.lordavan.android.cinequanon.fragments;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.adapter.PostCommentListAdapter;
import br.com.lordavan.android.cinequanon.fragments.base.BaseFragment;
import br.com.lordavan.android.cinequanon.helper.header.HeaderButtonType;
import br.com.lordavan.android.cinequanon.helper.header.HeaderSpecification;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.interfaces.listeners.HeaderListener;
import br.com.lordavan.android.cinequanon.model.User;
import br.com.lordavan.android.cinequanon.model.event.EventCommentCreated;
import br.com.lordavan.android.cinequanon.model.event.EventCommentDelete;
import br.com.lordavan.android.cinequanon.model.event.EventCommentReply;
import br.com.lordavan.android.cinequanon.model.json.Comment;
import br.com.lordavan.android.cinequanon.model.json.CommentNew;
import br.com.lordavan.android.cinequanon.model.json.Post;
import br.com.lordavan.android.cinequanon.model.json.list.Comments;
import br.com.lordavan.android.cinequanon.model.tags.UserMention;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.android.cinequanon.view.PostCommentView;
import br.com.lordavan.android.cinequanon.view.components.QuotableEditTextView;
import br.com.lordavan.commons.fragment.FragmentData;
import br.com.lordavan.commons.helper.DateHelper;
import br.com.lordavan.commons.helper.KeyboardHelper;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.helper.SelectorHelper;
import br.com.lordavan.commons.helper.TextHelper;
import br.com.lordavan.commons.http.connection.HttpResponseResult;
import br.com.lordavan.commons.http.connection.RequestType;
import br.com.lordavan.commons.http.task.WebServiceAccessTaskListener;
import br.com.lordavan.commons.jsonprocessor.helper.JsonHelper;
import br.com.lordavan.commons.view.list.EndlessListView;

import com.androidquery.AQuery;
import com.squareup.otto.Subscribe;

import java.util.Date;

/**
 * Fragment that displays the comments of a post.
 */
public class PostCommentsFragment extends BaseFragment implements HeaderListener {

	/** The new comment. */
	private QuotableEditTextView commentText;

	/** The loading. */
	private ProgressBar loading;

	/** Whether comments are being loaded. */
	protected boolean loadingComments;

	/** The list adapter. */
	private PostCommentListAdapter listAdapter;

	/** The post. */
	private Post post;

	/** The listview. */
	private EndlessListView listView;

	/** The is posting data. */
	private boolean postingData;

	/** The quantity of comments. */
	private final int QTD_COMENTARIOS = 5;

	/** The plus view. */
	private View plusView;

	/** The plus comments. */
	private TextView plusComments;

	/** The show plus icon. */
	private boolean showPlusIcon;

	/** The date of the oldest comment loaded. */
	private Date lowestDate;

	// ============== Fragment Lifecycle =====================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering with the bus lets the @Subscribe methods below receive reply and delete
		// events from the comment rows.
		CinequanonContext.getInstance().bus.register(this);
		context = getContext();

		// The adapter is created once for each fragment instance, so the comments it holds outlive
		// a destroyed and recreated view; initialized stays false until onDataReceived runs.
		initComponents();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle args) {
		super.onCreateView(inflater, container, args);
		super.setCanPressBack(true);

		initViewElements(inflater, container);

		CinequanonContext.getInstance().bus.register(this);
		postingData = false;

		// True only after onDataReceived has run, so post and listAdapter already hold data. The
		// header is rebuilt on the new list view before the existing adapter is set, because
		// header views go in before setAdapter, and no network call is made.
		if (initialized) {
			updateData();
			loading.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(listAdapter);

			// The load-more row was just inflated as GONE, so its visibility is restored from the
			// last page's result.
			if (showPlusIcon) {
				plusComments.setVisibility(View.VISIBLE);
			}
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Paired with the registration in onCreate and onCreateView; the cast assumes the host
		// activity is a MainActivity.
		CinequanonContext.getInstance().bus.unregister(this);

		MainActivity mainActivity = (MainActivity) this.getContext();
		// Undoes the addScrollListener call made in initHeader.
		mainActivity.removeScrollListener(this);
	}

	// ============== Initialization =====================
	/**
	 * Inits the components.
	 */
	private void initComponents() {
		initialized = false;
		listAdapter = new PostCommentListAdapter(context);
	}

	/**
	 * Inits the view elements.
	 */
	private void initViewElements(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_post_comments,
				container, false);
		aquery = new AQuery(view);

		// Finds
		loading = aquery.id(R.id.loading).getProgressBar();
		listView = (EndlessListView) aquery.id(R.id.comment_list).getListView();

		// Inflate plus comments listview row
		plusView = inflater.inflate(
				R.layout.listview_row_post_item_plus_comment, null);
		plusComments = (TextView) plusView.findViewById(R.id.plusComments);
		plusComments.setText(ResourceHelper.getStr(context,
				R.string.comments_load_hint));
		// Hidden until a page comes back with at least QTD_COMENTARIOS entries.
		plusComments.setVisibility(View.GONE);
		plusComments.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.plus_comments, 0, 0, 0);

		// A new view starts with no request in flight.
		loadingComments = false;

		// Must run after plusComments is inflated, because initButtons attaches the load-more
		// click listener to it.
		initButtons();
		initHeader();
	}

	/**
	 * Inits the header.
	 */
	private void initHeader() {
		MainActivity mainActivity = (MainActivity) this.getContext();

		// Header
		HeaderSpecification headerSpec = new HeaderSpecification();

		headerSpec.setLeftButtonType(HeaderButtonType.BACK_BUTTON);
		headerSpec.setLeftButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		headerSpec.setDisplayLogo(false);
		headerSpec.setTitle(R.string.comments_header_title,
				R.drawable.icon_header_comments);

		mainActivity.setHeaderSpecification(headerSpec);
		// Paired with removeScrollListener in onDestroyView.
		mainActivity.addScrollListener(this);
	}

	/**
	 * Callback for the buttons.
	 */
	private void initButtons() {
		commentText = (QuotableEditTextView) view
				.findViewById(R.id.input_comment);
		// With a threshold of 1, completion suggestions start after a single typed character.
		commentText.setThreshold(1);

		plusComments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestComments();
			}
		});

		ImageButton postReplyButton = (ImageButton) view
				.findViewById(R.id.post_button);
		SelectorHelper.selector(context, postReplyButton, R.drawable.icon_ok,
				R.drawable.icon_ok_hover);

		postReplyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// postingData is set when a send starts and cleared in both callbacks, so taps
				// during a send are ignored.
				if (!postingData) {
					postComment();
				}

			}
		});
	}

	/**
	 * Update data.
	 */
	private void updateData() {
		// Add post as first group entry if there is a comment
		LinearLayout postContentComment = new LinearLayout(context);
		postContentComment.setOrientation(LinearLayout.VERTICAL);

		AbsListView.LayoutParams linearParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
		// The header container spans the list width and stacks the post body above the load-more
		// row.
		postContentComment.setLayoutParams(linearParams);

		// Layout of the plus comments listview row
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Converts 10 dp to pixels for the current screen; at a density of 2.0 this gives 20 px of
		// top and left margin.
		int dpiMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
						.getDisplayMetrics());
		layoutParams.setMargins(dpiMargin, dpiMargin, 0, 0);

		plusView.setLayoutParams(layoutParams);

		// The post body is shown in comment form only when it has text. It is copied into a
		// Comment so PostCommentView can draw it, and its actions button is hidden because it is
		// not a real comment.
		if (post.content != null && !post.content.isEmpty()) {
			Comment comment = new Comment();
			comment.userID = post.userID;
			comment.userFullName = post.userFullName;
			comment.content = post.content;
			comment.date = post.date;
			comment.mentions = post.mentions;
			comment.hashTags = post.hashTags;

			PostCommentView postCommentView = new PostCommentView(context);
			postCommentView.updateData(comment);
			postCommentView.hideActionsButton();

			postContentComment.addView(postCommentView);
		}

		// The load-more row is always in the header, under the post body, so older pages appear
		// just below it and above the comments already loaded.
		postContentComment.addView(plusView);
		listView.addHeaderView(postContentComment);
	}

	/**
	 * Request comments.
	 */
	private void requestComments() {
		// loadingComments is set in onBeforeExecute and cleared in onAfterExecute and onError, so
		// clicks during a fetch do not start a second request.
		if (!loadingComments) {
			// Check if the post already has comments loaded
			if (post.replies == null) {
				// Get Date
				String dateString = "";
				// The first request sends an empty page value. Later requests send the date of the
				// oldest loaded comment in this pattern, whose Z part is a numeric offset such as
				// -0300, so the server returns comments older than that.
				if (lowestDate != null) {
					DateHelper dateHelper = DateHelper.withDefault();
					dateString = dateHelper.format(lowestDate,
							"yyyy-MM-dd'T'HH:mm:ssZ");
				}

				AuthWebServiceAccessTask<Comments> webTask = new AuthWebServiceAccessTask<Comments>();
				webTask.setUrl(Constants.API_V1_URL + post.postID + "/comments");
				webTask.addParameter("page", dateString);
				webTask.addParameter("userID", CinequanonContext
						.getUserInstance().getUserIdentifier().getID());
				webTask.setTaskListener(new WebServiceAccessTaskListener<Comments>() {

					@Override
					public void onBeforeExecute() {
						loadingComments = true;
						listAdapter.lock();
					}

					@Override
					public Comments doInBackground(HttpResponseResult result)
							throws Exception {

						Comments response = null;
						// When the HTTP check fails, null is returned, and onAfterExecute then
						// hides the load-more row without adding anything.
						if (CinequanonContext.checkHttpResult(getActivity(),
								result)) {
							response = JsonHelper.stringToModel(
									result.getResult(), Comments.class);
						}

						return response;
					}

					@Override
					public void onAfterExecute(Comments result) {
						loading.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);

						// Add the older comments at the top of the list
						if (result != null && !result.isEmpty()) {
							listAdapter.addGroupEntriesToTop(result);
							// addGroupEntriesToTop reversed the list in place, so the first entry
							// is the oldest when the response comes newest first.
							lowestDate = result.get(0).date;
						}

						// A full page suggests more may remain: 5 results show the row, and 3
						// results or null hide it.
						if (result != null
								&& result.size() >= QTD_COMENTARIOS) {
							showPlusIcon = true;
							plusComments.setVisibility(View.VISIBLE);
						} else {
							showPlusIcon = false;
							plusComments.setVisibility(View.GONE);
						}

						// Cleared last, so a click can only start a new request once the list and
						// the row are updated.
						loadingComments = false;
					}

					@Override
					public void onError(Exception e) {
						// The load-more row and lowestDate are left as they were, so the same page
						// can be requested again.
						loading.setVisibility(View.GONE);
						loadingComments = false;
						NotificationHelper.longToast(
								context,
								ResourceHelper.getStr(context,
										R.string.alert_error_comments));
					}
				});

				webTask.execute();
			} else {
				// Replies that came with the post are shown without a network call; lowestDate
				// stays null and the load-more row stays hidden.
				loading.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listAdapter.addGroupEntriesToTop(post.replies);
			}
		}
	}

	/**
	 * Post comment.
	 */
	private void postComment() {
		// Get the current user
		final User user = CinequanonContext.getUserInstance();

		// Get and check the comment text
		final QuotableEditTextView.QuotableResult quotableResult = commentText.getResult();

		// Text and mentions are read once, before the request, and the mentions are sent as a
		// single JSON string parameter.
		final String commentPlain = quotableResult.getText().toString();
		final String userMentions = quotableResult.getUserMentionsAsJson()
				.toString();

		// Empty text sends nothing; the keyboard is still closed below.
		if (!commentPlain.isEmpty()) {
			postingData = true;

			final ProgressDialog dialog = NotificationHelper.progressDialog(
					context, R.string.msg_sending);
			dialog.setIndeterminate(true);
			dialog.show();

			// Kept in a final local so the callbacks build the comment with the post id the
			// request was sent for.
			final String postId = post.postID;
			AuthWebServiceAccessTask<CommentNew> webTask = new AuthWebServiceAccessTask<CommentNew>();
			webTask.setUrl(Constants.API_V1_URL + postId + "/commentAdd");
			webTask.setRequestType(RequestType.POST);
			webTask.addParameter("userID", user.getUserIdentifier().getID());
			webTask.addParameter("content", commentPlain);
			webTask.addParameter("mentions", userMentions);
			webTask.setTaskListener(new WebServiceAccessTaskListener<CommentNew>() {

				@Override
				public void onBeforeExecute() {
				}

				@Override
				public CommentNew doInBackground(HttpResponseResult result)
						throws Exception {

					CommentNew response = null;
					if (CinequanonContext.checkHttpResult(getActivity(),
							result)) {
						response = JsonHelper.stringToModel(
								result.getResult(), CommentNew.class);
					}
					return response;
				}

				@Override
				public void onAfterExecute(CommentNew comment) {
					// Null when the HTTP check failed. Then only the dialog and the flag are
					// reset, and the typed text stays in the box.
					if (comment != null) {
						// Add comment in the adapter
						Comment userComment = new Comment();
						userComment.postID = postId;
						userComment.content = commentPlain;
						// The new row is built on the device with the current device time and the
						// captured text; only commentID comes from the server's reply.
						userComment.date = new Date();
						userComment.userID = user.getUserIdentifier().getID();
						userComment.userFullName = user.getUserIdentifier()
								.getFullName();
						userComment.mentions = quotableResult.getUserMentions();
						userComment.hashTags = quotableResult.getHashTags();
						userComment.commentID = comment.commentID;

						// The comment is added at the bottom, which matches older pages going to
						// the top.
						listAdapter.addEntrieToBottom(userComment);

						// Post event
						EventCommentCreated event = new EventCommentCreated();
						event.postID = postId;
						event.comment = userComment;
						// Announces the new comment with its post id on the shared bus; this
						// fragment has no subscriber for it.
						CinequanonContext.getInstance().bus.post(event);

						// Scroll to last position (new comment)
						listView.smoothScrollToPosition(listAdapter.getCount());

						// Clear comment
						commentText.setText("");
						// Input is cleared only after a successful send.
						KeyboardHelper.closeKeyboard(getContext(), getView()
								.getWindowToken());
					}
					dialog.dismiss();
					postingData = false;
				}

				@Override
				public void onError(Exception e) {
					dialog.dismiss();
					postingData = false;
				}
			});

			webTask.execute();
			// This runs as soon as the request starts, not when it ends.
			commentText.clearQuoteList();
		}

		KeyboardHelper.closeKeyboard(context, commentText.getWindowToken());
	}

	/**
	 * Delete a comment.
	 * 
	 * @param commentID
	 *            the comment id
	 */
	private void deleteComment(String commentID) {
		// The request has no listener, so its outcome is not checked here; the row is removed from
		// the adapter before the call.
		AuthWebServiceAccessTask<String> atask = new AuthWebServiceAccessTask<String>();
		atask.setUrl(Constants.API_V1_URL + post.postID + "/commentDelete");
		atask.addParameter("commentID", commentID);
		atask.addParameter("userID", CinequanonContext.getUserInstance()
				.getUserIdentifier().getID());
		atask.setRequestType(RequestType.POST);
		atask.execute();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see br.com.lordavan.android.cinequanon.interfaces.listeners.HeaderListener#
	 * onHeaderClick()
	 */
	@Override
	public void onHeaderClick() {
		// Position 0 is the header holding the post body, so this jumps to the top.
		listView.setSelection(0);
	}

	/**
	 * Event: onCommentReplyEvent on called since the user clicks on the reply
	 * comment button on the PostCommentView.
	 * 
	 * @param event
	 *            the event
	 */
	@Subscribe
	public void onCommentReplyEvent(EventCommentReply event) {
		// Create a UserMention that will be used to format the text
		// with a link.
		UserMention userMention = new UserMention();
		userMention.setIdentifier(event.userIdentifier.getID());
		userMention.setVisibleName(event.userIdentifier.getFullName());

		StringBuilder mentionText = new StringBuilder();
		mentionText.append(userMention.getVisibleName());
		// The trailing space separates the mention from text typed after it.
		mentionText.append(" ");

		// Paint only the user mention visible name, not the extra blank space.
		SpannableStringBuilder coloredUserMention = TextHelper.paintTextWord(
				context, mentionText.toString(), R.color.link_color,
				userMention.getVisibleName());

		// Add user mention quote into the component data model
		commentText.addQuote(userMention);

		// Add quote into the text on the cursor position
		int start = Math.max(commentText.getSelectionStart(), 0);
		// A selection index can be -1 when there is no cursor, so both are clamped to 0.
		int end = Math.max(commentText.getSelectionEnd(), 0);
		// min and max order the range, so a selection made backwards, such as 8 to 3, replaces 3
		// to 8. When start equals end, the mention is inserted at the cursor.
		commentText.getText().replace(Math.min(start, end),
				Math.max(start, end), coloredUserMention, 0,
				coloredUserMention.length());

		// Open keyboard and focus the component
		KeyboardHelper.openKeyboard(commentText);

		commentText.requestFocus();
		// Focus is requested both ways so the field takes input whether or not the device is in
		// touch mode.
		commentText.requestFocusFromTouch();
	}

	/**
	 * Event: onCommentDeleteEvent on called since the user clicks on the delete
	 * comment button on the PostCommentView.
	 * 
	 * @param event
	 *            the event
	 */
	@Subscribe
	public void onCommentDeleteEvent(EventCommentDelete event) {
		// The row is removed by its position in the list and the server delete is then sent by
		// comment id.
		listAdapter.delete(event.commentPosition);
		deleteComment(event.commentID);
	}

	@Override
	public void onDataReceived(FragmentData fragmentData) {
		// The post must be set first, because updateData and requestComments read it; the header
		// is added before setAdapter.
		post = (Post) fragmentData.data;
		updateData();
		requestComments();
		listView.setAdapter(listAdapter);
		// From here on, a recreated view reuses the data instead of fetching it again.
		initialized = true;
	}
}
