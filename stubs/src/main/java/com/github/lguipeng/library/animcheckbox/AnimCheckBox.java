// Stand-in for AnimCheckBox's AnimCheckBox, written from this app's calls; not the library's code.
package com.github.lguipeng.library.animcheckbox;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;

/**
 * A check box drawn as a box outline in the stroke colour; when checked the box is filled with
 * that colour and a white tick is drawn in, optionally animated. A click toggles it (unless it is
 * made not clickable), and the listener hears of every change of state.
 */
public class AnimCheckBox extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onChange(AnimCheckBox checkBox, boolean checked);
    }

    private static final long DURATION_MS = 200;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final Path tick = new Path();
    private final Path tickPart = new Path();
    private final PathMeasure tickMeasure = new PathMeasure();

    private int strokeColor = Color.DKGRAY;
    private boolean checked;
    /** 0 shows the empty box, 1 the filled box with the whole tick. */
    private float progress;
    private ValueAnimator animator;
    private OnCheckedChangeListener listener;

    public AnimCheckBox(Context context) {
        this(context, null);
    }

    public AnimCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /** Animated. */
    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    public void setChecked(boolean checked, boolean animate) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        float target = checked ? 1f : 0f;
        if (animate) {
            animator = ValueAnimator.ofFloat(progress, target);
            animator.setDuration(DURATION_MS);
            animator.addUpdateListener(a -> {
                progress = (Float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            progress = target;
            invalidate();
        }
        if (listener != null) {
            listener.onChange(this, checked);
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float side = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - side) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - side) / 2;
        float stroke = Math.max(1f, side / 12);
        box.set(left + stroke / 2, top + stroke / 2, left + side - stroke / 2, top + side - stroke / 2);
        boxPaint.setStrokeWidth(stroke);
        tickPaint.setStrokeWidth(stroke * 1.5f);

        tick.reset();
        tick.moveTo(left + side * 0.25f, top + side * 0.52f);
        tick.lineTo(left + side * 0.43f, top + side * 0.70f);
        tick.lineTo(left + side * 0.76f, top + side * 0.33f);
        tickMeasure.setPath(tick, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float corner = box.width() / 8;
        if (progress > 0f) {
            boxPaint.setStyle(Paint.Style.FILL);
            boxPaint.setColor(strokeColor);
            boxPaint.setAlpha((int) (255 * progress));
            canvas.drawRoundRect(box, corner, corner, boxPaint);

            tickPart.reset();
            tickMeasure.getSegment(0, tickMeasure.getLength() * progress, tickPart, true);
            canvas.drawPath(tickPart, tickPaint);
        }
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(strokeColor);
        canvas.drawRoundRect(box, corner, corner, boxPaint);
    }
}
