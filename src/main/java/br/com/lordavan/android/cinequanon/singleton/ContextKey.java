/*
 * Keys for stored session values; CinequanonContext stores the last news date under
 * SESSION_LAST_NEWS_DATE through SharedPreferencesHelper.
 */
package br.com.lordavan.android.cinequanon.singleton;

public enum ContextKey {
	SESSION_LAST_USER_ID,
	SESSION_LAST_FIRST_NAME,
	SESSION_LAST_FULL_NAME,
	SESSION_LAST_TOKEN,
	SESSION_SHOW_WALKTHROUGH,
	SESSION_LOCATION_PERMISSION,
	SESSION_LOCATION_PERMISSION_LAST_CHECK,
	SESSION_LAST_NEWS_DATE
}
