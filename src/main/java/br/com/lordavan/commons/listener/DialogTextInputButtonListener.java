package br.com.lordavan.commons.listener;

import android.app.Dialog;

/**
 * Like DialogButtonListener, but it also receives the text the user typed.
 */
public interface DialogTextInputButtonListener {

    /**
     * Metodo a ser executado ao clicar no botao de um dialogo (ou buttonbar bottom) de alerta.
     * @param which qual botao foi clicado
     * @param text o texto preenchido
     * @param dialog o objeto do dialogo
     */
    void onClick(int which, String text, Dialog dialog);
}
