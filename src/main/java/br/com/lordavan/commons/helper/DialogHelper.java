package br.com.lordavan.commons.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lordavan.commons.R;
import br.com.lordavan.commons.listener.DefaultDialogButtonListener;
import br.com.lordavan.commons.listener.DialogButtonListener;
import br.com.lordavan.commons.listener.DialogTextInputButtonListener;

/**
 * Classe para manusear Dialogs
 * 
 */
public class DialogHelper {

	/**
	 * Button codes handed to the listener's onClick so it can tell which button was pressed.
	 * Cancel and confirm come from the two-button dialogs; ok comes only from the alert dialog.
	 */
	public static final int BUTTON_CANCEL = 0;
	public static final int BUTTON_CONFIRM = 1;
	public static final int BUTTON_OK = 2;
	
	/**
	 * Mostra dialog com botoes cancelar e ok
	 * 
	 * @param context
	 * @param tituloStringId
	 * @param mensagemStringId
	 * @param listener
	 */
	public static void showConfirmDialog(final Context context, final Integer tituloStringId, final Integer mensagemStringId, final DialogButtonListener listener) {
		showConfirmDialog(context, tituloStringId, mensagemStringId, null, listener);
	}
	
	/**
	 * Mostra dialog com botoes cancelar e ok
	 * 
	 * @param context
	 * @param tituloStringId
	 * @param mensagemStringId
	 * @param iconResourceId
	 * @param listener
	 */
	public static void showConfirmDialog(final Context context, final Integer tituloStringId, final Integer mensagemStringId,
			final Integer iconResourceId, final DialogButtonListener listener) {
		// ResourceHelper.getStr yields null for a null id or a failed lookup, so a missing title
		// or message resource just leaves that view untouched.
		final String titulo = ResourceHelper.getStr(context, tituloStringId);
		final String mensagem = ResourceHelper.getStr(context, mensagemStringId);
		showConfirmDialog(context, titulo, mensagem, iconResourceId, listener);
	}

	/**
	 * Mostra dialog com botoes cancelar e ok
	 * 
	 * @param context
	 * @param titulo
	 * @param mensagem
	 * @param listener
	 */
	public static void showConfirmDialog(final Context context, final CharSequence titulo, final CharSequence mensagem, final DialogButtonListener listener) {
		showConfirmDialog(context, titulo, mensagem, null, listener);
	}

	/**
	 * Mostra dialog com botoes cancelar e ok
	 * 
	 * @param context
	 * @param titulo
	 * @param mensagem
	 * @param iconResourceId
	 * @param listener
	 */
	@SuppressWarnings("deprecation")
	public static void showConfirmDialog(final Context context, final CharSequence titulo, final CharSequence mensagem,
			final Integer iconResourceId, final DialogButtonListener listener) {
		// A null listener is replaced by a DefaultDialogButtonListener, so the click handlers
		// below need no null check.
		final DialogButtonListener defaultListener = checkDialogListener(listener);

		final Dialog dialog = new Dialog(context, R.style.Background_Lordavan_Widget_Dialog);
		// The title feature must be requested before setContentView; the window rejects feature
		// requests once content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm);
		// Back and outside touches do not close the dialog. Nothing here dismisses it either, so
		// closing it is up to the listener, which receives the dialog.
		dialog.setCancelable(false);

		// Ajusta tamanho da dialog
		final int deviceWidth = MetricsHelper.getDeviceWidth(context);
		final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Leaves a tenth of the width as margin on each side, about 80% of the screen: with 1080
		// px, 1080 - (108 * 2) = 864. The division truncates, so 1085 px also gives 108 per side
		// and 869.
		params.width = deviceWidth - ((deviceWidth / 10) * 2);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);

		// DEFINE TITULO
		if (titulo != null) {
			final TextView tituloView = (TextView) dialog.findViewById(R.id.titulo);
			tituloView.setText(titulo);
			tituloView.setVisibility(View.VISIBLE);
		}

		// DEFINE ICONE
		if (iconResourceId != null) {
			final ImageView iconView = (ImageView) dialog.findViewById(R.id.icone);
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageResource(iconResourceId);
		}

		// DEFINE MENSAGEM
		if (mensagem != null) {
			final TextView mensagemView = (TextView) dialog.findViewById(R.id.mensagem);
			mensagemView.setText(mensagem);
			mensagemView.setVisibility(View.VISIBLE);
		}

		// BOTAO CANCELAR
		final Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The dialog is passed along so the listener can dismiss it.
				defaultListener.onClick(BUTTON_CANCEL, dialog);
			}
		});

		// BOTAO CONFIRMAR
		final Button confirmButton = (Button) dialog.findViewById(R.id.confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				defaultListener.onClick(BUTTON_CONFIRM, dialog);
			}
		});

		dialog.show();
	}

	/**
	 * Mostra dialog com botao ok
	 * 
	 * @param context
	 * @param tituloStringId
	 * @param mensagemStringId
	 * @param listener
	 */
	public static void showAlertDialog(final Context context, final Integer tituloStringId, final Integer mensagemStringId,
			final DialogButtonListener listener) {
		showAlertDialog(context, tituloStringId, mensagemStringId, null, listener);
	}
	
	/**
	 * Mostra dialog com botao ok
	 * 
	 * @param context
	 * @param tituloStringId
	 * @param mensagemStringId
	 * @param iconResourceId
	 * @param listener
	 */
	public static void showAlertDialog(final Context context, final Integer tituloStringId, final Integer mensagemStringId,
			final Integer iconResourceId, final DialogButtonListener listener) {
		// Same null handling as the confirm dialog: a null id or a failed lookup gives a null
		// title or message, which is then skipped.
		final String titulo = ResourceHelper.getStr(context, tituloStringId);
		final String mensagem = ResourceHelper.getStr(context, mensagemStringId);
		showAlertDialog(context, titulo, mensagem, iconResourceId, listener);
	}

	/**
	 * Mostra dialog com botao ok
	 * 
	 * @param context
	 * @param titulo
	 * @param mensagem
	 * @param listener
	 */
	public static void showAlertDialog(final Context context, final CharSequence titulo, final CharSequence mensagem,
			final DialogButtonListener listener) {
		showAlertDialog(context, titulo, mensagem, null, listener);
	}

	/**
	 * Mostra dialog com botao ok
	 * 
	 * @param context
	 * @param titulo
	 * @param mensagem
	 * @param iconResourceId
	 * @param listener
	 */
	@SuppressWarnings("deprecation")
	public static void showAlertDialog(final Context context, final CharSequence titulo, final CharSequence mensagem,
			final Integer iconResourceId, final DialogButtonListener listener) {
		final DialogButtonListener defaultListener = checkDialogListener(listener);

		final Dialog dialog = new Dialog(context, R.style.Background_Lordavan_Widget_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Same window setup as the confirm dialog, but with the single-button layout.
		dialog.setContentView(R.layout.dialog_alert);
		dialog.setCancelable(false);

		// Ajusta tamanho da dialog
		final int deviceWidth = MetricsHelper.getDeviceWidth(context);
		final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = deviceWidth - ((deviceWidth / 10) * 2);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);

		// DEFINE TITULO
		if (titulo != null) {
			final TextView tituloView = (TextView) dialog.findViewById(R.id.titulo);
			tituloView.setText(titulo);
			tituloView.setVisibility(View.VISIBLE);
		}

		// DEFINE ICONE
		if (iconResourceId != null) {
			final ImageView iconView = (ImageView) dialog.findViewById(R.id.icone);
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageResource(iconResourceId);
		}

		// DEFINE MENSAGEM
		if (mensagem != null) {
			final TextView mensagemView = (TextView) dialog.findViewById(R.id.mensagem);
			mensagemView.setText(mensagem);
			mensagemView.setVisibility(View.VISIBLE);
		}

		// BOTAO OK
		final Button okButton = (Button) dialog.findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				defaultListener.onClick(BUTTON_OK, dialog);
			}
		});

		dialog.show();
	}

	/**
	 * Mostra dialog com input de texto
	 * 
	 * @param context
	 * @param tituloStringId
	 * @param dicaStringId
	 * @param listener
	 */
	public static void showTextInputDialog(final Context context, final Integer tituloStringId, final Integer dicaStringId, final DialogTextInputButtonListener listener) {
		final String titulo = ResourceHelper.getStr(context, tituloStringId);
		final String dica = ResourceHelper.getStr(context, dicaStringId);
		// The id variant has no icon parameter, so the icon is always null here.
		showTextInputDialog(context, titulo, dica, null, listener);
	}
	
	/**
	 * Mostra dialog com input de texto
	 * 
	 * @param context
	 * @param titulo
	 * @param dica
	 * @param listener
	 */
	public static void showTextInputDialog(final Context context, final CharSequence titulo, final CharSequence dica, final DialogTextInputButtonListener listener) {
		showTextInputDialog(context, titulo, dica, null, listener);
	}

	/**
	 * Mostra dialog com input de texto
	 * 
	 * @param context
	 * @param titulo
	 * @param dica
	 * @param iconResourceId
	 * @param listener
	 */
	@SuppressWarnings("deprecation")
	public static void showTextInputDialog(final Context context, final CharSequence titulo, final CharSequence dica,
			final Integer iconResourceId, final DialogTextInputButtonListener listener) {
		// Unlike the other dialogs there is no default listener. With a null listener both buttons
		// do nothing, and since the dialog is not cancelable it stays open.
		final Dialog dialog = new Dialog(context, R.style.Background_Lordavan_Widget_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_input_text);
		dialog.setCancelable(false);

		// Ajusta tamanho da dialog
		final int deviceWidth = MetricsHelper.getDeviceWidth(context);
		final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = deviceWidth - ((deviceWidth / 10) * 2);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);

		// DEFINE TITULO
		if (titulo != null) {
			final TextView tituloView = (TextView) dialog.findViewById(R.id.titulo);
			tituloView.setText(titulo);
			tituloView.setVisibility(View.VISIBLE);
		}

		// DEFINE ICONE
		if (iconResourceId != null) {
			final ImageView iconView = (ImageView) dialog.findViewById(R.id.icone);
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageResource(iconResourceId);
		}

		// DEFINE DICA
		if (dica != null) {
			final TextView dicaView = (TextView) dialog.findViewById(R.id.dica);
			dicaView.setText(dica);
			dicaView.setVisibility(View.VISIBLE);
		}

		// INPUT TEXT
		final EditText editText = (EditText) dialog.findViewById(R.id.mensagem);

		// BOTAO CANCELAR
		final Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (listener != null) {
					// Cancel always reports a null text, whatever was typed.
					listener.onClick(BUTTON_CANCEL, null, dialog);
				}
			}
		});

		// BOTAO CONFIRMAR
		final Button confirmButton = (Button) dialog.findViewById(R.id.confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (listener != null) {
					// Confirm reports the typed text trimmed of surrounding whitespace; it can be
					// an empty string but is never null.
					final String text = editText.getText().toString().trim();
					listener.onClick(BUTTON_CONFIRM, text, dialog);
				}
			}
		});

		dialog.show();
	}

	/**
	 * Check dialog listener
	 * 
	 * @param listener
	 * @return
	 */
	private static DialogButtonListener checkDialogListener(final DialogButtonListener listener) {
		return (listener != null) ? listener : new DefaultDialogButtonListener();
	}

}
