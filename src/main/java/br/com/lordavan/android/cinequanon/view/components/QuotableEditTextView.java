/*
 * A text box that caps input at MAX_LENGTH characters and, once the user's friends have loaded,
 * suggests them as mentions for space-delimited words. Mentions picked from the drop-down or
 * passed to addQuote are kept in linkTags. getResult copies the text and lets each tag swap
 * visible names for identifiers, keeping only the tags that changed something. QuotableResult then
 * splits those tags into user mentions and hashtags, or renders the mentions as JSON. Until the
 * friend list arrives, no adapter or tokenizer is set, so no suggestions show.
 */
package br.com.lordavan.android.cinequanon.view.components;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.MultiAutoCompleteTextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.adapter.PostCommentsUserFriendsAdapter;
import br.com.lordavan.android.cinequanon.interfaces.listeners.UserFriendsLoadedListener;
import br.com.lordavan.android.cinequanon.model.json.User;
import br.com.lordavan.android.cinequanon.model.json.list.UserFriends;
import br.com.lordavan.android.cinequanon.model.tags.HashTag;
import br.com.lordavan.android.cinequanon.model.tags.LinkTag;
import br.com.lordavan.android.cinequanon.model.tags.UserMention;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.helper.MetricsHelper;
import br.com.lordavan.commons.helper.TextHelper;
import br.com.lordavan.commons.view.CustomMultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuotableEditTextView extends CustomMultiAutoCompleteTextView {
	private final int MAX_LENGTH = 1000;

	private Context context;
	private List<UserMention> friendList;
	private PostCommentsUserFriendsAdapter friendsAdapter;
	/**
	 * As a set, it keeps one copy of a tag added twice, as far as LinkTag's equals and hashCode
	 * decide; iteration order is not fixed.
	 */
	private Set<LinkTag> linkTags;

	public QuotableEditTextView(Context context) {
		super(context);
		init(context);
	}

	public QuotableEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		linkTags = new HashSet<LinkTag>();
		this.context = context;

		configure();
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

		// Let original onCreateInputConnection to do all the
		// work.
		InputConnection conn = super.onCreateInputConnection(outAttrs);

		// Mask actions.
		int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
		if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {
			// Clear the existing action.
			outAttrs.imeOptions ^= imeActions;
			// Set the DONE action instead.
			outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;

		}
		// Multi-line text views set IME_FLAG_NO_ENTER_ACTION. Clearing it lets the keyboard's
		// enter key show and fire the action instead of inserting a line break.
		if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
			outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		}
		return conn;
	}

	public void clearQuoteList() {
		linkTags.clear();
	}

	public void addQuote(UserMention userMention) {
		linkTags.add(userMention);
	}

	public QuotableResult getResult() {
		QuotableResult result = new QuotableResult();
		// Copying into a StringBuilder leaves the visible text untouched while tags rewrite names.
		StringBuilder text = new StringBuilder(getText());

		Iterator<LinkTag> tagsToLink = linkTags.iterator();
		while (tagsToLink.hasNext()) {
			LinkTag linkTag = tagsToLink.next();
			// Tags that report no rewrite are left out of the result.
			boolean changed = linkTag.changeNamesToIndentifiers(text);
			if (changed)
				result.getTags().add(linkTag);
		}

		result.setText(text);

		return result;
	}

	private void configure() {
		InputFilter[] array = new InputFilter[1];
		array[0] = new InputFilter.LengthFilter(MAX_LENGTH);

		// setFilters replaces any earlier filters, including one set in XML, with just this length
		// cap.
		setFilters(array);

		// The callback may arrive after construction, and suggestions are enabled only then. Each
		// friend picked from the drop-down is added to linkTags, just as addQuote would add it.
		CinequanonContext.getUserInstance().getUserMentionList(context, new UserFriendsLoadedListener() {
			@Override
			public void onFinishLoad(UserFriends list) {
				friendList = userToUserMentionList(list);

				friendsAdapter = new PostCommentsUserFriendsAdapter(getContext(), friendList);
				setAdapter(friendsAdapter);
				setTokenizer(new UserNameTokenizer());
				setDropDownVerticalOffset(MetricsHelper.getInPixels(context, 5));

				setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> av, View arg1, int index, long arg3) {

						UserMention userMention = (UserMention) av.getItemAtPosition(index);

						linkTags.add(userMention);
					}
				});
			}
		});
	}

	private List<UserMention> userToUserMentionList(List<User> list) {
		List<UserMention> friendList = new ArrayList<UserMention>();

		// A null list yields an empty list, so the adapter never receives null.
		if (list != null) {
			for (User jsonUser : list) {
				UserMention user = new UserMention(jsonUser);

				friendList.add(user);
			}

			return friendList;
		}

		return friendList;
	}

	public class QuotableResult {
		private StringBuilder text;
		private List<LinkTag> tags = new ArrayList<LinkTag>();

		public List<UserMention> getUserMentions() {
			List<UserMention> userMentions = new ArrayList<UserMention>();

			for (LinkTag tag : tags) {
				if (tag instanceof UserMention) {
					userMentions.add((UserMention) tag);
				}
			}

			return userMentions;
		}

		public List<HashTag> getHashTags() {
			List<HashTag> hashTags = new ArrayList<HashTag>();

			for (LinkTag tag : tags) {
				if (tag instanceof HashTag) {
					hashTags.add((HashTag) tag);
				}
			}

			return hashTags;
		}

		public JSONArray getUserMentionsAsJson() {
			JSONArray jMentions = new JSONArray();

			try {
				List<UserMention> userMentions = getUserMentions();

				for (UserMention um : userMentions) {
					JSONObject jUser = new JSONObject();
					jUser.put("user_id", um.getIdentifier());
					jUser.put("user_name", um.getVisibleName());

					jMentions.put(jUser);
				}
			}
			catch (Exception e) {
				Log.e(QuotableEditTextView.class.getName(), "Erro ao criar JSON de mentions", e);
			}

			return jMentions;
		}

		public final StringBuilder getText() {
			return text;
		}

		public final void setText(StringBuilder text) {
			this.text = text;
		}

		public final List<LinkTag> getTags() {
			return tags;
		}

		public final void setTags(List<LinkTag> tags) {
			this.tags = tags;
		}
	}

	private class UserNameTokenizer implements MultiAutoCompleteTextView.Tokenizer {
		@Override
		public int findTokenStart(CharSequence text, int cursor) {
			// Walks back from the cursor to just after the previous space, then skips spaces up to
			// the cursor. In "hi @jo" with the cursor at 6, the start is 3.
			int i = cursor;

			while (i > 0 && text.charAt(i - 1) != ' ')
				i--;

			while (i < cursor && text.charAt(i) == ' ')
				i++;

			return i;
		}

		@Override
		public int findTokenEnd(CharSequence text, int cursor) {
			// The token ends at the next space at or after the cursor, or at the end of the text.
			int i = cursor;
			int len = text.length();

			while (i < len) {
				if (text.charAt(i) == ' ')
					return i;
				else
					i++;
			}

			return len;
		}

		@Override
		public CharSequence terminateToken(CharSequence text) {
			// Drops the first two characters and the last one, then takes the segment after the
			// first ':' up to any next ':'. The text needs at least three characters and a ':'
			// followed by text, otherwise substring or the [1] index throws. An empty segment
			// returns null instead of a styled word.
			String userFullName = text.toString().substring(2, text.length() - 1).split(":")[1];

			int len = userFullName.length();

			return (len > 0) ? TextHelper.paintTextWord(context, userFullName, R.color.link_color, userFullName) : null;
		}
	}
}
