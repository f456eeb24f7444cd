package br.com.lordavan.android.cinequanon.model.event;

import android.support.v4.app.Fragment;

/**
 * Class to represent update fragments message data
 * 
 */
public class EventFragmentDisplay {
	
	/**
	 * New Fragment
	 */
	public Class<? extends Fragment> currentFragment;
}
