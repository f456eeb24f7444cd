/*
 * Pairs the sender's class with its payload; toBundle stores the payload under the sender class's
 * fully qualified name.
 */
package br.com.lordavan.commons.fragment;

import android.os.Bundle;

import java.io.Serializable;

public class FragmentData {

	public Class<? extends BaseFragment> from;
	public Serializable data;

	public FragmentData(final Class<? extends BaseFragment> from, final Serializable data) {
		this.from = from;
		this.data = data;
	}

	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putSerializable(from.getName(), data);
		return bundle;
	}

}
