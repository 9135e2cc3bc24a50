// Stand-in for LoaderViewLibrary's LoaderController, written from this app's calls; not the library's code.
package com.elyeproj.loaderviewlibrary;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws the plain grey placeholder of a loader view over its content area (inside the padding)
 * while the view has nothing to show.
 */
public class LoaderController {

    private static final int PLACEHOLDER_COLOR = 0xFFDDDDDD;

    private final View view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean rounded;

    LoaderController(View view) {
        this.view = view;
        paint.setColor(PLACEHOLDER_COLOR);
    }

    /** True draws the placeholder as an oval (a circle in a square view) instead of a rectangle. */
    public void setRounded(boolean rounded) {
        this.rounded = rounded;
        view.invalidate();
    }

    void draw(Canvas canvas, boolean loaded) {
        if (loaded) {
            return;
        }
        bounds.set(view.getPaddingLeft(), view.getPaddingTop(),
                view.getWidth() - view.getPaddingRight(), view.getHeight() - view.getPaddingBottom());
        if (rounded) {
            canvas.drawOval(bounds, paint);
        } else {
            canvas.drawRect(bounds, paint);
        }
    }
}
