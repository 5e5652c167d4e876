/*
 * Supplies a ViewPager with fragments from a caller-owned list and tab titles from a parallel
 * list, matched by index, so both lists must stay in the same order and length.
 */
package com.brinetix.tvmirrorclient.httpfiles.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages the given fragments under the given tab titles, in the same order.
 */
public class PublicTabViewPagerAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments;
    public List<String> titles;

    public PublicTabViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        // Only the page on screen is resumed; pages off screen stop at STARTED, so their onResume
        // runs only as they become current.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The page count comes from fragments, so titles needs at least as many entries or this
        // index runs past its end.
        return titles.get(position);
    }
}
