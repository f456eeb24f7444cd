package br.com.lordavan.commons.listener;

/**
 * Implemented by components that handle the back button themselves.
 */
public interface BackPressedEventListener {
    /**
     * Metodo com a acao a ser executada ao evento de back pressed.
     */
    void onBackPressed();
}
