/*
 * Runs one HTTP request on an AsyncTask background thread and passes each lifecycle stage to a
 * listener. The request is built from the url, parameters, headers, request type and trace flag
 * set before execute. The task's UI-thread hooks forward to the listener, and the listener's
 * doInBackground turns the raw response into the result. On any exception the task cancels itself,
 * calls onCancelled on the background thread and posts onError to the main looper.
 */
package br.com.lordavan.commons.http.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import br.com.lordavan.commons.http.connection.HttpRequestBuilder;
import br.com.lordavan.commons.http.connection.HttpResponseResult;
import br.com.lordavan.commons.http.connection.RequestType;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class WebServiceAccessTask<T> extends AsyncTask<Void, Object, T> {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread built
     * the task.
     */
    private Handler handler;
    /**
     * Starts empty; setParameters may replace it with the caller's list, which addParam then
     * appends to.
     */
    private List<NameValuePair> parameters;
    private List<NameValuePair> headers;
    private RequestType requestType;
    private String url;
    private boolean traceEnabled;
    /**
     * Never null: it starts as a no-op listener and setTaskListener ignores null.
     */
    private WebServiceAccessTaskContract<T> taskListener;

    /**
     * Construtor padrao.
     */
    public WebServiceAccessTask() {
        super();

        this.handler = new Handler(Looper.getMainLooper());
        this.parameters = new ArrayList<>();
        this.headers = new ArrayList<>();
        // Stays GET unless setRequestType or setUrl(type, url) changes it.
        this.requestType = RequestType.GET;
        this.traceEnabled = false;
        this.taskListener = new EmptyWebServiceAccessTaskListener<>();
    }

    /*
     * Metodos a tratar
     */

    @Override
    protected void onPreExecute() {
        this.taskListener.onBeforeExecute();
        super.onPreExecute();
    }

    @Override
    protected T doInBackground(Void... params) {
        T result = null;

        try {
            // Any failure while building or executing the request, or in the listener's parsing,
            // ends up in the catch below.
            HttpRequestBuilder builder = new HttpRequestBuilder().url(this.url).addParams(this.parameters).addHeaders(this.headers).type(this.requestType).trace(this.traceEnabled);
            HttpResponseResult response = builder.execute();
            // An exception thrown by the listener's conversion is handled the same way as a
            // transport failure.
            result = this.taskListener.doInBackground(response);
        } catch (final Exception e) {
            // Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
            // onAfterExecute is not called on failure.
            this.cancel(true);
            // Runs on the background thread, unlike onError.
            this.taskListener.onCancelled();
            // e is final so the runnable can capture it and the listener can touch the UI in
            // onError.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    WebServiceAccessTask.this.taskListener.onError(e);
                }
            });
        }

        // Null whenever an exception occurred.
        return result;
    }

    @Override
    protected void onPostExecute(T result) {
        this.taskListener.onAfterExecute(result);
        super.onPostExecute(result);
    }

    /**
     * Metodo que atualiza a interface do usuario.
     *
     * @param values parametros que auxiliarao a att a UI
     */
    public void updateInterface(Object... values) {
        // Delivered on the UI thread to onProgressUpdate, which forwards the values to the
        // listener.
        super.publishProgress(values);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        this.taskListener.onProgressUpdate(values);
        super.onProgressUpdate(values);
    }

    /*
     * Metodos controladores de estado
     */

    public final void setTaskListener(WebServiceAccessTaskListener<T> taskListener) {
        if (taskListener != null) {
            this.taskListener = taskListener;
        }
    }

    /**
     * Hides the varargs execute; AsyncTask lets a task run only once, and a second call throws
     * IllegalStateException.
     */
    public final void execute() {
        super.execute();
    }

    /*
     * Metodos publicos a serem utilizados
     */

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrl(RequestType type, String url) {
        this.setRequestType(type);
        this.setUrl(url);
    }

    public void setParameters(List<NameValuePair> parameters) {
        // A non-null list is used as given, so any later addParam needs it to support add.
        if (parameters != null) {
            this.parameters = parameters;
        }
    }

    public void addParam(String key, Object value) {
        // The value goes through String.valueOf, so addParam("page", 2) stores "2" and a null
        // value becomes "null". Duplicate keys are kept in insertion order.
        this.parameters.add(new BasicNameValuePair(key, String.valueOf(value)));
    }

    public void addParameter(String key, Object value) {
        this.addParam(key, value);
    }

    public void addHeader(String key, Object value) {
        this.headers.add(new BasicNameValuePair(key, String.valueOf(value)));
    }

    public void setRequestType(RequestType type) {
        this.requestType = type;
    }

    public final void setTraceEnabled(boolean traceEnabled) {
        this.traceEnabled = traceEnabled;
    }

}
