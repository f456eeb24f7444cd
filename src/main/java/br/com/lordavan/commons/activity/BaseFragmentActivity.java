/*
 * Base activity that hosts BaseFragments in one container view, whose id the constructor takes. On
 * creation it reuses or creates a FragmentDataExchangeManager, hands it back to the framework on
 * configuration changes, and installs it on the container. Fragments can then queue data for each
 * other and ask which fragment classes are current and previous. The back key always goes through
 * onBackPressed, where a registered listener takes precedence over the canPressBack flag.
 */
package br.com.lordavan.commons.activity;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;

import br.com.lordavan.commons.animation.AnimationType;
import br.com.lordavan.commons.fragment.BaseFragment;
import br.com.lordavan.commons.fragment.FragmentDataExchangeManager;
import br.com.lordavan.commons.helper.ActivityHelper;
import br.com.lordavan.commons.listener.BackPressedEventListener;

import java.io.Serializable;

public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * View id of the container the manager inspects after every back stack change; Android creates
	 * activities through a no-argument constructor, so subclasses need one that passes this id to
	 * super.
	 */
	private int fragmentContainerId;
	private FragmentDataExchangeManager dataExchangeManager;
	private BackPressedEventListener onBackPressedListener;

	/**
	 * Only read when no back listener is set; false turns the back key into a no-op.
	 */
	private boolean canPressBack = true;

	public BaseFragmentActivity(final int fragmentContainerId) {
		this.fragmentContainerId = fragmentContainerId;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initComponents();
	}

	private void initComponents() {
		initFragmentChangeListener();
	}

	private void initFragmentChangeListener() {
		// Created in onCreate, so sendData and the fragment-class getters throw
		// NullPointerException if called before it. An activity recreated on a configuration
		// change takes over the previous one's, whose breadcrumb matches the restored back stack.
		dataExchangeManager = (FragmentDataExchangeManager) getLastCustomNonConfigurationInstance();
		if (dataExchangeManager == null) {
			dataExchangeManager = new FragmentDataExchangeManager();
		}
		dataExchangeManager.install(this, fragmentContainerId);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Handed to the framework on configuration changes, so payloads queued for fragments that
		// have not received them yet survive together with the breadcrumb.
		return dataExchangeManager;
	}

	public void sendData(final Class<? extends BaseFragment> from, final Class<? extends BaseFragment> to, final Serializable data) {
		dataExchangeManager.storeData(from, to, data);
	}

	public Class<? extends BaseFragment> getLastFragmentClass() {
		return dataExchangeManager.getLastFragmentClass();
	}

	public Class<? extends BaseFragment> getCurrentFragmentClass() {
		return dataExchangeManager.getCurrentFragmentClass();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				this.onBackPressed();
				// The key is reported as handled even when onBackPressed ends up doing nothing.
				handled = true;
				break;
			default:
				handled = super.onKeyDown(keyCode, event);
				break;
		}
		return handled;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		if (hasFocus) {
			Window window = this.getWindow();
			window.setBackgroundDrawable(null);
		}
	}

	@Override
	public void onBackPressed() {
		if (onBackPressedListener != null) {
			onBackPressedListener.onBackPressed();
		} else if (canPressBack) {
			super.onBackPressed();
			// The transition is overridden after the default back handling, which pops the
			// fragment back stack or finishes the activity.
			ActivityHelper.runAnimation(this, AnimationType.SLIDE_LEFT);
		}
	}

	public final boolean isCanPressBack() {
		return canPressBack;
	}

	public final void setCanPressBack(final boolean canPressBack) {
		this.canPressBack = canPressBack;
	}

	public final void setOnBackPressedListener(final BackPressedEventListener onBackPressedListener) {
		this.onBackPressedListener = onBackPressedListener;
	}

}
