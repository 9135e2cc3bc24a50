/*
 * Displays a header with a profile image and title, date and user text, all coloured from the
 * project design. Each constructor calls initView, which inflates the layout, looks up the child
 * views, tints the three text views with the header text colour, and then hands over to the base
 * class. Callers fill the header through the setters. setProjectImage reloads the Project
 * singleton and fetches its icon with Picasso, and setHighlightColor paints the background with
 * the inherited highLightColor.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;

import com.squareup.picasso.Picasso;

public class DashboardHeader extends WidgetBase
{
    private ImageView profileImg;
    private TextView titleTxt;
    private TextView dateTxt;
    private TextView userTxt;

    public DashboardHeader(Context context)
    {
        super(context);
        initView(context);
    }

    public DashboardHeader(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public DashboardHeader(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setProfileImage(Bitmap bitmap)
    {
        profileImg.setImageBitmap(bitmap);
    }

    public void setProfileImage(int resource)
    {
        profileImg.setImageResource(resource);
    }

    public void setTitleText(String text)
    {
        titleTxt.setText(text);
    }

    public void setDateText(String date)
    {
        dateTxt.setText(date);
    }

    public void setUserText(String text)
    {
        userTxt.setText(text);
    }

    /**
     * Unlike setDateText, the date comes from EntegyTools' project date string rather than from
     * the caller.
     */
    public void setDateField()
    {
        dateTxt.setText(EntegyTools.getProjectDateString());
    }

    public void setProjectImage()
    {
        // The project is reloaded with this view's context before its icon URL is read. A null or
        // empty URL leaves the current image untouched.
        Project.getInstance().load(getContext());

        if (!TextUtils.isEmpty(Project.getInstance().projectDetails.iconUrl))
            Picasso.with(getContext()).load(Project.getInstance().projectDetails.iconUrl).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(profileImg);
    }

    @Override
    protected void initView(Context context)
    {
        // The child views must exist before they can be tinted, so lookup comes first and
        // super.initView runs last, once the children are in place.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.dashboard_header_layout, this);

        profileImg = findViewById(R.id.dashboard_header_image);
        titleTxt = findViewById(R.id.dashboard_header_title);
        dateTxt = findViewById(R.id.dashboard_header_date);
        userTxt = findViewById(R.id.dashboard_header_user);

        //Get Color
        int textColor = EntegyTools.parseColorString(Project.getInstance().design.getHeaderTextColour());

        titleTxt.setTextColor(textColor);
        dateTxt.setTextColor(textColor);
        userTxt.setTextColor(textColor);

        super.initView(context);
    }

    /**
     * No custom XML attributes are read for this header.
     */
    @Override
    protected void appendAttributes(Context context, AttributeSet attrs)
    {
    }

    @Override
    public void setHighlightColor(String highlightColourBG)
    {
        // The base call runs first, then the background is set from the inherited highLightColor
        // field.
        super.setHighlightColor(highlightColourBG);

        setBackgroundColor(highLightColor);
    }
}
