/*
 * Lets a user log in with email and password: the login button checks both fields and calls the
 * base class's normalAuthentication, and progress and outcome come back through the three
 * authentication hooks. A forgot-password link asks for confirmation and then posts the typed
 * email to the forgotPassword endpoint without waiting for a reply. Back press posts an event that
 * returns to the start screen. One non-cancelable ProgressDialog, created with the view, is shared
 * by the hooks: shown before the request, handed to triggerInitUserAccess on success and dismissed
 * otherwise.
 */
package br.com.lordavan.android.cinequanon.fragments.auth;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.model.event.EventAuthentication;
import br.com.lordavan.android.cinequanon.model.json.UserCreated;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.helper.DialogHelper;
import br.com.lordavan.commons.helper.KeyboardHelper;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.http.connection.RequestType;
import br.com.lordavan.commons.http.task.WebServiceAccessTask;
import br.com.lordavan.commons.listener.BackPressedEventListener;
import br.com.lordavan.commons.listener.DialogButtonListener;

import com.androidquery.AQuery;

public class AuthenticationFormLoginFragment extends BaseAuthenticationFragment {

   /**
    * Created in initViewElements and reused for every login attempt.
    */
   private ProgressDialog dialog;
   /**
    * A field because the forgot-password listener and onAfterAuthentication also read it or set
    * its error.
    */
   private EditText inputUser;

   @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      super.setCanPressBack(false);

      this.initViewElements(inflater, container);

      // Registered each time the view is created; back press is turned into a request for the
      // start screen on the bus.
      getContext().setOnBackPressedListener(new BackPressedEventListener() {
         @Override
         public void onBackPressed() {
            final EventAuthentication event = new EventAuthentication();
            event.showStartScreen();
            CinequanonContext.getInstance().bus.post(event);
         }
      });

      return view;
   }

   /**
    * Inicializa componentes visuais.
    *
    * @param inflater
    * @param container
    */
   private void initViewElements(final LayoutInflater inflater, final ViewGroup container) {
      view = inflater.inflate(R.layout.fragment_authentication_form_login, container, false);
      aquery = new AQuery(view);
      dialog = new ProgressDialog(getContext());
      // Cannot be dismissed by the user while a request runs.
      dialog.setCancelable(false);

      final EditText inputPassword = aquery.id(R.id.input_user_password).getEditText();
      inputUser = aquery.id(R.id.input_user_id).getEditText();

      final TransformationMethod passwordTransform = new PasswordTransformationMethod();
      inputPassword.setTypeface(Typeface.DEFAULT);
      inputPassword.setTransformationMethod(passwordTransform);

      final Button btLogin = aquery.id(R.id.bt_login).getButton();
      btLogin.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(final View view) {
            // The email is trimmed but the password is not, so spaces count in it; the email is
            // checked first, so with both empty only the email field shows an error.
            final String email = inputUser.getText().toString().trim();
            final String password = inputPassword.getText().toString();
            if (email.equals("")) {
               inputUser.setError(ResourceHelper.getStr(getContext(), R.string.alert_error_user_email));
            } else if (password.equals("")) {
               inputPassword.setError(ResourceHelper.getStr(getContext(), R.string.alert_error_user_password));
            } else {
               // Clears an email error left by an earlier failed login; a password error is not
               // cleared here.
               inputUser.setError(null);
               normalAuthentication(email, password);
               // The keyboard closes after the request starts, using the clicked button's window
               // token.
               KeyboardHelper.closeKeyboard(getContext(), view.getWindowToken());
            }

         }
      });

      final TextView btForgotPassword = aquery.id(R.id.bt_forgot_password).getTextView();
      btForgotPassword.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(final View v) {
            final FragmentActivity context = getActivity();
            final String email = inputUser.getText().toString().trim();
            // With an empty email only an alert is shown and no request is sent.
            if (email.equals("")) {
               DialogHelper.showAlertDialog(context, R.string.auth_forgot_password_title, R.string.alert_error_user_email, null);
            } else {
               DialogHelper.showConfirmDialog(context, R.string.auth_forgot_password_title, R.string.auth_forgot_password_confirm,
                     new DialogButtonListener() {
                        @Override
                        public void onClick(final int buttonPosition, final Dialog dialog) {
                           // Usuário confirmou a recuperação de senha.
                           if (buttonPosition == DialogHelper.BUTTON_CONFIRM) {
                              // The toast appears before the request; the task has no listener, so
                              // neither the reply nor a failure is reported.
                              NotificationHelper.longToast(context, R.string.auth_forgot_password_alert);

                              final WebServiceAccessTask<UserCreated> task = new WebServiceAccessTask<UserCreated>();
                              task.setUrl(Constants.API_V1_URL + "forgotPassword");
                              task.setRequestType(RequestType.POST);
                              task.addParameter("email", email);
                              task.execute();
                           }

                           // Sempre fecha o diálogo.
                           dialog.dismiss();
                        }
                     });
            }
         }
      });
   }

   @Override
   protected void onBeforeAuthentication() {
      // The message is set on each attempt because the same dialog is reused.
      dialog.setMessage(ResourceHelper.getStr(getContext(), R.string.msg_login));
      dialog.setIndeterminate(true);
      dialog.show();
   }

   @Override
   protected void onAfterAuthentication() {
      if (this.isAuthenticated()) {
         triggerInitUserAccess(dialog);
      } else {
         // Failure means a null result or success false; the error is shown on the email field.
         this.dialog.dismiss();
         inputUser.setError(ResourceHelper.getStr(this.getContext(), R.string.alert_error_user_login));
      }
   }

   @Override
   protected void onAuthenticationException(final Exception error) {
      this.dialog.dismiss();

      // runOnUiThread makes the toast appear on the main thread whichever thread calls this hook.
      getActivity().runOnUiThread(new Runnable() {
         @Override
         public void run() {
            NotificationHelper.longToast(getContext(), ResourceHelper.getStr(getContext(), R.string.alert_error_login));
         }
      });
   }

}
