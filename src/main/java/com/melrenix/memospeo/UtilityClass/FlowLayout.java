/*
 * A ViewGroup that places children one after another along a line and starts a new line when the
 * next child would overflow, or when its params ask for one. All placement is computed in
 * onMeasure, which stores each child's position in its FlowLayoutParams. onLayout only reads those
 * positions back, so it depends on a measure pass having run first. The gap after a child comes
 * from its own params if set, otherwise from the layout default. With debugDraw set, drawChild
 * overlays coloured marks for spacing and forced line breaks.
 */
package com.melrenix.memospeo.UtilityClass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {
    /* The space between elements. */
    private int horizontalSpacing = 0;
    /**
     * The default gaps used when a child's params carry NO_SPACING. Both start at 0 and nothing in
     * this class changes them.
     */
    private int verticalSpacing = 0;

    /**
     * 0 flows children left to right and wraps downward. Any other value flows top to bottom and
     * wraps rightward.
     */
    private int orientation = 0; // HORIZONTAL
    private boolean debugDraw = false;

    public FlowLayout(Context context) {
        super(context);
        initAttributes(context, null);
    }

    /**
     * Creates a new anti-aliased Paint with a 2-pixel stroke for the debug lines.
     */
    private Paint createPaint( int color ) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(color);
        p.setStrokeWidth(2);
        return p;
    }

    private void initAttributes(Context context, AttributeSet attrs) {


    }

    /**
     * The child's own spacing wins when it is set; otherwise the layout-wide default applies.
     */
    private int getHorizontalSpacing(FlowLayoutParams layoutParams) {
        if ( layoutParams.hasHorizontalSpacing() ) {
            return layoutParams.horizontalSpacing;
        }
        return this.horizontalSpacing;
    }

    private int getVerticalSpacing(FlowLayoutParams layoutParams) {
        if ( layoutParams.hasVerticalSpacing() ) {
            return layoutParams.verticalSpacing;
        }
        return this.verticalSpacing;
    }

    /**
     * onLayout, onMeasure and drawDebugLines all cast child params to FlowLayoutParams. Rejecting
     * other types here makes the framework convert them through generateLayoutParams first.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {

        return p instanceof FlowLayoutParams;
    }

    /**
     * The debug marks are drawn after the child, so they sit on top of it.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        drawDebugLines(canvas,child);
        return more;
    }

    /**
     * Uses the left and top values that onMeasure stored, plus the child's measured size. The
     * parameters passed in are not used.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {

            View child = getChildAt(i);
            FlowLayoutParams layoutParams = (FlowLayoutParams) child.getLayoutParams();
            child.layout(layoutParams.left,
                    layoutParams.top,
                    ( layoutParams.left + child.getMeasuredWidth() ),
                    ( layoutParams.top + child.getMeasuredHeight() ) );
        }

    }

    /**
     * For orientation 0 the "line" is a row. Take width 100 with EXACTLY, no spacing and two
     * children of 60x20 and 50x20. The first child ends at 60 and is placed at (0,0). The second
     * would end at 110, which is over 100, so it wraps: position becomes 20 and the child is
     * placed at (0,20). right becomes 60, bottom 40, and the measured size is 100 by
     * resolveSize(40).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //Measure once and for all all the elements.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int height= MeasureSpec.getSize(heightMeasureSpec)- getPaddingTop() - getPaddingBottom();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int size; // Either the width or the height depending on the orientation.
        int mode;

        if ( orientation == 0 ) {
            size = width;
            mode = widthMode;
        } else {
            size = height;
            mode = heightMode;
        }

        // lineThicknesss includes the cross-line spacing and is added to position when a new line
        // starts. prevViewThickness excludes that spacing and is used for the final bottom, so no
        // trailing gap is added after the last line.
        int lineThicknesss = 0;
        int lineLength = 0; // Either the width or height depending on the orientation.
        int right = 0;
        int bottom = 0;
        int position = 0; // Either the x or y position depending on the orientation.
        int prevViewThickness = 0;
        int spacing = 0; // Either the horizontal or verticalSpacing depending on the orientation.
        int thicknessSpacing = 0; // The spacing across the line.
        int elementLength = 0; // Either ( elementLeft + elementWidth ) or ( elementTop + elementHeight ) depending on the orientation.


        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            // An EXACTLY parent size is passed to children as AT_MOST, so each child may be
            // smaller than the full width or height minus padding.
            child.measure(MeasureSpec.makeMeasureSpec(width, widthMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : widthMode),MeasureSpec.makeMeasureSpec(height, heightMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : heightMode));
            FlowLayoutParams layoutParams = (FlowLayoutParams) child.getLayoutParams();

            int horizontalSpacing = getHorizontalSpacing(layoutParams);
            int verticalSpacing = getVerticalSpacing(layoutParams);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int childLength;
            int thickness;

            if (orientation == 0) {
                spacing = horizontalSpacing;
                thicknessSpacing = verticalSpacing;
                childLength = childWidth;
                thickness = childHeight;
            }
            else {
                spacing = verticalSpacing;
                thicknessSpacing = horizontalSpacing;
                childLength = childHeight;
                thickness = childWidth;
            }

            // elementLength is where this child would end on the current line. lineLength also
            // adds the following gap and becomes the start of the next child.
            elementLength = lineLength + childLength;
            lineLength = elementLength + spacing;

            // With an UNSPECIFIED mode there is no limit, so only newLine forces a break. A child
            // longer than the whole line still moves to a fresh line and overflows there. On the
            // first child, position grows by 0.
            if ( ( layoutParams.newLine ) || ( ( mode != MeasureSpec.UNSPECIFIED ) && ( elementLength > size ) ) ) {
                // Current element doesn't fit or the new line flag is set so move to new line
                position += lineThicknesss;
                lineThicknesss = thickness + thicknessSpacing;
                lineLength = childLength + spacing;
                prevViewThickness = thickness;
                elementLength = childLength;
            }

            // A line is as thick as its thickest child. After a wrap, the values have just been
            // reset to this child's thickness.
            lineThicknesss = Math.max( lineThicknesss, thickness + thicknessSpacing );
            prevViewThickness = Math.max( prevViewThickness, thickness );

            int elementLeft = 0;
            int elementTop = 0;

            if ( orientation == 0 ) {
                // Subtracting the child's own length from where it ends gives its starting offset,
                // which is then shifted by the leading padding.
                elementLeft = ( elementLength - childWidth ) + getPaddingLeft();
                elementTop = position + getPaddingTop();
            } else {
                elementLeft = position + getPaddingLeft();
                elementTop = ( elementLength - childHeight ) + getPaddingTop();
            }

            layoutParams.setPosition(elementLeft, elementTop );

            // right tracks the longest line. bottom is recomputed for every child, so it ends at
            // the far edge of the last line.
            right = Math.max( right, elementLength );
            bottom = position + prevViewThickness;

        }

        // Total size along the lines and across them.
        int totalLength = 0;
        // In the vertical orientation, the length runs along the height, so the top and bottom
        // padding belong to it.
        int totalThickness = 0;
        if ( orientation == 0 ) {
            totalLength = right + ( getPaddingLeft() + getPaddingRight() );
            totalThickness = bottom + ( getPaddingBottom() + getPaddingTop() );
        } else {
            totalLength = right + ( getPaddingBottom() + getPaddingTop() );
            totalThickness = bottom + ( getPaddingLeft() + getPaddingRight() );
        }
        // resolveSize keeps the computed size for UNSPECIFIED, caps it for AT_MOST, and uses the
        // given size for EXACTLY.
        if ( orientation==0) {
            setMeasuredDimension( resolveSize( totalLength, widthMeasureSpec ), resolveSize( totalThickness, heightMeasureSpec ) );
        } else {
            setMeasuredDimension( resolveSize( totalThickness, widthMeasureSpec ), resolveSize( totalLength, heightMeasureSpec ) );
        }

    }

    /**
     * A child added without params is wrapped to its content and gets no own spacing and no forced
     * break.
     */
    @Override
    protected FlowLayoutParams generateDefaultLayoutParams() {
        return new FlowLayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
    }

    @Override
    public FlowLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FlowLayoutParams( this.getContext(), attrs );
    }

    @Override
    protected FlowLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new FlowLayoutParams( p );
    }

    /**
     * Holds a child's optional spacing overrides and newLine flag, plus the position that
     * onMeasure writes through setPosition.
     */
    public static class FlowLayoutParams extends ViewGroup.LayoutParams {
        /* The horizontal and vertical spacing between the current view and the next one. */
        private static int NO_SPACING = -1;
        private int left;
        private int top;
        private int horizontalSpacing = NO_SPACING;
        /**
         * Field initializers run in order, so this copies NO_SPACING from the line above.
         */
        private int verticalSpacing = horizontalSpacing;
        private boolean newLine = false;

        public FlowLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            initAttributes(context, attrs);
        }

        private void initAttributes(Context context, AttributeSet attrs) {

        }
        /**
         * Tells getHorizontalSpacing and getVerticalSpacing whether this child overrides the
         * default gap.
         */
        public boolean hasHorizontalSpacing() { return this.horizontalSpacing != NO_SPACING; }
        public boolean hasVerticalSpacing() { return this.verticalSpacing != NO_SPACING; }
        /**
         * Written only by onMeasure and read by onLayout.
         */
        public void setPosition(int left, int top) {
            this.left = left;
            this.top = top;
        }

        public FlowLayoutParams(int width, int height) {
            super(width, height);
        }

        public FlowLayoutParams(LayoutParams source) {
            super(source);
        }
    }

    /**
     * Yellow arrows show a child's own positive gap, and green ones show the default gap when the
     * child has none. A red tick marks a child that starts a new line. r is the arrowhead size,
     * and lineHeight is half the tick's length.
     */
    private void drawDebugLines(Canvas canvas, View child) {
        if ( !debugDraw ) return;
        Paint spacingLinePaint = createPaint( Color.YELLOW );
        Paint defaultSpacingPaint = createPaint( Color.GREEN );
        // An arrowhead reaches 4 pixels back from the tip and 4 pixels to each side.
        int r = 4;
        Paint newlinePaint = createPaint( Color.RED );
        int lineHeight = 6;

        FlowLayoutParams flowLayoutParams = (FlowLayoutParams) child.getLayoutParams();
        if ( flowLayoutParams.horizontalSpacing > 0 ) {
            float x = child.getRight();
            float y = child.getTop() + ( child.getHeight() / 2.0f );

            // horizontal spacing
            canvas.drawLine( x, y, x + flowLayoutParams.horizontalSpacing, y, spacingLinePaint );

            // right arrow
            canvas.drawLine( ( x + flowLayoutParams.horizontalSpacing )  - r, y - r, x + flowLayoutParams.horizontalSpacing, y, spacingLinePaint );
            canvas.drawLine( ( x + flowLayoutParams.horizontalSpacing )  - r, y + r, x + flowLayoutParams.horizontalSpacing, y, spacingLinePaint );
        } else if ( horizontalSpacing > 0 ) {
            float x = child.getRight();
            float y = child.getTop() + ( child.getHeight() / 2.0f );

            // horizontal spacing
            canvas.drawLine( x, y, x + horizontalSpacing, y, defaultSpacingPaint );

            // right arrow
            canvas.drawLine( ( x + horizontalSpacing )  - r, y - r, x + horizontalSpacing, y, defaultSpacingPaint );
            canvas.drawLine( ( x + horizontalSpacing )  - r, y + r, x + horizontalSpacing, y, defaultSpacingPaint );
        }

        if ( flowLayoutParams.verticalSpacing > 0 ) {
            float x = child.getLeft() + ( child.getWidth() / 2.0f );
            float y = child.getBottom();

            // vertical spacing
            canvas.drawLine( x, y, x, y + flowLayoutParams.verticalSpacing, spacingLinePaint );

            // down arrow
            canvas.drawLine( x - r, ( y + flowLayoutParams.verticalSpacing  ) - r, x, y + flowLayoutParams.verticalSpacing, spacingLinePaint );
            canvas.drawLine( x + r, ( y + flowLayoutParams.verticalSpacing  ) - r, x, y + flowLayoutParams.verticalSpacing, spacingLinePaint );
        } else if ( verticalSpacing > 0 ) {
            float x = child.getLeft() + ( child.getWidth() / 2.0f );
            float y = child.getBottom();

            // vertical spacing
            canvas.drawLine( x, y, x, y + verticalSpacing, defaultSpacingPaint );

            // down arrow
            canvas.drawLine( x - r, ( y + verticalSpacing  ) - r, x, y + verticalSpacing, defaultSpacingPaint );
            canvas.drawLine( x + r, ( y + verticalSpacing  ) - r, x, y + verticalSpacing, defaultSpacingPaint );
        }

        if ( flowLayoutParams.newLine ) {
            if ( orientation== 0 ) {
                // left hand side line
                float x = child.getLeft();
                float y = child.getTop() + ( child.getHeight() / 2.0f );

                canvas.drawLine( x, y - lineHeight, x, y + lineHeight, newlinePaint );
            } else {
                // line along the top edge
                float x = child.getLeft() + ( child.getWidth() / 2.0f );
                float y = child.getTop();

                canvas.drawLine( x - lineHeight, y, x + lineHeight, y, newlinePaint );
            }
        }

    }

    /**
     * Attributes are passed on to ViewGroup, and initAttributes does nothing with them.
     */
    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

}
