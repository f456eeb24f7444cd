package br.com.lordavan.commons.listener;

import android.app.Dialog;

/**
 * Receives the button id and the dialog so the handler can dismiss it.
 */
public interface DialogButtonListener {

    /**
     * Metodo a ser executado ao clicar no botao de um dialogo (ou buttonbar bottom) de alerta.
     *
     * @param which  qual botao foi clicado
     * @param dialog o objeto do dialogo
     */
    void onClick(int which, Dialog dialog);
}
