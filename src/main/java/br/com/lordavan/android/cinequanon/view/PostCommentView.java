/*
 * Renders one comment row: avatar, author name, formatted comment text, relative timestamp, an
 * options button and a bottom divider. The constructor inflates the layout and collects its
 * widgets into a CommentHolder, which is also set as the tag of the inflated view. Callers are
 * expected to call setPosition before updateData, because updateData copies that position onto the
 * Comment model. Each updateData call rebinds all widgets and click listeners to the new model,
 * and showDivisor and hideActionsButton adjust the row afterwards.
 */
package br.com.lordavan.android.cinequanon.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.helper.ContextMenuHelper;
import br.com.lordavan.android.cinequanon.helper.TextHelper;
import br.com.lordavan.android.cinequanon.helper.image.UserAvatarHelper;
import br.com.lordavan.android.cinequanon.model.UserIdentifier;
import br.com.lordavan.android.cinequanon.model.json.Comment;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.helper.DateHelper;
import br.com.lordavan.commons.helper.MetricsHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.view.RoundedImageView;

import com.androidquery.AQuery;

import java.util.Locale;

public class PostCommentView extends RelativeLayout {

	private Context context;
	private View view;
	private AQuery aquery;
	/**
	 * The comment currently shown; the click listeners read this field when clicked, not when they
	 * are registered.
	 */
	private Comment model;
	/**
	 * Row index copied into the model on the next updateData; it stays 0 until setPosition is
	 * called.
	 */
	private int position;

	public CommentHolder commentHolder;

	public PostCommentView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		this.context = context;

		// With attach set to true, inflate returns this view itself, so the padding changes in
		// showDivisor apply to the whole row.
		this.view = LayoutInflater.from(this.context).inflate(R.layout.listview_row_post_comment, this, true);
		aquery = new AQuery(context);	
		commentHolder = loadCommentHolder(view);
		view.setTag(commentHolder);
	}

	public void updateData(Comment comment) {
		model = comment;
		// Stamps the model with the row position, so any handler that later receives this Comment,
		// such as the options menu, knows which row it came from.
		model.position = position;

		UserAvatarHelper.setupAvatarUserIDLoader(commentHolder.userImage, aquery, model.userID);

		// If formatting the mentions and hashtags throws for any reason, the row shows a fixed
		// no-data string instead of the raw content.
		try {
			SpannableStringBuilder spanned = TextHelper.formatCommentString(context, model.content, model.mentions, model.hashTags);
			
			commentHolder.comment.setText(spanned);
			// LinkMovementMethod is needed for the clickable spans in the formatted text to
			// respond to taps.
			commentHolder.comment.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
			commentHolder.comment.setText(ResourceHelper.getStr(context, R.string.post_comment_no_data));
		}
		commentHolder.username.setText(model.userFullName);
		commentHolder.timestamp.setText(DateHelper.with(Locale.getDefault()).prettyFormat(model.date));

		// Listeners are set again on every bind; each new listener replaces the previous one on
		// the same widget.
		initButtons();
	}

	public void hideActionsButton() {
		commentHolder.btActionOptions.setVisibility(View.GONE);
	}

	/**
	 * The divider and the bottom padding trade places: a shown divider means zero bottom padding,
	 * a hidden one means 8.0 converted by MetricsHelper.getInPixels. Left, top and right padding
	 * are kept as they are.
	 */
	public void showDivisor(boolean show){		
		int value = 0;

		if(show) {
			commentHolder.divisor.setVisibility(View.VISIBLE);
		}else{			
			commentHolder.divisor.setVisibility(View.GONE);
			value = MetricsHelper.getInPixels(context, 8.0);
		}

		view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), value);
	}

	private CommentHolder loadCommentHolder(View v) {
		CommentHolder vh = new CommentHolder();
		vh.userImage = (RoundedImageView)v.findViewById(R.id.userImage);
		vh.username = (TextView) v.findViewById(R.id.username);
		vh.comment = (TextView)v.findViewById(R.id.comment);
		vh.timestamp = (TextView)v.findViewById(R.id.timestamp);
		vh.btActionOptions = (ImageButton)v.findViewById(R.id.bt_action_options);
		vh.divisor = (ImageView)v.findViewById(R.id.divisor);

		return vh;
	}

	private void initButtons() {
		commentHolder.btActionOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast requires the row to have been created with a FragmentActivity context;
				// any other context throws a ClassCastException when the button is clicked.
				ContextMenuHelper.showCommentActions((FragmentActivity) context, model);
			}
		});

		commentHolder.username.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the name and tapping the avatar both open the same profile, built from
				// the author's id and full name.
				Activity activity = (Activity)context;
				CinequanonContext.viewUserProfile(activity, new UserIdentifier(model.userID, model.userFullName));
			}
		});

		commentHolder.userImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Activity activity = (Activity)context;
				CinequanonContext.viewUserProfile(activity, new UserIdentifier(model.userID, model.userFullName));
			}
		});
	}

	static class CommentHolder {        

		RoundedImageView userImage;
		TextView username;
		TextView comment;		
		TextView timestamp;
		ImageButton btActionOptions;
		ImageView divisor;
	}  


	public final void setPosition(int position) {
		this.position = position;
	}

}
