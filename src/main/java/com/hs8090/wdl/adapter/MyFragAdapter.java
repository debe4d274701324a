/*
 * Feeds a ViewPager a list of fragments that the caller builds, mapping each page position
 * straight to a list index.
 */
package com.hs8090.wdl.adapter;

import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * ViewPager的Fragment适配器
 */
public class MyFragAdapter extends FragmentPagerAdapter {
	/**
	 * This is the caller's own list. getItem and getCount read it on every call, so position must
	 * stay below its size.
	 */
	private List<Fragment> fragments;

	public MyFragAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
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
