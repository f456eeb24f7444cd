package br.com.lordavan.commons.http.task;

import br.com.lordavan.commons.http.connection.HttpResponseResult;

/**
 * Every callback is a no-op, so subclasses override only what they need.
 */
public abstract class WebServiceAccessTaskListener<Param> implements WebServiceAccessTaskContract<Param> {

    /**
     * Metodo executado antes do inicio do processamento.
     */
    @Override
    public void onBeforeExecute() {
    }

    /**
     * Metodo executado em background de maneira assincrona.
     */
    @Override
    public Param doInBackground(HttpResponseResult response) throws Exception {
        // With no override, onAfterExecute receives null.
        return null;
    }

    /**
     * Metodo executado apos o termino da execucao em background (doInBackground).
     *
     * @param result o retorno do doInBackground
     */
    @Override
    public void onAfterExecute(Param result) {
    }

    /**
     * Metodo executado quando ocorre erro na execucao em background (doInBackground).
     *
     * @param e excecao que ocorreu
     */
    @Override
    public void onError(Exception e) {
    }

    /**
     * Metodo executado quando o processamento e cancelado.
     */
    @Override
    public void onCancelled() {
    }

    /**
     * Metodo para atualizar a interface do usuario.
     *
     * @param values array de objetos para passar como parametros
     */
    @Override
    public void onProgressUpdate(Object... values) {
    }
}
