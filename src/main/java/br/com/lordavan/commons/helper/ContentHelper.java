/*
 * Static readers that return an Integer or String from a TextView's text or a ContentValues entry,
 * falling back to the given default when the value is absent, null or not convertible.
 */
package br.com.lordavan.commons.helper;

import android.content.ContentValues;
import android.widget.TextView;

/**
 * Classe para auxilio com manipulação de tela e valores Permite facilidades no
 * gerenciamento de textview, edittext, imageview...
 * 
 */
public class ContentHelper {

	private ContentHelper() {
		throw new UnsupportedOperationException("A classe ContentHelper nao deve ser instanciada.");
	}

	public static Integer getInt(final TextView data, final Integer defValue) {
		String value = data.getText().toString();
		// Parses only text that NumberHelper accepts; anything else returns defValue unchanged.
		return NumberHelper.isInteger(value) ? Integer.valueOf(value) : defValue;
	}

	public static Integer getInt(final ContentValues data, final String key, final Integer defValue) {
		Integer number = defValue;
		if (data.containsKey(key)) {
			// getAsInteger yields null for a stored null or for a value it cannot convert, such as
			// "abc", which also falls back to defValue.
			number = data.getAsInteger(key);
			if (number == null) {
				number = defValue;
			}
		}
		return number;
	}

	public static String getStr(final ContentValues data, final String key, final String defValue) {
		String string = defValue;
		if (data.containsKey(key)) {
			string = data.getAsString(key);
			if (string == null) {
				string = defValue;
			}
		}
		return string;
	}

}
