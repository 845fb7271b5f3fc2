/*
 * Stand-in for the SwipeListView library's BaseSwipeListViewListener
 * (com.fortysevendeg.swipelistview), which is not served: the callbacks the app overrides, all
 * empty here.
 */
package com.fortysevendeg.swipelistview;

/**
 * Told by {@link SwipeListView} about row swipes.
 */
public class BaseSwipeListViewListener {

    /** A row is being swiped; x is its horizontal offset in pixels, 0 when closed. */
    public void onMove(int position, float x) {
    }

    /** A row was swiped open past the threshold. */
    public void onOpened(int position, boolean toRight) {
    }

    /** Rows were dismissed; positions are in descending order. */
    public void onDismiss(int[] reverseSortedPositions) {
    }
}
