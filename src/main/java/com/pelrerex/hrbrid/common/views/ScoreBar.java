/*
 * setProgress stores the value and invalidates the view. onDraw derives every size from the
 * smaller side of the view, so the ring and text scale with the view.
 */
package com.pelrerex.hrbrid.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress bar (0..100): a grey ring, the progress arc from the top clockwise, and "N%" in the
 * middle.
 */
public class ScoreBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public ScoreBar(Context context) {
        super(context);
    }

    public ScoreBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScoreBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The stroke is one twelfth of the side, and the radius is reduced by half a stroke so the
        // ring stays inside the view. For a 240 px square the stroke is 20 and the radius 110, so
        // the ring spans 100 to 120 px from the centre.
        float stroke = size / 12;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = (size - stroke) / 2;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFE0E0E0);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFF3A9BF0);
        // The sweep starts at -90 degrees (12 o'clock); for example, progress 25 gives 90 degrees,
        // a quarter ring.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 5);
        paint.setTextAlign(Paint.Align.CENTER);
        // Moving the baseline by half of ascent plus descent centres the text vertically on cy.
        canvas.drawText(progress + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
