/*
 * One labelled detail row made of an optional icon, a title and a data value. initView inflates
 * the layout and colours the data text with the project's highlight colour. The setters then fill
 * the title, the data and the icon.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;

public class ProfilePersonalDetailsView extends LinearLayout{

    private ImageView image;
    private TextView title;
    private TextView data;
    /**
     * This field holds the parsed highlight colour. It stays 0 in the layout editor, where the
     * lookup is skipped.
     */
    private int color;

    public ProfilePersonalDetailsView(Context context) {
        super(context);
        initView(context);
    }

    public ProfilePersonalDetailsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProfilePersonalDetailsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setDetailsTitle(String s) {
        title.setText(s);
    }

    public void setDetailsData(String s) {
        data.setText(s);
    }

    /**
     * The icon view is made visible whenever an icon is set. The drawable is applied as the
     * background rather than the image.
     */
    public void setDetailsImage(@DrawableRes int res) {
        image.setVisibility(VISIBLE);
        image.setBackgroundResource(res);
        // Only bitmap backgrounds are tinted. Other drawable types keep their own colours.
        if (image.getBackground() instanceof BitmapDrawable) {
            // mutate gives this view its own drawable state, so the tint does not spread to other
            // views using the same resource. SRC_IN keeps the bitmap's alpha and replaces its
            // colours with textPrimary.
            BitmapDrawable d = (BitmapDrawable)image.getBackground().mutate();
            d.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
            image.setBackground(d);
        }
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.profile_personal_details_view, this);

        image = findViewById(R.id.profile_details_image);
        title = findViewById(R.id.profile_details_title);
        data = findViewById(R.id.profile_details_data);

        // isInEditMode is true in the layout editor preview, so the project lookup and recolouring
        // only run in the running app.
        if (!isInEditMode()) {
            color = EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour());
            data.setTextColor(color);
        }
    }

}
