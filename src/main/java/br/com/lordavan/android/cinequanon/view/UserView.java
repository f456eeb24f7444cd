/*
 * A list row for one user, showing the name, the avatar and a follow button; tapping the avatar or
 * the name opens that user's profile. updateData must run before any click, since every listener
 * reads the contact field it sets.
 */
package br.com.lordavan.android.cinequanon.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.helper.image.UserAvatarHelper;
import br.com.lordavan.android.cinequanon.model.UserIdentifier;
import br.com.lordavan.android.cinequanon.model.json.User;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.view.RoundedImageView;

import com.androidquery.AQuery;

public class UserView extends RelativeLayout {
	private Context context;
	private View view;
	private ViewGroup parent;
	private int position;

	private AQuery aquery;
	private User contact;

	private RoundedImageView userImage;
	private TextView userName;

	public UserView(Context context) {
		super(context);

		init(context);
	}

	public void init(Context context) {
		this.context = context;
		view = LayoutInflater.from(this.context).inflate(R.layout.listview_row_user, this, true);

		aquery = new AQuery(context);

		// The holder is loaded before initButtons because the listeners attach to userImage and
		// userName, which would still be null otherwise.
		loadUserHolder(view);
		initButtons();
	}

	private void initButtons() {
		ImageButton button = (ImageButton) view.findViewById(R.id.button);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button can only follow. It sets following to true, passes that to
				// CinequanonContext.toggleFriendship and then hides itself; when the user is
				// already followed, a click does nothing.
				if (!contact.following) {
					contact.following = !contact.following;

					CinequanonContext.toggleFriendship(context, new UserIdentifier(contact.userID, contact.userFullName), contact.following);

					renderFriendshipStatus();
				}
			}
		});

		userImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUserProfile();
			}
		});

		userName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUserProfile();
			}
		});
	}

	private void showUserProfile() {
		// The cast requires the view to be built with an Activity context.
		CinequanonContext.viewUserProfile((Activity) context, new UserIdentifier(contact.userID, contact.userFullName));
	}

	public void updateData(final User contact) {
		this.contact = contact;

		userName.setText(contact.userFullName);

		UserAvatarHelper.setupAvatarUserIDLoader(userImage, aquery, contact.userID);

		renderFriendshipStatus();
	}
	
	private void renderFriendshipStatus(){
		ImageButton button = (ImageButton) view.findViewById(R.id.button);

		// A followed user's button is GONE, so it takes no room in the row, and VISIBLE otherwise;
		// each updateData resets it, so recycled rows never keep a stale state.
		if (contact.following) {
			button.setVisibility(View.GONE);
		}
		else {
			button.setVisibility(View.VISIBLE);
		}
	}

	private void loadUserHolder(View view) {
		userImage = (RoundedImageView) view.findViewById(R.id.userImage);
		// The name text comes from the view with id userID.
		userName = (TextView) view.findViewById(R.id.userID);
	}

	public final void setParent(ViewGroup parent) {
		this.parent = parent;
	}

	public final void setPosition(int position) {
		this.position = position;
	}
}
