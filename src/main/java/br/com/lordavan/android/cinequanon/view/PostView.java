/*
 * Renders one feed post as a list row and wires its actions. Construction inflates the row layout
 * into this view, looks up its child views and attaches click listeners. `updateData` then binds a
 * `Post` into those views, and every listener reads the `post` field at click time, so a row must
 * be bound before it is tapped. Like, wishlist and trailer taps update local state first, then
 * fire POST requests through `AuthWebServiceAccessTask`. Opening the comments or likes lists is
 * done by posting events on the shared `CinequanonContext` bus. `setParent` and `setPosition` feed
 * the scroll-delay check and the top padding, so they belong before `updateData`.
 */
package br.com.lordavan.android.cinequanon.view;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.FullScreenImageActivity;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.adapter.StampsAdapter;
import br.com.lordavan.android.cinequanon.enums.CampaignType;
import br.com.lordavan.android.cinequanon.enums.PostType;
import br.com.lordavan.android.cinequanon.enums.RatingStars;
import br.com.lordavan.android.cinequanon.enums.Stamps;
import br.com.lordavan.android.cinequanon.helper.ContextMenuHelper;
import br.com.lordavan.android.cinequanon.helper.TextHelper;
import br.com.lordavan.android.cinequanon.helper.image.PosterHelper;
import br.com.lordavan.android.cinequanon.helper.image.UserAvatarHelper;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.model.MovieSearch;
import br.com.lordavan.android.cinequanon.model.User;
import br.com.lordavan.android.cinequanon.model.UserIdentifier;
import br.com.lordavan.android.cinequanon.model.event.EventPostCommentsView;
import br.com.lordavan.android.cinequanon.model.event.EventPostLikesView;
import br.com.lordavan.android.cinequanon.model.json.Comment;
import br.com.lordavan.android.cinequanon.model.json.Post;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.animation.AnimationType;
import br.com.lordavan.commons.helper.ActivityHelper;
import br.com.lordavan.commons.helper.DateHelper;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.helper.SelectorHelper;
import br.com.lordavan.commons.http.connection.RequestType;
import br.com.lordavan.commons.view.GridButton;
import br.com.lordavan.commons.view.RoundedImageView;
import br.com.lordavan.commons.view.image.DoubleTapImageView;

import com.androidquery.AQuery;
import com.jess.ui.TwoWayGridView;
import com.keyes.youtube.OpenYouTubePlayerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PostView extends RelativeLayout {
	
	/**
	 * Inflating with attachToRoot true returns the root, so this holds this `PostView` itself;
	 * padding and `post(Runnable)` calls on it act on the row.
	 */
	private View view;
	/**
	 * Stays -1 until `setPosition` is called; AQuery's scroll-delay check uses it to identify the
	 * row.
	 */
	private int position = -1;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Stays null unless `setParent` is called, and while it is null `updateData` skips the
	 * scroll-delay check and always loads the poster.
	 */
	private ViewGroup parent;
	/**
	 * The post currently bound to this row; rebinding a recycled row swaps it, so every listener
	 * acts on the newest post.
	 */
	private Post post;
	private AQuery aquery;
	
	public PostView(Context context) {
		super(context);
		init(context);
	}
	
	public void init(Context context) {
		this.context = context;
		this.view = LayoutInflater.from(this.context).inflate(R.layout.listview_row_post, this, true);
		layoutInflater = LayoutInflater.from(this.context);
		aquery = new AQuery(context);
		
		// Child lookups must come before `initButtons`, which attaches listeners to the fields
		// filled here.
		loadPostHolder(view);
		initButtons();
		
		// Registers this instance on the application-wide bus, which `showComments` and
		// `showLikes` also post to.
		CinequanonContext.getInstance().bus.register(this);
	}
	
	private RoundedImageView userImage;
	private TextView username;
	private TextView timestamp;
	private TextView likes;
	private DoubleTapImageView poster;
	private ProgressBar progress;
	private TextView title;
	private RatingBar ratingBar;
	private TextView ratingDescription;
	private TextView sponsored;
	private ViewGroup postComments;
	private Button btActionLike;
	private Button btActionWishlist;
	private Button btActionComment;
	private ViewGroup btActionOther;
	private ImageView btActionStamps;
	private ImageView btActionZoom;
	private GridButton btPlayVideo;
	private RelativeLayout stampsContainer;
	private TwoWayGridView stampsGridView;
	
	private void loadPostHolder(View view) {
		userImage = (RoundedImageView) view.findViewById(R.id.userImage);
		username = (TextView) view.findViewById(R.id.username);
		timestamp = (TextView) view.findViewById(R.id.timestamp);
		likes = (TextView) view.findViewById(R.id.likes);
		sponsored = (TextView) view.findViewById(R.id.sponsored);
		poster = (DoubleTapImageView) view.findViewById(R.id.poster);
		poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
		progress = (ProgressBar) view.findViewById(R.id.poster_progress);
		title = (TextView) view.findViewById(R.id.title);
		ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
		ratingDescription = (TextView) view.findViewById(R.id.rating_description);
		postComments = (ViewGroup) view.findViewById(R.id.post_comments);
		btActionLike = (Button) view.findViewById(R.id.bt_action_like);
		btActionWishlist = (Button) view.findViewById(R.id.bt_action_wishlist);
		btActionComment = (Button) view.findViewById(R.id.bt_action_comment);
		btActionOther = (ViewGroup) view.findViewById(R.id.bt_action_other);
		btActionStamps = (ImageView) view.findViewById(R.id.bt_action_stamps);
		btActionZoom = (ImageView) view.findViewById(R.id.bt_action_zoom);
		btPlayVideo = (GridButton) view.findViewById(R.id.bt_video_player);
		stampsContainer = (RelativeLayout) view.findViewById(R.id.lista_carimbos);
		// The grid is looked up inside the stamps container rather than the whole row.
		stampsGridView = (TwoWayGridView) stampsContainer.findViewById(R.id.popup_carimbos_content);
	}
	
	/**
	 * Binds a post into the row; every visibility is set explicitly in both branches because
	 * recycled rows keep the previous post's state.
	 */
	public void updateData(final Post post) {
		this.post = post;
		
		username.setText(post.userFullName);
		likes.setText(getLikeCount(post.likes));
		title.setMaxLines(3);
		// `TextHelper` picks between the original and local title; uppercasing with `Locale.US`
		// keeps the result independent of the device locale.
		final String postTitle = TextHelper.localeMovieTitle(post.titleOriginal, post.title);
		title.setText(postTitle.toUpperCase(Locale.US));
		// Hidden by default and shown again below only for sponsored trailer posts.
		btPlayVideo.setVisibility(View.GONE);
		
		// While the list is flinging, AQuery reports that loading should be delayed; the poster is
		// cleared and the spinner shown instead. The double-tap zoom listener is not attached in
		// this branch.
		if ((parent != null) && aquery.shouldDelay(position, view, parent, post.poster)) {
			aquery.id(poster).clear();
            aquery.invisible();
            aquery.id(progress).visible();
            aquery.id(poster).invisible();
		} else {
			// `posterLoaded` is set on the first bind, so only that bind shows the progress
			// spinner; later binds call the loader overload that takes no progress view.
			if (!post.posterLoaded) {
				progress.setVisibility(View.VISIBLE);
				PosterHelper.setupPosterLoader(aquery, post.poster, poster, progress, Constants.MOVIE_POSTER_WIDTH);
				post.posterLoaded = true;
			} else {
				progress.setVisibility(View.GONE);
				PosterHelper.setupPosterLoader(aquery, post.poster, poster, Constants.MOVIE_POSTER_WIDTH);
			}
			
			poster.setOnDoubleTapListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	zoomPoster();
		        }
		    });
		}
		
		// Sponsored posts show the sponsored label and hide the rating, timestamp and
		// other-actions menu; normal posts do the reverse and fill in the rating and
		// pretty-formatted date.
		if (PostType.valueOf(post.type) == PostType.SPONSORED) {
			// The trailer button needs both a trailer campaign and a non-null `trailerID`, since
			// the click handler builds the player URI from that ID.
			if (CampaignType.valueOf(post.campaignType) == CampaignType.MOVIE_TRAILER && post.trailerID != null) {
				btPlayVideo.setVisibility(View.VISIBLE);
			}
			
			sponsored.setVisibility(View.VISIBLE);
			ratingBar.setVisibility(View.GONE);
			ratingDescription.setVisibility(View.GONE);
			timestamp.setVisibility(View.GONE);
			btActionOther.setVisibility(View.GONE);
		} else {
			sponsored.setVisibility(View.GONE);
			timestamp.setVisibility(View.VISIBLE);
			ratingBar.setVisibility(View.VISIBLE);
			ratingDescription.setVisibility(View.VISIBLE);
			ratingBar.setRating(post.rating);
			ratingDescription.setText(getRatingDescription(post.rating));
			timestamp.setText(DateHelper.with(Locale.getDefault()).prettyFormat(post.date));
			btActionOther.setVisibility(View.VISIBLE);
		}
		
		// Deferred to the UI message queue and captures the `post` argument. If the row is rebound
		// quickly, the queued runnables run in order, so the last bind's state is applied last.
		view.post(new Runnable() {
			@Override
			public void run() {
				// With stamps present, the stamp button is shown and the grid is expanded only if
				// the user left it open; `actionbarStamps` lives on the post, so that choice
				// survives recycling.
				if (post.stamps != null && post.stamps.size() > 0) {
					renderStampsAction(post.actionbarStamps);
					
					if (post.actionbarStamps) {
						loadStamps();
						stampsContainer.setVisibility(View.VISIBLE);
					} else {
						stampsContainer.setVisibility(View.GONE);
					}
				} else {
					btActionStamps.setVisibility(View.GONE);
		    	    stampsContainer.setVisibility(View.GONE);
				}
			    
				renderLikeAction(post.liked);
			    renderWishlistAction(post.wishTagged);
			}
		});
		
		UserAvatarHelper.setupAvatarUserIDLoader(userImage, aquery, post.userID);
		
		// Rebuilds the comment area from scratch on every bind.
		loadComments(post, view);
	}
	
	/**
	 * Builds the comment area in this order: the author's own text, then a "more" link when
	 * `repliesCount` exceeds 3, then the last replies. Example: `repliesCount` 5 with three
	 * `lastReplies` and author content gives the author comment, the "(5)" link, and three
	 * replies.
	 */
	private void loadComments(Post post, View view) {
		boolean userPostHasComment = (post.content != null && !post.content.isEmpty());
		boolean postHasReplies = (post.lastReplies != null && !post.lastReplies.isEmpty());
		int postReplies = post.repliesCount;
		
		// Required because rows are recycled; without it, comments from earlier bindings would
		// pile up.
		postComments.removeAllViews();
		
		if (!userPostHasComment && !postHasReplies) {
			postComments.setVisibility(View.GONE);
		} else {
			postComments.setVisibility(View.VISIBLE);
			
			if (userPostHasComment) {
				// The author's text is wrapped in a `Comment` so it renders and links to the
				// profile exactly like a reply.
				Comment userComment = new Comment();
				userComment.postID = post.postID;
				userComment.userID = post.userID;
				userComment.userFullName = post.userFullName;
				userComment.content = post.content;
				userComment.mentions = post.mentions;
				userComment.hashTags = post.hashTags;
				
				createComment(userComment);
			}
			
			if (postReplies >  3) {
				createPlusCommentLink(postReplies);
			}
			
			if (postHasReplies) {
				for (int i = 0; i < post.lastReplies.size(); i++) {
					Comment comment = post.lastReplies.get(i);
					createComment(comment);
				}
			}
		}
	}
	
	/**
	 * Inflates one comment row and formats its text with mentions and hashtags. Text longer than
	 * `MAX_COMMENT_LENGTH` is cut and ends in a "view more" span that opens the full comments. Any
	 * exception during formatting shows the no-data string instead. The username opens that
	 * commenter's profile.
	 */
	private void createComment(final Comment comment) {
		View commentLayoutView = layoutInflater.inflate(R.layout.listview_row_post_item_comment, null);
		TextView username = (TextView) commentLayoutView.findViewWithTag("username");
		TextView commentView = (TextView) commentLayoutView.findViewWithTag("comment");
		
		try {
			SpannableStringBuilder sp = null;
			
			// Picks the `TextHelper` overload by whether the comment carries a `postID`; the
			// author comment built in `loadComments` always sets it.
			if (comment.postID != null) {
				sp = TextHelper.formatCommentString(context, comment.postID, comment.content, comment.mentions, comment.hashTags);
			} else {
				sp = TextHelper.formatCommentString(context, comment.content, comment.mentions, comment.hashTags);
			}
			
			// Ensures the shared "view more" span exists before it is passed to the truncation
			// helper.
			buildSpanViewMore();
			TextHelper.limitStringLength(context, sp, MAX_COMMENT_LENGTH, ResourceHelper.getStr(context, R.string.post_comment_view_more), viewMoreClick);
			
			commentView.setText(sp);
			// `LinkMovementMethod` is what lets taps reach the clickable spans inside the text.
			commentView.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
			commentView.setText(ResourceHelper.getStr(context, R.string.post_comment_no_data));
		}
		
		username.setText(comment.userFullName);
		username.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CinequanonContext.viewUserProfile(new UserIdentifier(comment.userID, comment.userFullName));
			}
		});
		
		// Inflated with a null parent, so explicit `WRAP_CONTENT` params are supplied when adding.
		postComments.addView(commentLayoutView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	private void createPlusCommentLink(int size) {
		View plusCommentLayoutView = layoutInflater.inflate(R.layout.listview_row_post_item_plus_comment, null);
		TextView textView = (TextView) plusCommentLayoutView.findViewById(R.id.plusComments);
		// Appends the total reply count to the layout's label text, e.g. `repliesCount` 5 adds "
		// (5)".
		textView.setText(textView.getText() + " (" + size + ")");
		postComments.addView(plusCommentLayoutView);
		
		plusCommentLayoutView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showComments();
			}
		});
	}
	
	/**
	 * Maps the star value through `RatingStars` and wraps its localized description in
	 * parentheses.
	 */
	private String getRatingDescription(float rating) {
		RatingStars ratingStar = RatingStars.valueOf(rating);
		return "(" + ratingStar.getDescription(context) + ")";
	}
	
	/**
	 * Character limit passed to `TextHelper.limitStringLength` before the "view more" link is
	 * appended.
	 */
	private static final int MAX_COMMENT_LENGTH = 350;
	
	private String getLikeCount(int likes) {
		return formatCounter(likes);
	}
	
	/**
	 * Divides by 1000 with flooring until the value drops below 1000, adding one "k" per division.
	 * Examples: 999 gives "999", 1500 gives "1k", 2,500,000 gives 2500 and then 2, so "2kk".
	 */
	private String formatCounter(int count) {
		if (count >= 1000.0f) {
			String sufix = "";
			int newCount = count;
			
			while (newCount >= 1000.0f) {
				newCount = (int) Math.floor(newCount / 1000.0f);
				sufix += "k";
			}
			
			return newCount + sufix;
		}
		
		return String.valueOf(count);
	}
	
	/**
	 * Attaches every row listener once per view; each reads the current `post` field when tapped,
	 * not the post present at attach time.
	 */
	public void initButtons() {
		btActionLike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Optimistic like toggle: count, flag and button are updated before the request is
				// sent. Example: unliked with 9 likes becomes liked with 10, shown as "10", and
				// the request sends `like=true`.
				boolean liked = post.liked;
				Boolean bLiked;
				
				if (liked) {
					post.likes--;
				} else {
					post.likes++;
				}
				
				if (liked) {
                    liked = false;
                } else {
                    liked = true;
                }
				
				bLiked = liked;
				
				renderLikeAction(liked);
				likes.setText(getLikeCount(post.likes));
				post.liked = liked;
				
				AuthWebServiceAccessTask<String> task = new AuthWebServiceAccessTask<String>();
				// The endpoint is `API_V1_URL` followed by the post ID and "/like"; the request
				// also carries the user ID and an ISO timestamp.
				task.setUrl(Constants.API_V1_URL + post.postID + "/like");
				task.setRequestType(RequestType.POST);
				task.addParameter("userID", CinequanonContext.getUserInstance().getUserIdentifier().getID());
                task.addParameter("like", bLiked.toString());
                task.addParameter("date", DateHelper.withDefault().formatAsISO(new Date()));
                task.execute();
			}
		});
		
		btActionWishlist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the wishlist flag and button immediately; the success toast is shown right
				// after `execute()`, without waiting for the server response.
				boolean tagged;
				
				if (post.wishTagged) {
					tagged = false;
				} else {
					tagged = true;
				}
				
				post.wishTagged = tagged;
				renderWishlistAction(tagged);
				
				AuthWebServiceAccessTask<String> task = new AuthWebServiceAccessTask<String>();
				User user = CinequanonContext.getUserInstance();
				// Unlike the like request, this URL is keyed by the current user's ID, and the
				// movie and post IDs go as parameters.
				task.setUrl(Constants.API_V1_URL + user.getUserIdentifier().getID() + "/movieWishlist");
				task.setRequestType(RequestType.POST);
				task.addParameter("tagged", Boolean.toString(tagged));
				task.addParameter("movieID", Integer.toString(post.movieID));
				task.addParameter("postID", post.postID);
				task.execute();
				
				int messageId;
				
				if (tagged) {
					messageId = R.string.alert_success_wishlist_add;
				} else {
					messageId = R.string.alert_success_wishlist_remove;
				}
				
				NotificationHelper.longToast(context, ResourceHelper.getStr(context, messageId));
			}
		});
		
		btActionComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showComments();
			}
		});
		
		btActionOther.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the post's movie fields into a `MovieSearch` for the context menu. The
				// cast requires the row to have been built with a `FragmentActivity` context.
				MovieSearch movieSearch = new MovieSearch();
				movieSearch.movieID = post.movieID;
				movieSearch.movieTitlePTBR = post.title;
				movieSearch.movieTitle = post.titleOriginal;
				movieSearch.moviePosterG = post.poster;
				movieSearch.moviePosterP = post.posterP;
                movieSearch.movieTrailerID = post.trailerID;
                movieSearch.movieDate = post.movieDate;
				
                ContextMenuHelper.showPostActions((FragmentActivity) context, post, movieSearch);
			}
		});
		
		btActionStamps.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The expanded state is stored on the post so that `updateData` restores it when
				// the row is rebound.
				post.actionbarStamps = ! post.actionbarStamps;
				renderStampsAction(post.actionbarStamps);
				
				if (post.actionbarStamps) {
					showStamps();
				} else {
					hideStamps();
				}
			}
		});
		
		// Swaps the zoom icon between normal and hover drawables as the button's state changes.
		SelectorHelper.selector(context, btActionZoom, R.drawable.icon_post_zoom, R.drawable.icon_post_zoom_hover);
		btActionZoom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomPoster();
            }
        });
		
		userImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CinequanonContext.viewUserProfile(new UserIdentifier(post.userID, post.userFullName));
			}
		});
		
		username.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CinequanonContext.viewUserProfile(new UserIdentifier(post.userID, post.userFullName));
			}
		});
		
		btPlayVideo.setOnGridButtonClickListener(new GridButton.OnGridButtonClickListener() {
            @Override
            public void onClick(GridButton b) {
                Intent intent = new Intent(null, Uri.parse("ytv://" + post.trailerID), context, OpenYouTubePlayerActivity.class);
                context.startActivity(intent);
                
                AuthWebServiceAccessTask<String> task = new AuthWebServiceAccessTask<String>();
                task.setUrl(Constants.API_V1_URL + post.postID + "/click");
                task.setRequestType(RequestType.POST);
                task.addParameter("userID", CinequanonContext.getUserInstance().getUserIdentifier().getID());
                task.execute();
            }
        });
		
		likes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The likes list is opened only when the count is positive, so a zero count does
				// nothing.
				if (post.likes > 0) {
					showLikes();
				}
			}
		});
	}
	
	private ClickableSpan viewMoreClick;
	
	/**
	 * Created lazily and then reused by every comment in this row; its click opens the full
	 * comment list.
	 */
	private void buildSpanViewMore() {
		if (viewMoreClick == null) {
			viewMoreClick = new ClickableSpan() {
				@Override
				public void onClick(View view) {
					showComments();
				}
				
				@Override
				public void updateDrawState(TextPaint ds) {
					// Draws the link in the app link color without an underline.
					ds.setColor(context.getResources().getColor(R.color.link_color));
					ds.setUnderlineText(false);
				}
			};
		}
	}
	
	/**
	 * Derives the icon, text color and label from the liked flag, so a single call fully redraws
	 * the button in either state.
	 */
	private void renderLikeAction(boolean liked) {
		int res, color, textId;
		
		if (liked) {
			res = R.drawable.icon_post_like_hover;
		} else {
			res = R.drawable.icon_post_like;
		}
		
		if (liked) {
			color = R.color.feed_list_action_hover;
		} else {
			color = R.color.white;
		}
		
		if (liked) {
			textId = R.string.post_action_liked;
		} else {
			textId = R.string.post_action_like;
		}

		btActionLike.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
		btActionLike.setTextColor(ResourceHelper.getColor(context, color));
		btActionLike.setText(ResourceHelper.getStr(context, textId));
	}
	
	/**
	 * Sets only the icon and text color; the label text is left as it is.
	 */
	private void renderWishlistAction(boolean remember) {
		int res, color;
		
        if (remember) {
            res = R.drawable.icon_post_wishlist_hover;
        } else {
            res = R.drawable.icon_post_wishlist;
        }
        
        if (remember) {
            color = R.color.feed_list_action_hover2;
        } else {
            color = R.color.white;
        }
        
        btActionWishlist.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
        btActionWishlist.setTextColor(ResourceHelper.getColor(context, color));
	}
	
	/**
	 * Always makes the stamp button visible; the flag chooses only the hover or normal icon.
	 */
	private void renderStampsAction(boolean showStamps) {
		int res = showStamps ? R.drawable.icon_action_stamps_hover : R.drawable.icon_action_stamps;
		btActionStamps.setVisibility(View.VISIBLE);
	    btActionStamps.setImageResource(res);
	}
	
	/**
	 * Sorts `post.stamps` in place, so the post's own list is reordered. Each ID is then mapped to
	 * a `Stamps` value for the adapter.
	 */
	private void loadStamps() {
		List<Stamps> stamps = new ArrayList<Stamps>();
		Collections.sort(post.stamps);
		for (Integer stampId : post.stamps) {
			Stamps stamp = Stamps.valueOf(stampId.intValue());
			stamps.add(stamp);
		}
		
		final StampsAdapter stampsAdapter = new StampsAdapter(context, stamps, true, true);
		stampsGridView.setAdapter(stampsAdapter);
	}
	
	/**
	 * Reloads the grid before sliding it in, so it reflects the current post.
	 */
	private void showStamps() {
		loadStamps();
		
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_bottom_in);
		stampsContainer.startAnimation(anim);
		stampsContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * `GONE` is set in `onAnimationEnd` so the slide-out stays visible while it plays; setting it
	 * immediately would cut the animation.
	 */
	private void hideStamps() {
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_top_out);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				stampsContainer.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
		});
		stampsContainer.startAnimation(anim);
	}
	
	/**
	 * Posts an event carrying the current post; opening the comments screen is left to whatever
	 * subscriber handles this event on the bus.
	 */
	private void showComments() {
    	EventPostCommentsView event = new EventPostCommentsView();
    	event.post = post;
    	CinequanonContext.getInstance().bus.post(event);
	}
	
	private void showLikes() {
		EventPostLikesView event = new EventPostLikesView();
		event.post = post;
		CinequanonContext.getInstance().bus.post(event);
	}
	
	/**
	 * Opens the poster URL full screen; the cast requires the context to be a `MainActivity`.
	 */
	private void zoomPoster() {
		Bundle bundle = new Bundle();
        bundle.putString("url", post.poster);
        ActivityHelper.start((MainActivity) context, FullScreenImageActivity.class, bundle, AnimationType.POPUP);
	}
	
	public final void setParent(ViewGroup parent) {
		this.parent = parent;
	}
	
	/**
	 * Only the first row gets top padding equal to the header height. Other rows reset it to 0 so
	 * recycled rows drop padding from an earlier position.
	 */
	public final void setPosition(int position) {	
		this.position = position;
		
		int paddingTop = 0;
		
		if (position == 0) {
			paddingTop = context.getResources().getDimensionPixelSize(R.dimen.header_height);
		}
		
		view.setPadding(0, paddingTop, 0, 0);
	}

}
