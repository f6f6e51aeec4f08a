/*
 * FrameLayout whose own drawing is clipped to a strip showPixel pixels wide at its right edge.
 */
package com.obmemex.mobile.hktsmartline.CustomDialog.SwipeManager;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HideContentHolder extends FrameLayout {
    private int showPixel = 0;

    public HideContentHolder(Context context) {
        super(context);
        init();
    }

    public HideContentHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HideContentHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // ViewGroups skip onDraw by default; this flag makes the clipping override run.
        setWillNotDraw(false);
    }

    protected void onDraw(Canvas canvas) {
        // Keeps columns from width minus showPixel up to width. For example, width 300 and
        // showPixel 80 draws x 220 to 300, and showPixel 0 leaves an empty clip.
        canvas.clipRect(getWidth() - showPixel, 0, getWidth(), getHeight());
        super.onDraw(canvas);
    }

    public void setShowPixel(int showPixel) {
        // Clamps to the current width; before layout getWidth() is 0, so any positive value
        // becomes 0. invalidate() schedules a redraw with the new strip.
        this.showPixel = showPixel > getWidth() ? getWidth() : showPixel;
        invalidate();
    }

    public int getShowPixel() {
        return this.showPixel;
    }
}
