/*
 * A LinearLayout that inflates dashboard_data_layout into itself from every constructor. It has no
 * fields or setters of its own, so any content comes entirely from that layout resource.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import au.com.jalletia.capture.R;

public class ProfileDetailCard extends LinearLayout {

    public ProfileDetailCard(Context context) {
        super(context);
        initView(context);
    }

    public ProfileDetailCard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProfileDetailCard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dashboard_data_layout, this);

    }



}
