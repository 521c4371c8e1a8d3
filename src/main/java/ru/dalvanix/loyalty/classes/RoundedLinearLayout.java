/*
 * LinearLayout that, on API 18 and later, clips its canvas to a rounded rectangle before drawing
 * itself.
 */
package ru.dalvanix.loyalty.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundedLinearLayout extends LinearLayout {

    public RoundedLinearLayout(Context context) {
        super(context);
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Below API 18 the layout draws without any clipping.
        if (Build.VERSION.SDK_INT >= 18) {
            Path path = new Path();
            RectF rect = new RectF(canvas.getClipBounds());

            // Both radii are 20 canvas units (pixels), and the rectangle is the canvas's current
            // clip bounds, so the corners are rounded on whatever area is being drawn; a new Path
            // is built on each draw.
            path.addRoundRect(rect, 20, 20, Path.Direction.CCW);
            canvas.clipPath(path);
        }

        super.onDraw(canvas);
    }
}
