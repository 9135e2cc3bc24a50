/*
 * Sizes a transparent card on each measure pass from the display width. Three cards fit across,
 * and the first card gets a doubled left margin. cardIndex is assigned by CardScroll.addCard in
 * insertion order.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import au.com.jalletia.capture.EntegyTools;

public class CardBase extends WidgetBase {

    int cardIndex = 0;

    public CardBase(Context context) {
        super(context);
        initView(context);
    }

    public CardBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CardBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void initView(Context context) {
        setBackgroundColor(Color.TRANSPARENT);

        super.initView(context);
    }

    @Override
    protected void appendAttributes(Context context, AttributeSet attrs) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        Point s = new Point();
        // The width comes from the whole display, not from the parent view.
        getDisplay().getSize(s);


        int margin = EntegyTools.dpToPx(getContext(), 8);

        // Example: a display 1080 px wide with an 8 dp margin of 21 px gives width (1080 − 63) / 3
        // − 21 = 318.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();

        //screen width less three margins, split into thirds, less one margin
        params.width = ((s.x - (margin * 3)) / 3) - margin;


        // Only the card with index 0 gets two margins on its left; every other card gets one.
        params.setMargins(margin * (cardIndex == 0 ? 2 : 1), 0, 0, 0);


        // Height is 1.2 times the width, truncated, so 318 gives 381. It is capped at 650 on wide
        // screens.
        int height = (int) (params.width + (params.width * .2f));

        if (height > 650) {
            height = 650;
        }

        params.height = height;


        // The new width and height take effect through the layout request that setLayoutParams
        // makes.
        setLayoutParams(params);
    }




}
