/*
 * A header bar widget with a primary button, a title, and a secondary slot that can show an icon,
 * a star rating or a text save button. Construction inflates the layout and reads the runtime
 * header text colour before anything is tinted. When the bar is built from XML, the styled
 * attributes are applied afterwards, so they override those defaults. That colour, held in
 * detailsTextColor, tints the icons, title, save text and stars, while the background follows the
 * inherited header and highlight colours. Inside MainActivity the primary button becomes a back
 * button.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.MainActivity;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Utils.EntegyAnimations;

public class HeaderBar extends WidgetBase {

    protected ImageButton primaryButton;
    protected ImageButton secondaryButton;
    protected TextView saveButton;
    protected TextView headerTitle;
    protected StaticStarRating starRating;

    /**
     * Defaults to white, which stays in use in the layout editor; at runtime initView replaces it
     * with the project's header text colour before any icon is tinted.
     */
    private int detailsTextColor = Color.WHITE;

    public HeaderBar(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Attributes are applied only after initView, so XML values override what initView set, such
     * as the back icon.
     */
    public HeaderBar(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
        appendAttributes(context, attrs);
    }

    public HeaderBar(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView(context);
        appendAttributes(context, attrs);
    }

    /**
     * Passing 0 clears the image; getDrawable would then give null, so the tint is skipped.
     */
    public void setPrimaryButtonImage(int image){
        primaryButton.setImageResource(image);

        if(image != 0)
            primaryButton.getDrawable().setColorFilter(detailsTextColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * The drawable is tinted before it is set; null clears the image.
     */
    public void setPrimaryButtonImage(Drawable image){
        if(image != null)
            image.setColorFilter(detailsTextColor, PorterDuff.Mode.SRC_IN);
        primaryButton.setImageDrawable(image);
    }

    /**
     * Unlike the Drawable and animated variants, this setter applies no tint.
     */
    public void setSecondaryButtonImage(int image){
        secondaryButton.setImageResource(image);
    }

    public void setSecondaryButtonImage(Drawable image){
        secondaryButton.setImageDrawable(image);

        if(image != null)
            image.setColorFilter(detailsTextColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Fades the button out over 50 ms and swaps the image only in the end action, so the new icon
     * never shows mid-fade. It is then tinted, turned to the given rotation, shrunk to 0.3 scale
     * and faded back in over 50 ms while growOrShrink runs on it.
     */
    public void setSecondaryButtonImage(final int image, final float degrees){
        secondaryButton.animate().alpha(0).setDuration(50).withEndAction(new Runnable() {
            @Override
            public void run() {
                secondaryButton.setImageResource(image);
                secondaryButton.getDrawable().setColorFilter(detailsTextColor, PorterDuff.Mode.SRC_IN);
                secondaryButton.setRotation(degrees);
                secondaryButton.setScaleX(.3f);
                secondaryButton.setScaleY(.3f);
                secondaryButton.animate().alpha(1).setDuration(50).start();
                EntegyAnimations.growOrShrink(secondaryButton, 1, 0).start();
            }
        }).start();

    }

    /**
     * The colour is reapplied on each call, so the title always uses detailsTextColor.
     */
    public void setHeaderTitle(String text){
        headerTitle.setText(text);
        headerTitle.setTextColor(detailsTextColor);
    }

    /**
     * false maps to GONE rather than INVISIBLE, so the hidden button takes no room.
     */
    public void setPrimaryButtonVisibility(boolean shown){
        setPrimaryButtonVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void setSecondaryButtonVisibility(boolean shown){
        setSecondaryButtonVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void setPrimaryButtonVisibility(int visibility){
        primaryButton.setVisibility(visibility);
    }

    public void setSecondaryButtonVisibility(int visibility){
        secondaryButton.setVisibility(visibility);
    }

    public void setSecondaryButtonClickable(boolean enabled){
        secondaryButton.setClickable(enabled);
    }

    public void setPrimaryButtonOnClickListener(OnClickListener listener){
        primaryButton.setOnClickListener(listener);
    }

    public void setSecondaryButtonOnClickListener(OnClickListener listener){
        secondaryButton.setOnClickListener(listener);
    }

    public void setSecondarySaveButtonOnClickListener(OnClickListener listener){
        saveButton.setOnClickListener(listener);
    }

    public void setSecondarySaveButtonText(String string){ saveButton.setText(string); }

    /**
     * Only the text turns light grey; the click listener and clickability stay as they are.
     */
    public void setSecondarySaveButtonDisabled(){
        saveButton.setTextColor(Color.parseColor("#eeeeee"));
    }

    public void setSecondarySaveButtonEnabled(){
        saveButton.setTextColor(getResources().getColor(R.color.textPrimary));
    }

    @Override
    public void setHighlightColor(String hexColour){
        super.setHighlightColor(hexColour);
        // After the base handling, the whole bar's background takes the inherited highLightColor.
        setBackgroundColor(highLightColor);
    }

    /**
     * Hides the secondary icon and shows the stars in its place, drawn in detailsTextColor.
     */
    public void setSecondaryButtonStarRating(int rating){
        secondaryButton.setVisibility(GONE);
        starRating.setVisibility(VISIBLE);
        starRating.setStarRating(rating, detailsTextColor);
    }

    public void setSecondaryButtonSave(){
        secondaryButton.setVisibility(GONE);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setTextColor(detailsTextColor);
    }

    /**
     * INVISIBLE, unlike GONE, keeps the save text's space in the layout.
     */
    public void hideSecondaryButtonSave(){
        secondaryButton.setVisibility(GONE);
        saveButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initView(final Context context){
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children to the bar, so the
        // findViewById calls below find them.
        View view = inflater.inflate(R.layout.header_bar_layout, this);

        primaryButton = findViewById(R.id.primary_button);
        secondaryButton = findViewById(R.id.secondary_button);
        headerTitle = findViewById(R.id.header_bar_title);
        starRating = findViewById(R.id.header_bar_stars);
        saveButton = findViewById(R.id.valley);

        // The text colour comes from the project design outside edit mode. It is read first, so
        // the back icon below is tinted with it.
        if(!isInEditMode()) {
            detailsTextColor = EntegyTools.parseColorString(Project.getInstance().design.getHeaderTextColour());
        }

        // The back behaviour is wired only when the bar is created with MainActivity as its
        // context; other hosts keep a plain primary button.
        if(context instanceof MainActivity){
            setPrimaryButtonImage(context.getResources().getDrawable(R.drawable.icon_back_big));

            primaryButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity)context).goBackPressed();
                }
            });

        }

        super.initView(context);

        // Outside edit mode, the background comes from the project design.
        if(!isInEditMode()) {
            // project design is only available at runtime

            view.setBackgroundColor(headerColour);
        }
    }

    @Override
    @SuppressWarnings({"deprecation", "ResourceType", "WeakerAccess"})
    protected void appendAttributes(Context context, AttributeSet attr){
        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.header_bar_styleable);
        CharSequence primaryText = a.getString(R.styleable.header_bar_styleable_headerTitle);
        if(primaryText != null)
            setHeaderTitle(primaryText.toString());

        // Both images are applied even when the attribute is absent; a missing one passes null,
        // which clears the image, including the back icon set in initView.
        setPrimaryButtonImage(a.getDrawable(R.styleable.header_bar_styleable_headerPrimaryImage));
        setSecondaryButtonImage(a.getDrawable(R.styleable.header_bar_styleable_headerSecondaryImage));

        // Each flag defaults to true, so an omitted attribute leaves that button shown and
        // clickable.
        setPrimaryButtonVisibility(a.getBoolean(R.styleable.header_bar_styleable_headerPrimaryVisible, true));
        setSecondaryButtonVisibility(a.getBoolean(R.styleable.header_bar_styleable_headerSecondaryVisible, true));
        setSecondaryButtonClickable(a.getBoolean(R.styleable.header_bar_styleable_headerSecondaryClickable, true));

        // Recycling returns the TypedArray for reuse, so it must come after the last read.
        a.recycle();
    }
}
