/*
 * Registers itself on the root view's tree observer when built and, on each global layout,
 * compares the visible window frame with the root height. Listeners hear only when that comparison
 * flips, so repeated layouts while the keyboard stays up or stays down notify nobody.
 */
package cc.tg.jjchat.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Watches a root view's layouts and tells listeners when the soft keyboard opens or closes. The
 * keyboard counts as open while the window's visible frame is more than a quarter of the root
 * view's height shorter than the root view.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> mListeners = new LinkedList<SoftKeyboardStateListener>();
    private final View mActivityRootView;
    /**
     * The last state reported to listeners; it starts false, so the first layout that finds the
     * keyboard up sends an opened event.
     */
    private boolean mIsSoftKeyboardOpened;

    public SoftKeyboardStateHelper(View activityRootView) {
        mActivityRootView = activityRootView;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        final Rect r = new Rect();
        mActivityRootView.getWindowVisibleDisplayFrame(r);
        final int rootHeight = mActivityRootView.getRootView().getHeight();
        final int heightDiff = rootHeight - r.height();
        // For example, a 1920px root with a 1100px visible frame gives a difference of 820, which
        // is above 480, so the keyboard counts as open and listeners get 820; a root height of 0
        // never counts as open.
        final boolean opened = rootHeight > 0 && heightDiff > rootHeight / 4;
        if (opened && !mIsSoftKeyboardOpened) {
            mIsSoftKeyboardOpened = true;
            for (SoftKeyboardStateListener listener : mListeners) {
                listener.onSoftKeyboardOpened(heightDiff);
            }
        } else if (!opened && mIsSoftKeyboardOpened) {
            mIsSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : mListeners) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        mListeners.add(listener);
    }

    public void removeSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        mListeners.remove(listener);
    }
}
