/*
 * Image view whose drawing is clipped to a rounded rectangle covering its full bounds.
 */
package com.landeza.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundImageView extends ImageView {

    /**
     * Reused across draws so onDraw allocates nothing.
     */
    private final Path path = new Path();
    private final RectF rectF = new RectF();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Converts ten density-independent pixels to pixels; for example, density 2 gives 20.
        float radius = 10 * getResources().getDisplayMetrics().density;
        rectF.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
        // Save and restore keep the clip limited to this view's own drawing.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
