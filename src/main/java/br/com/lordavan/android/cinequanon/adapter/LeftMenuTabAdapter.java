/*
 * Pager adapter for the left menu's two search tabs, with movies at index 0 and users at index 1,
 * caching one BaseSearchFragment per slot. getFragment creates fragments lazily. instantiateItem
 * overwrites a slot with whatever the pager supplies, so search, focusSearchTab, clearAllData and
 * searchAllBetaUsers act on the fragment instance the pager holds. The page count comes from the
 * titles array, while the slot array is fixed at two.
 */
package br.com.lordavan.android.cinequanon.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import br.com.lordavan.android.cinequanon.fragments.menu.BaseSearchFragment;
import br.com.lordavan.android.cinequanon.fragments.menu.MovieSearchFragment;
import br.com.lordavan.android.cinequanon.fragments.menu.UserSearchFragment;

public class LeftMenuTabAdapter extends FragmentPagerAdapter {

    public static int TAB_MOVIES = 0;
    public static int TAB_USERS = 1;

    protected String[] titles;
    protected BaseSearchFragment[] fragments;

    public LeftMenuTabAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
        // Two slots, so titles must hold at most two entries; getFragment and instantiateItem both
        // index this array by position.
        fragments = new BaseSearchFragment[2];
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    /**
     * A recreated activity gets back the fragments that the pager kept, without getItem, so the
     * slots hold the fragments the pager shows.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        fragments[position] = (BaseSearchFragment) super.instantiateItem(container, position);
        return fragments[position];
    }

    private BaseSearchFragment getFragment(int position) {
        BaseSearchFragment fragment = fragments[position];
        if (fragment == null) {

            // Any position other than TAB_MOVIES gets a UserSearchFragment.
            if (position == TAB_MOVIES) {
                fragment = new MovieSearchFragment();
            } else {
                fragment = new UserSearchFragment();
            }
            fragments[position] = fragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index inside titles; for example, position 3 with two titles reads
        // titles[1].
        return titles[position % getCount()];
    }

    public void search(int position, String term) {
        BaseSearchFragment fragment = getFragment(position);
        fragment.search(term);
    }

    public void focusSearchTab(int position, String term) {
        BaseSearchFragment fragment = getFragment(position);
        fragment.focus(term);
    }

    public void clearAllData() {
        // Slots never filled are null and skipped, so only fragments already built get cleared.
        for (BaseSearchFragment fragment : fragments) {
            if (fragment != null) {
                fragment.clearData();
            }
        }
    }
    
    public void searchAllBetaUsers() {
        // getFragment builds the users fragment if its slot is still empty, so this call does not
        // depend on that tab having been displayed.
        UserSearchFragment fragmentUsers = (UserSearchFragment) getFragment(TAB_USERS);
        fragmentUsers.searchAllBetaUsers();
    }
}
