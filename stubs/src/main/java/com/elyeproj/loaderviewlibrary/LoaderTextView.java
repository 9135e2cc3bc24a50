// Stand-in for LoaderViewLibrary's LoaderTextView, written from this app's calls; not the library's code.
package com.elyeproj.loaderviewlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows a grey placeholder until it is given some text (even " ").
 */
public class LoaderTextView extends TextView {

    private final LoaderController loaderController = new LoaderController(this);

    public LoaderTextView(Context context) {
        super(context);
    }

    public LoaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoaderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        loaderController.draw(canvas, getText().length() > 0);
    }
}
