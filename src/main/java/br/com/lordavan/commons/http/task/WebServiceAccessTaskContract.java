/*
 * Callbacks a WebServiceAccessTask drives: doInBackground turns the HTTP response into the result,
 * and the rest mark lifecycle stages.
 */
package br.com.lordavan.commons.http.task;

import br.com.lordavan.commons.http.connection.HttpResponseResult;

public interface WebServiceAccessTaskContract<Param> {

    Param doInBackground(HttpResponseResult response) throws Exception;

    void onBeforeExecute();

    void onAfterExecute(Param result);

    void onError(Exception e);

    void onCancelled();

    void onProgressUpdate(Object... values);
}
