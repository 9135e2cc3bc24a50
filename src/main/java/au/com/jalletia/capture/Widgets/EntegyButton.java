/*
 * Provides a button whose existing background drawable is tinted with the project's highlight
 * colour. Every constructor calls init, which applies the tint.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;

public class EntegyButton extends AppCompatButton {
    public EntegyButton(Context context) {
        super(context);

        init();
    }

    public EntegyButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public EntegyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.button, null);

        // Skipped in the layout editor preview, so the Project singleton is only read when running
        // on a device.
        if (!isInEditMode()) {
            Drawable drawable = this.getBackground();
            // mutate gives this button its own drawable state, so the colour filter does not
            // spread to other views that share the same background resource. SRC_IN keeps the
            // drawable's shape and replaces its colour.
            drawable = drawable.mutate();
            drawable.setColorFilter(EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour()), PorterDuff.Mode.SRC_IN);
            this.setBackground(drawable);
        }
    }
}
