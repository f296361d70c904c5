/*
 * Feeds a fixed list of BaseFragment pages to a ViewPager through FragmentPagerAdapter. getItem
 * returns the already-built fragment at a position, and instantiateItem logs each position before
 * the superclass adds or reattaches that page. The FragmentManager is kept in a field after being
 * passed to the superclass.
 */
package com.cyneza.geo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cyneza.geo.fragments.BaseFragment;

import java.util.List;

public class HomePagesAdapter extends FragmentPagerAdapter {

    List<BaseFragment> fragments;
    Context context;
    FragmentManager mFragmentManager;
    private final String TAG = "HomePagesAdapter";

    public HomePagesAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;

        this.mFragmentManager = fm;
    }

    @Override
    public int getCount() {
       // The page count follows the given list, so changing that list changes how many pages
       // exist.
       return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int i) {
        // Returns the existing fragment rather than a new one, so page state lives in the
        // fragments held by the list.
        return fragments.get(i);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Log.d(TAG, "enter instantiateItem "+position);
        // The superclass may reuse a fragment already known to the FragmentManager, so getItem is
        // not always called when a page comes back.
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Defers entirely to the superclass, which detaches the fragment without destroying it.
        super.destroyItem(container, position, object);
    }
}
