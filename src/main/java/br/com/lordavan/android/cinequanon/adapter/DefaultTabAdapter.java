package br.com.lordavan.android.cinequanon.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a growing list of fragments. Pages are only appended, and each added
 * fragment stays the page at its position, so callers may keep references to them.
 */
public class DefaultTabAdapter extends FragmentPagerAdapter {

	protected Context context;
	protected List<Fragment> fragments;

	public DefaultTabAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
		this.fragments = new ArrayList<Fragment>();
	}

	/**
	 * Appends a page. Call notifyDataSetChanged afterwards once the pager is set.
	 */
	public void add(Fragment fragment) {
		fragments.add(fragment);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
