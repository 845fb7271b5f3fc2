/*
 * Draws a slot-reel style animation that scrolls through a list of images vertically, one image
 * giving way to the next. While rolling, onDraw draws the bottom part of the previous image above
 * the top part of the next one, then calls updateShuffleState. That call advances the progress and
 * invalidates the view, so frames keep coming until stopRoll changes the flag. After a stop, the
 * view shows either the hit drawable over the whole view or a frozen half-and-half split of the
 * two current images. The rolling and non-hit states cast the current images to BitmapDrawable.
 */
package cc.tg.jjchat.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * <p/>
 * 转动View
 */
public class ShuffleView extends View {

    private onRollListener rollListener;

    /**
     * 转动的数据
     */
    private ArrayList<Drawable> data;

    /**
     * 命中时显示的Drawable
     **/
    private Drawable hitDrawable;

    /**
     * 转动过程的上个图片
     */
    private Drawable previousDrawable;

    /**
     * 转动过程的下个图片
     */
    private Drawable nextDrawable;

    /**
     * 当前两张图之间已转动的百分比，此变量用于控制 转轮转动时的图片显示
     */
    private float allMoveDistancePercent;

    /**
     * 转动的每一步的百分比数,通过修改该属性值来控制转轮转动速度
     */
    private float moveDistancePercent;

    private Rect dst = new Rect();
    private Bitmap bm;
    private BitmapDrawable bd;
    private Rect src = new Rect();
    /**
     * 标志 <li>0 中奖</li><br/>
     * <li>1 未中奖</li><br/>
     * <li>2 转动中</li></br>
     */
    private int flag = 2;

    /**
     * 已经显示到了第几页面
     */
    int page = 1;

    public ShuffleView(Context context) {
        super(context);
        moveDistancePercent = 0.1f;
    }

    public ShuffleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        moveDistancePercent = 0.1f;
    }

    public ShuffleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        moveDistancePercent = 0.1f;
    }

    /**
     * 设置图片数据
     *
     * @param data
     */
    public void setDrawableData(ArrayList<Drawable> data) {
        this.data = data;
        // At least two drawables are required, because index 1 is read, so a shorter list throws
        // IndexOutOfBoundsException. The hit image defaults to the first entry until
        // setHitDrawable replaces it.
        hitDrawable = data.get(0);
        previousDrawable = data.get(0);
        nextDrawable = data.get(1);
        allMoveDistancePercent = 0f;
    }

    /**
     * 设置命中时候的Drawable
     *
     * @param drawable
     */
    public void setHitDrawable(Drawable drawable) {
        this.hitDrawable = drawable;
    }

    void updateShuffleState() {
        // Once progress passes 1, the next pair of images is loaded and progress starts over. With
        // three images, starting at page 1: page 2 gives previous 1 and next 2, page 3 equals the
        // size so previous 2 and next 0 and page wraps to 0, then page 1 gives previous 0 and next
        // 1 again.
        if (allMoveDistancePercent > 1f) {
            page++;
            allMoveDistancePercent = 0f;
            if (page == data.size()) {
                previousDrawable = data.get(page - 1);
                nextDrawable = data.get(0);
                page = 0;
            } else {
                previousDrawable = data.get(page - 1);
                nextDrawable = data.get(page);
            }
        }
        // At the default step of 0.1, one image transition takes about ten frames. invalidate
        // schedules the next onDraw, which keeps the rolling loop going.
        allMoveDistancePercent += moveDistancePercent;
        invalidate();
    }

    /**
     * 开始转盘
     */
    public void startRoll() {
        if (rollListener != null) {
            rollListener.onRoll(true);
        }
        flag = 2;
        // This call invalidates the view, which starts the draw loop. Each later rolling frame
        // schedules the next one.
        updateShuffleState();
    }

    /**
     * 停止转盘
     */

    public void stopRoll(boolean isHit) {
        if (rollListener != null) {
            rollListener.onRoll(false);
        }
        // No invalidate happens here. A frame that is already scheduled draws the new state, and
        // because only the rolling branch schedules more frames, the animation stops there.
        if (isHit) {
            flag = 0;
        } else {
            flag = 1;
        }
    }

    public boolean isHit() {
        return flag == 0;
    }

    public boolean isRolling() {
        return flag == 2;
    }

    public void setOnRollListener(onRollListener listener) {
        rollListener = listener;
    }

    public static interface onRollListener {
        void onRoll(boolean isRoll);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data or fewer than two images, nothing is drawn in any state.
        if (data == null || data.size() < 2) {
            return;
        }
        switch (flag) {
            case 0:// 中奖
                hitDrawable.setBounds(0, 0, getWidth(), getHeight());
                hitDrawable.draw(canvas);
                break;
            case 1:// 没有中奖
                bd = (BitmapDrawable) previousDrawable;
                bm = bd.getBitmap();
                // In the stopped, non-hit state, the lower half of the previous image fills the
                // top half of the view, and the upper half of the next image fills the bottom
                // half.
                src.set(0, bm.getHeight() / 2, bm.getWidth(), bm.getHeight());
                dst.set(0, 0, getWidth(), getHeight() / 2);
                canvas.drawBitmap(bm, src, dst, null);
                // 获取第二部分图片
                bd = (BitmapDrawable) nextDrawable;
                bm = bd.getBitmap();
                src.set(0, 0, bm.getWidth(), bm.getHeight() / 2);
                dst.set(0, getHeight() / 2, getWidth(), getHeight());
                canvas.drawBitmap(bm, src, dst, null);
                break;
            case 2:// 转动
                // 获取第一部分图片
                bd = (BitmapDrawable) previousDrawable;
                bm = bd.getBitmap();
                // With progress 0.3, a bitmap 200 pixels tall and a view 100 pixels tall, rows 60
                // to 200 of the previous image go to view rows 0 to 70. Rows 0 to 60 of the next
                // image then go to view rows 70 to 100.
                src.set(0, (int) (allMoveDistancePercent * bm.getHeight()), bm.getWidth(), bm.getHeight());
                dst.set(0, 0, getWidth(), (int) ((1 - allMoveDistancePercent) * getHeight()));
                canvas.drawBitmap(bm, src, dst, null);
                // 获取第二部分图片
                bd = (BitmapDrawable) nextDrawable;
                bm = bd.getBitmap();
                src.set(0, 0, bm.getWidth(), (int) (allMoveDistancePercent * bm.getHeight()));
                dst.set(0, (int) ((1 - allMoveDistancePercent) * getHeight()), getWidth(), getHeight());
                canvas.drawBitmap(bm, src, dst, null);
                updateShuffleState();
                break;
        }
    }
}
