/*
 * A profile header showing a lead's image, name, company and scan time. Construction inflates the
 * layout and colours every text view with the project's header text colour. setProfile stores the
 * LeadProfile, and only for unsynced profiles does it wire name editing. Tapping the name label
 * swaps it for an EditText and opens the keyboard. An editor action then splits the typed text
 * into first and last names, saves the profile and swaps back. Losing focus also swaps back, but
 * without saving.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.jalletia.capture.Constants;
import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.FormatTools;
import au.com.jalletia.capture.LoaderImageCircleView;
import au.com.jalletia.capture.Models.Lead;
import au.com.jalletia.capture.Models.LeadProfile;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.PicassoTransforms.CircleTransform;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.TimeManager;

import com.elyeproj.loaderviewlibrary.LoaderTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ProfileDetailsView extends LinearLayout {

    private LoaderImageCircleView profileImg;
    private LoaderTextView profileName;
    private EditText profileNameEdit;
    private TextView profileCompany;
    private TextView scannedTime;

    /**
     * This field is read by the editor action listener. That listener is attached only after this
     * field is set, so the profile is present whenever a name edit is committed.
     */
    private LeadProfile leadProfile;

    /**
     * The label and the edit field occupy the same spot. This listener hides the label, shows the
     * field, focuses it and raises the keyboard.
     */
    private View.OnClickListener profileNameOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            profileName.setVisibility(GONE);
            profileNameEdit.setVisibility(VISIBLE);
            profileNameEdit.requestFocus();
            EntegyTools.showKeyboard(getContext(), profileNameEdit);
        }
    };
    /**
     * Only focus loss is handled. Leaving the field restores the label and closes the keyboard but
     * writes nothing to the profile, so uncommitted typing is discarded from view.
     */
    private OnFocusChangeListener editFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                profileName.setVisibility(VISIBLE);
                profileNameEdit.setVisibility(GONE);
                EntegyTools.hideKeyboard(getContext(), profileNameEdit);
            }
        }
    };

    public ProfileDetailsView(Context context) {
        super(context);
        initView(context);
    }

    public ProfileDetailsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProfileDetailsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The profile must be non-null, because isUnsynced is called on it straight away. For synced
     * profiles no listeners are attached, so the name stays read-only.
     */
    public void setProfile(LeadProfile profile) {
        this.leadProfile = profile;
        if (leadProfile.isUnsynced()) {
            profileName.setOnClickListener(profileNameOnClickListener);
            profileNameEdit.setOnFocusChangeListener(editFocusChangeListener);
            profileNameEdit.setOnEditorActionListener(onEditorActionListener);
        }
    }

    public void setProfileImage(String src) {
        RequestCreator c;
        // A non-empty source is loaded as a remote or local URI. A null or empty source falls back
        // to the bundled person icon.
        if (!TextUtils.isEmpty(src)) {
            c = Picasso.with(getContext()).load(src);
        }
        else {
            // The padding depends on the measured width, which is only known at layout time. The
            // listener therefore waits for the first pre-draw and then removes itself so it runs
            // once. For example, a width of 120 gives 12 pixels of padding on every side.
            profileImg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    profileImg.getViewTreeObserver().removeOnPreDrawListener(this);
                    int padding = (int)(profileImg.getMeasuredWidth() * 0.1);
                    profileImg.setPadding(padding, padding, padding, padding);
                    return true;
                }
            });
            c = Picasso.with(getContext()).load(R.drawable.icon_person);
        }
        // Both branches share the placeholder and the circular crop. The person icon is shown
        // while a URL loads.
        c.placeholder(R.drawable.icon_person)
                .transform(new CircleTransform())
                .into(profileImg);
    }

    public void setProfileName(String name) {
        profileName.setText(name);
        // For the literal name "Offline Lead", only the label is updated. The edit field keeps its
        // previous text, so that label is not offered for editing.
        if (!"Offline Lead".equals(name)) {
            profileNameEdit.setText(name);
        }
    }

    public void setProfileCompany(String company) {
        // An empty or null company hides the view. A later non-empty value sets the text and shows
        // it again.
        if (TextUtils.isEmpty(company)) {
            profileCompany.setVisibility(GONE);
        }
        else {
            profileCompany.setText(company);
            profileCompany.setVisibility(VISIBLE);
        }
    }

    public void setScannedTime(Lead lead) {
        // A null lead leaves the scan time view untouched.
        if (lead != null) {
            try {
                // The stored server time is first converted from UTC to local time. It is then
                // parsed with the app's time format in the English locale and shown as a friendly
                // time.
                SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.timeFormat, Locale.ENGLISH);
                Calendar c = Calendar.getInstance();
                c.setTime(dateFormat.parse(TimeManager.getLocalTimeFromUTCTime(lead.serverCreatedFormatted)));
                scannedTime.setText(FormatTools.getFriendlyTime(c));
            }
            catch (Exception e) {
                // Any failure in conversion, parsing or formatting hides the scan time instead of
                // showing partial text.
                scannedTime.setVisibility(GONE);
            }
        }
    }

    /**
     * This fires for the Search or Done actions, or for a hardware Enter key-down. Returning true
     * consumes the event, and returning false leaves other actions to default handling.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // The last word becomes the last name, everything before it the first name
                String[] name = v.getText().toString().split(" ");
                // An input made only of spaces, such as "   ", splits into an empty array because
                // Java drops trailing empty strings. That case gets the placeholder names.
                if (name.length == 0) {
                    leadProfile.firstName = "Unsynced";
                    leadProfile.lastName = "Profile";
                }
                else if (name.length == 1) {
                    leadProfile.firstName = name[0];
                    leadProfile.lastName = "";
                }
                else if (name.length == 2) {
                    leadProfile.firstName = name[0];
                    leadProfile.lastName = name[1];
                }
                else {
                    // The split array is copied into an ArrayList because the list from
                    // Arrays.asList cannot shrink. For example, "Mary Jane Smith" gives last name
                    // "Smith" and first name "Mary Jane".
                    List<String> listNames = new ArrayList<>(Arrays.asList(name));
                    leadProfile.lastName = listNames.get(listNames.size() - 1);
                    listNames.remove(listNames.size() - 1);
                    leadProfile.firstName = TextUtils.join(" ", listNames.toArray());
                }
                // The profile is saved before the label is refreshed, so the display name is
                // rebuilt from the stored first and last names.
                leadProfile.save(getContext());
                setProfileName(leadProfile.getDisplayName());
                profileName.setVisibility(VISIBLE);
                profileNameEdit.setVisibility(GONE);
                // Focus is cleared from the edit field and moved to the label, which also triggers
                // the focus listener's swap back.
                profileNameEdit.clearFocus();
                profileName.requestFocus();
                EntegyTools.hideKeyboard(getContext(), profileNameEdit);

                return true;
            }
            return false;
        }
    };

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.profile_details_layout, this);

        profileName = findViewById(R.id.details_profile_name);
        profileCompany = findViewById(R.id.details_profile_company);
        scannedTime = findViewById(R.id.details_profile_scan_time);
        profileNameEdit = findViewById(R.id.details_profile_name_edit);
        profileImg = findViewById(R.id.details_profile_image);

        // Project.getInstance() and its design must already be set up when this view is inflated.
        // One parsed colour is reused for all four text views.
        int color = EntegyTools.parseColorString(Project.getInstance().design.getHeaderTextColour());

        profileName.setTextColor(color);
        profileNameEdit.setTextColor(color);
        profileCompany.setTextColor(color);
        scannedTime.setTextColor(color);

    }
}
