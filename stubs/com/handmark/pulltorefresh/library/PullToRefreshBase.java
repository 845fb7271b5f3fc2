/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library), which is not
 * served: a small working replacement with only the members the app calls. A header above the
 * refreshable view follows a downward pull made while the view is at its top; releasing past the
 * threshold (or calling setRefreshing) tells the OnRefreshListener. No animation.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout of a loading header and the refreshable view made by
 * {@link #createRefreshableView}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Told when a refresh starts, by a pull or by {@link #setRefreshing()}. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The header height, in dp, past which a release refreshes. */
    private static final int PULL_THRESHOLD_DP = 60;

    private final LoadingLayout mHeader;
    private final T mRefreshableView;
    private final int mTouchSlop;
    private final int mThreshold;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density);
        mHeader = new LoadingLayout(context);
        mHeader.setVisibility(View.GONE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Makes the view wrapped below the header. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the wrapped view shows its first row at its top, so that a pull may start. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /** The header's labels. */
    public LoadingLayout getLoadingLayoutProxy() {
        return mHeader;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Shows the loading header and tells the listener, as a finished pull does. */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    /** As {@link #setRefreshing()}; doScroll is accepted for the caller's sake. */
    public final void setRefreshing(boolean doScroll) {
        // doScroll is ignored here, and the header always appears at once at full threshold
        // height; in the library, doScroll decides whether the view scrolls to show the refreshing
        // header.
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        mHeader.setState(LoadingLayout.STATE_REFRESHING);
        setHeaderHeight(mThreshold);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    /** Hides the header again once the caller's refresh is done. */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mPulling = false;
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mPulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (ev.getY() - mDownY > mTouchSlop && isReadyForPull()) {
                mPulling = true;
            }
            break;
        default:
            break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        // The header grows by half the finger's travel.
        float pull = ev.getY() - mDownY;
        int height = Math.max(0, (int) (pull / 2));
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Reached when the wrapped view did not take the touch, e.g. an empty list.
            mDownY = ev.getY();
            return isReadyForPull();
        case MotionEvent.ACTION_MOVE:
            if (!mPulling && pull > mTouchSlop && isReadyForPull()) {
                mPulling = true;
            }
            if (mPulling) {
                mHeader.setState(height >= mThreshold ? LoadingLayout.STATE_RELEASE : LoadingLayout.STATE_PULL);
                setHeaderHeight(height);
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (mPulling && height >= mThreshold) {
                mPulling = false;
                setRefreshing(true);
            } else {
                mPulling = false;
                setHeaderHeight(0);
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            mPulling = false;
            setHeaderHeight(0);
            return true;
        default:
            return true;
        }
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
        lp.height = height;
        mHeader.setLayoutParams(lp);
        mHeader.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
    }

    /** The header: a state line and a last-updated line. */
    public static class LoadingLayout extends LinearLayout {

        static final int STATE_PULL = 0;
        static final int STATE_RELEASE = 1;
        static final int STATE_REFRESHING = 2;

        private final TextView mStateText;
        private final TextView mLastUpdatedText;

        LoadingLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            mStateText = new TextView(context);
            mLastUpdatedText = new TextView(context);
            mLastUpdatedText.setVisibility(View.GONE);
            addView(mStateText);
            addView(mLastUpdatedText);
            setState(STATE_PULL);
        }

        void setState(int state) {
            mStateText.setText(state == STATE_REFRESHING ? "Loading…"
                    : state == STATE_RELEASE ? "Release to refresh" : "Pull to refresh");
        }

        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdatedText.setText(label);
            mLastUpdatedText.setVisibility(label == null ? View.GONE : View.VISIBLE);
        }
    }
}
