/*
 * A tick-or-cross badge: the view inflates scanner_square_layout into itself, keeps its container
 * and image, and setTick or setCross restyles them in place. Until one of those is called, the
 * badge shows whatever the layout defines.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import au.com.jalletia.capture.R;

public class ScannerTick extends LinearLayout {
    private ImageView img;
    private LinearLayout container;

    public ScannerTick(Context context) {
        super(context);
        initView(context);
    }

    public ScannerTick(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ScannerTick(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Both states tint the icon white, so the tick and the cross differ only in their drawable and
     * container background. setColorFilter replaces any earlier filter.
     */
    public void setTick() {
        container.setBackground(getResources().getDrawable(R.drawable.scanner_tick_background));
        img.setImageResource(R.drawable.done);
        img.setColorFilter(Color.WHITE);
    }

    public void setCross() {
        container.setBackground(getResources().getDrawable(R.drawable.scanner_cross_background));
        img.setImageResource(R.drawable.close);
        img.setColorFilter(Color.WHITE);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        // Inflating with this view as the root attaches the layout's views as children, which is
        // what lets the findViewById calls below find them.
        inflater.inflate(R.layout.scanner_square_layout, this);

        container = findViewById(R.id.scanner_overlay_tick);
        img = findViewById(R.id.tick_image);

    }
}
