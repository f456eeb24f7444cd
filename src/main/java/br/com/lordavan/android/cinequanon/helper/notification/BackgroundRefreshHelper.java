package br.com.lordavan.android.cinequanon.helper.notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import br.com.lordavan.android.cinequanon.contract.Constants;
import br.com.lordavan.android.cinequanon.helper.SharedPreferencesHelper;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.model.UserIdentifier;
import br.com.lordavan.android.cinequanon.model.json.NewsUnread;
import br.com.lordavan.android.cinequanon.model.json.UserUnreadNotifications;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.android.cinequanon.singleton.ContextKey;
import br.com.lordavan.commons.http.connection.HttpResponseResult;
import br.com.lordavan.commons.http.task.WebServiceAccessTaskListener;
import br.com.lordavan.commons.jsonprocessor.helper.JsonHelper;

import java.util.Calendar;

/**
 * Background refresher of the unread counters. While registered, it asks the backend at once and
 * then every {@link Constants#BACKGROUND_REFRESH_INTERVAL} minutes for the unread notifications
 * and the news published since the last one read, stores both on the user and raises the
 * notification and news badges.
 */
public final class BackgroundRefreshHelper {

	private static final String TAG = "BackgroundRefreshHelper";
	private static final long INTERVAL_MILLIS = Constants.BACKGROUND_REFRESH_INTERVAL * 60 * 1000;

	private static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The scheduled check, or null when no monitor is registered.
	 */
	private static Runnable refresher;

	private BackgroundRefreshHelper() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Habilita monitoramento de background. A second call while registered does nothing.
	 *
	 * @param context Contexto da aplicacao.
	 */
	public static void registerMonitor(Context context) {
		if (refresher == null) {
			final Context appContext = context.getApplicationContext();
			refresher = new Runnable() {
				@Override
				public void run() {
					refresh(appContext);
					handler.postDelayed(this, INTERVAL_MILLIS);
				}
			};
			handler.post(refresher);
		}
	}

	/**
	 * Desabilita monitoramento de background. It may be called when nothing is registered.
	 *
	 * @param context Contexto da aplicacao.
	 */
	public static void unregisterMonitor(Context context) {
		if (refresher != null) {
			handler.removeCallbacks(refresher);
			refresher = null;
		}
	}

	/**
	 * Asks for both counters. Nothing is asked once the user has logged off.
	 */
	private static void refresh(Context context) {
		UserIdentifier userIdentifier = CinequanonContext.getUserInstance().getUserIdentifier();
		if (userIdentifier == null) {
			return;
		}

		AuthWebServiceAccessTask<UserUnreadNotifications> notificationsTask = new AuthWebServiceAccessTask<UserUnreadNotifications>();
		notificationsTask.setUrl(Constants.API_V1_URL + userIdentifier.getID() + "/unreadNotifications");
		notificationsTask.setTaskListener(new WebServiceAccessTaskListener<UserUnreadNotifications>() {
			@Override
			public UserUnreadNotifications doInBackground(HttpResponseResult result) throws Exception {
				if (!result.isHttpError()) {
					return JsonHelper.stringToModel(result.getResult(), UserUnreadNotifications.class);
				}
				return null;
			}

			@Override
			public void onAfterExecute(UserUnreadNotifications result) {
				if (result != null) {
					CinequanonContext.getUserInstance().setTotalUnreadNotifications(result.count);
					CinequanonContext.checkNotificationIcon();
				}
			}

			@Override
			public void onError(Exception e) {
				Log.e(TAG, "Erro ao buscar notificacoes nao lidas: " + e.getMessage());
			}
		});
		notificationsTask.execute();

		// News newer than the last one read; 0 asks for every news item.
		Calendar lastNewsDate = SharedPreferencesHelper.getCalendar(context, ContextKey.SESSION_LAST_NEWS_DATE, null);

		AuthWebServiceAccessTask<NewsUnread> newsTask = new AuthWebServiceAccessTask<NewsUnread>();
		newsTask.setUrl(Constants.API_V1_URL + "news/unread");
		newsTask.addParameter("userID", userIdentifier.getID());
		newsTask.addParameter("date", (lastNewsDate != null) ? lastNewsDate.getTimeInMillis() : 0L);
		newsTask.setTaskListener(new WebServiceAccessTaskListener<NewsUnread>() {
			@Override
			public NewsUnread doInBackground(HttpResponseResult result) throws Exception {
				if (!result.isHttpError()) {
					return JsonHelper.stringToModel(result.getResult(), NewsUnread.class);
				}
				return null;
			}

			@Override
			public void onAfterExecute(NewsUnread result) {
				if (result != null) {
					CinequanonContext.getUserInstance().setTotalUnreadNews(result.count);
					CinequanonContext.checkNewsIcon();
				}
			}

			@Override
			public void onError(Exception e) {
				Log.e(TAG, "Erro ao buscar noticias nao lidas: " + e.getMessage());
			}
		});
		newsTask.execute();
	}
}
