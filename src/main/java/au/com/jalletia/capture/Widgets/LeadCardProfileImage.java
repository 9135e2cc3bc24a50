/*
 * An ImageView that, on each measure, makes itself a square sized from its RelativeLayout parent's
 * width and padding. It must sit directly in a RelativeLayout, since both the parent and its
 * layout params are cast to that type.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class LeadCardProfileImage extends ImageView {
    public LeadCardProfileImage(Context context) {
        super(context);
    }
    public LeadCardProfileImage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    public LeadCardProfileImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a 600 px parent with 20 px padding on each side gives 600/2 + 20 + 20 = 340, so
        // the side set below is 340/2 = 170 px; integer division drops any half pixel.
        int parentWidth = ((RelativeLayout)getParent()).getWidth() / 2
                + ((RelativeLayout)getParent()).getPaddingLeft()
                + ((RelativeLayout)getParent()).getPaddingRight();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();

        // Only a changed size is set, since setLayoutParams asks for another layout pass; the pass
        // after the parent's first layout reads its real width.
        if (params.width != parentWidth / 2 || params.height != parentWidth / 2) {
            params.width = params.height = (parentWidth / 2);
            setLayoutParams(params);
        }
    }
}
