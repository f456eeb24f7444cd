/*
 * Serves as the entry screen that decides where the app starts. onCreate wires Facebook's
 * UiLifecycleHelper, logs the device size, density and dimensions, and stores any deep-link URI
 * and intent extras for later screens. Each onResume goes straight to MainActivity if a user
 * identifier is already held in memory. Otherwise it reads saved preferences: a first run opens
 * the walkthrough, a stored user id restores the session and initialises access, and anything else
 * closes an open Facebook session and opens authentication. Each branch shown ends by starting
 * another activity and finishing this one.
 */
package br.com.lordavan.android.cinequanon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.helper.FacebookHelper;
import br.com.lordavan.android.cinequanon.helper.InitializationHelper;
import br.com.lordavan.android.cinequanon.helper.IntentHelper;
import br.com.lordavan.android.cinequanon.helper.SharedPreferencesHelper;
import br.com.lordavan.android.cinequanon.interfaces.listeners.UserInitAccessListener;
import br.com.lordavan.android.cinequanon.model.UserIdentifier;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.android.cinequanon.singleton.ContextKey;
import br.com.lordavan.commons.animation.AnimationType;
import br.com.lordavan.commons.helper.ActivityHelper;
import br.com.lordavan.commons.helper.MetricsHelper;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;

public class BootstrapActivity extends Activity {
	
	/**
	 * Created in onCreate with no status callback and forwarded each lifecycle call below, so the
	 * Facebook SDK tracks this activity.
	 */
	UiLifecycleHelper uiHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Inicializa componentes da Activity
		super.setContentView(R.layout.activity_bootstrap);
		
		// Ciclo de vida do Facebook
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);
		
		// Informações de dispositivo
		String size = MetricsHelper.deviceSizeDescription(this);
		String density = MetricsHelper.deviceDensityDescription(this);
		// The log line reads entries 0 and 1, so this array needs at least two values.
		int[] dimensions = MetricsHelper.getDeviceDimensions(this);
		Log.i(BootstrapActivity.class.getSimpleName(), "Device: [" + 
				size + "/" + density + "] - " + dimensions[0] + " / " + dimensions[1]);
			
		// Deep link
		Intent intent = getIntent();
		Uri targetUri = intent.getData();
		// A launch without a data URI keeps any deep link saved earlier; the walkthrough and reset
		// paths below clear it.
		if (targetUri != null) {
			FacebookHelper.saveDeepLink(targetUri);
		}
		
		// Extras
		IntentHelper.saveExtras(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
		
		// Trabalha inicialização
		if (CinequanonContext.getUserInstance().getUserIdentifier() != null) {
			
			// Currently open
			ActivityHelper.start(this, MainActivity.class);
			// Finishing after the start call keeps this screen out of the back stack.
			this.finish();
			
		} else {
			validateSession();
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
	
	/**
	 * Invoca fluxos dependendo do estado da sessao antiga
	 */
	private void validateSession() {
		
		Context context = getApplicationContext();
		
		// Primeira vez
		boolean showWalkthrough = SharedPreferencesHelper.getBoolean(context, ContextKey.SESSION_SHOW_WALKTHROUGH, true);
		if (showWalkthrough) {
			// Any deep link captured in onCreate is dropped on the first-run path.
			FacebookHelper.clearDeepLink();
			initActivity(WalkthroughActivity.class);
			
		} else {
			String lastUserID = SharedPreferencesHelper.getString(context, ContextKey.SESSION_LAST_USER_ID, null);
			String lastFullName = SharedPreferencesHelper.getString(context, ContextKey.SESSION_LAST_FULL_NAME, null);
			String lastToken = SharedPreferencesHelper.getString(context, ContextKey.SESSION_LAST_TOKEN, null);
			
			// Read before the branch, but used only in the reset path below.
			Session session = Session.getActiveSession();
			
			// Acessou anteriormente -> Salva dados na instancia e inicia tudo
			if (lastUserID != null && !lastUserID.equals("")) {
				
				// Salva dados do utilizador
				UserIdentifier userIdentifier = new UserIdentifier(lastUserID, lastFullName);
				// The session is stored in context first, so it is in place when initUserAccess
				// starts.
				CinequanonContext.getUserInstance().saveCurrentSession(context, userIdentifier, lastToken);
				
				// Inicia tudo
				initUserAccess();
				
			} else {
				// Reset
				if (session != null && session.isOpened()) {
					// Only an opened session is closed; a null or closed one is left alone.
					FacebookHelper.closeSession(session);
				}
				FacebookHelper.clearDeepLink();
				
				// Tela de autenticacao
				initActivity(AuthenticationActivity.class);
			}
		}
	}
	
	/**
	 * Inicializa acesso ao sistema
	 */
	private void initUserAccess() {
		
		// A null dialog means no progress dialog on this path, unlike the registration path in
		// AuthenticationActivity.
		InitializationHelper.initUserAccess(this, null, new UserInitAccessListener() {
			@Override
			public void onSuccess() {
				
				// Escolhe activity
				Class<? extends Activity> activity = null;
				// Uses the same choice as AuthenticationActivity.startHomeActivity: waiting users
				// go to WaitingPermissionActivity.
				if (!CinequanonContext.getUserInstance().isWaitingPermission()) {
					activity = MainActivity.class;
				} else {
					activity = WaitingPermissionActivity.class;
				}
				
				// Inicia activity
				initActivity(activity);
			}
			@Override
			public void onError(boolean preserveUserSession) {
				
				// Escolhe activity
				Class<? extends Activity> activity = null;
				
				// When the error keeps the user session, the user still lands on MainActivity;
				// otherwise they must sign in again.
				if (preserveUserSession) {
					activity = MainActivity.class;
				} else {
					activity = AuthenticationActivity.class;
				}
				
				// Inicia activity
				initActivity(activity);
			}
		});
	}
	
	/**
	 * Inicializa Activity desejada utilizando animacao
	 * @param activity
	 */
	private void initActivity(Class<? extends Activity> activity) {
		// Every route out of this screen passes through here, so each transition slides left and
		// this activity finishes.
		ActivityHelper.start(this, activity, AnimationType.SLIDE_LEFT);
		this.finish();
	}
}
