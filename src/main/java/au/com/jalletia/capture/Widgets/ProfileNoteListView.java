/*
 * A single note row made of a circular profile image, a name, a timestamp, the note text and a
 * divider. initView looks up the child views once, and the setters write straight into them.
 * Callers fill the row through these setters in any order. Only setTimeStamp transforms its input
 * before display.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import au.com.jalletia.capture.Constants;
import au.com.jalletia.capture.FormatTools;
import au.com.jalletia.capture.LoaderImageCircleView;
import au.com.jalletia.capture.PicassoTransforms.CircleTransform;
import au.com.jalletia.capture.R;

import com.elyeproj.loaderviewlibrary.LoaderTextView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ProfileNoteListView extends LinearLayout {

    private LoaderImageCircleView profileImg;
    private LoaderTextView profileName;
    private LoaderTextView timeStamp;
    private LoaderTextView note;

    public ProfileNoteListView(Context context) {
        super(context);
        initView(context);
    }

    public ProfileNoteListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProfileNoteListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setProfileName(String name) {
        profileName.setText(name);
    }

    public void setProfileImage(int resId) {
        profileImg.setImageResource(resId);
    }

    public void setProfileImage(Drawable drawable) {
        profileImg.setImageDrawable(drawable);
    }

    public void setProfileImage(Bitmap bitmap) {
        profileImg.setImageBitmap(bitmap);
    }

    /**
     * A null or empty URL does nothing, so the current image stays in place. A valid URL loads
     * with the person icon as placeholder and is cropped to a circle.
     */
    public void setProfileImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(getContext()).load(url)
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.icon_person)
                    .into(profileImg);
        }
    }

    /**
     * The divider is looked up on each call rather than cached. Nothing here makes it visible
     * again once hidden.
     */
    public void hideDivider() {
        findViewById(R.id.profile_note_divider).setVisibility(GONE);
    }

    /**
     * The timestamp is parsed in the device's default time zone with no UTC conversion. It uses
     * the app's time format in the English locale before being turned into a friendly time.
     */
    public void setTimeStamp(String timestamp) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.timeFormat, Locale.ENGLISH);
            Calendar c = Calendar.getInstance();
            c.setTime(dateFormat.parse(timestamp));
            timestamp = FormatTools.getFriendlyTime(c);
        }
        catch (Exception e) {
            // unparseable timestamps are shown as given
        }
        timeStamp.setText(timestamp);
    }

    public void setNote(String stringNote) {
        note.setText(stringNote);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.profile_note_list_view, this);

        profileImg = findViewById(R.id.profile_note_image);
        profileName = findViewById(R.id.profile_note_name);
        timeStamp = findViewById(R.id.profile_note_date);
        note = findViewById(R.id.profile_note_notes);
    }
}
