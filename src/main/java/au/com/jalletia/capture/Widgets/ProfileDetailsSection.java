/*
 * A titled group of rows that inflates profile_details_section and keeps its title text and inner
 * container. Callers set an optional title and then append child views. Each added view goes into
 * the inner container rather than directly into this layout, in the order the add calls are made.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.jalletia.capture.R;

public class ProfileDetailsSection extends LinearLayout {

    private TextView titleTxt;
    private LinearLayout container;

    public ProfileDetailsSection(Context context) {
        super(context);
        initView(context);
    }

    public ProfileDetailsSection(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProfileDetailsSection(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setTitle(String title) {
        // Setting a title always makes the title view visible. No method here hides it again.
        titleTxt.setVisibility(VISIBLE);
        titleTxt.setText(title);
    }

    /**
     * This method and addOther both append to the same container. The only difference is the
     * parameter type they accept.
     */
    public void addDetails(ProfilePersonalDetailsView view) {
        container.addView(view);
    }

    public void addOther(View view) {
        container.addView(view);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.profile_details_section, this);

        titleTxt = findViewById(R.id.details_section_title);
        container = findViewById(R.id.details_section_container);
    }
}
