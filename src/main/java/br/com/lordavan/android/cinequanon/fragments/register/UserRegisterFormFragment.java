/*
 * Collects a new user's profile in a registration form and checks it before the registration flow
 * moves on. setUserData can be called before the view is built. When it supplies data,
 * onCreateView prefills names, email and birthday, copies the login type and external ID, and for
 * Facebook logins hides the password fields and fetches the Facebook picture if no image is set
 * yet. Birthday and gender are chosen through dialogs built in onCreate, which store a Date and an
 * 'M' or 'F' code that the getters return. Pressing OK runs validate, and only if it passes does
 * it post an EventUserRegister for the welcome step on the shared bus.
 */
package br.com.lordavan.android.cinequanon.fragments.register;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.contract.Constants;
import br.com.lordavan.android.cinequanon.enums.LoginType;
import br.com.lordavan.android.cinequanon.fragments.base.BaseFragment;
import br.com.lordavan.android.cinequanon.helper.FacebookHelper;
import br.com.lordavan.android.cinequanon.helper.image.ImageChooserHelper;
import br.com.lordavan.android.cinequanon.interfaces.listeners.FacebookImageListener;
import br.com.lordavan.android.cinequanon.model.event.EventUserRegister;
import br.com.lordavan.android.cinequanon.model.json.UserData;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.android.cinequanon.view.components.CustomDatePickerDialog;
import br.com.lordavan.commons.fragment.FragmentData;
import br.com.lordavan.commons.helper.DateHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.view.RoundedImageView;

import com.androidquery.AQuery;
import com.facebook.Session;

import java.util.Calendar;
import java.util.Date;

public class UserRegisterFormFragment extends BaseFragment {

	private EditText inputFirstName;
	private EditText inputLastName;
	private EditText inputEmail;
	private EditText inputPassword;
	private EditText inputPasswordConfirm;
	private EditText inputBirthday;
	private EditText inputGender;
	private EditText inputBio;

	/**
	 * Null until a date is picked or loaded; validate fails while it is null.
	 */
	private Date birthday;
	private Button btOK;
	private ImageChooserHelper imgChooseHelper;
	private RoundedImageView userImage;
	private TextView userImageHint;
	private DatePickerDialog.OnDateSetListener listenerDateSet;
	private UserData userData;

	/**
	 * Labels in optionsGender and codes in optionsGenderValue match by index: entry 0 is male with
	 * 'M' and entry 1 is female with 'F'.
	 */
	private CharSequence[] optionsGender;
	private final char[] optionsGenderValue = new char[] { 'M', 'F' };
	private char selectedGender;
	private AlertDialog alertGender;

	/**
	 * Set to CINEQUANON by setUserData(null) or copied from the user data in loadUserData; while
	 * it is anything else, including null, validate skips the password checks.
	 */
	private LoginType loginType;
	/**
	 * Picture fetched from Facebook; getUserImage falls back to it only when the login type is
	 * FACEBOOK.
	 */
	private Bitmap facebookImage;
	public String externalID;

	/**
	 * Pattern of the birthday text carried in userData.
	 */
	private final String FB_BIRTHDAY_FORMAT = "MM/dd/yyyy";

	public UserRegisterFormFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getContext();

		birthday = null;
		// Made before the view exists; the image view is attached to it later in initViewElements.
		imgChooseHelper = new ImageChooserHelper(this, null, Constants.PROFILE_IMAGE_WIDTH, Constants.PROFILE_IMAGE_HEIGHT);

		listenerDateSet = new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// DatePicker months are zero-based, hence the +1, and no zero padding is added.
				// For example, 5 March 1990 arrives as (1990, 2, 5) and becomes "5/3/1990".
				String date = new StringBuilder(String.valueOf(dayOfMonth)).append("/").append(String.valueOf(monthOfYear + 1)).append("/").append(String.valueOf(year)).toString();
				inputBirthday.setText(date);

				// The displayed text is parsed back into the Date that validate and
				// getUserBirthday read.
				birthday = DateHelper.withDefault().parseWithPattern(date, "dd/MM/yyyy");
			}
		};

		String male = ResourceHelper.getStr(context, R.string.register_input_gender_male);
		String female = ResourceHelper.getStr(context, R.string.register_input_gender_female);

		optionsGender = new String[] { male, female };
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Sexo").setItems(optionsGender, new DialogInterface.OnClickListener() {

			// which is the tapped row, and it indexes both the code array and the label array.
			public void onClick(DialogInterface dialog, int which) {
				selectedGender = optionsGenderValue[which];
				inputGender.setText(optionsGender[which]);
				// Removes an error left by an earlier failed validate.
				inputGender.setError(null);
			}
		});
		alertGender = builder.create();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initViewElements(inflater, container);

		// With user data, the form is prefilled; otherwise any image already chosen is shown again
		// in the freshly inflated view.
		if (userData != null) {
			loadUserData();
		} else {
			setUserImage();
		}
		return view;
	}

	protected void initViewElements(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_user_register_form, container, false);

		aquery = new AQuery(view);

		btOK = aquery.id(R.id.bt_ok).getButton();
		btOK.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Posting happens only after every field passes; on failure, validate has already
				// marked the bad fields.
				if (validate()) {
					EventUserRegister event = new EventUserRegister();
					event.showWelcome();

					CinequanonContext.getInstance().bus.post(event);
				}
			}
		});

		inputFirstName = aquery.id(R.id.input_user_first_name).getEditText();
		inputLastName = aquery.id(R.id.input_user_last_name).getEditText();
		inputEmail = aquery.id(R.id.input_user_email).getEditText();
		inputPassword = aquery.id(R.id.input_user_password).getEditText();
		inputPasswordConfirm = aquery.id(R.id.input_user_password_confirm).getEditText();
		inputBirthday = aquery.id(R.id.input_user_birthday).getEditText();
		inputGender = aquery.id(R.id.input_user_gender).getEditText();
		inputBio = aquery.id(R.id.input_user_bio).getEditText();

		TransformationMethod passwordTransformation = new PasswordTransformationMethod();
		inputPassword.setTypeface(Typeface.DEFAULT);
		inputPassword.setTransformationMethod(passwordTransformation);
		inputPasswordConfirm.setTypeface(Typeface.DEFAULT);
		inputPasswordConfirm.setTransformationMethod(passwordTransformation);

		// Both the picture and its hint text open the same image chooser.
		userImage = (RoundedImageView) view.findViewById(R.id.input_user_image);
		userImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				imgChooseHelper.chooseImage();
			}
		});
		imgChooseHelper.setImageView(userImage);

		userImageHint = aquery.id(R.id.input_user_image_hint).getTextView();
		userImageHint.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				imgChooseHelper.chooseImage();
			}
		});

		inputBirthday.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Calendar now = Calendar.getInstance();

				// The dialog opens at the stored birthday, or at today's date when none is set.
				if (birthday != null) {
					now.setTime(birthday);
				}

				int year = now.get(Calendar.YEAR);
				int month = now.get(Calendar.MONTH);
				int day = now.get(Calendar.DAY_OF_MONTH);
				CustomDatePickerDialog dateDialog = new CustomDatePickerDialog(context, listenerDateSet, year, month, day);
				dateDialog.setPermanentTitle(ResourceHelper.getStr(context, R.string.profile_settings_birthday_title));
				dateDialog.show();
			}
		});

		inputGender.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				alertGender.show();
			}
		});
	}

	public void setUserData(UserData userData) {
		this.userData = userData;

		// Null means a plain sign-up with email and password. A non-null value leaves loginType
		// alone here, and loadUserData copies it once the view is built.
		if (this.userData == null) {
			this.loginType = LoginType.CINEQUANON;
		}
	}

	private void loadUserData() {
		// Shows the incoming MM/dd/yyyy text as dd/MM/yyyy, the same form the date picker writes.
		// userData keeps its own text, so a view made again reads it the same way.
		birthday = DateHelper.withDefault().parseWithPattern(userData.birthday, FB_BIRTHDAY_FORMAT);

		inputFirstName.setText(userData.firstName);
		inputLastName.setText(userData.lastName);
		inputEmail.setText(userData.email);
		inputBirthday.setText(DateHelper.withDefault().format(birthday, "dd/MM/yyyy"));

		// loginType is assigned before setUserImage so that getUserImage can already fall back to
		// facebookImage.
		loginType = userData.loginType;
		externalID = userData.externalID;

		// True when the chooser or an earlier Facebook fetch already supplied an image.
		boolean result = setUserImage();
		if (userData.loginType == LoginType.FACEBOOK) {
			inputPassword.setVisibility(View.GONE);
			inputPasswordConfirm.setVisibility(View.GONE);

			if (!result) {
				// The callback stores the bitmap in facebookImage as well, so later getUserImage
				// calls return it.
				FacebookHelper.getUserImage(getActivity(), Session.getActiveSession(), new FacebookImageListener() {

					public void onCompleted(Bitmap image) {
						facebookImage = image;
						userImage.setImageBitmap(facebookImage);
					}
				});
			}
		}
	}

	private boolean setUserImage() {
		Bitmap image = getUserImage();

		if (image != null) {
			userImage.setImageBitmap(image);
			return true;
		}

		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result is handed to the image helper, which handles the chooser's result.
		imgChooseHelper.processActivityResult(requestCode, resultCode, data);
	}

	public Bitmap getUserImage() {
		// A chosen image takes precedence over the Facebook picture.
		Bitmap image = imgChooseHelper.getChoosedImage();

		if (image == null && loginType == LoginType.FACEBOOK) {
			image = facebookImage;
		}

		return image;
	}

	public String getUserFirstName() {
		return inputFirstName.getText().toString().trim();
	}

	public String getUserLastName() {
		return inputLastName.getText().toString().trim();
	}

	public String getUserEmail() {
		return inputEmail.getText().toString().trim();
	}

	public String getUserPassword() {
		// Returned untrimmed, so surrounding spaces count as part of the password.
		return inputPassword.getText().toString();
	}

	public String getUserBio() {
		return inputBio.getText().toString().trim();
	}

	public Date getUserBirthday() {
		return birthday;
	}

	public String getUserExternalID() {
		return externalID;
	}

	public LoginType getUserLoginType() {
		return loginType;
	}

	public char getUserGender() {
		return selectedGender;
	}

	public String getUserEncodedImage() {
		return imgChooseHelper.getChoosedImageInBase64();
	}

	/**
	 * Runs every check instead of stopping at the first failure, so all errors show at once, and
	 * returns false if any check failed.
	 */
	public boolean validate() {
		String password;
		String passwordConfirm;
		String firstName;
		String lastName;
		String email;
		String gender;
		boolean result;

		result = true;

		password = inputPassword.getText().toString().trim();
		passwordConfirm = inputPasswordConfirm.getText().toString().trim();
		firstName = inputFirstName.getText().toString().trim();
		lastName = inputLastName.getText().toString().trim();
		email = inputEmail.getText().toString().trim();
		gender = inputGender.getText().toString().trim();

		// Only CINEQUANON logins check passwords; for Facebook logins loadUserData hides these
		// fields.
		if (loginType == LoginType.CINEQUANON) {
			if (password.equals("")) {
				inputPassword.setError(ResourceHelper.getStr(context, R.string.alert_error_user_password));
				result = false;
			}

			if (passwordConfirm.equals("")) {
				inputPasswordConfirm.setError(ResourceHelper.getStr(context, R.string.alert_error_user_password_confirm));
				result = false;
			}

			// Compares the untrimmed texts, so "abc " and "abc" fail here even though both pass
			// the emptiness checks above.
			if (!getUserPassword().equals(inputPasswordConfirm.getText().toString())) {
				inputPasswordConfirm.setError(ResourceHelper.getStr(context, R.string.alert_error_user_password_not_equals));
				result = false;
			}
		}

		if (firstName.equals("")) {
			inputFirstName.setError(ResourceHelper.getStr(context, R.string.alert_error_user_first_name));
			result = false;
		}

		if (lastName.equals("")) {
			inputLastName.setError(ResourceHelper.getStr(context, R.string.alert_error_user_last_name));
			result = false;
		}

		if (email.equals("")) {
			inputEmail.setError(ResourceHelper.getStr(context, R.string.alert_error_user_email));
			result = false;
		}

		// An empty email also fails this pattern check, and this message replaces the one set just
		// above.
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			inputEmail.setError(ResourceHelper.getStr(context, R.string.alert_error_user_email2));
			result = false;
		}

		// Gender is checked through the visible label text, not selectedGender; this field and
		// birthday clear their errors here when valid.
		if (gender.equals("")) {
			inputGender.setError(ResourceHelper.getStr(context, R.string.alert_error_user_gender));
			result = false;
		} else {
			inputGender.setError(null);
		}

		if (birthday == null) {
			inputBirthday.setError(ResourceHelper.getStr(context, R.string.alert_error_user_birthday));
			result = false;
		} else {
			inputBirthday.setError(null);
		}

		return result;
	}

	@Override
	public void onDataReceived(FragmentData fragmentData) {}
}
