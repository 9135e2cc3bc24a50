/*
 * A ScrollView subclass whose three constructors each route through initView, which currently does
 * no work. The view therefore behaves exactly like a plain ScrollView.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PaddingScroller extends ScrollView {

    public PaddingScroller(Context context) {
        super(context);
        initView(context);
    }

    public PaddingScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PaddingScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

    }

}
