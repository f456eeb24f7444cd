/*
 * Profile header showing a user's avatar, full name and bio. The constructor inflates the layout
 * and caches the three views, and each updateData call starts the avatar load for the given user
 * ID and fills in name and bio.
 */
package br.com.lordavan.android.cinequanon.view.profile;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.helper.TextHelper;
import br.com.lordavan.android.cinequanon.helper.image.UserAvatarHelper;
import br.com.lordavan.android.cinequanon.model.UserIdentifier;
import br.com.lordavan.android.cinequanon.model.json.UserProfile;
import br.com.lordavan.commons.view.RoundedImageView;

import com.androidquery.AQuery;

public class HeaderUserView extends RelativeLayout {
	private Context context;
	private View view;
	private AQuery aquery;

	private RoundedImageView userImage;
	private TextView userName;
	private TextView userBio;

	public HeaderUserView(Context context) {
		super(context);

		init(context);
	}

	public void init(Context context) {
		this.context = context;
		view = LayoutInflater.from(this.context).inflate(R.layout.header_profile_info, this, true);

		aquery = new AQuery(context);

		userImage = (RoundedImageView) view.findViewById(R.id.user_image);
		userName = (TextView) view.findViewById(R.id.user_name);
		userBio = (TextView) view.findViewById(R.id.user_bio);
	}

	/**
	 * userIdentifier must be non-null; its ID, not a field of profileInfo, selects the avatar.
	 */
	public void updateData(UserProfile profileInfo, UserIdentifier userIdentifier) {
		// load avatar

		UserAvatarHelper.setupAvatarUserIDLoader(userImage, aquery, userIdentifier.getID());

		userName.setText(profileInfo.fullName);

		// bio must be non-null, since equals is called on it. An empty bio hides the field;
		// otherwise the text goes through TextHelper.formatLinkString, and LinkMovementMethod
		// makes any clickable spans in the result respond to taps.
		if (!profileInfo.bio.equals("")) {
			SpannableStringBuilder bio = TextHelper.formatLinkString(context, profileInfo.bio);

			userBio.setText(bio);
			userBio.setMovementMethod(LinkMovementMethod.getInstance());
			userBio.setVisibility(View.VISIBLE);
		} else {
			userBio.setVisibility(View.GONE);
		}
	}

}
