/*
 * A row of page-indicator dots. onDraw splits the width into pageCount equal slots and draws one
 * filled circle per slot, using selectedPaint for the slot at selectedIndex and unselectedPaint
 * for the rest. Colours, margin and page count come from XML attributes or setters. The colour
 * setters rebuild both paints through init, and every setter calls invalidate to redraw.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import au.com.jalletia.capture.R;

/**
 * Progress drawable for the slide show display
 * Can be configured to how many circles to display, the colour of the circles and the margins between circles.
 */
public class SlideshowProgressDrawable extends View {
    private int pageCount = 4;
    private float marginPercentage;

    private int selectedIndex;

    /**
     * Constructors other than the attribute one leave these at 0, a fully transparent colour, and
     * marginPercentage at 0 until the setters run.
     */
    private int selectedCol;
    private int unselectedCol;

    private Paint selectedPaint;
    private Paint unselectedPaint;

    public SlideshowProgressDrawable(Context context) {
        super(context);
        init();
    }

    public SlideshowProgressDrawable(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by position 0-3 and must match the order in the PageIndicator
        // styleable. Defaults are 4 pages, 0.25 margin, white and gray. Only this constructor
        // reads them; the others keep 4 pages until setPageCount.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PageIndicator, 0, 0);
        try {
            pageCount = a.getInt(R.styleable.PageIndicator_indicatorPageCount, 4);
            marginPercentage = a.getFloat(R.styleable.PageIndicator_indicatorMargin, 0.25f);

            selectedCol = a.getColor(R.styleable.PageIndicator_indicatorSelectedColor, Color.WHITE);
            unselectedCol = a.getColor(R.styleable.PageIndicator_indicatorUnselectedColor, Color.GRAY);

        } finally {
            a.recycle();
        }

        init();
    }

    public SlideshowProgressDrawable(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The paints are built from the colour fields, so a colour change has to pass through here to
     * take effect.
     */
    private void init() {
        selectedPaint = new Paint();
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(selectedCol);

        unselectedPaint = new Paint();
        unselectedPaint.setStyle(Paint.Style.FILL);
        unselectedPaint.setColor(unselectedCol);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        invalidate();
    }

    public void setPageCount(int count) {
        pageCount = count;
        invalidate();
    }

    public void setSelectedPaint(int colour) {
        selectedCol = colour;
        init();
        invalidate();
    }

    public void setUnselectedPaint(int colour) {
        unselectedCol = colour;
        init();
        invalidate();
    }

    public void setMarginPercentage(float percent) {
        marginPercentage = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // getWidth() and pageCount are ints, so the division truncates before the float
        // conversion, and a pageCount of zero throws. Example: width 400, 4 pages and margin 0.25
        // give size 100, margin 25 and circleSize 50.
        float size = getWidth() / pageCount;

        float margin = size * marginPercentage;
        float circleSize = size - margin * 2;

        float startX = margin;

        for (int i = 0; i < pageCount; i++) {
            // Centres fall at startX plus the radius: 50, 150, 250 and 350 in that example. An
            // index outside 0 to pageCount-1 highlights no circle.
            canvas.drawCircle(startX + circleSize / 2, getHeight() / 2, circleSize / 2, ((selectedIndex == i) ? selectedPaint : unselectedPaint));
            startX = startX + margin * 2 + circleSize;
        }

        super.onDraw(canvas);
    }

}
