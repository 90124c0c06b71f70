/*
 * Serves fragments by position straight from the list it was given, so the list's order and size
 * must stay as the pager last saw them.
 */
package com.valletor.simplifiediot.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page a fragment, in list order.
 */
public class TabViewPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> list;

	public TabViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
