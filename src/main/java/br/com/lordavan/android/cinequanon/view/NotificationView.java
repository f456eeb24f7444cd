/*
 * Renders one notification as a list row: sender avatar, relative timestamp, a message built from
 * the notification type, an optional movie poster and a divider. init inflates the layout, caches
 * the child views and wires the click listeners. Those listeners read the model that updateData
 * stores. A tap on the avatar posts a profile event, and a tap on the row or the text, outside
 * links, posts EventPostView when the notification has a post. setParent and setPosition feed
 * AQuery's shouldDelay for the poster. setPosition also adds header-height top padding to the
 * first row.
 */
package br.com.lordavan.android.cinequanon.view;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.contract.Constants;
import br.com.lordavan.android.cinequanon.enums.NotificationType;
import br.com.lordavan.android.cinequanon.helper.TextHelper;
import br.com.lordavan.android.cinequanon.helper.image.PosterHelper;
import br.com.lordavan.android.cinequanon.helper.image.UserAvatarHelper;
import br.com.lordavan.android.cinequanon.model.UserIdentifier;
import br.com.lordavan.android.cinequanon.model.event.EventPostView;
import br.com.lordavan.android.cinequanon.model.json.Notification;
import br.com.lordavan.android.cinequanon.model.tags.UserMention;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.helper.DateHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.view.RoundedImageView;

import com.androidquery.AQuery;

import java.util.Locale;

public class NotificationView extends RelativeLayout {
	private Context context;
	private Notification model;
	private RoundedImageView userImage;
	private TextView timestamp;
	private TextView content;
	private ImageView poster;
	private ProgressBar progress;
	private View posterContainer;
	private ImageView divisor;
	private ViewGroup parent;
	private int position;
	
	private AQuery aquery;
	
	private View view;
	
	public NotificationView(Context context) { 
		super(context); 
		init(context); 
	}

	public void init(Context context) {
		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(this.context);
		this.view = inflater.inflate(R.layout.listview_row_notification, this, true);
		
		aquery = new AQuery(context);
		
		loadNotificationHolder(this.view);
		initButtons();
	}

	private void loadNotificationHolder(View view) {
		this.userImage = (RoundedImageView)view.findViewById(R.id.userImage);
		this.timestamp = (TextView)view.findViewById(R.id.timestamp);
		this.content = (TextView)view.findViewById(R.id.content);
		this.poster = (ImageView)view.findViewById(R.id.poster);
		this.posterContainer = view.findViewById(R.id.poster_container);
		this.divisor = (ImageView)view.findViewById(R.id.divisor);
		this.progress = (ProgressBar)view.findViewById(R.id.poster_progress);
	}
	
	public void initButtons() {
		this.userImage.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 
				// context must be an Activity, since it is cast and sent as the event source.
				CinequanonContext.viewUserProfile((Activity)context, new UserIdentifier(model.userID, model.userFullName));
			}
		});
		
		this.view.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Notifications without a post ignore row taps.
				if (model.postID != null) {
					viewPost();
				}
			}
		});
		
		this.content.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// With LinkMovementMethod set, a touch on a link selects that link's span. A
				// selection of -1 at both ends means the tap fell outside any link, so only then
				// the post opens, and a link tap is not also handled as a row tap.
				if (NotificationView.this.content.getSelectionStart() == -1 && NotificationView.this.content.getSelectionEnd() == -1) {
					if (model.postID != null) {
						viewPost();
					}
				}
			}
		});
	}
	
	public void updateData(Notification model)
	{
		this.model = model;
		// Formats the date for the device's default locale.
		this.timestamp.setText(DateHelper.with(Locale.getDefault()).prettyFormat(model.date));
		
		StringBuilder contentMessage = new StringBuilder();
		// The mention carries the sender's id, name and color, and formatNotificationString
		// receives it with the built message.
		UserMention user = new UserMention();
		user.setIdentifier(model.userID);
		user.setUserFullName(model.userFullName);
		user.setColorId(R.color.comments_username);
		
		// valueOf(long) gives null for a type id that NotificationType does not know.
		NotificationType notificationType = NotificationType.valueOf(model.type);
		// For an unknown type only the model and timestamp are updated; text, avatar and poster
		// are left as they were.
		if (notificationType != null)
		{
			// Most types put the sender's name first, for example name, a space, then the
			// notification_like_post text. LIKE_SPONSORED_POST puts its text first and the name
			// after it.
			switch (notificationType) 
			{
				case LIKE_POST:
					contentMessage.append(user.getVisibleIdentifier());
					contentMessage.append(" ");
					contentMessage.append(ResourceHelper.getStr(this.context, R.string.notification_like_post));
					break;
					
				case LIKE_SPONSORED_POST:
					contentMessage.append(ResourceHelper.getStr(this.context, R.string.notification_like_sponsored_post));
					contentMessage.append(" ");
					contentMessage.append(user.getVisibleIdentifier());
					break;
				
				case COMMENT_POST:
					contentMessage.append(user.getVisibleIdentifier());
					contentMessage.append(" ");
					contentMessage.append(ResourceHelper.getStr(this.context, R.string.notification_comment_post));
					break;
					
				case MENTION_POST:
					contentMessage.append(user.getVisibleIdentifier());
					contentMessage.append(" ");
					contentMessage.append(ResourceHelper.getStr(this.context, R.string.notification_mention_post));
					break;
					
				case MENTION_COMMENT:
					contentMessage.append(user.getVisibleIdentifier());
					contentMessage.append(" ");
					contentMessage.append(ResourceHelper.getStr(this.context, R.string.notification_mention_comment));
					break;
				
				case FOLLOW_USER:
					contentMessage.append(user.getVisibleIdentifier());
					contentMessage.append(" ");
					contentMessage.append(ResourceHelper.getStr(this.context, R.string.notification_follow_user));
					break;

				// Types without a case leave the message empty, so the content text is not
				// changed.
				default:
					break;
			}
			
			if (!contentMessage.toString().equals("")) {
				SpannableStringBuilder sp = TextHelper.formatNotificationString(context, contentMessage.toString(), user);
				this.content.setText(sp);
				this.content.setMovementMethod(LinkMovementMethod.getInstance());
			}
			
			UserAvatarHelper.setupAvatarUserIDLoader(this.userImage, aquery, model.userID);
						
			if (model.poster != null)
			{
				this.posterContainer.setVisibility(View.VISIBLE);
				
				// posterLoaded is stored on the model. Once a load has started, later binds of the
				// same model skip the delay check and use the loader overload that takes no
				// progress bar.
				if (!this.model.posterLoaded) {
					if (!aquery.shouldDelay(position, view, parent, model.poster)) {					
						PosterHelper.setupPosterLoader(aquery, model.poster, this.poster, progress, Constants.MOVIE_POSTER_P_WIDTH);
						this.model.posterLoaded = true;
					} else {
						// While delayed, the poster is cleared and hidden and only the progress
						// bar shows.
						this.aquery.id(this.poster).clear();
						this.aquery.invisible();
						
						this.aquery.id(this.progress).visible();
						this.aquery.id(this.poster).invisible();
					}
				} else {
					PosterHelper.setupPosterLoader(aquery, model.poster, this.poster, Constants.MOVIE_POSTER_P_WIDTH);
				}
				
			}
			else
			{
				// Without a poster the whole poster area is removed from the layout.
				this.posterContainer.setVisibility(View.GONE);
			}
		}
	}
	
	public void showDivisor(boolean enabled) {
		if (enabled) {
			this.divisor.setVisibility(View.VISIBLE);
		} else {
			this.divisor.setVisibility(View.GONE);
		}
	}
	
	public final void setParent(ViewGroup parent) {
		this.parent = parent;
	}
	
	public final void setPosition(int position) {
		this.position = position;
		
		int paddingTop = 0;
		
		// Only row 0 gets top padding equal to the header height. Every other position sets it
		// back to 0, so a view first shown at position 0 loses the padding when reused elsewhere.
		if (position == 0) {
			paddingTop = context.getResources().getDimensionPixelSize(R.dimen.header_height);
		}
		
		this.view.setPadding(0, paddingTop, 0, 0);
	}
	
	/**
	 * Posts EventPostView with the current model's post id for bus subscribers to handle.
	 */
	private void viewPost() {
		EventPostView event = new EventPostView();
		event.postID = this.model.postID;
		CinequanonContext.getInstance().bus.post(event);
	}
}
