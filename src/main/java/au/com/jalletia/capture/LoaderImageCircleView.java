/*
 * An image view from the loader view library whose loading placeholder is drawn rounded. Every
 * constructor calls init, so the rounding applies however the view is created.
 */
package au.com.jalletia.capture;

import android.content.Context;
import android.util.AttributeSet;

import com.elyeproj.loaderviewlibrary.LoaderImageView;

public class LoaderImageCircleView extends LoaderImageView {
    public LoaderImageCircleView(Context context) {
        super(context);
        init();
    }

    public LoaderImageCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoaderImageCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        // The rounding is skipped when the view is shown in the layout editor's preview.
        if (!isInEditMode()) {
            loaderController.setRounded(true);

        }
    }
}
