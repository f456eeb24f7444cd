package br.com.lordavan.android.cinequanon.helper;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;

public final class IntentHelper {

	private IntentHelper() {
		throw new UnsupportedOperationException("A classe IntentHelper nao deve ser instanciada.");
	}
	/**
	 * Realiza o fechamento da sessao aberta do Facebook, se houver.
	 * 
	 */
	public static void closeSession(Session session) {
		session.closeAndClearTokenInformation();
		Session.setActiveSession(null);
	}
	private static Bundle pendingExtras;
	/**
	 * Salva os extras da aplicação recebidos por notificação para que se possa exibir ao usuário
	 * após realizar o login, caso necessário.
	 * 
	 * @param intent Intent de onde os extras serao lidos.
	 */
	public static void saveExtras(Intent intent) {
		Bundle extras = intent.getExtras();
		// A null or empty bundle is ignored, so a later launch without extras does not wipe extras
		// saved from a notification. A non-empty bundle replaces the earlier one.
		if (extras != null && !extras.isEmpty()) {
			pendingExtras = extras;
		}
	}
	/**
	 * Recupera extras capturadas via notificação, se houver.
	 * 
	 */
	public static Bundle getPendingExtras() {
	    // Reading does not consume the extras. They stay until clearExtras is called.
	    return pendingExtras;
	}
	/**
	 * Limpa as extras pendentes até então.
	 * 
	 */
	public static void clearExtras() {
		pendingExtras = null;
	}
	
}
