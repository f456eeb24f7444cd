package br.com.lordavan.commons.helper;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public final class TextHelper {

	private TextHelper() {
		throw new UnsupportedOperationException("A classe TextHelper nao deve ser instanciada.");
	}

	/**
	 * Adiciona um * colorido no inicio do texto de um TextView
	 * 
	 * @param context
	 * @param textView
	 * @param colorId
	 */
	public static void setTextViewRequired(final Context context, final TextView textView, final int colorId) {
		// The color id must resolve: a failed lookup gives null, which cannot be unboxed to int.
		final int color = ResourceHelper.getColor(context, colorId);
		// toString drops any spans the existing text had.
		final String textViewValue = textView.getText().toString();
		
		// Cria span do * no inicio do texto
		final SpannableStringBuilder text = new SpannableStringBuilder();
		final int start = text.length();
		text.append("* ");
		final int end = text.length();
		text.append(textViewValue);
		final ForegroundColorSpan baseSpan = new ForegroundColorSpan(color);
		// The span covers only the two characters "* ": for "Nome" the result is "* Nome" with
		// indices 0 to 2 colored.
		text.setSpan(baseSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Preenche
		textView.setText(text);
	}

	/**
	 * Pinta a palavra especifica em um TextView
	 * 
	 * @param context
	 * @param textView
	 * @param colorId
	 * @param paintableString
	 */
	public static void paintTextViewWord(final Context context, final TextView textView, final int colorId,
			final String paintableString) {
		final int color = ResourceHelper.getColor(context, colorId);

		final String textViewValue = textView.getText().toString();
		// Only the first occurrence is painted: in "a b a", painting "a" colors index 0 to 1.
		final int start = textViewValue.indexOf(paintableString);
		final int end = start + paintableString.length();

		// Cria span de acordo com o tamanho da palavra
		final SpannableStringBuilder text = new SpannableStringBuilder();
		text.append(textViewValue);
		// Palavra ausente no texto: nada a pintar
		if (start >= 0) {
			final ForegroundColorSpan baseSpan = new ForegroundColorSpan(color);
			text.setSpan(baseSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// Preenche
		textView.setText(text);
	}

	/**
	 * Pinta a palavra especifica na String
	 * 
	 * @param context
	 * @param value
	 * @param colorId
	 * @param paintableString
	 */
	public static SpannableStringBuilder paintTextWord(final Context context, final String value,
			final int colorId, final String paintableString) {
		final SpannableStringBuilder text = new SpannableStringBuilder();
		final int color = ResourceHelper.getColor(context, colorId);
		int start = 0;
		int end = value.length();

		// A null word paints the whole value. Otherwise only the first match is painted, e.g. "10"
		// in "Total: 10" colors indices 7 to 9.
		if (paintableString != null) {
			start = value.indexOf(paintableString);
			end = start + paintableString.length();
		}

		// Cria span de acordo com o tamanho da palavra
		text.append(value);
		// Palavra ausente no texto: nada a pintar
		if (start >= 0) {
			final ForegroundColorSpan baseSpan = new ForegroundColorSpan(color);
			text.setSpan(baseSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return text;
	}

}
