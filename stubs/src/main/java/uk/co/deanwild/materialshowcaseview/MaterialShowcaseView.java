// Stand-in for MaterialShowcaseView's MaterialShowcaseView, written from this app's calls; not the library's code.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Full-screen overlay over an activity: a mask in the mask colour with a hole around the target,
 * and beside the hole the title, the content text, the step number, a back button and the dismiss
 * button. Built with {@link Builder} and shown by a {@link MaterialShowcaseSequence}.
 */
public class MaterialShowcaseView extends FrameLayout {

    private View target;
    private CharSequence title;
    private CharSequence contentText;
    private CharSequence dismissText;
    private int titleColor = Color.WHITE;
    private int dismissTextColor = Color.WHITE;
    private boolean dismissOnTouch;
    private boolean circle;
    private int shapePadding;
    private long delay = -1;
    private boolean previousHidden;
    private int selectedIndex = -1;

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mask = new Path();
    private final RectF hole = new RectF();
    private final int[] targetLocation = new int[2];
    private final int[] ownLocation = new int[2];

    private LinearLayout textBlock;
    private TextView stepView;
    private Button previousButton;
    private MaterialShowcaseSequence sequence;

    MaterialShowcaseView(Context context) {
        super(context);
        // The stub's default mask is translucent black; the library's default mask colour is a
        // translucent blue-grey instead, so colours differ unless setMaskColour is called.
        maskPaint.setColor(Color.argb(200, 0, 0, 0));
        setWillNotDraw(false);
        // The mask is an inverse-filled path, drawn reliably in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void buildViews() {
        textBlock = new LinearLayout(getContext());
        textBlock.setOrientation(LinearLayout.VERTICAL);
        textBlock.setPadding(dp(24), dp(16), dp(24), dp(16));

        if (title != null) {
            TextView titleView = new TextView(getContext());
            titleView.setText(title);
            titleView.setTextColor(titleColor);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            textBlock.addView(titleView);
        }
        if (contentText != null) {
            TextView contentView = new TextView(getContext());
            contentView.setText(contentText);
            contentView.setTextColor(0xFFEEEEEE);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            contentView.setPadding(0, dp(8), 0, dp(8));
            textBlock.addView(contentView);
        }

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.CENTER_VERTICAL);

        stepView = new TextView(getContext());
        stepView.setTextColor(0xFFBBBBBB);
        buttons.addView(stepView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        previousButton = new Button(getContext());
        previousButton.setText("Back");
        previousButton.setTextColor(dismissTextColor);
        previousButton.setBackgroundColor(Color.TRANSPARENT);
        previousButton.setOnClickListener(v -> {
            if (removeFromParent() && sequence != null) {
                sequence.onPrevious(this);
            }
        });
        buttons.addView(previousButton);

        Button dismissButton = new Button(getContext());
        // When no dismiss text is set the stub still shows a button reading "OK"; the library
        // hides the dismiss button when its text is empty, so there the overlay has no dismiss
        // button unless text is given.
        dismissButton.setText(dismissText != null ? dismissText : "OK");
        dismissButton.setTextColor(dismissTextColor);
        dismissButton.setTypeface(Typeface.DEFAULT_BOLD);
        dismissButton.setBackgroundColor(Color.TRANSPARENT);
        dismissButton.setOnClickListener(v -> dismiss());
        buttons.addView(dismissButton);

        textBlock.addView(buttons);
        addView(textBlock, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Adds the overlay to the activity's window after the delay. */
    void show(Activity activity, MaterialShowcaseSequence sequence, int position, int count, long defaultDelay) {
        this.sequence = sequence;
        int step = selectedIndex >= 0 ? selectedIndex : position;
        stepView.setText((step + 1) + " / " + count);
        previousButton.setVisibility(previousHidden || position == 0 ? GONE : VISIBLE);

        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        long wait = delay >= 0 ? delay : Math.max(0, defaultDelay);
        root.postDelayed(() -> {
            if (getParent() == null && !activity.isFinishing()) {
                // The stub adds the overlay at once, and removeFromParent takes it away at once;
                // the library fades the overlay in when shown and out when dismissed, by default.
                root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }, wait);
    }

    private boolean removeFromParent() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return false;
        }
        parent.removeView(this);
        return true;
    }

    private void dismiss() {
        if (removeFromParent() && sequence != null) {
            sequence.onDismissed(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        hole.setEmpty();
        if (target != null) {
            target.getLocationInWindow(targetLocation);
            getLocationInWindow(ownLocation);
            float x = targetLocation[0] - ownLocation[0];
            float y = targetLocation[1] - ownLocation[1];
            if (circle) {
                float radius = Math.max(target.getWidth(), target.getHeight()) / 2f + shapePadding;
                float cx = x + target.getWidth() / 2f;
                float cy = y + target.getHeight() / 2f;
                hole.set(cx - radius, cy - radius, cx + radius, cy + radius);
            } else {
                hole.set(x - shapePadding, y - shapePadding,
                        x + target.getWidth() + shapePadding, y + target.getHeight() + shapePadding);
            }
        }

        // The text goes below a target in the top half of the screen, above one in the bottom half.
        int height = bottom - top;
        float blockHeight = textBlock.getMeasuredHeight();
        float blockTop = hole.centerY() < height / 2f ? hole.bottom : hole.top - blockHeight;
        textBlock.setTranslationY(Math.max(0, Math.min(height - blockHeight, blockTop)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mask.reset();
        if (circle) {
            mask.addOval(hole, Path.Direction.CW);
        } else {
            mask.addRect(hole, Path.Direction.CW);
        }
        mask.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(mask, maskPaint);
    }

    /** Takes every touch, so the screen below cannot be used while the overlay shows. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissOnTouch && event.getActionMasked() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }

    public static class Builder {

        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            view.title = title;
            return this;
        }

        public Builder setTitleColor(int color) {
            view.titleColor = color;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            view.contentText = text;
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            view.dismissText = text;
            return this;
        }

        public Builder setDismissTextColor(int color) {
            view.dismissTextColor = color;
            return this;
        }

        /** A touch anywhere on the overlay dismisses it, as the dismiss button does. */
        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        /** Cuts a circular hole around the target instead of a rectangular one. */
        public Builder withCircleShape() {
            view.circle = true;
            return this;
        }

        /** Pixels of room between the target and the edge of the hole. */
        public Builder setShapePadding(int padding) {
            view.shapePadding = padding;
            return this;
        }

        /** Milliseconds before the overlay is shown. */
        public Builder setDelay(long delay) {
            view.delay = delay;
            return this;
        }

        public Builder setMaskColour(int colour) {
            view.maskPaint.setColor(colour);
            return this;
        }

        /** Leaves out the back button. */
        public Builder hidePreviousButton() {
            view.previousHidden = true;
            return this;
        }

        /** The step number (from 0) shown on the overlay. */
        public Builder setSelectedIndex(int index) {
            view.selectedIndex = index;
            return this;
        }

        public MaterialShowcaseView build() {
            view.buildViews();
            return view;
        }
    }
}
