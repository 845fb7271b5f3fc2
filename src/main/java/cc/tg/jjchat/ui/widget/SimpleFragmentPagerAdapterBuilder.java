/*
 * Builds a FragmentPagerAdapter from an ordered list of page titles and fragment classes.
 * addFragment calls append pages in the order they will appear, and build hands the collected list
 * to the adapter, which creates each fragment by reflection when the pager asks for that position.
 * An optional SparseArray passed to setFragmentHolder collects the fragments the adapter creates,
 * keyed by position.
 */
package cc.tg.jjchat.ui.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class SimpleFragmentPagerAdapterBuilder {

    private final List<FragmentInfo> mFragmentInfos;
    private final Context mContext;
    private final FragmentManager mFragmentManager;
    private SparseArray<Fragment> mFragments;

    public SimpleFragmentPagerAdapterBuilder(Context context, FragmentManager fm) {
        mContext = context;
        mFragmentManager = fm;
        mFragmentInfos = new ArrayList<>();
    }

    public SimpleFragmentPagerAdapterBuilder addFragment(int titleResource, Class<? extends Fragment> clazz) {
        // The title resource is resolved to a string right away, using the builder's context.
        return addFragment(mContext.getString(titleResource), clazz);
    }

    public SimpleFragmentPagerAdapterBuilder addFragment(String title, Class<? extends Fragment> clazz) {
        mFragmentInfos.add(FragmentInfo.instantiate(title, clazz));
        return this;
    }

    public SimpleFragmentPagerAdapterBuilder setFragmentHolder(SparseArray<Fragment> fragments) {
        mFragments = fragments;
        return this;
    }

    public FragmentPagerAdapter build() {
        // The adapter gets the builder's own list rather than a copy, so pages added after build
        // change what the adapter reports.
        return new SimpleFragmentPagerAdapter(mContext, mFragmentManager, mFragmentInfos, mFragments);
    }

    private static class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {

        private final List<FragmentInfo> mFragmentInfos;
        private final Context mContext;
        private final SparseArray<Fragment> mFragments;

        public SimpleFragmentPagerAdapter(Context context, FragmentManager fm, List<FragmentInfo> infos, SparseArray<Fragment> fragments) {
            super(fm);
            mContext = context;
            mFragmentInfos = infos;
            mFragments = fragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles and the page count both come from the shared list, so a position is valid
            // only below its size.
            return mFragmentInfos.get(position).name;
        }

        @Override
        public int getCount() {
            return mFragmentInfos.size();
        }

        @Override
        public Fragment getItem(int position) {
            final FragmentInfo info = mFragmentInfos.get(position);
            final Class<? extends Fragment> clazz = info.clazz;
            // Fragment.instantiate creates the class by reflection, so each registered class needs
            // a public no-argument constructor. No arguments bundle is attached.
            final Fragment fragment = Fragment.instantiate(mContext, clazz.getName(), null);
            // FragmentPagerAdapter calls getItem only when its FragmentManager has no fragment for
            // the position yet. The holder therefore records fragments created here, not ones the
            // manager re-attaches on its own.
            if (null != mFragments) {
                mFragments.put(position, fragment);
            }
            return fragment;
        }
    }

    private static class FragmentInfo {
        String name;
        Class<? extends Fragment> clazz;

        static FragmentInfo instantiate(String name, Class<? extends Fragment> clazz) {
            final FragmentInfo info = new FragmentInfo();
            info.name = name;
            info.clazz = clazz;
            return info;
        }
    }
}
