package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be limited to one direction. right lets the user swipe on to the
 * next page only, left back to the previous page only, all either way. Changing pages in code is
 * not limited.
 */
public class CustomViewPager extends ViewPager {

    public enum SwipeDirection {
        all, left, right
    }

    private float initialXValue;
    private SwipeDirection direction = SwipeDirection.all;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isSwipeAllowed(event)) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isSwipeAllowed(event)) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    public void setAllowedSwipeDirection(SwipeDirection direction) {
        this.direction = direction;
    }

    /**
     * Only moves are held back; down and up events always pass, so the pager settles normally.
     */
    private boolean isSwipeAllowed(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            initialXValue = event.getX();
            return true;
        }

        if (direction == SwipeDirection.all) return true;

        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // A finger moving right (positive difference) brings in the previous page.
            float diffX = event.getX() - initialXValue;
            if (diffX > 0 && direction == SwipeDirection.right) return false;
            if (diffX < 0 && direction == SwipeDirection.left) return false;
        }
        return true;
    }
}
