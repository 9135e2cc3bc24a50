// Stand-in for LoaderViewLibrary's LoaderImageView, written from this app's calls; not the library's code.
package com.elyeproj.loaderviewlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows a grey placeholder until it is given an image.
 */
public class LoaderImageView extends ImageView {

    protected final LoaderController loaderController = new LoaderController(this);

    public LoaderImageView(Context context) {
        super(context);
    }

    public LoaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoaderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        loaderController.draw(canvas, getDrawable() != null);
    }
}
