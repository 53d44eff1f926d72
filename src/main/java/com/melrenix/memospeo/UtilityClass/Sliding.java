/*
 * A LinearLayout that paints a rounded rectangle behind its children: a dark gray fill with a
 * white 2-pixel outline. The painting happens in dispatchDraw before the children are drawn, so
 * they appear on top. The two setters let callers replace either Paint.
 */
package com.melrenix.memospeo.UtilityClass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class Sliding extends LinearLayout {

    /**
     * Created in initPaints by both constructors, so dispatchDraw always has non-null paints
     * unless a setter receives null.
     */
    private Paint innerPaint,borderPaint ;

    public Sliding(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public Sliding(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {

        this.innerPaint = new Paint();
        // An alpha of 225 out of 255 leaves the gray fill slightly see-through.
        this.innerPaint.setARGB(225, 75, 75, 75); //gray

        this.innerPaint.setAntiAlias(true);

        this.borderPaint = new Paint();
        this.borderPaint.setARGB(255, 255, 255, 255);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(2);
    }

    /**
     * Drawing here, rather than in onDraw, still works when the layout has no background of its
     * own.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rectangle covers the whole measured area with corners of radius 5. The fill is drawn
        // first, and the outline is drawn over its edge.
        RectF rect = new RectF();
        rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());

        canvas.drawRoundRect(rect, 5, 5, innerPaint);
        canvas.drawRoundRect(rect, 5, 5, borderPaint);

        // Called last so the children are painted over the rounded background.
        super.dispatchDraw(canvas);


    }

    /**
     * There is no invalidate call, so a new paint takes effect at the next redraw.
     */
    public void setBorderPaint(Paint borderPaint) {
        this.borderPaint = borderPaint;
    }

    public void setInnerPaint(Paint innerPaint) {
        this.innerPaint = innerPaint;
    }
}
