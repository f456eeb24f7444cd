/*
 * Renders one like row with the liking user's avatar and full name, plus an optional divider. The
 * constructor inflates the layout, collects the widgets into a LikeHolder and registers the
 * profile click listeners once. updateData stores the Like and fills the widgets, and the
 * listeners read that stored Like when tapped. A row can therefore be rebound to another Like
 * without registering its listeners again.
 */
package br.com.lordavan.android.cinequanon.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.helper.image.UserAvatarHelper;
import br.com.lordavan.android.cinequanon.model.UserIdentifier;
import br.com.lordavan.android.cinequanon.model.json.Like;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.view.RoundedImageView;

import com.androidquery.AQuery;

public class PostLikeView extends RelativeLayout {	

	private Context context;
	private LikeHolder likeHolder;
	private View view;
	private AQuery aquery;
	/**
	 * Set only by updateData, so the profile listeners need updateData to have run before any tap.
	 */
	private Like like;

	public PostLikeView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		this.context = context;

		this.view = LayoutInflater.from(this.context).inflate(R.layout.listview_row_post_like, this, true);
		aquery = new AQuery(context);

		likeHolder = loadLikeHolder(view);
		initButtons();
	}

	public void updateData(Like like) {
		this.like = like;

		UserAvatarHelper.setupAvatarUserIDLoader(likeHolder.userImage, aquery, like.userID);
		// The widget called userID shows the user's full name, not the id.
		likeHolder.userID.setText(like.userFullName);		
	}

	/**
	 * Unlike the comment row, this only toggles the divider's visibility and leaves the padding as
	 * it is.
	 */
	public void showDivisor(boolean show) {
		if(show) {
			likeHolder.divisor.setVisibility(View.VISIBLE);
		}else{			
			likeHolder.divisor.setVisibility(View.GONE);
		}
	}

	private LikeHolder loadLikeHolder(View v) {
		LikeHolder vh = new LikeHolder();
		vh.userImage = (RoundedImageView)v.findViewById(R.id.userImage);
		vh.userID = (TextView) v.findViewById(R.id.userID);
		vh.divisor = (ImageView)v.findViewById(R.id.divisor);

		return vh;
	}

	/**
	 * Registered once in init; because they read the like field at click time, they follow
	 * whichever Like the last updateData call stored.
	 */
	private void initButtons() {		
		likeHolder.userID.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The context must be an Activity, or this cast throws when the row is tapped.
				Activity activity = (Activity)context;
				CinequanonContext.viewUserProfile(activity, new UserIdentifier(like.userID, like.userFullName));
			}
		});

		likeHolder.userImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Activity activity = (Activity)context;
				CinequanonContext.viewUserProfile(activity, new UserIdentifier(like.userID, like.userFullName));
			}
		});
	}

	static class LikeHolder {        

		RoundedImageView userImage;
		TextView userID;
		ImageView divisor;
	}
}
