package br.com.lordavan.android.cinequanon.helper;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.lordavan.android.cinequanon.singleton.ContextKey;

import java.util.Calendar;

/**
 * All values share one private file, keyed by key.toString(). A ContextKey therefore holds one
 * value of one type, and reading it with another type's getter throws ClassCastException.
 */
public final class SharedPreferencesHelper {

	/**
	 * Renaming this leaves everything saved under the old name unreadable.
	 */
	private final static String PREFS_NAME = "cinequanon_prefs";
	/**
	 * Armazena de forma persistente um valor texto atraves de Shared Preferences,
	 * tendo como chave de identificacao um ContextKey.
	 * 
	 * @param context Contexto da aplicacao.
	 * @param key Chave para identificacao do objeto no contexto.
	 * @param value Valor a ser armazenado.
	 */
	public static void setString(Context context, ContextKey key, String value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key.toString(), value);
		// commit writes to disk synchronously on the calling thread. Its boolean result is not
		// checked.
		editor.commit();
	}
	/**
	 * Recupera um valor texto de Shared Preferences, sendo o objeto identificado
	 * por uma chave do tipo ContextKey. Caso nao o objeto esteja presente retorna o valor default.
	 * 
	 * @param context Contexto da aplicacao.
	 * @param key Chave para identificacao do objeto no contexto.
	 * @param defaultValue Valor padrao a ser devolvido caso nao a chave nao se aplique.
	 */
	public static String getString(Context context, ContextKey key, String defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(key.toString(), defaultValue);
	}
	/**
	 * Armazena de forma persistente um valor 'boolean' atraves de Shared Preferences,
	 * tendo como chave de identificacao um ContextKey.
	 * 
	 * @param context Contexto da aplicacao.
	 * @param key Chave para identificacao do objeto no contexto.
	 * @param value Valor a ser armazenado.
	 */
	public static void setBoolean(Context context, ContextKey key, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key.toString(), value);
		editor.commit();
	}
	/**
	 * Recupera um valor 'boolean' de Shared Preferences, sendo o objeto identificado
	 * por uma chave do tipo ContextKey. Caso nao o objeto esteja presente retorna o valor default.
	 * 
	 * @param context Contexto da aplicacao.
	 * @param key Chave para identificacao do objeto no contexto.
	 * @param defaultValue Valor padrao a ser devolvido caso nao a chave nao se aplique.
	 */
	public static boolean getBoolean(Context context, ContextKey key, Boolean defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// defaultValue is unboxed on this call, so passing null throws NullPointerException even
		// when the key exists.
		return settings.getBoolean(key.toString(), defaultValue);
	}
	/**
	 * Armazena de forma persistente um valor 'float' atraves de Shared Preferences,
	 * tendo como chave de identificacao um ContextKey.
	 * 
	 * @param context Contexto da aplicacao.
	 * @param key Chave para identificacao do objeto no contexto.
	 * @param value Valor a ser armazenado.
	 */
	public static void setFloat(Context context, ContextKey key, float value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(key.toString(), value);
		editor.commit();
	}
	/**
	 * Recupera um valor 'float' de Shared Preferences, sendo o objeto identificado
	 * por uma chave do tipo ContextKey. Caso nao o objeto esteja presente retorna o valor default.
	 * 
	 * @param context Contexto da aplicacao.
	 * @param key Chave para identificacao do objeto no contexto.
	 * @param defaultValue Valor padrao a ser devolvido caso nao a chave nao se aplique.
	 */
	public static float getFloat(Context context, ContextKey key, Float defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Same unboxing as getBoolean: a null defaultValue throws NullPointerException.
		return settings.getFloat(key.toString(), defaultValue);
	}
	/**
	 * Armazena de forma persistente um valor 'long' atraves de Shared Preferences,
	 * tendo como chave de identificacao um ContextKey.
	 * 
	 * @param context Contexto da aplicacao.
	 * @param key Chave para identificacao do objeto no contexto.
	 * @param value Valor a ser armazenado.
	 */
	public static void setLong(Context context, ContextKey key, long value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key.toString(), value);
		editor.commit();
	}
	/**
	 * Recupera um valor 'long' de Shared Preferences, sendo o objeto identificado
	 * por uma chave do tipo ContextKey. Caso nao o objeto esteja presente retorna o valor default.
	 * 
	 * @param context Contexto da aplicacao.
	 * @param key Chave para identificacao do objeto no contexto.
	 * @param defaultValue Valor padrao a ser devolvido caso nao a chave nao se aplique.
	 */
	public static long getLong(Context context, ContextKey key, long defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getLong(key.toString(), defaultValue);
	}
	/**
	 * Armazena de forma persistente um valor 'int' atraves de Shared Preferences,
	 * tendo como chave de identificacao um ContextKey.
	 * 
	 * @param context Contexto da aplicacao.
	 * @param key Chave para identificacao do objeto no contexto.
	 * @param value Valor a ser armazenado.
	 */
	public static void setInt(Context context, ContextKey key, int value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key.toString(), value);
		editor.commit();
	}
	/**
	 * Recupera um valor 'int' de Shared Preferences, sendo o objeto identificado
	 * por uma chave do tipo ContextKey. Caso nao o objeto esteja presente retorna o valor default.
	 * 
	 * @param context Contexto da aplicacao.
	 * @param key Chave para identificacao do objeto no contexto.
	 * @param defaultValue Valor padrao a ser devolvido caso nao a chave nao se aplique.
	 */
	public static int getInt(Context context, ContextKey key, int defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt(key.toString(), defaultValue);
	}
	/**
	 * Armazena de forma persistente uma <code>Calendar</code> atraves de Shared Preferences,
	 * tendo como chave de identificacao um ContextKey.
	 * 
	 * @param context Contexto da aplicacao.
	 * @param key Chave para identificacao do objeto no contexto.
	 * @param date Valor a ser armazenado.
	 */
	public static void setCalendar(Context context, ContextKey key, Calendar date) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Only epoch milliseconds are kept. The time zone is not stored, and the value is read
		// back in the default zone.
		editor.putLong(key.toString(), date.getTimeInMillis());
		editor.commit();
	}
	/**
	 * Recupera um valor 'Calendar' de Shared Preferences, sendo o objeto identificado
	 * por uma chave do tipo ContextKey. Caso nao o objeto esteja presente retorna o valor
	 * default.
	 * 
	 * @param context Contexto da aplicacao.
	 * @param key Chave para identificacao do objeto no contexto.
	 * @param defaultValue Valor padrao a ser devolvido caso nao a chave nao se aplique.
	 */
	public static Calendar getCalendar(Context context, ContextKey key, Calendar defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// -1 marks an absent key. Any negative stored value, meaning a time before the epoch, also
		// returns defaultValue: -1000 gives defaultValue, while 0 gives a Calendar at the epoch.
		Long saved = settings.getLong(key.toString(), -1L);
		Calendar calendar = defaultValue;
		if (saved > -1) {
			// A new Calendar is built on every call, so callers may modify it freely.
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(saved);
		}
		return calendar;
	}
	/**
	 * Remove chave a dos registros de Shared Preferences, como se como
	 * nunca tenha sido adicionado.
	 * 
	 * @param context Contexto da aplicacao.
	 * @param key Chave para identificacao do objeto no contexto.
	 */
	public static void remove(Context context, ContextKey key) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// After removal every getter returns its default for this key, and getCalendar returns
		// defaultValue.
		editor.remove(key.toString());
		editor.commit();
	}

}
