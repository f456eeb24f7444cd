/*
 * Abstract fragment meant to run inside a BaseFragmentActivity. It caches that activity in
 * onCreate, resets the activity's back handling to the default whenever a view is created, and
 * forwards data exchange, breadcrumb and back stack calls to it. Subclasses receive queued data
 * through onDataReceived, which the manager calls when this fragment becomes the container's
 * current fragment.
 */
package br.com.lordavan.commons.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lordavan.commons.activity.BaseFragmentActivity;
import br.com.lordavan.commons.listener.BackPressedEventListener;

import java.io.Serializable;

public abstract class BaseFragment extends Fragment {

	/**
	 * Set in onCreate by a cast that throws ClassCastException when the host is any other
	 * activity; null before that.
	 */
	private BaseFragmentActivity context;
	private LayoutInflater inflater;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Recuperando o contexto do fragment para controle do back stack
		this.context = (BaseFragmentActivity) super.getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// Each new view clears the back lock or listener that a previous fragment may have
			// left on the shared activity.
			context.setCanPressBack(true);
			context.setOnBackPressedListener(null);
			this.inflater = inflater;
		} catch (Exception e) {
			Log.e(BaseFragment.class.getName(), "Todos os BaseFragments devem estar em uma BaseActivity");
		}
		// The base implementation returns null, so subclasses call super first and then build
		// their own view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public final BaseFragmentActivity getContext() {
		if (context == null) {
			throw new UnsupportedOperationException("O Fragment deve chamar super no método onCreateView");
		}
		return context;
	}

	/**
	 * Only context is checked, so this returns null if onCreateView has not run or its super call
	 * was skipped.
	 */
	public final LayoutInflater getInflater() {
		if (context == null) {
			throw new UnsupportedOperationException("O Fragment deve chamar super no método onCreateView");
		}
		return this.inflater;
	}

	public void sendData(final Class<? extends BaseFragment> from, final Class<? extends BaseFragment> to, final Serializable data) {
		if (context == null) {
			throw new UnsupportedOperationException("O Fragment deve chamar super no método onCreateView");
		}
		context.sendData(from, to, data);
	}

	public Class<? extends BaseFragment> getLastFragmentClass() {
		if (context == null) {
			throw new UnsupportedOperationException("O Fragment deve chamar super no método onCreateView");
		}
		return context.getLastFragmentClass();
	}

	public abstract void onDataReceived(FragmentData fragmentData);

	protected final boolean isCanPressBack() {
		return context.isCanPressBack();
	}

	protected final void setCanPressBack(final boolean canPressBack) {
		context.setCanPressBack(canPressBack);
	}

	protected final void setOnBackPressedListener(final BackPressedEventListener onBackPressedListener) {
		context.setOnBackPressedListener(onBackPressedListener);
	}

	/**
	 * Pops directly through the FragmentManager without going through onBackPressed, so
	 * canPressBack and any back listener are ignored; the pop runs asynchronously.
	 */
	protected void back() {
		FragmentManager fragmentManager = this.getContext().getSupportFragmentManager();
		fragmentManager.popBackStack();
	}

}
