/*
 * Shared server authentication for the login screens. Both entry points lead into authenticate,
 * which sends email, external_id, password and the login type's numeric id to the auth endpoint
 * and parses the JSON reply into UserAuthenticated in the background step. Subclasses get
 * onBeforeAuthentication first, then either onAfterAuthentication, after the flags are updated and
 * a successful session is saved, or onAuthenticationException, after the stored session is
 * removed. triggerInitUserAccess runs user access initialization and posts the timeline event on
 * success.
 */
package br.com.lordavan.android.cinequanon.fragments.auth;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import br.com.lordavan.android.cinequanon.enums.LoginType;
import br.com.lordavan.android.cinequanon.fragments.base.BaseFragment;
import br.com.lordavan.android.cinequanon.helper.InitializationHelper;
import br.com.lordavan.android.cinequanon.interfaces.listeners.UserInitAccessListener;
import br.com.lordavan.android.cinequanon.model.UserIdentifier;
import br.com.lordavan.android.cinequanon.model.event.EventAuthentication;
import br.com.lordavan.android.cinequanon.model.json.UserAuthenticated;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.fragment.FragmentData;
import br.com.lordavan.commons.http.connection.HttpResponseResult;
import br.com.lordavan.commons.http.task.WebServiceAccessTask;
import br.com.lordavan.commons.http.task.WebServiceAccessTaskListener;
import br.com.lordavan.commons.jsonprocessor.helper.JsonHelper;

public abstract class BaseAuthenticationFragment extends BaseFragment {

   /**
    * Result of the last completed request, read by subclasses in onAfterAuthentication; the error
    * path does not change it.
    */
   private boolean authenticated;
   /**
    * True from onBeforeExecute until onAfterExecute or onError; subclasses may also set it, as the
    * Facebook screen does.
    */
   private boolean authenticating;

   @Override
   public void onCreate(final Bundle savedInstanceState) {
      // Each creation starts with no authentication in progress.
      authenticating = false;
      super.onCreate(savedInstanceState);
   }

   /**
    * Autenticacao normal na base do cinequanon.
    */
   protected void normalAuthentication(final String email, final String password) {
      // No Facebook id, so external_id is sent as "".
      this.authenticate(email, password, null, LoginType.CINEQUANON);
   }

   /**
    * Autenticacao na base do Facebook.
    */
   protected void facebookAuthentication(final String email, final String facebookID) {
      // No password; the Facebook id goes in external_id.
      this.authenticate(email, null, facebookID, LoginType.FACEBOOK);
   }

   /**
    * Autenticacao de usuario.
    */
   private void authenticate(final String email, final String password, final String facebookID, final LoginType loginType) {
      final WebServiceAccessTask<UserAuthenticated> task = new WebServiceAccessTask<UserAuthenticated>();
      task.setUrl(Constants.API_V1_URL + "auth");
      task.addParameter("email", email);
      // external_id is filled only for FACEBOOK logins and is "" otherwise.
      task.addParameter("external_id", (loginType == LoginType.FACEBOOK) ? facebookID : "");
      task.addParameter("password", password);
      task.addParameter("loginType", Integer.toString(loginType.id));

      task.setTaskListener(new WebServiceAccessTaskListener<UserAuthenticated>() {

         @Override
         public void onBeforeExecute() {
            // Set before the subclass hook so the hook and later state checks already see a
            // request in progress.
            authenticating = true;
            onBeforeAuthentication();
         }

         @Override
         public UserAuthenticated doInBackground(final HttpResponseResult responseResult) throws Exception {
            return JsonHelper.stringToModel(responseResult.getResult(),
                  UserAuthenticated.class);
         }

         @Override
         public void onAfterExecute(final UserAuthenticated result) {
            // A null result, from an empty parse, or success false both count as failure:
            // {"success":false} gives authenticated false.
            authenticated = (result != null) && (result.success);
            authenticating = false;

            if (authenticated) {
               final UserIdentifier userIdentifier = new UserIdentifier(result.userID, result.fullName);
               // The session is saved before onAfterAuthentication, so triggerInitUserAccess
               // called from it finds the user id, name and token stored.
               CinequanonContext.getUserInstance().saveCurrentSession(getContext(), userIdentifier, result.token);
            }

            onAfterAuthentication();
         }

         @Override
         public void onError(final Exception error) {
            authenticating = false;

            if (error != null) {
               Log.e(BaseAuthenticationFragment.class.getName(), "Erro ao efetuar autenticação", error);
            }

            // Any stored session is removed on error, so no earlier login stays active.
            CinequanonContext.getUserInstance().removeCurrentSession(getContext());

            onAuthenticationException(error);
         }

      });

      task.execute();
   }

   /**
    * The dialog may be null, as after a registration result; it goes unchanged to
    * InitializationHelper.
    */
   protected void triggerInitUserAccess(final ProgressDialog dialog) {
      InitializationHelper.initUserAccess(getContext(), dialog, new UserInitAccessListener() {
         @Override
         public void onSuccess() {
            final EventAuthentication event = new EventAuthentication();
            event.showTimelineScreen();
            CinequanonContext.getInstance().bus.post(event);
         }
      });
   }

   @Override
   public void onDataReceived(final FragmentData fragmentData) {}

   protected abstract void onBeforeAuthentication();

   protected abstract void onAfterAuthentication();

   protected abstract void onAuthenticationException(Exception error);

   public final boolean isAuthenticated() {
      return authenticated;
   }

   public final void setAuthenticated(final boolean authenticated) {
      this.authenticated = authenticated;
   }

   public final void setAuthenticating(final boolean authenticating) {
      this.authenticating = authenticating;
   }

   public final boolean isAuthenticating() {
      return this.authenticating;
   }
}
