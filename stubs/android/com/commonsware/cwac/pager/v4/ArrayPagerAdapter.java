// Stand-in for CWAC pager's v4 ArrayPagerAdapter (the real library is not served here).
package com.commonsware.cwac.pager.v4;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.commonsware.cwac.pager.PageDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pager adapter with one page per descriptor. Each page's fragment comes from createFragment the
 * first time the pager needs it; fragments the manager already holds (after recreation) are reused.
 */
public abstract class ArrayPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {

    private final List<PageDescriptor> descriptors;
    private final Map<Integer, T> fragments = new HashMap<Integer, T>();

    public ArrayPagerAdapter(FragmentManager fm, List<PageDescriptor> descriptors) {
        super(fm);
        this.descriptors = new ArrayList<PageDescriptor>(descriptors);
    }

    protected abstract T createFragment(PageDescriptor desc);

    @Override
    public Fragment getItem(int position) {
        return createFragment(descriptors.get(position));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object instantiateItem(ViewGroup container, int position) {
        T fragment = (T) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    /**
     * The fragment made for the page at position, or null if the pager has not created it yet.
     */
    public T getExistingFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return descriptors.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return descriptors.get(position).getTitle();
    }
}
