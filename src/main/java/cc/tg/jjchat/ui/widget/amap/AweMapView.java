package cc.tg.jjchat.ui.widget.amap;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;

import cc.tg.jjchat.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.MapView;

/**
 * Map view that shifts the map's center point into a box taken from the top-left corner. The box
 * size comes from the mask padding attributes. A padding of 0 leaves that axis at the view's
 * center.
 */
public class AweMapView extends MapView {

	private int mMaskHorizontalPadding;
	private int mMaskVerticalPadding;

	private Rect mRect = new Rect();

	public AweMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.AweMapView);

			mMaskHorizontalPadding = a.getDimensionPixelSize(
					R.styleable.AweMapView_mask_horizontal_padding, 0);

			mMaskVerticalPadding = a.getDimensionPixelSize(
					R.styleable.AweMapView_mask_vertical_padding, 0);

			a.recycle();
		}
	}

	/**
	 * This constructor reads no attributes, so both paddings stay 0.
	 */
	public AweMapView(Context context, AMapOptions options) {
		super(context, options);
	}

	public AweMapView(Context context) {
		this(context, (AttributeSet) null);
	}

	public AweMapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		AMap map = this.getMap();

		// setPointToCenter takes a point of the view itself, so the box starts at the view's own
		// top-left corner, not at its place in the parent.
		mRect.set(0, 0, right - left, bottom - top);

		// A padding is used only when it is positive and smaller than the view. For example, a
		// padding of 200 puts center x at 100.
		if (mMaskHorizontalPadding > 0
				&& mMaskHorizontalPadding < mRect.width()) {
			mRect.right = mRect.left + mMaskHorizontalPadding;
		}

		if (mMaskVerticalPadding > 0 && mMaskVerticalPadding < mRect.height()) {
			mRect.bottom = mRect.top + mMaskVerticalPadding;
		}

		map.setPointToCenter(mRect.centerX(), mRect.centerY());
	}

}
