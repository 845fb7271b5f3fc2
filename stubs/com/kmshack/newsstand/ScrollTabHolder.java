/*
 * Stand-in for the newsstand sample's ScrollTabHolder (com.kmshack.newsstand), which is not
 * served: the interface with only the members the app calls.
 */
package com.kmshack.newsstand;

import android.widget.AbsListView;

/**
 * A tab page whose list scroll moves a shared header.
 */
public interface ScrollTabHolder {

    /** Scrolls this page's list so the header shows scrollHeight pixels. */
    void adjustScroll(int scrollHeight);

    /** A page's list scrolled; pagePosition tells which page. */
    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
            int pagePosition);
}
