/*
 * Holds a single event bus and a static current User, and offers static helpers that use them. The
 * helpers post events on the bus: to open a profile, to light the notification and news icons,
 * and, after a friendship toggle succeeds, to refresh the timeline. They also run web requests.
 * checkHttpResult turns an HTTP error with a description into an alert whose button ends the
 * session; toggleFriendship calls it on its response. finishSession clears the stored session and
 * returns to AuthenticationActivity. saveLastNewsDate keeps the last news date in shared
 * preferences under a ContextKey.
 */
package br.com.lordavan.android.cinequanon.singleton;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.AuthenticationActivity;
import br.com.lordavan.android.cinequanon.bus.AndroidBus;
import br.com.lordavan.android.cinequanon.helper.ContextMenuHelper;
import br.com.lordavan.android.cinequanon.helper.SharedPreferencesHelper;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.model.User;
import br.com.lordavan.android.cinequanon.model.UserIdentifier;
import br.com.lordavan.android.cinequanon.model.event.EventNewsUnread;
import br.com.lordavan.android.cinequanon.model.event.EventNotificationReceived;
import br.com.lordavan.android.cinequanon.model.event.EventRefreshTimeline;
import br.com.lordavan.android.cinequanon.model.event.EventReportProblem;
import br.com.lordavan.android.cinequanon.model.event.EventUserFriendToggle;
import br.com.lordavan.android.cinequanon.model.event.EventUserProfileView;
import br.com.lordavan.android.cinequanon.model.json.News;
import br.com.lordavan.android.cinequanon.model.json.RequestError;
import br.com.lordavan.android.cinequanon.model.json.UserFriendship;
import br.com.lordavan.commons.animation.AnimationType;
import br.com.lordavan.commons.helper.ActivityHelper;
import br.com.lordavan.commons.helper.DialogHelper;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.http.connection.HttpResponseResult;
import br.com.lordavan.commons.http.connection.RequestType;
import br.com.lordavan.commons.http.task.WebServiceAccessTaskListener;
import br.com.lordavan.commons.jsonprocessor.helper.JsonHelper;
import br.com.lordavan.commons.listener.DialogButtonListener;

import com.squareup.otto.ThreadEnforcer;

import java.util.Calendar;

public class CinequanonContext {
	private static CinequanonContext instance;
	/**
	 * Created lazily by getUserInstance. toggleFriendship reads this field directly, so
	 * getUserInstance must have run before it is called.
	 */
	private static User user;
	/**
	 * With ThreadEnforcer.ANY, Otto does no thread check, so events may be posted and handlers
	 * registered from any thread.
	 */
	public final AndroidBus bus;

	private CinequanonContext(){
		bus = new AndroidBus(ThreadEnforcer.ANY);
	}
	
	public static CinequanonContext getInstance() {
        if (instance == null) {
        	instance = new CinequanonContext();
        }
        return instance;
    }
	
	public static User getUserInstance() {
        if (user == null) {
        	user = new User();
        }
        return user;
    }
	
	/**
	 * Posts the profile event with a null source activity.
	 */
	public static void viewUserProfile(final UserIdentifier userIdentifier) {
		 viewUserProfile(null,userIdentifier);
	}
	
	/**
	 * A null identifier posts nothing.
	 */
	public static void viewUserProfile(Activity activity, final UserIdentifier userIdentifier) {
		if (userIdentifier != null) {
			EventUserProfileView event = new EventUserProfileView();
			event.source = activity;
			event.userIdentifier = userIdentifier;
			getInstance().bus.post(event);		
		}
	}
	
	/**
	 * Posts only when the unread count is above zero; at zero, no event is sent.
	 */
	public static void checkNotificationIcon() {
		if (getUserInstance().getTotalUnreadNotifications() > 0) {
			EventNotificationReceived event = new EventNotificationReceived();
			getInstance().bus.post(event);		
		}
	}
	
	public static void checkNewsIcon() {
		if (getUserInstance().getTotalUnreadNews() > 0) {
			EventNewsUnread event = new EventNewsUnread();
			getInstance().bus.post(event);		
		}
	}
	
	
	/**
	 * Clears the session before starting the authentication screen, then finishes the current
	 * activity and drops the cached context menus.
	 */
	public static void finishSession(Activity activity) {	
		getUserInstance().removeCurrentSession(activity.getApplicationContext());
		ActivityHelper.start(activity, AuthenticationActivity.class, AnimationType.SLIDE_RIGHT);
		activity.finish();
		ContextMenuHelper.destroyMenus();
	}
	
	/**
	 * Sends a POST to the current user's toggleFriendship endpoint. isFollowing goes as the text
	 * "true" or "false". Events, the friends list update and the toast happen only after a
	 * successful response.
	 */
	public static void toggleFriendship(final Context context,final UserIdentifier userIdentifier, final boolean isFollowing) {
		AuthWebServiceAccessTask<UserFriendship> friendshipTask = new AuthWebServiceAccessTask<UserFriendship>();
		friendshipTask.setUrl(Constants.API_V1_URL + user.getUserIdentifier().getID() + "/toggleFriendship");
		friendshipTask.setRequestType(RequestType.POST);
		friendshipTask.addParameter("friendID", userIdentifier.getID());
		friendshipTask.addParameter("isFollowing", Boolean.toString(isFollowing));
		friendshipTask.setTaskListener(new WebServiceAccessTaskListener<UserFriendship>() {
			@Override
			public UserFriendship doInBackground(HttpResponseResult result) throws Exception {
				UserFriendship userFriendship = null;
				
				// The context is the activity of the follow button. A failed HTTP result leaves
				// the result null.
				if (CinequanonContext.checkHttpResult((Activity) context, result)) {
					userFriendship = JsonHelper.stringToModel(result.getResult(), UserFriendship.class);		
				} 
				
				return userFriendship;
			}

			@Override
			public void onAfterExecute(UserFriendship userFriendship) {
				// A null result means the HTTP check failed or the body was not parsed. Nothing is
				// posted, and no toast is shown.
				if (userFriendship == null) {
					return;
				}
				EventUserFriendToggle event = new EventUserFriendToggle();
				event.following = isFollowing;
				event.userID = userIdentifier.getID();
				getInstance().bus.post(event);
				
				EventRefreshTimeline refreshEvent = new EventRefreshTimeline();
				getInstance().bus.post(refreshEvent);
				
				// Passes the server's bidirectionalFollowing flag so the local friends list
				// matches the new state.
				user.manageFriendsList(userIdentifier, userFriendship.bidirectionalFollowing);
				
				// For example, when following, the toast reads the profile_start_following string,
				// a space, then the friend's full name.
				String message;
				if (isFollowing) {
					message = ResourceHelper.getStr(context, R.string.profile_start_following) + " " + userIdentifier.getFullName();					
				} else {
					message = ResourceHelper.getStr(context, R.string.profile_end_following) + " " + userIdentifier.getFullName();					
				}
				NotificationHelper.shortToast(context, message);
			}
			
			@Override
			public void onError(Exception e) {
				// String.valueOf turns a null exception message into the text "null".
				Log.e(getInstance().getClass().getName(), String.valueOf(e.getMessage()));
			}
		});
		
		friendshipTask.execute();
	}
	
	/**
	 * Returns true only when the result is not an HTTP error. On an error the body is parsed as a
	 * RequestError. If its description is null, the method just returns false and shows nothing.
	 */
	public static boolean checkHttpResult(final Activity activity, HttpResponseResult result) throws Exception{
		if (result.isHttpError()) {
			final RequestError model = JsonHelper.stringToModel(result.getResult(), RequestError.class);
			
			if (model.description != null) {
				if (activity != null) {
					// The dialog is posted to the UI thread because dialogs must be shown there,
					// and this method can be called from a request callback.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogHelper.showAlertDialog(activity, ResourceHelper.getStr(activity, R.string.alert_error_title), model.description, new DialogButtonListener() {
								@Override
								public void onClick(int buttonPosition, Dialog dialog) {
									dialog.dismiss();
									// Dismissing the error dialog also ends the session and
									// returns to authentication.
									finishSession(activity);
								}
							});	
						}
					});
				} else {
					finishSession(activity);
				}
			}	
			return false;
		} else {
			return true;
		}
	}
	
	
	
	/**
	 * Sends the report as a fire-and-forget POST; no listener is set, so the response is not
	 * handled. postID and commentID are sent only when non-null, and movieID only when it is
	 * non-zero, so 0 means no movie.
	 */
	public static void reportProblem(EventReportProblem event) {
		AuthWebServiceAccessTask<String> task = new AuthWebServiceAccessTask<String>();
		task.setUrl(Constants.API_V1_URL + "reportProblem");
		task.setRequestType(RequestType.POST);
		task.addParameter("userID", CinequanonContext.getUserInstance().getUserIdentifier().getID());
		
		
		if (event.postID != null) {
			task.addParameter("postID", event.postID);
		} 
		if (event.commentID != null) {
			task.addParameter("commentID", event.commentID);
		}
		
		if (event.movieID != 0) {
			task.addParameter("movieID", event.movieID);
		}
		
		task.addParameter("message", event.message);
		task.execute();
	}
	
	/**
	 * Unlike checkNewsIcon, this posts EventNewsUnread even though the count is now zero.
	 */
	public static void clearNewsWarnings() {
		getUserInstance().setTotalUnreadNews(0);
		EventNewsUnread event = new EventNewsUnread();
		getInstance().bus.post(event);
	}
	
	
	/**
	 * A null news item removes the stored date instead of saving one.
	 */
	public static void saveLastNewsDate(Context context, News news) {
		if (news != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(news.date);
			SharedPreferencesHelper.setCalendar(context, ContextKey.SESSION_LAST_NEWS_DATE, calendar);	
		} else {
			SharedPreferencesHelper.remove(context, ContextKey.SESSION_LAST_NEWS_DATE);
		}
	}
}
