/*
 * A WidgetBase subclass that inflates profile_missing_details into itself after the base
 * constructor runs, in all three constructors. Its appendAttributes override reads nothing, so no
 * XML attribute changes the inflated content.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import au.com.jalletia.capture.R;

public class ProfileMissingDetails extends WidgetBase {

    public ProfileMissingDetails(Context context) {
        super(context);
        init();
    }

    public ProfileMissingDetails(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfileMissingDetails(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.profile_missing_details, this);

    }

    @Override
    protected void appendAttributes(Context context, AttributeSet attrs) {

    }
}
