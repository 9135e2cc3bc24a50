/*
 * Draws a login-style background: one image stretched across the top of the view and a footer
 * image across the bottom. Both bitmaps are decoded again on every draw. Both are scaled by the
 * ratio of the canvas width to the top image's width, and they are recycled once drawn.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import au.com.jalletia.capture.R;

public class EventCodeBackground extends View
{
    /**
     * inScaled is false, so bitmaps keep their pixel size with no density scaling. The scale
     * factor is therefore relative to raw pixels.
     */
    BitmapFactory.Options options;

    public EventCodeBackground(Context context)
    {
        super(context);
        init();
    }

    public EventCodeBackground(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public EventCodeBackground(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        options = new BitmapFactory.Options();
        options.inScaled = false;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        Bitmap topBackground = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.capture_login_bg, options);
        Bitmap bottomBackground = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.capture_footer, options);

        // For example, a 1080-wide canvas and a 540-wide top image give 2.0, so a 300-high image
        // fills rows 0 to 600.
        float scale = (float) canvas.getWidth() / (float) topBackground.getWidth();

        //Draw Background
        RectF rect = new RectF(0, 0, canvas.getWidth(), topBackground.getHeight() * scale);

        canvas.drawBitmap(topBackground, null, rect, paint);

        // The footer uses the top image's scale, not its own width ratio. Its width is stretched
        // to the canvas width, and its scaled height is anchored to the canvas bottom.
        rect = new RectF(0, canvas.getHeight() - bottomBackground.getHeight() * scale, canvas.getWidth(), canvas.getHeight());

        canvas.drawBitmap(bottomBackground, null, rect, paint);

        // Both bitmaps are freed right away, since each draw decodes fresh copies.
        bottomBackground.recycle();
        topBackground.recycle();
    }
}
