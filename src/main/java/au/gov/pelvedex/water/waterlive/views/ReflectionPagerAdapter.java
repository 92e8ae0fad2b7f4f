/*
 * A pager adapter whose pages are ReflectionPageDescriptor objects, each holding the Fragment
 * class to show. When the pager needs a page, createFragment hands the request to that descriptor,
 * which makes a new instance of the class by reflection.
 */
package au.gov.pelvedex.water.waterlive.views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.commonsware.cwac.pager.PageDescriptor;
import com.commonsware.cwac.pager.SimplePageDescriptor;
import com.commonsware.cwac.pager.v4.ArrayPagerAdapter;

import java.util.ArrayList;

public class ReflectionPagerAdapter extends ArrayPagerAdapter<Fragment> {

    public static class ReflectionPageDescriptor extends SimplePageDescriptor
        implements PageDescriptor {

        private Class<? extends Fragment> fragmentClass;

        public ReflectionPageDescriptor(String id, String title,
                                        Class<? extends Fragment> fragmentClass) {
            super(id, title);
            this.fragmentClass = fragmentClass;
        }

        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }

        public void setFragmentClass(Class<? extends Fragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        public Fragment createFragment() {
            try {
                // The class needs a public no-argument constructor. Any failure, a null class
                // included, is rethrown wrapped in a RuntimeException.
                return fragmentClass.newInstance();
            } catch (Exception x) {
                throw new RuntimeException(x);
            }
        }
    }

    public ReflectionPagerAdapter(FragmentManager fm, ArrayList<ReflectionPageDescriptor> descriptors) {
        // The copy is needed because an ArrayList of ReflectionPageDescriptor is not an ArrayList
        // of PageDescriptor under Java generics.
        super(fm, new ArrayList<PageDescriptor>(descriptors));
    }

    @Override
    protected Fragment createFragment(PageDescriptor pageDescriptor) {
        // A descriptor of any other PageDescriptor type fails here with ClassCastException.
        return ((ReflectionPageDescriptor) pageDescriptor).createFragment();
    }
}
