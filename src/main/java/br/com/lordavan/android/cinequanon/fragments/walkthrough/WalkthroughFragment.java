package br.com.lordavan.android.cinequanon.fragments.walkthrough;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lordavan.android.cinequanon.fragments.base.BaseFragment;
import br.com.lordavan.commons.fragment.FragmentData;

/**
 * One walkthrough page: it shows the layout given to newInstance. Subclasses bind their buttons
 * in initViewElements, where view already holds the inflated layout.
 */
public class WalkthroughFragment extends BaseFragment {

	private static final String ARG_LAYOUT = "layout";

	public WalkthroughFragment() {
	}

	public static WalkthroughFragment newInstance(int layoutResId) {
		return newInstance(WalkthroughFragment.class, layoutResId);
	}

	/**
	 * Creates a page of the given class showing the given layout.
	 */
	public static WalkthroughFragment newInstance(Class<? extends WalkthroughFragment> clazz, int layoutResId) {
		WalkthroughFragment fragment;
		try {
			fragment = clazz.newInstance();
		} catch (Exception e) {
			// Every page class has a public no-argument constructor, as fragments must.
			throw new IllegalArgumentException(e);
		}

		Bundle args = new Bundle();
		args.putInt(ARG_LAYOUT, layoutResId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.view = inflater.inflate(getArguments().getInt(ARG_LAYOUT), container, false);
		initViewElements();
		return this.view;
	}

	/**
	 * Binds the page's views. The plain page has nothing to bind.
	 */
	protected void initViewElements() {
	}

	@Override
	public void onDataReceived(FragmentData fragmentData) {
		/* Not receive any data */
	}
}
