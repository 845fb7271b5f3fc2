package cc.tg.jjchat.util;

import android.graphics.Color;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * Foreground span whose color is blended between the begin color and mColorEnd by a percentage.
 */
public class BoringForegroundColorSpan extends ForegroundColorSpan {

	private int mColorEnd;
	private float mPercentage;

	public BoringForegroundColorSpan(int colorBegin, int colorEnd) {
		super(colorBegin);
		mColorEnd = colorEnd;
	}

	/**
	 * Reads fields in the order writeToParcel writes them: the base span first, then the end
	 * color.
	 */
	public BoringForegroundColorSpan(Parcel p) {
		super(p);
		mColorEnd = p.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(mColorEnd);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(getColor());
	}

	/**
	 * Clamped to the range -1 to 1. Negative values move away from the end color.
	 */
	public void setPercentage(float percentage) {
		if (percentage < -1f)
			percentage = -1f;
		else if (percentage > 1f)
			percentage = 1f;
		mPercentage = percentage;
	}

	private int getColor() {
		int baseColor = this.getForegroundColor();

		int rb = Color.red(baseColor);
		int gb = Color.green(baseColor);
		int bb = Color.blue(baseColor);

		int re = Color.red(mColorEnd);
		int ge = Color.green(mColorEnd);
		int be = Color.blue(mColorEnd);

		// For example, red going 0 to 200 at 0.5 gives 100. A negative percentage can move a
		// channel past 0 or 255, so each is kept in that range. Alpha is dropped, so the result is
		// always opaque.
		int r = Math.max(0, Math.min(255, (int) (rb + (float) (re - rb) * mPercentage)));
		int g = Math.max(0, Math.min(255, (int) (gb + (float) (ge - gb) * mPercentage)));
		int b = Math.max(0, Math.min(255, (int) (bb + (float) (be - bb) * mPercentage)));

		return Color.rgb(r, g, b);
	}
}
