/*
 * A card showing a lead's name, company, round profile picture and sync status, inflated from the
 * leads card layout in every constructor. Images are fetched by Picasso and cropped to a circle,
 * with a person icon as placeholder and fallback. A card can instead become a see-more tile, which
 * hides the lead details and shows the see-more text in the project highlight colour.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.LoaderImageCircleView;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.PicassoTransforms.CircleTransform;
import au.com.jalletia.capture.R;

import com.elyeproj.loaderviewlibrary.LoaderTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class LeadsCard extends CardBase {

    private LoaderTextView profileName;
    private LoaderTextView profileCompany;
    private LoaderImageCircleView profileImg;
    private ImageView status;

    public LeadsCard(Context context) {
        super(context);
        initView(context);
    }

    public LeadsCard(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
    }

    public LeadsCard(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setProfileName(String name){
        profileName.setText(name);
    }

    /**
     * An empty or null company shows a single space rather than empty text.
     */
    public void setCompany(String company){
        if(!TextUtils.isEmpty(company)) {
            profileCompany.setText(company);
        } else {
            profileCompany.setText(" ");
        }
    }

    public void setProfileImage(String url){
        RequestCreator creator;
        if(!TextUtils.isEmpty(url)) {
            creator = Picasso.with(getContext()).load(url);
        } else {
            // With no URL, the person icon gets padding of a tenth of the view's measured width,
            // for example 12 px on a 120 px view. The listener removes itself, so the padding is
            // set once, just before the next draw, when the size is known.
            profileImg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    profileImg.getViewTreeObserver().removeOnPreDrawListener(this);
                    int padding = (int)(profileImg.getMeasuredWidth() * 0.1);
                    profileImg.setPadding(padding, padding, padding, padding);
                    return true;
                }
            });

            creator = Picasso.with(getContext()).load(R.drawable.icon_person);
        }

        // Both paths share the circle crop and the person placeholder.
        creator.transform(new CircleTransform())
                .placeholder(R.drawable.icon_person)
                .into(profileImg);
    }

    public void useAsSeeMore(){
        profileName.setVisibility(INVISIBLE);
        profileImg.setVisibility(INVISIBLE);
        profileCompany.setVisibility(INVISIBLE);
        // The empty URL sends the hidden image down the padded person icon path.
        setProfileImage("");
        status.setVisibility(INVISIBLE);
        findViewById(R.id.lead_profile_see_more).setVisibility(VISIBLE);
        cardIndex = 1;
        TextView seeMoreText = findViewById(R.id.lead_profile_see_more);

        // Reads the project design without an edit-mode check, so this path relies on runtime
        // project data.
        seeMoreText.setTextColor(EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour()));
    }

    /**
     * The status background is tinted with the synced colour first and repainted with the unsynced
     * colour when isLeadSynced is false. The tint is set on the drawable itself, so it stays until
     * the next call.
     */
    public void setSyncState(boolean isLeadSynced){
        int color = ContextCompat.getColor(getContext(), R.color.colorSynced);
        Drawable newImage = status.getBackground();
        newImage.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        if(!isLeadSynced){
            color = ContextCompat.getColor(getContext(), R.color.colorUnSynced);

            newImage.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void initView(Context context){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated into this card, so the lookups below search its new children.
        inflater.inflate(R.layout.leads_card_layout, this);

        profileName = findViewById(R.id.lead_profile_name);
        profileCompany = findViewById(R.id.lead_profile_company);
        profileImg = findViewById(R.id.lead_profile_img);
        status = findViewById(R.id.lead_sync_state);
    }
}
