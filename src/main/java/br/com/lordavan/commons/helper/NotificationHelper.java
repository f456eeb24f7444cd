package br.com.lordavan.commons.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

/**
 * Helper para mandar notificacoes
 * 
 */
public final class NotificationHelper {

	private NotificationHelper() {
		throw new UnsupportedOperationException("A classe NotificationHelper nao deve ser instanciada.");
	}

	/**
	 * Mostra mensagem em forma de toast
	 * 
	 * @param context {@link Context}
	 * @param message Mensagem a ser exibida
	 */
	public static void shortToast(final Context context, final String message) {
		toast(context, message, Toast.LENGTH_SHORT);
	}

	/**
	 * Mostra mensagem em forma de toast
	 * 
	 * @param context {@link Context}
	 * @param messageId Recurso da mensagem
	 */
	public static void shortToast(final Context context, final int messageId) {
		// An unresolved id makes getStr return null, and that null is then handed to the toast as
		// its text.
		final String mensagem = ResourceHelper.getStr(context, messageId);
		toast(context, mensagem, Toast.LENGTH_SHORT);
	}

	/**
	 * Mostra mensagem em forma de toast
	 * 
	 * @param context {@link Context}
	 * @param message Mensagem a ser exibida
	 */
	public static void longToast(final Context context, final String message) {
		toast(context, message, Toast.LENGTH_LONG);
	}

	/**
	 * Mostra mensagem em forma de toast
	 * 
	 * @param context {@link Context}
	 * @param messageId Recurso da mensagem
	 */
	public static void longToast(final Context context, final int messageId) {
		final String mensagem = ResourceHelper.getStr(context, messageId);
		toast(context, mensagem, Toast.LENGTH_LONG);
	}

	/**
	 * Mostra a mensagem
	 * 
	 * @param context {@link Context}
	 * @param message Mensagem a ser exibida
	 * @param duration Duracao do toast
	 */
	public static void toast(final Context context, final String message, final int duration) {
		// A toast must be shown from a thread with a Looper, normally the main thread.
		Toast.makeText(context, message, duration).show();
	}

	/**
	 * Progress dialog
	 * 
	 * @param context {@link Context}
	 * @param messageId Recurso da mensagem
	 * @return
	 */
	public static ProgressDialog progressDialog(final Context context, final int messageId) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		// The dialog cannot be cancelled with back. Nothing here shows it, so the caller must both
		// show and dismiss it.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(ResourceHelper.getStr(context, messageId));
		return progressDialog;
	}

	/**
	 * Cria uma notificacao simples sem acao
	 * 
	 * @param context
	 * @param notificationId
	 * @param smallIcon
	 * @param title
	 * @param text
	 * @param numberCounter
	 */
	public static void createSimpleNotification(final Context context, final Integer notificationId,
			final int smallIcon, final String title, final String text, final Integer numberCounter) {
		// notificationId and numberCounter are unboxed to int when passed on, so both must be
		// non-null.
		final NotificationManager notificationManager =	(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// No content intent is set, so tapping this notification opens nothing.
		notificationBuilder.setSmallIcon(smallIcon);
		notificationBuilder.setContentTitle(title);
		notificationBuilder.setContentText(text);
		notificationBuilder.setNumber(numberCounter);
		notificationBuilder.setSound(defaultSoundUri);
		
		// Notifying with an id that is already shown replaces that notification instead of adding
		// a second one.
		notificationManager.notify(notificationId, notificationBuilder.build());
	}

	/**
	 * Cria uma notificacao simples com acao
	 * 
	 * @param context
	 * @param notificationId
	 * @param smallIcon
	 * @param title
	 * @param text
	 * @param numberCounter
	 * @param notificationPendingAction
	 */
	public static void createSimpleNotification(final Context context, final Integer notificationId,
			final int smallIcon, final String title, final String text, final Integer numberCounter,
			final PendingIntent notificationPendingAction) {
		final NotificationManager notificationManager =	(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		notificationBuilder.setSmallIcon(smallIcon);
		notificationBuilder.setContentTitle(title);
		notificationBuilder.setContentText(text);
		notificationBuilder.setNumber(numberCounter);
		notificationBuilder.setSound(defaultSoundUri);
		// Tapping the notification fires this pending intent. Auto-cancel is not set, so the
		// notification stays until cleared, for example with clearNotification.
		notificationBuilder.setContentIntent(notificationPendingAction);

		notificationManager.notify(notificationId, notificationBuilder.build());
	}

	/**
	 * Limpa uma notificacao
	 * 
	 * @param context
	 * @param notificationId
	 */
	public static void clearNotification(final Context context, final Integer notificationId) {
		final NotificationManager notificationManager =	(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels by the same id given to createSimpleNotification; an id with no notification
		// does nothing.
		notificationManager.cancel(notificationId);
	}

}
