/*
 * Tracks which fragment classes sit on the back stack and holds at most one pending payload per
 * target class. install registers a back stack listener. After each change the listener takes the
 * fragment shown in the container, brings the breadcrumb in line with the entry count, and then
 * hands that fragment any payload stored for its class.
 */
package br.com.lordavan.commons.fragment;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentDataExchangeManager {

	/**
	 * Keyed by receiving class; an entry is removed as soon as it is delivered.
	 */
	private Map<Class<? extends BaseFragment>, FragmentData> dataStore = new HashMap<Class<? extends BaseFragment>, FragmentData>();
	private List<Class<? extends BaseFragment>> breadcrumb = new ArrayList<Class<? extends BaseFragment>>();

	public void install(final FragmentActivity context, final int fragmentContainerId) {
		final FragmentManager manager = context.getSupportFragmentManager();
		manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {

				if (manager != null) {
					BaseFragment currentFragment = (BaseFragment) manager.findFragmentById(fragmentContainerId);
					if (currentFragment != null) {
						manageBreadcrumb(context, currentFragment);
						checkDataExchange(currentFragment);
					}
				}

			}
		});
	}

	private void manageBreadcrumb(final FragmentActivity context, final BaseFragment fragment) {
		FragmentManager manager = context.getSupportFragmentManager();
		int count = manager.getBackStackEntryCount();
		// A grown count appends the new fragment's class; otherwise entries past the count are
		// dropped from the end, e.g. size 4 and count 1 removes indices 3, 2 and 1.
		if (count > breadcrumb.size()) {
			breadcrumb.add(fragment.getClass());
		} else {
			int totalBreadcrumbs = breadcrumb.size();
			for (int i = totalBreadcrumbs - 1; i >= count; i--) {
				breadcrumb.remove(i);
			}
		}
	}

	public Class<? extends BaseFragment> getLastFragmentClass() {
		return this.getFragmentClassAtPosition(2);
	}

	public Class<? extends BaseFragment> getCurrentFragmentClass() {
		return this.getFragmentClassAtPosition(1);
	}

	private Class<? extends BaseFragment> getFragmentClassAtPosition(final int position) {
		Class<? extends BaseFragment> fragmentClassAtPosition = null;
		if (breadcrumb.size() >= position) {
			// Counting from the end: with breadcrumb [A, B, C], position 1 gives C and position 2
			// gives B; a breadcrumb shorter than position yields null.
			fragmentClassAtPosition = breadcrumb.get(breadcrumb.size() - position);
		}
		return fragmentClassAtPosition; // (position 1) -> Current, (position 2) -> Last
	}

	private void checkDataExchange(final BaseFragment to) {
		// Data is only delivered on a back stack change, so a target already on screen gets it at
		// the next change that leaves it current.
		FragmentData fragmentData = dataStore.remove(to.getClass());
		if (fragmentData != null) {
			to.onDataReceived(fragmentData);
		}
	}

	public void storeData(final Class<? extends BaseFragment> from, final Class<? extends BaseFragment> to, final Serializable data) {
		FragmentData fragmentData = dataStore.get(to);
		if (fragmentData == null) {

			fragmentData = new FragmentData(from, data);

			dataStore.put(to, fragmentData);

		} else {
			throw new UnsupportedOperationException("Não é possivel enviar mais dados para o fragment (" + to + ")" +
					" antes que o mesmo tenha recebido os dados enviados anteriormente.");
		}
	}

}
