package br.com.lordavan.commons.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;

/**
 * Classe helper com dados do aplicativo instalado.
 * 
 */
public final class AppHelper {

	private AppHelper() {
		throw new UnsupportedOperationException("A classe AppHelper nao deve ser instanciada.");
	}

	/**
	 * Nome da versao do pacote instalado.
	 * 
	 * @param context
	 * @return the manifest versionName, or "" when the package info can't be read.
	 */
	public static String getVersionName(final Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Codigo da versao do pacote instalado.
	 * 
	 * @param context
	 * @return the manifest versionCode, or 0 when the package info can't be read.
	 */
	public static int getVersionCode(final Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Abre a pagina do aplicativo na Play Store.
	 * 
	 * @param context
	 */
	public static void showInPlayStore(final Context context) {
		String packageName = context.getPackageName();
		// The market app is tried first; without it the same page opens in the browser.
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

}
