/*
 * Runs the first authentication screen, which offers three choices. The login and register buttons
 * only post EventAuthentication events on the shared bus. The Facebook LoginButton reports session
 * changes through a UiLifecycleHelper callback into onSessionStateChange. When a session opens,
 * the Facebook user is fetched: with an email, the server authentication of the base class runs,
 * and without one the permissions are revoked and the session closed, so the closed state then
 * shows an email-specific toast. After the server answers, a known user goes to user access
 * initialization, while an unknown one gets the register form filled from Facebook data.
 */
package br.com.lordavan.android.cinequanon.fragments.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.enums.LoginType;
import br.com.lordavan.android.cinequanon.helper.FacebookHelper;
import br.com.lordavan.android.cinequanon.interfaces.listeners.FacebookLoginListener;
import br.com.lordavan.android.cinequanon.model.event.EventAuthentication;
import br.com.lordavan.android.cinequanon.model.json.UserData;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.helper.ResourceHelper;

import com.androidquery.AQuery;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AuthenticationButtonsFragment extends BaseAuthenticationFragment {

   /**
    * Request code checked in onActivityResult; only a RESULT_OK result carrying it starts user
    * access initialization.
    */
   private final int REGISTER_USER_CODE = 1;
   /**
    * Read permissions asked by the Facebook button; onSessionStateChange needs the email from the
    * Graph user and treats its absence as an error.
    */
   private final List<String> facebookReadPermissions = Arrays.asList("email", "user_birthday");

   private static final String TAG = "AuthenticationButtonsFragment";

   private UiLifecycleHelper uiHelper;
   /**
    * Set only when the Graph user lookup completes; startRegisterActivityFB reads it, so it must
    * run after a lookup.
    */
   private GraphUser currentUserFB;
   private Session.StatusCallback callback;
   /**
    * Shown in onBeforeAuthentication, then either handed to triggerInitUserAccess or dismissed;
    * separate from the local dialog used during the Graph lookup.
    */
   private ProgressDialog dialog;

   /**
    * While true, an opened Facebook session starts no lookup; it changes only through
    * setResgistering.
    */
   private boolean registering;
   /**
    * Set when the Graph user has no email and read when the session later reports closed, to
    * choose which toast is shown.
    */
   private boolean facebookPermissionError;

   @Override
   public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Cached so dialogs and toasts built later in callbacks use the same context.
      context = getContext();

      // Must run here, because onResume, onPause, onActivityResult, onSaveInstanceState and
      // onDestroy all forward to uiHelper.
      initComponents(savedInstanceState);
   }

   @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      super.setCanPressBack(false);

      this.initViewElements(inflater, container);

      return view;
   }

   /**
    * Inicializa componentes diversos.
    *
    * @param savedInstanceState
    */
   private void initComponents(final Bundle savedInstanceState) {
      // Routes every Facebook session state change to onSessionStateChange.
      callback = new Session.StatusCallback() {
         @Override
         public void call(final Session session, final SessionState state, final Exception exception) {
            onSessionStateChange(session, state, exception);
         }
      };

      uiHelper = new UiLifecycleHelper(getActivity(), callback);
      // The helper gets each lifecycle call of this fragment, starting with the saved state here.
      uiHelper.onCreate(savedInstanceState);
   }

   /**
    * Inicializa componentes visuais.
    *
    * @param inflater
    * @param container
    */
   private void initViewElements(final LayoutInflater inflater, final ViewGroup container) {
      this.view = inflater.inflate(R.layout.fragment_authentication_buttons, container, false);
      this.aquery = new AQuery(view);

      // Botão de login.
      final Button btLogin = aquery.id(R.id.bt_login).getButton();
      btLogin.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(final View view) {
            final EventAuthentication event = new EventAuthentication();
            // Only asks for the login form; whoever listens on the bus does the screen change.
            event.showLoginForm();
            CinequanonContext.getInstance().bus.post(event);
         }
      });

      // Botão para login com o Facebook.
      final LoginButton btFacebook = (LoginButton) view.findViewById(R.id.bt_register_facebook);
      // Makes the Facebook login result come back to this fragment's onActivityResult, which
      // forwards it to uiHelper.
      btFacebook.setFragment(this);
      btFacebook.setReadPermissions(facebookReadPermissions);

      // Botão de cadastro de usuário.
      final Button btRegister = aquery.id(R.id.bt_register_cinequanon).getButton();
      btRegister.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(final View view) {
            final EventAuthentication event = new EventAuthentication();
            // Null data gives an empty register form, unlike startRegisterActivityFB, which passes
            // Facebook data.
            event.showRegisterForm(null);
            CinequanonContext.getInstance().bus.post(event);
         }
      });
   }

   @Override
   public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      // Every result, Facebook login results included, still goes to uiHelper after the register
      // check.
      super.onActivityResult(requestCode, resultCode, data);

      // Retorno da activity de registro de usuário.
      if ((requestCode == REGISTER_USER_CODE) && (resultCode == Activity.RESULT_OK)) {
         // A successful registration goes straight to user access initialization, with no progress
         // dialog.
         triggerInitUserAccess(null);
      }

      // Processa o retorno.
      uiHelper.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * Metodo invocado a cada alteracao de status da sessao do Facebook
    *
    * @param session
    * @param state
    * @param exception
    */
   private void onSessionStateChange(final Session session, final SessionState state, final Exception exception) {
      // An opened state starts a lookup only when no server authentication or registration is
      // under way; onResume re-delivers the opened state, and with authenticating already true
      // nothing happens.
      if (state.isOpened() && (!isAuthenticating()) && (!isRegistering())) {
         // Set before the async lookup so a second opened notification is ignored; the base class
         // clears it when the server call ends, or the closed state below clears it.
         super.setAuthenticating(true);
         // Local dialog covering only the Graph lookup; it shadows the field and is dismissed in
         // onCompleted.
         final ProgressDialog dialog = NotificationHelper.progressDialog(context, R.string.msg_loading);
         dialog.setIndeterminate(true);
         dialog.show();

         // Cleared so an email error from an earlier attempt cannot pick the toast for this one.
         facebookPermissionError = false;
         FacebookHelper.getUserInfo(session, new FacebookLoginListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onCompleted(final GraphUser user) {
               dialog.dismiss();
               currentUserFB = user;

               final Map<String, Object> properties = currentUserFB.asMap();

               // With an email, the server authenticates by email and Facebook id; without one, a
               // DELETE on /me/permissions revokes the granted permissions and the session is
               // closed, which comes back here as a closed state, with authenticating still true
               // until then.
               if (properties.get("email") != null) {
                  final String email = properties.get("email").toString();
                  final String facebookID = user.getId();
                  facebookAuthentication(email, facebookID);
               } else {
                  facebookPermissionError = true;

                  new Request(session, "/me/permissions", null, HttpMethod.DELETE, null).executeAsync();
                  FacebookHelper.closeSession(session);
               }
            }
         });

      } else if (state.isClosed()) {
         // Clears the flag left true when the email was missing.
         setAuthenticating(false);

         if (session != null) {
            Log.i(TAG, "Logoff...");
            FacebookHelper.closeSession(session);
         }

         if (exception != null) {
            Log.e(TAG, exception.toString());
         }

         // The email toast appears only when the close followed the missing-email branch; any
         // other close shows the generic Facebook error.
         if (!facebookPermissionError) {
            NotificationHelper.longToast(context, R.string.alert_error_login_facebook);
         } else {
            NotificationHelper.longToast(context, R.string.alert_error_login_facebook_email);
         }

         facebookPermissionError = false;
      }
   }

   @Override
   public void onPause() {
      super.onPause();
      uiHelper.onPause();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      uiHelper.onDestroy();
   }

   @Override
   public void onSaveInstanceState(final Bundle outState) {
      super.onSaveInstanceState(outState);
      uiHelper.onSaveInstanceState(outState);
   }

   @Override
   public void onResume() {
      super.onResume();

      // On each resume the active session's opened or closed state is re-delivered before
      // uiHelper.onResume; the guards in onSessionStateChange decide whether an opened one starts
      // a lookup.
      final Session session = Session.getActiveSession();
      if (session != null && (session.isOpened() || session.isClosed())) {
         onSessionStateChange(session, session.getState(), null);
      }

      uiHelper.onResume();
   }

   /**
    * Exibe o formulário de cadastro de usuário com os dados do Facebook.
    */
   private void startRegisterActivityFB() {
      final Map<String, Object> properties = currentUserFB.asMap();

      final UserData data = new UserData();

      // Each field is read in its own try, so one failure leaves the others filled; if the id
      // cannot be read, loginType falls back to CINEQUANON.
      try {
         data.externalID = currentUserFB.getId();
         data.loginType = LoginType.FACEBOOK;
      } catch (final Exception e) {
         Log.e(TAG, "Não foi possível buscar o ID do Facebook.");
         data.loginType = LoginType.CINEQUANON;
      }

      try {
         data.firstName = currentUserFB.getFirstName();
      } catch (final Exception e) {
         Log.e(TAG, "Não foi possível buscar o nome da pessoa no Facebook.");
      }

      try {
         final String middleName = currentUserFB.getMiddleName();
         final String lastName = currentUserFB.getLastName();

         // Joins middle and last names, skipping a middle name that is null, empty or the text
         // "null": middle "Maria", last "Silva" gives "Maria Silva"; only "Silva" gives "Silva";
         // neither gives "".
         data.lastName = "";

         if ((middleName != null) && (!middleName.equals("null")) && (!middleName.isEmpty())) {
            data.lastName = middleName;
         }

         if ((lastName != null) && (!lastName.isEmpty())) {
            if ((data.lastName != null) && (!data.lastName.isEmpty())) {
               data.lastName += " " + lastName;
            } else {
               data.lastName += lastName;
            }
         }
      } catch (final Exception e) {
         Log.e(TAG, "Não foi possível buscar o sobrenome da pessoa no Facebook.");
      }

      try {
         // A missing email throws here and is caught, leaving data.email unset.
         data.email = properties.get("email").toString();
      } catch (final Exception e) {
         Log.e(TAG, "Não foi possível buscar o e-mail do usuário no Facebook.");
      }

      try {
         data.birthday = currentUserFB.getBirthday();
      } catch (final Exception e) {
         Log.e(TAG, "Não foi possível buscar a data de nascimento do Facebook.");
      }

      final EventAuthentication event = new EventAuthentication();
      // Opens the register form filled with the Facebook data gathered above.
      event.showRegisterForm(data);
      CinequanonContext.getInstance().bus.post(event);
   }

   @Override
   protected void onBeforeAuthentication() {
      // Kept in the field so onAfterAuthentication can hand it on or dismiss it.
      this.dialog = NotificationHelper.progressDialog(context, R.string.msg_loading);
      this.dialog.setIndeterminate(true);
      this.dialog.show();
   }

   @Override
   protected void onAfterAuthentication() {
      if (this.isAuthenticated()) {
         // A known user keeps the dialog through user access initialization; an unknown Facebook
         // user gets it dismissed and is sent to the filled register form.
         triggerInitUserAccess(dialog);
      } else {
         this.dialog.dismiss();

         startRegisterActivityFB();
      }
   }

   @Override
   protected void onAuthenticationException(final Exception error) {
      this.dialog.dismiss();

      // runOnUiThread makes the toast appear on the main thread whichever thread calls this hook.
      getActivity().runOnUiThread(new Runnable() {
         @Override
         public void run() {
            NotificationHelper.longToast(context, ResourceHelper.getStr(context, R.string.alert_error_login));
         }
      });
   }

   /**
    * Sets the flag read by onSessionStateChange; true blocks new Facebook lookups.
    */
   public final void setResgistering(final boolean registering) {
      this.registering = registering;
   }

   public final boolean isRegistering() {
      return registering;
   }

}
