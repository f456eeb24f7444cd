/*
 * Builds a row showing one user mention suggestion, with the user's visible name and avatar. The
 * constructor inflates the row layout into this view and caches its name and image widgets.
 * updateData then fills those widgets from a UserMention, and can be called again to reuse the
 * same row for another mention.
 */
package br.com.lordavan.android.cinequanon.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.helper.image.UserAvatarHelper;
import br.com.lordavan.android.cinequanon.model.tags.UserMention;
import br.com.lordavan.commons.view.RoundedImageView;

import com.androidquery.AQuery;

public class PostCommentUserFriendView extends RelativeLayout {

	private Context context;
	private View view;
	private AQuery aquery;

	private TextView username;
	private RoundedImageView userImage;


	public PostCommentUserFriendView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		this.context = context;

		// Passing this as the root with attach set to true puts the layout's children inside this
		// RelativeLayout and returns this view.
		this.view = LayoutInflater.from(this.context).inflate(R.layout.autocomplete_row_user_suggestion, this, true);
		// The AQuery is built on the inflated view, so the id lookups in loadHolder search only
		// within this row.
		aquery = new AQuery(view);
		loadHolder();
	}

	private void loadHolder() {
		username = aquery.id(R.id.username).getTextView();
		userImage = (RoundedImageView) aquery.id(R.id.userImage).getImageView();
	}

	public void updateData(UserMention userMention) { 
		username.setText(userMention.getVisibleName());
		// The avatar is loaded from the mention's identifier through the same AQuery, so reusing
		// the row replaces the previous image request.
		UserAvatarHelper.setupAvatarUserIDLoader(userImage, aquery, userMention.getIdentifier());
	}
}
