/*
 * Runs the sign-in screen: a panning background, a fragment container that swaps between a buttons
 * fragment and a login form fragment, and a terms line that opens the EULA screen. It registers on
 * the shared bus in onCreate and unregisters in onDestroy, and between the two it reacts to
 * authentication events. An event either swaps the fragment, launches user registration for a
 * result, or leaves for the home flow. After a successful registration it shows a blocking
 * progress dialog while user access is initialised. It then opens the main or waiting-permission
 * screen, calls GCMUtil to register the device, and finishes.
 */
package br.com.lordavan.android.cinequanon.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.fragments.auth.AuthenticationButtonsFragment;
import br.com.lordavan.android.cinequanon.fragments.auth.AuthenticationFormLoginFragment;
import br.com.lordavan.android.cinequanon.fragments.base.BaseFragment;
import br.com.lordavan.android.cinequanon.helper.GCMUtil;
import br.com.lordavan.android.cinequanon.helper.InitializationHelper;
import br.com.lordavan.android.cinequanon.interfaces.listeners.UserInitAccessListener;
import br.com.lordavan.android.cinequanon.model.event.EventAuthentication;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.activity.BaseFragmentActivity;
import br.com.lordavan.commons.animation.AnimationType;
import br.com.lordavan.commons.helper.ActivityHelper;
import br.com.lordavan.commons.helper.FragmentHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.helper.TextHelper;

import com.fourmob.panningview.PanningView;
import com.squareup.otto.Subscribe;

public class AuthenticationActivity extends BaseFragmentActivity {
	
	// Attributos
	private AuthenticationButtonsFragment buttonsFragment;
	private AuthenticationFormLoginFragment formLoginFragment;
	private TextView eulaTerms;
	/**
	 * Request code that ties the registration launch to its result in onActivityResult; both sides
	 * read this field, so any distinct int works.
	 */
	private final int REGISTER_USER_ACTIVITY_REQUEST = 1;
	
	public AuthenticationActivity() {
		super(R.id.fragment_container);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Inicializa UI
		super.setContentView(R.layout.activity_authentication);
		// Must run after setContentView, because it looks up views in that layout.
		initComponents(savedInstanceState);
		
		// Inicializa barramento
		CinequanonContext.getInstance().bus.register(this);
	}
	
	/**
	 * Inicializa componentes
	 * @param savedInstanceState
	 */
	private void initComponents(Bundle savedInstanceState) {
		
		// Configura Panning
		PanningView panningView = (PanningView) findViewById(R.id.panningView);
		panningView.startPanning();
		
		// Fragments
		buttonsFragment = new AuthenticationButtonsFragment();
		// A new buttons fragment is created on every onCreate and shown first; later start-screen
		// events reuse this same instance.
		changeFragment(buttonsFragment, AnimationType.SLIDE_LEFT);
		
        // Termo EULA
		eulaTerms = (TextView) findViewById(R.id.eula_terms);
		eulaTerms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				showEulaActivity();
			}
		});
		
		String eulaTitle = ResourceHelper.getStr(this, R.string.eula_title);
		// The title is appended to the text from the layout with no separator, and only the title
		// is coloured; e.g. layout text "X " plus title "T" shows "X T" with "T" in
		// auth_terms_color.
		String fullText = eulaTerms.getText().toString() + eulaTitle;
		SpannableStringBuilder newText = TextHelper.paintTextWord(this, fullText, R.color.auth_terms_color, eulaTitle);
        eulaTerms.setText(newText);
	}
	
	/**
	 * Apresenta Dialog com o acordo EULA
	 */
	private void showEulaActivity() {
		ActivityHelper.start(this, EulaActivity.class, AnimationType.PUSH_UP);
	}
	
	/**
	 * Trata ações recebidas através da autenticação
	 * @param event
	 */
	@Subscribe
	public void onAuthenticationEvent(EventAuthentication event) {
		
		// Stays null for register and timeline events, and for an event with no flag set, so only
		// the login-form and start-screen branches reach changeFragment.
		BaseFragment fragment = null;
		AnimationType animation = null;
		
		if (event.isLoginForm()) {
			// The login form is created once on first use and the same instance is shown on later
			// requests.
			if (formLoginFragment == null) {
				formLoginFragment = new AuthenticationFormLoginFragment();
			}
			fragment = formLoginFragment;
			animation = AnimationType.SLIDE_LEFT;
			
		} else if (event.isStartScreen()) {
			fragment = buttonsFragment;
			animation = AnimationType.SLIDE_RIGHT;
			
		} else if (event.isRegisterForm()) {
			
			// Marks the buttons fragment as registering before leaving; onActivityResult clears
			// the flag if registration does not return RESULT_OK.
			buttonsFragment.setResgistering(true);
			
			// Injeta dados
			Bundle bundle = new Bundle();
			// The event's user data goes into the launch bundle under "USERDATA", so it must be
			// Serializable.
			bundle.putSerializable("USERDATA", event.getUserData());
			
			// Chama activity de registro de usuario
			ActivityHelper.startForResult(this, UserRegisterActivity.class, bundle, 
					REGISTER_USER_ACTIVITY_REQUEST, AnimationType.SLIDE_LEFT);
			
		} else if (event.isTimelineScreen()) {
			startHomeActivity();
		}
		
		// Troca fragment
		if (fragment != null) {
			changeFragment(fragment, animation);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// super runs first so the base class still sees every result; only results for the
		// registration request are handled here.
		if (requestCode == REGISTER_USER_ACTIVITY_REQUEST) {
			// Registro OK
			if (resultCode == Activity.RESULT_OK) {
				
				// Apresenta PD
				final ProgressDialog dialog = new ProgressDialog(this);
				// This activity never dismisses the dialog itself; it is handed to
				// InitializationHelper, and since it cannot be cancelled the user waits until
				// initialisation finishes.
				dialog.setCancelable(false);
				dialog.setMessage(ResourceHelper.getStr(this, R.string.msg_login));
				dialog.setIndeterminate(true);
				dialog.show();
				
				InitializationHelper.initUserAccess(this, dialog, new UserInitAccessListener() {
					@Override
					public void onSuccess() {
						// On success the registering flag stays true while this screen moves to
						// home and finishes.
						buttonsFragment.setResgistering(true);
						startHomeActivity();
					}
				});
				
			} else {
				// Any result other than RESULT_OK, such as backing out of registration, clears the
				// registering flag so the buttons fragment returns to normal.
				buttonsFragment.setResgistering(false);
			}
		}
	}
	
	/**
	 * Troca fragments
	 * @param fragment
	 * @param animation
	 */
	private void changeFragment(BaseFragment fragment, AnimationType animation) {
		FragmentHelper.replace(this, R.id.fragment_container, fragment, animation);
	}
	
	/**
	 * Invoca home + GCM
	 */
	private void startHomeActivity() {
		
		// Escolhe activity
		Class<? extends Activity> activity = null;
		// Users still waiting for permission go to WaitingPermissionActivity and all others go to
		// MainActivity. The device is registered with GCMUtil after the start call, and finish
		// closes this screen so Back does not return to sign-in.
		if (!CinequanonContext.getUserInstance().isWaitingPermission()) {
			activity = MainActivity.class;
		} else {
			activity = WaitingPermissionActivity.class;
		}
		
		// Inicia activity
		ActivityHelper.start(this, activity, AnimationType.SLIDE_LEFT);
		
		// Registra device no GCM
		GCMUtil.getInstance().registerDevice(this);
		
		// Fecha activity atual
		this.finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so a destroyed screen stops receiving
		// authentication events.
		CinequanonContext.getInstance().bus.unregister(this);
	}
}
