package com.drarivel.pomegranate.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.drarivel.pomegranate.fragment.IconFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of IconFragments in the order they are added; each page's title is its fragment's
 * getTitle(), and the tab icons come from the same fragments.
 */
public class MainFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<IconFragment> fragments = new ArrayList<>();

    public MainFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(IconFragment fragment) {
        fragments.add(fragment);
        notifyDataSetChanged();
    }

    @Override
    public IconFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTitle();
    }
}
