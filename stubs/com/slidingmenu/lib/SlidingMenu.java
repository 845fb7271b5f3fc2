/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which is not served: a small working
 * replacement with only the members the app calls. The activity's content slides aside to show a
 * menu view behind it; there is no drag gesture and no animation. A tap on the content while the
 * menu is open shows the content again.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A frame holding a menu view behind the activity's content. {@link #showMenu()} moves the content
 * aside by the menu's width, {@link #showContent()} moves it back.
 */
public class SlidingMenu extends FrameLayout {

    /** The menu sits on the left; the content moves right. */
    public static final int LEFT = 0;
    /** The menu sits on the right; the content moves left. */
    public static final int RIGHT = 1;

    /** The content view, not the whole window, is moved. */
    public static final int SLIDING_CONTENT = 1;

    /** Accepted for the caller's sake; this replacement has no drag gesture. */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    /** Told when the menu has been shown. */
    public interface OnOpenedListener {
        void onOpened();
    }

    /** Told when the content has been shown again. */
    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout mMenuFrame;
    private final FrameLayout mAboveFrame;
    private int mMode = LEFT;
    private int mBehindOffset;
    private boolean mMenuShowing;
    private OnOpenedListener mOpenedListener;
    private OnCloseListener mCloseListener;

    public SlidingMenu(Context context) {
        super(context);
        mMenuFrame = new FrameLayout(context);
        mMenuFrame.setVisibility(View.INVISIBLE);
        mAboveFrame = new FrameLayout(context);
        addView(mMenuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAboveFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        mMode = mode;
        updateMenuMargins();
    }

    /**
     * An empty body here; in the SlidingMenu library this chooses which touches on the content can
     * drag the menu open.
     */
    public void setTouchModeAbove(int touchMode) {
    }

    /** The part of the content, in pixels, that stays on screen while the menu shows. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        updateMenuMargins();
    }

    /**
     * An empty body: the library darkens the menu by this degree while it opens, which is not done
     * here.
     */
    public void setFadeDegree(float degree) {
    }

    /** Moves the children of the activity's content frame into this menu's content part. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored and only the content frame is wrapped, whereas the library wraps
        // the window's decor view for SLIDING_WINDOW.
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (contentParent.getChildCount() > 0) {
            View child = contentParent.getChildAt(0);
            contentParent.removeViewAt(0);
            mAboveFrame.addView(child);
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Inflates the layout into the menu part. */
    public void setMenu(int layoutResId) {
        mMenuFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mMenuFrame, true);
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mCloseListener = listener;
    }

    /**
     * Jumps the content aside at once, where the library scrolls it with an animation.
     */
    public void showMenu() {
        mMenuShowing = true;
        mMenuFrame.setVisibility(View.VISIBLE);
        updateAboveTranslation();
        if (mOpenedListener != null) {
            mOpenedListener.onOpened();
        }
    }

    public void showContent() {
        mMenuShowing = false;
        mMenuFrame.setVisibility(View.INVISIBLE);
        updateAboveTranslation();
        if (mCloseListener != null) {
            mCloseListener.onClose();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateAboveTranslation();
    }

    /** While the menu shows, a touch on the visible part of the content is taken to close it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mMenuShowing && isOnAbove(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mMenuShowing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && isOnAbove(ev)) {
            showContent();
        }
        return true;
    }

    private boolean isOnAbove(MotionEvent ev) {
        float x = ev.getX() - mAboveFrame.getTranslationX();
        return x >= 0 && x < mAboveFrame.getWidth();
    }

    /** The menu leaves mBehindOffset pixels free on the side of the content. */
    private void updateMenuMargins() {
        LayoutParams lp = (LayoutParams) mMenuFrame.getLayoutParams();
        lp.leftMargin = mMode == RIGHT ? mBehindOffset : 0;
        lp.rightMargin = mMode == RIGHT ? 0 : mBehindOffset;
        mMenuFrame.setLayoutParams(lp);
    }

    private void updateAboveTranslation() {
        int menuWidth = Math.max(0, getWidth() - mBehindOffset);
        float x = !mMenuShowing ? 0 : (mMode == RIGHT ? -menuWidth : menuWidth);
        mAboveFrame.setTranslationX(x);
    }
}
