package br.com.lordavan.commons.listener;

/**
 * Interface para retorno de dialog de alerta.
 * 
 * @see br.com.lordavan.commons.listener.DialogButtonListener
 */
@Deprecated
public interface AlertDialogReturnListener {
    /**
     * Callback do dialogo de alerta.
     * @param result resultado do click do botao do dialogo, true se confirmado o dialogo
     */
    void onDialogCompleted(boolean result);
}
