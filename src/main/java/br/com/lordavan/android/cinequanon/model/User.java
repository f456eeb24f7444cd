package br.com.lordavan.android.cinequanon.model;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.content.Context;

import br.com.lordavan.android.cinequanon.helper.FacebookHelper;
import br.com.lordavan.android.cinequanon.helper.GCMUtil;
import br.com.lordavan.android.cinequanon.helper.SharedPreferencesHelper;
import br.com.lordavan.android.cinequanon.helper.notification.BackgroundRefreshHelper;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.interfaces.listeners.UserFriendsLoadedListener;
import br.com.lordavan.android.cinequanon.model.json.UserCreated;
import br.com.lordavan.android.cinequanon.model.json.list.UserFriends;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.android.cinequanon.singleton.ContextKey;
import br.com.lordavan.commons.http.connection.HttpResponseResult;
import br.com.lordavan.commons.http.connection.RequestType;
import br.com.lordavan.commons.http.task.WebServiceAccessTaskListener;
import br.com.lordavan.commons.jsonprocessor.helper.JsonHelper;

import com.facebook.Session;

/**
* Class that holds the user current data
*
*/
public class User {
	
	//Attributes ================================================================================================
	
	/**
	 * Attribute user default information
	 */
	private UserIdentifier userIdentifier;
	
	/**
	 * Attribute Last User Authentication Token
	 */
	private String token;
	
	/**
	 * Attribute with total unread notifications 
	 */
	private int unreadNotifications;

	/**
	 * Attribute with total unread news before last access
	 */
	private int unreadNews;

	/**
	 * Attribute list with the user friends 
	 */
	private UserFriends friendsList;
	
	/**
	 * User is waiting for user access permission by the device
	 */
	private boolean waitingPermission;
	
	/**
	 * Tele if user access is waiting to perform the initial informations load
	 */
	private boolean waitingInitAccess;

	//Methods ===================================================================================================
	
	/**
	 * Save user active session data and original saved auth token
	 * 
	 * @param context
	 * 			context
	 * @param userIdentifier
	 * 			current user identifier instance
	 * @param token
	 * 			user authentication token
	 */
	public void saveCurrentSession(Context context, UserIdentifier userIdentifier, String token) {
		// This must be assigned before setLastUser runs, because setLastUser reads the ID and name
		// from it. If it is null, that call throws only after the token has already been saved.
		this.userIdentifier = userIdentifier;
		this.token = token;
		SharedPreferencesHelper.setString(context, ContextKey.SESSION_LAST_TOKEN, token);
		this.setLastUser(context);
	}
	
	/**
	 * Remove all user data informations
	 * 
	 * @param context
	 * 			context
	 */
	public void removeCurrentSession(Context context) {
		// Local state is cleared first: the stored user, the Facebook session, background refresh
		// and GCM. The server log off follows while userIdentifier is still set.
		this.clearLastUser(context);
		Session session = com.facebook.Session.getActiveSession();
		if (session != null) {
			FacebookHelper.closeSession(session);
		}
		// The active session is reset to null even when none existed.
		Session.setActiveSession(null);
		
		BackgroundRefreshHelper.unregisterMonitor(context);
		GCMUtil.getInstance().unregisterDevice(context);
		GCMUtil.getInstance().clear();
		
		// The log off URL needs the user ID, so this must run before userIdentifier is cleared
		// below. No listener is set, so the outcome of the request is not observed here.
		if (this.userIdentifier != null) {
			//Call log off endpoint ========================================================================
			AuthWebServiceAccessTask<UserCreated> logOffWebServiceAccessTask = new AuthWebServiceAccessTask<UserCreated>();
			logOffWebServiceAccessTask.setUrl(Constants.API_V1_URL + this.userIdentifier.getID() + "/logoff");		
			logOffWebServiceAccessTask.setRequestType(RequestType.POST);
			logOffWebServiceAccessTask.execute();
		}
		
		// Only the friends list and identifier are reset. The token, unread counters, waiting
		// flags and the stored SESSION_LAST_TOKEN are left as they are.
		this.friendsList = null;
		this.userIdentifier = null;
	}
	
	//Getters ===================================================================================================

	/**
	 * Method to return the default current user informations
	 * 
	 * @return the user identifier
	 */
	public final UserIdentifier getUserIdentifier() {
		return this.userIdentifier;
	}
	
	/**
	 * Method to return the last valid user auth token
	 * 
	 * @return token
	 */
	public final String getUserToken() {
		return this.token;
	}
	
	/**
	 * Method to return the current total unread notifications
	 * 
	 * @return total
	 */
	public final int getTotalUnreadNotifications() {
		return this.unreadNotifications;
	}

	/**
	 * Method to return the current total unread news
	 * 
	 * @return total
	 */
	public final int getTotalUnreadNews() {
		return this.unreadNews;
	}
	
	/**
	 * Is waiting user device permission
	 * 
	 * @return waiting permission
	 */
	public final boolean isWaitingPermission() {
		return this.waitingPermission;
	}

	/**
	 * User is waiting to perform initial informations load
	 * 
	 * @return waiting init access
	 */
	public final boolean isWaitingInitAccess() {
		return this.waitingInitAccess;
	}
	
	/**
	 * Save user data as last user Logged
	 * 
	 * @param context
	 * 			Context Instance
	 */
	public void setLastUser(Context context) {				
		// Requires userIdentifier to be non-null, or a NullPointerException is thrown.
		SharedPreferencesHelper.setString(context, ContextKey.SESSION_LAST_USER_ID, this.userIdentifier.getID());
		SharedPreferencesHelper.setString(context, ContextKey.SESSION_LAST_FULL_NAME, this.userIdentifier.getFullName());
	}
	
	/**
	 * Remove user data when last user Logged
	 * 
	 * @param context
	 * 			Context Instance
	 */
	private void clearLastUser(Context context) {				
		SharedPreferencesHelper.remove(context, ContextKey.SESSION_LAST_USER_ID);
		SharedPreferencesHelper.remove(context, ContextKey.SESSION_LAST_FULL_NAME);
	}
	
	//Setters ===================================================================================================
	
	/**
	 * Show user is waiting to device granted user permission
	 *  
	 * @param value
	 * 			value to set
	 */
	public void setWaitingPermission(boolean value) {
		this.waitingPermission = value;
	}
	
	/**
	 * Show user is waiting to perform the initial informations load
	 *  
	 * @param value
	 * 			value to set
	 */
	public void setWaitingInitAccess(boolean value) {
		this.waitingInitAccess = value;
	}
	
	/**
	 * Update the current total unread notifications
	 * 
	 * @param value
	 * 			new value
	 */
	public void setTotalUnreadNotifications(int value) {
		this.unreadNotifications = value;
	}
	
	/**
	 * Update the current total unread news
	 * 
	 * @param value
	 * 			new value
	 */
	public void setTotalUnreadNews(int value) {
		this.unreadNews = value;
	}
	
	//Friends List ==============================================================================================
	
	/**
	 * Get user mention list
	 * 
	 * @param context
	 * 			Context Instance
	 * @param listener
	 * 			UserFriendsLoadedListener
	 */
	public void getUserMentionList(final Context context, final UserFriendsLoadedListener listener) {
		// The friends list is cached after a load, and later calls answer from the cache without a
		// request. A load that yields null leaves the cache empty, so the next call asks again.
		if (this.friendsList == null) {
			//Create Authenticated Task ======================================================================================
			AuthWebServiceAccessTask<UserFriends> httpTask = new AuthWebServiceAccessTask<UserFriends>(); 
			// userIdentifier must be set here, or building the URL throws.
			httpTask.setUrl(Constants.API_V1_URL + userIdentifier.getID() + "/mentionlist");
			
			//Create Tast Listener ===========================================================================================
			httpTask.setTaskListener(new WebServiceAccessTaskListener<UserFriends>() {				
				@Override
				public UserFriends doInBackground(HttpResponseResult httpResult) throws Exception {
					UserFriends list = null;
					// A rejected HTTP result returns null, which reaches the listener as a null
					// list.
					if (CinequanonContext.checkHttpResult(null, httpResult)) {
						String json = httpResult.getResult();
						
						// Map database data to object
						list = JsonHelper.<UserFriends>stringToModel(json, UserFriends.class);
					}
					return list;
				}

				@Override
				public void onAfterExecute(UserFriends result) {
					//Save Response Information
					friendsList = result;
					
					//Invoke listener callback
					listener.onFinishLoad(friendsList);
				}

				@Override
				public void onError(Exception exception) {
					//Invoke listener callback
					listener.onFinishLoad(null);
				}
			});
			
			//Execute HTTP Access Task =======================================================================================
			httpTask.execute();
		} else {
			//Invoke listener callback
			listener.onFinishLoad(this.friendsList);
		}
	}
	
	/**
	 * Method to manage user friends list
	 * 
	 * @param userIdentifier
	 * 			userIdentifier
	 * @param appendFriend
	 * 			true to add the user, false to remove it
	 */	
	public void manageFriendsList(UserIdentifier userIdentifier, boolean appendFriend) {
		// Does nothing until getUserMentionList has filled the list.
		if (friendsList != null) {
			if (appendFriend == false) {
				// Only the first entry with a matching userID is removed. The loop breaks right
				// after the removal, so iteration never continues over the changed list.
				for (br.com.lordavan.android.cinequanon.model.json.User userFriend: friendsList) {
					if (userFriend.userID.equals(userIdentifier.getID())) {
						friendsList.remove(userFriend);
						break;
					}
				}
			} else {
				// There is no check for an existing entry, so appending the same user twice adds a
				// duplicate.
				br.com.lordavan.android.cinequanon.model.json.User userFriend = new br.com.lordavan.android.cinequanon.model.json.User();
				userFriend.userID = userIdentifier.getID();
				userFriend.userFullName = userIdentifier.getFullName();
				friendsList.add(userFriend);
			}
		}
	}
}
