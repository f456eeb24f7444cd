/*
 * Handles incoming Google Cloud Messaging intents on the IntentService worker thread and turns
 * data messages into system notifications. onHandleIntent filters each message by target user and
 * by a repeated id, then parses the numeric "type" extra. Mention and news types go to
 * sendInteractiveNotification and the message type to sendMessageNotification; both build a
 * PendingIntent and end in notify, which posts with the static notificationID as its tag. Mentions
 * also raise the in-memory user's unread count and post an EventNotificationReceived on the shared
 * bus. The receiver's wake lock is released at the end of onHandleIntent, after whichever branch
 * ran.
 */
package br.com.lordavan.android.cinequanon.service;

import android.app.Activity;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.BootstrapActivity;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.enums.NotificationType;
import br.com.lordavan.android.cinequanon.helper.SharedPreferencesHelper;
import br.com.lordavan.android.cinequanon.model.User;
import br.com.lordavan.android.cinequanon.model.event.EventNotificationReceived;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.android.cinequanon.singleton.ContextKey;
import br.com.lordavan.commons.helper.ResourceHelper;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.List;

public class GCMIntentService extends IntentService {
    private static final String TAG = "GCMIntentService";
    NotificationCompat.Builder builder;
    /**
     * Reassigned from getSystemService on each notification rather than cached once.
     */
    private NotificationManager mNotificationManager;
    /**
     * Both ids are static, so the repeated-id check spans service instances in the same process.
     * notificationID is "" for a message without "id".
     */
    private static String notificationID, lastNotificationID;

    /**
     * IntentService uses this name for its worker thread.
     */
    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your
        // BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Only data messages that carry extras are processed; other message types go straight to
        // the wake-lock release.
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            String iTicker = extras.get("content").toString();
            String uID = "";
            // Reset on every data message so an id from the previous message never leaks into this
            // message's duplicate check or notification tag.
            notificationID = "";

            if (extras.get("id") != null)
                notificationID = extras.get("id").toString();

            if (extras.get("userID") != null)
                uID = extras.get("userID").toString();

            // Null when no user id is stored. For example, uID "42" with stored "42" passes the
            // check below; uID "42" with stored null or "7" skips everything, including the update
            // of lastNotificationID.
            String lastUserID = SharedPreferencesHelper.getString(this, ContextKey.SESSION_LAST_USER_ID, null);

            // Só trata a notificação se ela não for destinada a um usuário
            // específico, ou se for destinada ao último usuário logado.
            if (uID.isEmpty() || lastUserID != null && uID.equals(lastUserID)) {
                // Ignora notificações duplicadas (mesmo Notification Id da
                // última recebida).
                if (notificationID.isEmpty() || !notificationID.equals(lastNotificationID)) {
                    // The type extra is parsed to an int, e.g. "3" becomes 3, and isValid checks
                    // it before valueOf maps it to a constant.
                    int notificationType = Integer.valueOf(extras.get("type").toString());

                    if (NotificationType.isValid(notificationType)) {
                        NotificationType currentNotificationType = NotificationType.valueOf(notificationType);

                        // A switch on a null enum would throw, so this guard keeps the switch safe
                        // to enter.
                        if (currentNotificationType != null) {
                            switch (currentNotificationType) {
                                case MENTION_COMMENT:
                                case MENTION_POST:
                                    // Mentions pass no extras, so the opened activity receives
                                    // none.
                                    sendInteractiveNotification(currentNotificationType, iTicker, null);
                                    // Incrementa o total de notificações não
                                    // lidas e avisa os interessados pelo bus.
                                    User user = CinequanonContext.getUserInstance();
                                    // Changes only the in-memory user object; nothing in this
                                    // method persists the new count.
                                    user.setTotalUnreadNotifications(user.getTotalUnreadNotifications() + 1);

                                    EventNotificationReceived event = new EventNotificationReceived();
                                    event.notificationType = currentNotificationType;
                                    // Bus subscribers learn which mention type arrived.
                                    CinequanonContext.getInstance().bus.post(event);
                                    break;
                                case MESSAGE:
                                    sendMessageNotification(iTicker);
                                    break;
                                case FEED_NEWS:
                                    List<NameValuePair> lstNameValuePairs = null;
                                    // newsID is optional; without it the list stays null and the
                                    // tap intent carries no news id.
                                    if (extras.get("newsID") != null) {
                                        lstNameValuePairs = new ArrayList<NameValuePair>();
                                        lstNameValuePairs.add(new BasicNameValuePair("newsID", extras.get("newsID")
                                                .toString()));
                                    }

                                    sendInteractiveNotification(currentNotificationType, iTicker, lstNameValuePairs);
                                    break;
                                // Other valid types produce no notification, but their id is still
                                // recorded below.
                                default:
                                    break;
                            }
                        }
                    }
                }
                // Only the most recent id is compared, so ids "a", "a" suppress the second
                // message, while "a", "b", "a" shows the third. The id is recorded even for
                // duplicates and unhandled types, but only for messages that passed the user
                // filter.
                lastNotificationID = notificationID;
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);

    }

    // Put the message into a notification and post it.
    private void sendInteractiveNotification(NotificationType notificationType, String iTickerText, List<NameValuePair> lstNameValuePairs) {
        String sToken;
        Class<? extends Activity> clsActivity;

        // A null or empty token sends the tap to BootstrapActivity; any other token sends it to
        // MainActivity.
        sToken = CinequanonContext.getUserInstance().getUserToken();
        // Se o usuário estiver logado, podemos enviar direto para a
        // MainActivity.
        if (sToken == null || "".equals(sToken)) {
            clsActivity = BootstrapActivity.class;
        } else {
            clsActivity = MainActivity.class;
        }

        Intent notificationIntent = new Intent(GCMIntentService.this, clsActivity);

        // SINGLE_TOP with CLEAR_TOP reuses a running instance of the target activity and removes
        // the activities above it, instead of stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A unique action per notification makes each intent differ under Intent.filterEquals,
        // which ignores extras. This keeps the PendingIntent below from matching an earlier one
        // that carried other extras.
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));

        if (lstNameValuePairs != null) {
            for (NameValuePair nameValuePair : lstNameValuePairs) {
                // Each pair becomes a string extra, e.g. newsID.
                notificationIntent.putExtra(nameValuePair.getName(), nameValuePair.getValue());
            }
        }

        // FLAG_ONE_SHOT lets the intent fire only once. The request code is always 0, so
        // distinctness rests on the action set above.
        PendingIntent pendingIntent = PendingIntent.getActivity(GCMIntentService.this, 0, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT);
        StringBuilder strBuilderMsg = new StringBuilder();
        // Uses the normal small icon unless the news case below switches it.
        boolean bHotIcon = false;

        // Define a mensagem a ser exibida pelo dispositivo.
        switch (notificationType) {
            case MENTION_POST:
                // Mentions put the ticker first and the localized mention text after a space, e.g.
                // ticker "X" gives "X " followed by the text.
                strBuilderMsg.append(iTickerText).append(" ")
                        .append(ResourceHelper.getStr(this, R.string.notification_mention_post));
                bHotIcon = false;
                break;
            case MENTION_COMMENT:
                strBuilderMsg.append(iTickerText).append(" ")
                        .append(ResourceHelper.getStr(this, R.string.notification_mention_comment));
                bHotIcon = false;
                break;
            // News puts the localized prefix before the ticker and turns on the hot icon.
            case FEED_NEWS:
                strBuilderMsg.append(ResourceHelper.getStr(this, R.string.notification_feed_news)).append(" ")
                        .append(iTickerText);
                bHotIcon = true;
                break;
            default:
                break;
        }

        notify(pendingIntent, strBuilderMsg.toString(), bHotIcon);
    }

    private void sendMessageNotification(String msg) {
        // Send Message notification
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // An empty Intent with request code 0 and no flags serves as the content intent.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0);
        notify(contentIntent, msg, false);
    }

    /**
     *
     * @param bHotIcon
     *            define se o ícone da mensagem será o normal ou o 'hot', que
     *            significa que há novidades não lidas no feed do usuário.
     */
    private void notify(PendingIntent contentIntent, String msg, boolean bHotIcon) {
        // Looked up on every call, so notify does not depend on sendMessageNotification having run
        // first.
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

        bigTextStyle.bigText(msg);
        bigTextStyle.setBigContentTitle(ResourceHelper.getStr(this, R.string.app_name));

        // Both the title and the big-text title are the app name. Vibration waits 0 ms, then runs
        // for 2000 ms; the LED cycles red, 3000 ms on and 3000 ms off; auto-cancel removes the
        // notification when it is tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(ResourceHelper.getStr(this, R.string.app_name))
                .setContentText(msg)
                .setSmallIcon(bHotIcon ? R.drawable.ic_notification_hot : R.drawable.ic_notification)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setVibrate(new long[] { 0, 2000 })
                .setLights(Color.RED, 3000, 3000).setStyle(bigTextStyle).setAutoCancel(true);

        if (contentIntent != null) {
            mBuilder.setContentIntent(contentIntent);
        }
        // The tag is the static notificationID and the id is always 0, so a message reusing an id
        // replaces the shown notification while different ids stack. Messages without an id share
        // one tag and replace each other.
        mNotificationManager.notify(notificationID, 0, mBuilder.build());
    }
}
