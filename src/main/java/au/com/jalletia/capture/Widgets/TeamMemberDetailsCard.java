/*
 * Card showing one team member's name, position, phone, email and a circular profile picture, all
 * pushed in through setters after init inflates the layout. The phone and email setters also
 * record whether a real value is present. The row click listeners read those flags and, only when
 * they are set, open a call or an email through MainActivity using the text currently on screen.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.MainActivity;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.PicassoTransforms.CircleTransform;
import au.com.jalletia.capture.R;

import com.elyeproj.loaderviewlibrary.LoaderTextView;
import com.squareup.picasso.Picasso;

public class TeamMemberDetailsCard extends RelativeLayout {

    LoaderTextView nameText,
            positionText,
            phoneText,
            emailText;

    RelativeLayout phoneLayout,
            emailLayout;

    ImageView emailIcon,
            phoneIcon,
            profileImage;

    /**
     * Both start false. The setters set them true for a real value and false for an empty one.
     */
    private boolean phoneSet,
                    emailSet;

    public TeamMemberDetailsCard(Context context) {
        super(context);
        init();
    }

    public TeamMemberDetailsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TeamMemberDetailsCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The phoneClicked and emailClicked field initializers run before the constructor body, so
     * both listeners are non-null by the time init attaches them.
     */
    private void init(){
        View view = ((LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate( R.layout.team_member_details_card, this);

        this.nameText = view.findViewById(R.id.team_member_details_name);
        this.positionText = view.findViewById(R.id.team_member_details_position);
        this.phoneText = view.findViewById(R.id.team_member_details_phone);
        this.emailText = view.findViewById(R.id.team_member_details_email);

        this.emailLayout = view.findViewById(R.id.team_member_details_email_layout);
        this.phoneLayout = view.findViewById(R.id.team_member_details_phone_layout);

        this.emailIcon = view.findViewById(R.id.team_member_details_email_icon);
        this.phoneIcon = view.findViewById(R.id.team_member_details_phone_icon);
        this.profileImage = view.findViewById(R.id.team_member_details_image);

        emailLayout.setOnClickListener(emailClicked);
        phoneLayout.setOnClickListener(phoneClicked);

        EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour());

    }

    public void setNameText(String name){
        nameText.setText(name);
    }

    public void setPositionText(String position){
        // An empty or null position hides the row. The other branch sets the text and shows the row
        // again.
        if(TextUtils.isEmpty(position))
            positionText.setVisibility(GONE);
        else {
            positionText.setText(position);
            positionText.setVisibility(VISIBLE);
        }
    }

    public void setEmailText(String email){
        // An empty or null value, or the literal text "null", shows the no_email string and turns
        // row taps off. A real address is coloured with the project highlight. The empty branch
        // does not reset the text colour, so it keeps whatever colour it last had.
        if(TextUtils.isEmpty(email) || email.equals("null")){
            emailText.setText(getResources().getString(R.string.no_email));
            emailSet = false;
        }else{
            emailText.setText(email);
            emailText.setTextColor(EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour()));
            emailSet = true;
        }
    }

    public void setPhoneText(String phone){
        // Same rules as setEmailText: empty, null or "null" shows no_phone and turns taps off.
        if(TextUtils.isEmpty(phone) || phone.equals("null")){
            phoneText.setText(getResources().getString(R.string.no_phone));
            phoneSet = false;
        }else{
            phoneText.setText(phone);
            phoneText.setTextColor(EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour()));
            phoneSet = true;
        }
    }

    /**
     * Both branches go through CircleTransform with the person icon as placeholder. A missing URL
     * therefore shows the same round icon, and a real URL shows that icon until its image loads.
     */
    public void setImage(String url) {

        if(! TextUtils.isEmpty(url))
            Picasso.with(getContext())
                    .load(url)
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.icon_person)
                    .into(profileImage);
        else
            Picasso.with(getContext())
                    .load(R.drawable.icon_person)
                    .placeholder(R.drawable.icon_person)
                    .transform(new CircleTransform())
                    .into(profileImage);
    }

    private OnClickListener phoneClicked = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(phoneSet){
                // getContext must be a MainActivity here, or this cast throws ClassCastException.
                // The number dialled is the text shown in phoneText.
                MainActivity activity = (MainActivity) getContext();
                EntegyTools.startPhone(activity, phoneText.getText().toString());
            }
        }
    };

    private OnClickListener emailClicked = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(emailSet){
                // The address used is the text shown in emailText, so it only ever holds a value
                // that passed the checks in setEmailText.
                MainActivity activity = (MainActivity) getContext();
                EntegyTools.startEmail(activity , emailText.getText().toString());
            }
        }
    };
}
