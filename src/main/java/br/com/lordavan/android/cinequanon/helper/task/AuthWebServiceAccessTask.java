/*
 * Web service access task that adds a header holding the current user's token under the token key,
 * then runs the base pre-execute step.
 */
package br.com.lordavan.android.cinequanon.helper.task;

import br.com.lordavan.android.cinequanon.contract.Constants;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.http.task.WebServiceAccessTask;

public class AuthWebServiceAccessTask<T> extends WebServiceAccessTask<T> {

    @Override
    protected void onPreExecute() {
        addHeader(Constants.TOKEN_KEY, CinequanonContext.getUserInstance().getUserToken());
        super.onPreExecute();
    }

}
