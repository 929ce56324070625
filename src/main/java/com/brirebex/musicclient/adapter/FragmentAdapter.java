/*
 * Feeds a FragmentPagerAdapter from the caller's list of BaseFragment pages, so pager position i
 * is list element i and the page count is the list size.
 */
package com.brirebex.musicclient.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brirebex.musicclient.fkcg.BaseFragment;

import java.util.ArrayList;

/**
 * The track screen's pages, in list order.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
	private ArrayList<BaseFragment> fragments;

	public FragmentAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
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
