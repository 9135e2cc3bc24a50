/*
 * A LinearLayout that inflates no_notes_view into itself from every constructor. It has no fields
 * or setters, so what it shows is fixed by that layout resource.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import au.com.jalletia.capture.R;

public class ProfileNoNotes extends LinearLayout {

    public ProfileNoNotes(Context context) {
        super(context);
        init();
    }

    public ProfileNoNotes(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfileNoNotes(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.no_notes_view, this);

    }

}
