/*
 * A FrameLayout that can take every touch away from its children. The flag is set from a
 * SlidingUpPanelLayout's expanded state.
 */
package cc.tg.jjchat.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class DragAdapterView extends FrameLayout {
    private boolean mInterceptTouchEventEnabled = false;

    public DragAdapterView(Context context) {
        super(context);
    }

    public DragAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DragAdapterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When enabled, returning true claims each gesture for this view, so children receive
        // none.
        return mInterceptTouchEventEnabled || super.onInterceptTouchEvent(ev);
    }

    public void updatePanelSlideState(SlidingUpPanelLayout slidingPanel) {
        mInterceptTouchEventEnabled = !slidingPanel.isPanelExpanded();
    }
}
