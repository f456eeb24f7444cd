/*
 * Shows the signed-in user's profile in an editable form and sends the edits to the web service.
 * The profile arrives through onDataReceived and is copied into the widgets by updateData, which
 * runs only once both the profile and the inflated view exist. The confirm button in the header
 * calls saveChanges, which checks the form locally, then checkEmail asks the server about the
 * email, and only a successful answer leads to triggerUpdateRequest and the update call. The
 * delete and restore buttons each send their own request and swap which of the two is visible.
 */
package br.com.lordavan.android.cinequanon.fragments.profile;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.adapter.MoviesGenrerAdapter;
import br.com.lordavan.android.cinequanon.enums.LoginType;
import br.com.lordavan.android.cinequanon.enums.MoviesGenrer;
import br.com.lordavan.android.cinequanon.fragments.base.BaseFragment;
import br.com.lordavan.android.cinequanon.helper.FragmentUtil;
import br.com.lordavan.android.cinequanon.helper.header.HeaderButtonType;
import br.com.lordavan.android.cinequanon.helper.header.HeaderSpecification;
import br.com.lordavan.android.cinequanon.helper.image.ImageChooserHelper;
import br.com.lordavan.android.cinequanon.helper.image.UserAvatarHelper;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.model.UserIdentifier;
import br.com.lordavan.android.cinequanon.model.event.EventUserDataUpdate;
import br.com.lordavan.android.cinequanon.model.json.GenericResponse;
import br.com.lordavan.android.cinequanon.model.json.UserProfile;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.android.cinequanon.view.components.CustomDatePickerDialog;
import br.com.lordavan.commons.fragment.FragmentData;
import br.com.lordavan.commons.helper.DateHelper;
import br.com.lordavan.commons.helper.DialogHelper;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.http.connection.HttpResponseResult;
import br.com.lordavan.commons.http.connection.RequestType;
import br.com.lordavan.commons.http.task.WebServiceAccessTaskListener;
import br.com.lordavan.commons.jsonprocessor.helper.JsonHelper;
import br.com.lordavan.commons.listener.DialogButtonListener;
import br.com.lordavan.commons.view.RoundedImageView;

import com.androidquery.AQuery;
import com.jess.ui.TwoWayGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserProfileSettingsFragment extends BaseFragment {

	// data
	private Date birthday;
	/**
	 * Stays at the char default until chooseGender runs, either from a profile value in updateData
	 * or from a pick in the gender dialog.
	 */
	private char selectedGender;
	/**
	 * Copy of the profile's genre list taken in updateData; the header back button puts it back
	 * onto profileInfo when the user leaves without saving.
	 */
	private List<Integer> genrePreferences;
	/**
	 * Set only by onDataReceived; several listeners and saveChanges read it without a null check.
	 */
	private UserProfile profileInfo;

	/**
	 * Index-parallel to optionsGender: index 0 is 'M' with the male label and index 1 is 'F' with
	 * the female label.
	 */
	private final char[] optionsGenderValue = { 'M', 'F' };

	private CharSequence[] optionsGender;
	private AlertDialog alertGender;

	// adapters
	private MoviesGenrerAdapter genrerAdapter;

	// elements
	private Button btDeleteAccount;
	private Button btRestoreAccount;
	private Button btChangePassword;
	private Button btFacebook;
	private TextView userImageHint;
	private EditText inputFirstName;
	private EditText inputLastName;
	private EditText inputEmail;
	private EditText inputPassword;
	private EditText inputBirthday;
	private EditText inputGender;
	private EditText inputBio;

	private RoundedImageView userImage;
	private ViewGroup ctGenrerList;

	// listeners
	private DatePickerDialog.OnDateSetListener listenerDateSet;

	private ImageChooserHelper imgChooseHelper;

	// other
	private String userID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned before initComponents, which uses context to load the gender labels and
		// to build the gender dialog.
		this.context = getContext();
		initComponents();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Passes true to the base class's setCanPressBack.
		super.setCanPressBack(true);
		initViewElements(inflater, container);
		return this.view;
	}

	private void initComponents() {
		// The grid gets one item per MoviesGenrer constant, in declaration order.
		List<MoviesGenrer> genrer = Arrays.asList(MoviesGenrer.values());
		this.genrerAdapter = new MoviesGenrerAdapter(getActivity().getApplicationContext(), genrer);

		this.listenerDateSet = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear from DatePickerDialog is zero-based, hence the +1; year 1990, month
				// 0, day 5 gives "5/1/1990". The same string is shown in the field and parsed back
				// into birthday.
				String date = String.valueOf(dayOfMonth) + "/" + String.valueOf(monthOfYear + 1) + "/"
						+ String.valueOf(year);
				inputBirthday.setText(date);
				UserProfileSettingsFragment.this.birthday = DateHelper.withDefault().parseWithPattern(date,
						"dd/MM/yyyy");
			}
		};

		String male = ResourceHelper.getStr(context, R.string.register_input_gender_male);
		String female = ResourceHelper.getStr(context, R.string.register_input_gender_female);
		this.optionsGender = new String[] { male, female };

		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		// Item positions in this list are the indexes chooseGender receives, so they must stay in
		// step with optionsGenderValue.
		builder.setTitle("Sexo").setItems(this.optionsGender, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int selectedOption) {
				chooseGender(selectedOption);
			}
		});

		this.alertGender = builder.create();

		// Read once when the fragment is created; every request URL this fragment builds uses this
		// ID.
		UserIdentifier userIdentifier = CinequanonContext.getUserInstance().getUserIdentifier();
		this.userID = userIdentifier.getID();
	}

	private void initViewElements(LayoutInflater inflater, ViewGroup container) {
		this.view = inflater.inflate(R.layout.fragment_user_profile_settings, container, false);
		initHeader();

		// The AQuery instance is bound to the freshly inflated view, so each lookup by id below is
		// resolved inside this fragment's layout.
		this.aquery = new AQuery(this.view);
		userImage = (RoundedImageView) aquery.id(R.id.input_user_image).getImageView();
		// Both the avatar and its hint text open the same image chooser; imgChooseHelper is only
		// created further down, but these listeners fire after that point.
		userImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imgChooseHelper.chooseImage();
			}
		});

		userImageHint = this.aquery.id(R.id.input_user_image_hint).getTextView();
		userImageHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imgChooseHelper.chooseImage();
			}
		});

		inputFirstName = this.aquery.id(R.id.input_user_first_name).getEditText();
		inputLastName = this.aquery.id(R.id.input_user_last_name).getEditText();
		inputEmail = this.aquery.id(R.id.input_user_email).getEditText();
		inputPassword = this.aquery.id(R.id.input_user_password).getEditText();
		inputBirthday = this.aquery.id(R.id.input_user_birthday).getEditText();
		inputBio = this.aquery.id(R.id.input_user_bio).getEditText();
		inputGender = this.aquery.id(R.id.input_user_gender).getEditText();

		btChangePassword = this.aquery.id(R.id.bt_change_password).getButton();
		btDeleteAccount = this.aquery.id(R.id.bt_delete_account).getButton();
		btRestoreAccount = this.aquery.id(R.id.bt_restore_account).getButton();
		btFacebook = this.aquery.id(R.id.bt_facebook).getButton();

		ctGenrerList = (ViewGroup) this.aquery.id(R.id.ct_genrer_list).getView();

		// Only the change-password button is offered for password changes; the raw password field
		// stays hidden.
		inputPassword.setVisibility(View.GONE);
		ctGenrerList.setVisibility(View.VISIBLE);

		btDeleteAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper.showConfirmDialog(context, R.string.profile_settings_msg_delete_title,
						R.string.profile_settings_msg_delete, new DialogButtonListener() {
							@Override
							public void onClick(int buttonPosition, Dialog dialog) {
								// Any button other than confirm only closes the dialog.
								if (buttonPosition == DialogHelper.BUTTON_CONFIRM) {
									// The request is started without a listener, and the buttons
									// and profileInfo.deleted change right away instead of waiting
									// for the server's answer.
									AuthWebServiceAccessTask<String> task = new AuthWebServiceAccessTask<String>();
									task.setUrl(Constants.API_V1_URL + CinequanonContext.getUserInstance()
											.getUserIdentifier().getID() + "/deleteAccount");
									task.setRequestType(RequestType.POST);
									task.execute();

									btDeleteAccount.setVisibility(View.INVISIBLE);
									btRestoreAccount.setVisibility(View.VISIBLE);
									profileInfo.deleted = true;
								}

								dialog.dismiss();
							}
						});
			}
		});

		btRestoreAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper.showConfirmDialog(context, R.string.profile_settings_msg_restore_title,
						R.string.profile_settings_msg_restore, new DialogButtonListener() {
							@Override
							public void onClick(int buttonPosition, Dialog dialog) {
								// Mirror of the delete flow: sends restoreAccount, then shows
								// delete again and clears the deleted flag.
								if (buttonPosition == DialogHelper.BUTTON_CONFIRM) {
									AuthWebServiceAccessTask<String> task = new AuthWebServiceAccessTask<String>();
									task.setUrl(Constants.API_V1_URL + CinequanonContext.getUserInstance()
											.getUserIdentifier().getID() + "/restoreAccount");
									task.setRequestType(RequestType.POST);
									task.execute();

									btRestoreAccount.setVisibility(View.INVISIBLE);
									btDeleteAccount.setVisibility(View.VISIBLE);
									profileInfo.deleted = false;
								}

								dialog.dismiss();
							}
						});
			}
		});

		this.inputBirthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no birthday yet, the picker opens on today's date; otherwise it opens on
				// the stored birthday.
				Calendar calendar = Calendar.getInstance();
				if (birthday != null) {
					calendar.setTime(birthday);
				}

				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);

				CustomDatePickerDialog picker = new CustomDatePickerDialog(context, listenerDateSet, year, month, day);
				picker.setPermanentTitle(ResourceHelper.getStr(context, R.string.profile_settings_birthday_title));
				picker.show();
			}
		});

		this.inputGender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertGender.show();
			}
		});

		TwoWayGridView movieGenrerContent = (TwoWayGridView) this.aquery.id(R.id.movie_genrer_list).getView();
		movieGenrerContent.setAdapter(this.genrerAdapter);
		// Built with the avatar view and the profile image size constants; onActivityResult
		// forwards its results here.
		this.imgChooseHelper = new ImageChooserHelper(this, this.userImage, Constants.PROFILE_IMAGE_WIDTH, Constants.PROFILE_IMAGE_HEIGHT);

		// Covers the case where onDataReceived ran before the view existed; when the view already
		// exists, onDataReceived calls updateData itself.
		if (profileInfo != null)
			updateData();
	}

	private void initHeader() {
		HeaderSpecification headerSpec = new HeaderSpecification();
		headerSpec.setLeftButtonType(HeaderButtonType.BACK_BUTTON);
		headerSpec.setLeftButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Puts back the genre list copied in updateData, so profileInfo leaves with the
				// preferences it had when the form was filled.
				profileInfo.genrePreferences = genrePreferences;
				back();
			}
		});

		headerSpec.setRightButtonType(HeaderButtonType.CONFIRM_BUTTON);
		headerSpec.setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveChanges();
			}
		});

		headerSpec.setDisplayLogo(false);
		headerSpec.setTitle(R.string.profile_settings_header_title, R.drawable.icon_header_register);
		((MainActivity) getContext()).setHeaderSpecification(headerSpec);
	}

	/**
	 * Fills every widget from profileInfo. It needs both the view and profileInfo, so it is called
	 * only from initViewElements or onDataReceived after checking the other.
	 */
	private void updateData() {
		UserAvatarHelper.setupAvatarUserIDLoader(this.userImage, aquery, userID);

		this.inputFirstName.setText(profileInfo.firstName);
		this.inputLastName.setText(profileInfo.lastName);
		this.inputBio.setText(profileInfo.bio);
		this.inputEmail.setText(profileInfo.email);

		this.birthday = profileInfo.birthday;

		// Looks for profileInfo.gender among "M" and "F". A value of "F" gives index 1 and selects
		// the female label; any other value leaves the field empty and selectedGender unchanged.
		int indexGender = -1;
		for (int i = 0; i < this.optionsGenderValue.length; i++) {
			String gender = String.valueOf(this.optionsGenderValue[i]);
			if (gender.equals(profileInfo.gender)) {
				indexGender = i;
				break;
			}
		}

		if (indexGender != -1) {
			chooseGender(indexGender);
		}

		if (this.birthday != null) {
			this.inputBirthday.setText(DateHelper.withDefault().formatWithPattern(this.birthday, "dd/MM/yyyy"));
		}

		// Exactly one of delete and restore becomes visible, matching the account's deleted flag.
		if (profileInfo.deleted)
			btRestoreAccount.setVisibility(View.VISIBLE);
		else
			btDeleteAccount.setVisibility(View.VISIBLE);

		// The copy is kept for the back button, and the adapter gets the profile's own list.
		this.genrePreferences = new ArrayList<Integer>(profileInfo.genrePreferences);
		this.genrerAdapter.setSelectedGenrer(profileInfo.genrePreferences);

		// Enum.valueOf throws IllegalArgumentException when loginType is not a LoginType name.
		// Only CINEQUANON logins get the change-password button; any other login type shows the
		// Facebook button.
		if (LoginType.valueOf(profileInfo.loginType) == LoginType.CINEQUANON) {
			this.btChangePassword.setVisibility(View.VISIBLE);
			this.btChangePassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentUtil.display(getContext(), new UserProfileSettingsPasswordFragment(), true);
				}
			});
		} else {
			this.btFacebook.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * index must be 0 or 1 to fit both arrays. Setting the text also clears any earlier gender
	 * error.
	 */
	private void chooseGender(int index) {
		selectedGender = this.optionsGenderValue[index];
		this.inputGender.setText(this.optionsGender[index]);
		this.inputGender.setError(null);
	}

	/**
	 * Runs every check before deciding, so all invalid fields show their errors at once. The
	 * server is called only when all checks pass.
	 */
	private void saveChanges() {
		boolean valid = true;

		String firstName = inputFirstName.getText().toString();
		String lastName = inputLastName.getText().toString();
		String email = inputEmail.getText().toString();
		String gender = inputGender.getText().toString();

		if (firstName.equals("")) {
			this.inputFirstName.setError(ResourceHelper.getStr(context, R.string.alert_error_user_first_name));
			valid = false;
		}

		if (lastName.equals("")) {
			this.inputLastName.setError(ResourceHelper.getStr(context, R.string.alert_error_user_last_name));
			valid = false;
		}

		// An empty email also fails the pattern below, so its message replaces this one on the
		// field.
		if (email.equals("")) {
			this.inputEmail.setError(ResourceHelper.getStr(context, R.string.alert_error_user_email));
			valid = false;
		}

		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			this.inputEmail.setError(ResourceHelper.getStr(context, R.string.alert_error_user_email2));
			valid = false;
		}

		if (gender.equals("")) {
			this.inputGender.setError(ResourceHelper.getStr(context, R.string.alert_error_user_gender));
			valid = false;
		} else
			this.inputGender.setError(null);

		if (this.birthday == null) {
			this.inputBirthday.setError(ResourceHelper.getStr(context, R.string.alert_error_user_birthday));
			valid = false;
		}

		// Reads the list on profileInfo, the one handed to the genre adapter, not the copy held in
		// genrePreferences.
		if (profileInfo.genrePreferences.size() == 0) {
			NotificationHelper.longToast(context,
					ResourceHelper.getStr(context, R.string.alert_error_user_movie_genre));
			valid = false;
		}

		if (valid)
			checkEmail();
	}

	/**
	 * Asks the server whether the typed email can be used before any profile data is sent. The
	 * progress dialog stays open through a successful check and is handed to triggerUpdateRequest.
	 */
	private void checkEmail() {
		final ProgressDialog dialog = NotificationHelper.progressDialog(context, R.string.msg_sending);
		dialog.setIndeterminate(true);
		dialog.show();

		String email = this.inputEmail.getText().toString();

		AuthWebServiceAccessTask<GenericResponse> task = new AuthWebServiceAccessTask<GenericResponse>();
		task.setUrl(Constants.API_V1_URL + this.userID + "/checkEmail");
		task.addParameter("email", email);

		task.setTaskListener(new WebServiceAccessTaskListener<GenericResponse>() {
			@Override
			public GenericResponse doInBackground(HttpResponseResult result) throws Exception {
				// A response rejected by checkHttpResult becomes null, which onAfterExecute
				// handles by only closing the dialog.
				return CinequanonContext.checkHttpResult(getActivity(), result)
						? JsonHelper.stringToModel(result.getResult(), GenericResponse.class) : null;
			}

			@Override
			public void onAfterExecute(GenericResponse result) {
				if (result != null) {
					// success false means the email cannot be used; the alert uses the
					// unavailable-ID message.
					if (result.success) {
						triggerUpdateRequest(dialog);
					} else {
						dialog.dismiss();
						DialogHelper.showAlertDialog(context, R.string.alert_error_title,
								R.string.alert_error_user_id_unavailable, null);
					}
				} else {
					dialog.dismiss();
				}
			}

			@Override
			public void onError(Exception error) {
				dialog.dismiss();
				NotificationHelper.longToast(context,
						ResourceHelper.getStr(context, R.string.alert_error_user_profile_update));
			}
		});

		task.execute();
	}

	/**
	 * Writes the form into profileInfo and the stored user identifier before the request goes out,
	 * so these local changes remain even if the update fails. It always closes the progress dialog
	 * it receives.
	 */
	private void triggerUpdateRequest(final ProgressDialog progressDialog) {
		String firstName = this.inputFirstName.getText().toString();
		String lastName = this.inputLastName.getText().toString();
		String email = this.inputEmail.getText().toString();
		String bio = this.inputBio.getText().toString();

		this.profileInfo.firstName = firstName;
		this.profileInfo.lastName = lastName;
		// Built as first and last name joined by a single space: "Ana" and "Silva" give "Ana
		// Silva".
		this.profileInfo.fullName = firstName + " " + lastName;
		this.profileInfo.email = email;
		this.profileInfo.bio = bio;
		this.profileInfo.birthday = this.birthday;
		// Uses selectedGender, not the field text; saveChanges has already required a non-empty
		// gender field.
		this.profileInfo.gender = String.valueOf(this.selectedGender);

		final String choosedImage = this.imgChooseHelper.getChoosedImageInBase64();
		// The genre IDs go out comma-separated: a list of 3 and 7 becomes "3,7".
		String genre = TextUtils.join(",", this.profileInfo.genrePreferences);

		UserIdentifier userIdentifier = CinequanonContext.getUserInstance().getUserIdentifier();
		userIdentifier.updateFullName(this.profileInfo.fullName);
		// Stores the user with the renamed identifier through setLastUser, before the server has
		// answered.
		CinequanonContext.getUserInstance().setLastUser(this.context);

		AuthWebServiceAccessTask<String> task = new AuthWebServiceAccessTask<String>();
		task.setUrl(Constants.API_V1_URL + userID + "/userUpdate");
		task.setRequestType(RequestType.POST);

		task.addParameter("first_name", firstName);
		task.addParameter("last_name", lastName);
		task.addParameter("email", email);
		// The form uses dd/MM/yyyy, but the request sends the date through formatAsISO.
		task.addParameter("birthday", DateHelper.withDefault().formatAsISO(this.birthday));
		task.addParameter("gender", this.selectedGender);
		task.addParameter("bio", bio);
		task.addParameter("movie_genres", genre);
		task.addParameter("loginType", profileInfo.loginType);
		task.addParameter("external_id", profileInfo.externalID);
		task.addParameter("encodedImage", choosedImage);

		task.setTaskListener(new WebServiceAccessTaskListener<String>() {
			@Override
			public String doInBackground(HttpResponseResult result) throws Exception {
				// A result rejected by checkHttpResult becomes null, which onAfterExecute treats
				// as an error.
				return CinequanonContext.checkHttpResult(getActivity(), result) ? result.getResult() : null;
			}

			@Override
			public void onAfterExecute(String result) {
				if (result == null) {
					onError(null);
					return;
				}
				// An empty string means no new picture was chosen, so the cached avatars are
				// cleared only when an image was sent.
				if (!choosedImage.equals(""))
					UserAvatarHelper.recycleCache();

				// Other listeners on the shared bus learn that the user's data changed, then the
				// screen closes.
				EventUserDataUpdate event = new EventUserDataUpdate();
				CinequanonContext.getInstance().bus.post(event);

				back();
				progressDialog.dismiss();
			}

			@Override
			public void onError(Exception error) {
				progressDialog.dismiss();
				NotificationHelper.longToast(context,
						ResourceHelper.getStr(context, R.string.alert_error_user_profile_update));
			}
		});

		task.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.imgChooseHelper.processActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDataReceived(FragmentData fragmentData) {
		// Only data sent from UserProfileFragment is taken; anything else is ignored.
		if (fragmentData.from == UserProfileFragment.class) {
			this.profileInfo = (UserProfile) fragmentData.data;
			if (this.view != null)
				updateData();
		}
	}
}
