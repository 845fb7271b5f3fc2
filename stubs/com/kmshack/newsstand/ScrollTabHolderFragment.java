/*
 * Stand-in for the newsstand sample's ScrollTabHolderFragment (com.kmshack.newsstand), which is not
 * served: a support Fragment that implements ScrollTabHolder and passes scrolls to the holder set.
 */
package com.kmshack.newsstand;

import android.support.v4.app.Fragment;
import android.widget.AbsListView;

/**
 * A tab page fragment; subclasses tell {@link #mScrollTabHolder} when their list scrolls.
 */
public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

    protected ScrollTabHolder mScrollTabHolder;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount, int pagePosition) {
    }
}
