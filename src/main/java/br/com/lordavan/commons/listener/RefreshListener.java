package br.com.lordavan.commons.listener;

/**
 * Callback fired when a refresh is triggered.
 */
public interface RefreshListener {

    /**
     * Metodo que deve ser executado ao disparar o evento de refresh.
     */
    void onRefresh();
}
