/*
 * Subclasses AppCompatImageView without adding behaviour: each constructor calls initView, whose
 * body is empty, so it draws and measures exactly as its parent class.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CaptureImageView extends AppCompatImageView {


    public CaptureImageView(Context context) {
        super(context);
        initView(context);
    }

    public CaptureImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CaptureImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /** Initialise view
     *
     * @param context
     */
    private void initView(Context context) {
    }








}
