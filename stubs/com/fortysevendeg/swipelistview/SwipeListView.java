/*
 * Stand-in for the SwipeListView library (com.fortysevendeg.swipelistview), which is not served: a
 * small working replacement with only the members the app calls. A horizontal drag on a row is
 * reported to the listener as onMove offsets; a release past a third of the row's width opens the
 * row (onOpened), a shorter one closes it (onMove with 0). The row's own views are moved by the
 * listener, not here. Rows are never dismissed by a swipe. No animation.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView whose rows can be swiped sideways; usable as a tag in layout XML.
 */
public class SwipeListView extends ListView {

    private final int mTouchSlop;
    private final List<Integer> mOpened = new ArrayList<Integer>();
    private BaseSwipeListViewListener mListener;
    private int mDownPosition = AdapterView.INVALID_POSITION;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        mListener = listener;
    }

    /** Closes the row at this position (an adapter position counting headers). */
    public void closeAnimate(int position) {
        // Only bookkeeping and the listener call; the library itself slides the row's front view
        // back with an animation.
        mOpened.remove(Integer.valueOf(position));
        if (mListener != null) {
            mListener.onMove(position, 0);
        }
    }

    /** Closes every row left open. */
    public void closeOpenedItems() {
        for (Integer position : new ArrayList<Integer>(mOpened)) {
            closeAnimate(position);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
            mSwiping = false;
            break;
        case MotionEvent.ACTION_MOVE:
            checkSwipeStart(ev);
            break;
        default:
            break;
        }
        return mSwiping || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkSwipeStart(ev)) {
            // The list's own scrolling and row press stop once the drag is a swipe.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!mSwiping) {
            return super.onTouchEvent(ev);
        }
        float x = ev.getX() - mDownX;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            if (mListener != null) {
                mListener.onMove(mDownPosition, x);
            }
            return true;
        case MotionEvent.ACTION_UP:
            mSwiping = false;
            if (Math.abs(x) > getWidth() / 3f) {
                if (!mOpened.contains(mDownPosition)) {
                    mOpened.add(mDownPosition);
                }
                if (mListener != null) {
                    mListener.onOpened(mDownPosition, x > 0);
                }
            } else {
                closeAnimate(mDownPosition);
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            mSwiping = false;
            closeAnimate(mDownPosition);
            return true;
        default:
            return true;
        }
    }

    /** A drag that starts on a row and goes more sideways than up or down is a swipe. */
    private boolean checkSwipeStart(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        if (mDownPosition != AdapterView.INVALID_POSITION && dx > mTouchSlop
                && dx > Math.abs(ev.getY() - mDownY)) {
            mSwiping = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return mSwiping;
    }
}
