/*
 * Lets the user change their password through three masked fields: current, new and confirmation.
 * initViewElements inflates the layout, finds the fields and installs a header whose back button
 * leaves and whose confirm button runs saveChanges. saveChanges checks the fields locally, then
 * posts the current and new password to a per-user changePassword endpoint on an authenticated
 * task. The task's listener parses the reply in the background and, back on the UI side, closes
 * the progress dialog and either returns or marks the current-password field. The context cached
 * in onCreate is read by saveChanges and by every callback.
 */
package br.com.lordavan.android.cinequanon.fragments.profile;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.fragments.base.BaseFragment;
import br.com.lordavan.android.cinequanon.helper.header.HeaderButtonType;
import br.com.lordavan.android.cinequanon.helper.header.HeaderSpecification;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.model.json.GenericResponse;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.fragment.FragmentData;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.http.connection.HttpResponseResult;
import br.com.lordavan.commons.http.connection.RequestType;
import br.com.lordavan.commons.http.task.WebServiceAccessTaskListener;
import br.com.lordavan.commons.jsonprocessor.helper.JsonHelper;

import com.androidquery.AQuery;

public class UserProfileSettingsPasswordFragment extends BaseFragment {

	// ***************************************
	// Private attributes
	// ***************************************

	private EditText inputPasswordOld;
	/**
	 * Assigned in initViewElements, so saveChanges relies on onCreateView having run before the
	 * header's confirm button can be pressed.
	 */
	private EditText inputPasswordNew;
	private EditText inputPasswordConfirm;

	// ***************************************
	// Public methods
	// ***************************************

	@Override
	public void onCreate (Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// This cached context supplies the error strings, the progress dialog and the toast in
		// saveChanges and its task callbacks.
		this.context = this.getContext();

	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		super.setCanPressBack(true);

		this.initViewElements(inflater, container);

		// this.view was assigned inside initViewElements, so that call must stay before this
		// return.
		return this.view;

	}

    @Override
    public void onDataReceived (FragmentData fragmentData) {
        // do nothing
    }

    // ***************************************
    // Private methods
    // ***************************************

	private void initViewElements (LayoutInflater inflater, ViewGroup container) {

		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		this.view = inflater.inflate(R.layout.fragment_user_profile_settings_password, container, false);

		// initHeader casts the host to MainActivity, so this fragment throws ClassCastException
		// under any other activity.
		this.initHeader();

		// Scoping AQuery to the inflated view makes the id lookups below resolve only inside this
		// layout.
		this.aquery = new AQuery(this.view);

		this.inputPasswordOld = this.aquery.id(R.id.input_user_password_old).getEditText();
		this.inputPasswordNew = this.aquery.id(R.id.input_user_password_new).getEditText();
		this.inputPasswordConfirm = this.aquery.id(R.id.input_user_password_confirm).getEditText();

		this.normalizeHintFont(this.inputPasswordOld);
		this.normalizeHintFont(this.inputPasswordNew);
		this.normalizeHintFont(this.inputPasswordConfirm);

	}

	/**
	 * Sets the default typeface and then a new password transformation, so entered text is still
	 * masked while the field uses the default font.
	 */
	private void normalizeHintFont (EditText input) {

		input.setTypeface(Typeface.DEFAULT);
		input.setTransformationMethod(new PasswordTransformationMethod());

	}

	private void initHeader () {

        final HeaderSpecification headerSpec = new HeaderSpecification();
        headerSpec.setLeftButtonType(HeaderButtonType.BACK_BUTTON);
        headerSpec.setLeftButtonListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {

				UserProfileSettingsPasswordFragment.this.back();

            }

        });
        headerSpec.setRightButtonType(HeaderButtonType.CONFIRM_BUTTON);
        // The confirm button is the only path that reaches saveChanges and therefore the request.
        headerSpec.setRightButtonListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {

				UserProfileSettingsPasswordFragment.this.saveChanges();

            }

        });
        headerSpec.setDisplayLogo(false);
        headerSpec.setTitle(R.string.profile_settings_password_header_title, R.drawable.icon_header_register);

        final MainActivity activity = (MainActivity) this.getContext();
        activity.setHeaderSpecification(headerSpec);

    }

	private void saveChanges () {

		String currentPassword = this.inputPasswordOld.getText().toString();
		String newPassword = this.inputPasswordNew.getText().toString();
		String confirmPassword = this.inputPasswordConfirm.getText().toString();

		// Checks run in order and stop at the first failure, marking one field. For example,
		// "abc", "x1", "x2" passes the three emptiness checks, hits the mismatch and marks the
		// confirmation field without sending anything. Only an exactly empty string fails, so a
		// value of spaces passes.
		if (currentPassword.equals("")) {
			this.inputPasswordOld.setError(ResourceHelper.getStr(this.context, R.string.alert_error_user_password));
		} else if (newPassword.equals("")) {
			this.inputPasswordNew.setError(ResourceHelper.getStr(this.context, R.string.alert_error_user_password_new));
		} else if (confirmPassword.equals("")) {
			this.inputPasswordConfirm.setError(ResourceHelper.getStr(this.context, R.string.alert_error_user_password_new_confirm));
		} else if (!newPassword.equals(confirmPassword)) {
			this.inputPasswordConfirm.setError(ResourceHelper.getStr(this.context, R.string.alert_error_user_password_not_equals));
		} else {

			// The dialog is dismissed in both onAfterExecute and onError, so every outcome of the
			// task closes it.
			final ProgressDialog dialog = NotificationHelper.progressDialog(this.context, R.string.register_validation);
			dialog.setIndeterminate(true);
			dialog.show();

			AuthWebServiceAccessTask<GenericResponse> task = new AuthWebServiceAccessTask<>();
			// The user ID sits in the URL path, so a signed-in user instance must exist before
			// this runs.
			task.setUrl(Constants.API_V1_URL + CinequanonContext.getUserInstance().getUserIdentifier().getID() + "/changePassword");
			task.setRequestType(RequestType.POST);
			// Only the current and new values are sent; the confirmation value is used only by the
			// local check above.
			task.addParameter("current_password", currentPassword);
			task.addParameter("new_password", newPassword);
			task.setTaskListener(new WebServiceAccessTaskListener<GenericResponse>() {

				@Override
				public GenericResponse doInBackground (HttpResponseResult result) throws Exception {
					// Runs off the UI thread and yields null when checkHttpResult rejects the
					// response, so onAfterExecute then only closes the dialog.
					return CinequanonContext.checkHttpResult(UserProfileSettingsPasswordFragment.this.getActivity(), result) ? JsonHelper.stringToModel(result.getResult(), GenericResponse.class) : null;
				}

				@Override
				public void onAfterExecute (GenericResponse result) {

					dialog.dismiss();

					if (result != null) {
						// A well-formed reply with success false is reported as a wrong current
						// password on the first field.
						if (result.success) {
							UserProfileSettingsPasswordFragment.this.back();
						} else {
							UserProfileSettingsPasswordFragment.this.inputPasswordOld.setError(ResourceHelper.getStr(UserProfileSettingsPasswordFragment.this.context, R.string.alert_error_user_password_wrong));
						}
					}

				}

				@Override
				public void onError (Exception error) {

					// On a transport or parsing exception the fields keep their contents, so the
					// user can retry at once.
					dialog.dismiss();
					NotificationHelper.longToast(UserProfileSettingsPasswordFragment.this.context, ResourceHelper.getStr(UserProfileSettingsPasswordFragment.this.context, R.string.alert_error_user_profile_update));

				}

			});
			// The call is asynchronous, so saveChanges returns while the dialog is still showing.
			task.execute();

		}

	}

}
