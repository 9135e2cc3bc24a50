/*
 * Shows one lead as a selectable row with a circular image, a name, an email and an animated check
 * box. populateView fills the three parts. The email decides through isCheckable whether setCheck
 * may change the box, and tapping the row toggles the box through that same gate. The check box's
 * stroke takes the project highlight colour.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.LoaderImageCircleView;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.PicassoTransforms.CircleTransform;
import au.com.jalletia.capture.R;

import com.elyeproj.loaderviewlibrary.LoaderTextView;
import com.github.lguipeng.library.animcheckbox.AnimCheckBox;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ExportLeadProfileView extends LinearLayout
{
    private LoaderImageCircleView imgCtrl;
    private LoaderTextView nameCtrl;
    private LoaderTextView emailCtrl;
    private AnimCheckBox check;
    private RelativeLayout profileContainer;

    /**
     * YES lets setCheck change the box. KEYBOARD marks a row with no email, and setCheck then
     * ignores it.
     */
    private enum Checkable
    {
        YES,
        KEYBOARD
    }

    /**
     * Rows are checkable until setProfileEmail receives an empty email.
     */
    private Checkable isCheckable = Checkable.YES;

    public ExportLeadProfileView(Context context)
    {
        super(context);
        initView(context);
    }

    public ExportLeadProfileView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public ExportLeadProfileView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void populateView(String imageUrl, String name, String email)
    {
        // The email is set before the image, and that call decides whether the row can be checked.
        setProfileName(name);
        setProfileEmail(email);
        setProfileImage(imageUrl);
    }

    public void setProfileName(String name)
    {
        nameCtrl.setText(name);
    }

    public void setProfileEmail(String email)
    {
        // A null or empty email shows the unavailable text, hides the box and blocks checking. An
        // email shows the box again.
        if(TextUtils.isEmpty(email))
        {
            isCheckable = Checkable.KEYBOARD;
            emailCtrl.setText(R.string.unavailable);
            check.setVisibility(INVISIBLE);
        }
        else
        {
            isCheckable = Checkable.YES;
            emailCtrl.setText(email);
            check.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns the displayed text. For a row with no email this is the unavailable string, not an
     * empty one.
     */
    public String getProfileEmail()
    {
        return emailCtrl.getText().toString();
    }

    public void setProfileImage(String imageUrl)
    {
        //Decide what image to use
        RequestCreator picassoLoad;

        // A null or empty URL loads the bundled person icon instead. Both sources go through
        // CircleTransform and show the person icon while loading.
        if (!TextUtils.isEmpty(imageUrl))
            picassoLoad = Picasso.with(getContext()).load(imageUrl);
        else
            picassoLoad = Picasso.with(getContext()).load(R.drawable.icon_person);

        //Add Circle transform to the return
        picassoLoad.transform(new CircleTransform()).placeholder(R.drawable.icon_person).into(imgCtrl);
    }

    /**
     * This overload always animates. On a KEYBOARD row the call does nothing, and isChecked keeps
     * reporting whatever state the box had before.
     */
    public void setCheck(boolean checked)
    {
        if(isCheckable == Checkable.YES)
        {
            check.setChecked(checked, true);
        }
    }

    public void setCheck(boolean checked, boolean animate)
    {
        if(isCheckable == Checkable.YES)
        {
            check.setChecked(checked, animate);
        }
    }

    /**
     * Reads the box directly, whatever the row's checkability.
     */
    public boolean isChecked()
    {
        return check.isChecked();
    }

    public void setOnCheckedListener(AnimCheckBox.OnCheckedChangeListener listener)
    {
        // The listener is attached to the check box itself, so it fires on changes made through
        // setCheck as well.
        check.setOnCheckedChangeListener(listener);
    }

    private void initView(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Add view to layout
        inflater.inflate(R.layout.export_leads_profile_selector, this);

        imgCtrl = findViewById(R.id.export_lead_profile_image);
        nameCtrl = findViewById(R.id.export_lead_profile_name);
        emailCtrl = findViewById(R.id.export_lead_profile_email);
        check = findViewById(R.id.export_leads_check);
        profileContainer = findViewById(R.id.export_leads_profile_container);

        //Update Color of checkmark
        check.setStrokeColor(EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour()));

        profileContainer.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Taps go through setCheck, so a row without an email ignores them.
                setCheck(!isChecked());
            }
        });
    }
}
