/*
 * Keeps fragments and optional titles in two parallel lists that addFragment fills together, so
 * one index picks a matching pair. Before each update the pager calls startUpdate, which raises
 * its offscreen limit to the page count. setPrimaryItem records the fragment the pager makes
 * current, which getShowFragment returns.
 */
package com.zalmero.librarys.base;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

// ViewPager adapter over a fixed list of fragments, all kept; only the shown page is resumed
public class FragmentPagerAdapter<F extends Fragment> extends androidx.fragment.app.FragmentPagerAdapter {

    private final List<F> mFragmentSet = new ArrayList<>();
    private final List<CharSequence> mTitleSet = new ArrayList<>();
    private F mShowFragment;

    public FragmentPagerAdapter(FragmentActivity activity) {
        this(activity.getSupportFragmentManager());
    }

    public FragmentPagerAdapter(Fragment fragment) {
        this(fragment.getChildFragmentManager());
    }

    private FragmentPagerAdapter(FragmentManager manager) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, off-screen fragments stay at STARTED and
        // only the primary one is resumed.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(F fragment) {
        addFragment(fragment, null);
    }

    public void addFragment(F fragment, CharSequence title) {
        mFragmentSet.add(fragment);
        mTitleSet.add(title);
    }

    @NonNull
    @Override
    public F getItem(int position) {
        return mFragmentSet.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentSet.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitleSet.get(position);
    }

    /** The fragment of the current page. */
    public F getShowFragment() {
        return mShowFragment;
    }

    /** Keeps every page alive (a page's view lives as long as its fragment). */
    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        super.startUpdate(container);
        ViewPager pager = (ViewPager) container;
        // Example: three fragments with the default limit of 1 set the limit to 3; later updates
        // leave it unless more fragments are added.
        if (pager.getOffscreenPageLimit() < getCount()) {
            pager.setOffscreenPageLimit(getCount());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the fragment the adapter instantiated for this position, so the cast
        // matches F.
        mShowFragment = (F) object;
        super.setPrimaryItem(container, position, object);
    }
}
