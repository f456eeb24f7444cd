/*
 * Shows an invitable friend as a list row with a round avatar, a name and an optional divider.
 * init inflates the row layout into this view and keeps its child views in a FriendHolder, so
 * updateData and showDivisor reuse them without new lookups. updateData loads the avatar from the
 * friend's picture URL through AQuery and sets the name.
 */
package br.com.lordavan.android.cinequanon.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.helper.image.UserAvatarHelper;
import br.com.lordavan.android.cinequanon.model.facebook.TaggableFriend;
import br.com.lordavan.commons.view.RoundedImageView;

import com.androidquery.AQuery;

public class InvitableFriendView extends RelativeLayout {
	private Context context;
	private FriendHolder holder;
	private TaggableFriend model;
	
	private View view;
	
	private AQuery aquery;
	
	public InvitableFriendView(Context context) { 
		super(context); 
		init(context); 
	}

	public void init(Context context) 
	{
		this.context = context;
		
		LayoutInflater inflater = LayoutInflater.from(this.context);
		this.view = inflater.inflate(R.layout.listview_row_invitable_friend, this, true);
		
		aquery = new AQuery(context);
		
		this.holder = loadFriendHolder(this.view);	
	}
	
	public void updateData(TaggableFriend model)
	{
		this.model = model;
		
		// model.picture and its data must be non-null to reach the URL.
		String imageURL = model.picture.getData().getUrl();

		UserAvatarHelper.setupAvatarLoader(holder.image, aquery, imageURL);
				
		this.holder.name.setText(model.getName());
	}
	
	/**
	 * GONE, not INVISIBLE, so a hidden divider takes no space in the row.
	 */
	public void showDivisor(boolean enabled) {
		if (enabled) {
			this.holder.divisor.setVisibility(View.VISIBLE);
		} else {
			this.holder.divisor.setVisibility(View.GONE);
		}
	}
	
	private FriendHolder loadFriendHolder(View view) {
		FriendHolder holder = new FriendHolder();
		holder.image = (RoundedImageView)view.findViewById(R.id.image);
		holder.name = (TextView)view.findViewById(R.id.friend_name);
		holder.divisor = (ImageView)view.findViewById(R.id.divisor);
		
		return holder;
	}
	
	/**
	 * Caches the row's child views once, after inflation.
	 */
	static class FriendHolder
	{
		RoundedImageView image;
		TextView name;
		ImageView divisor;
	}
}
