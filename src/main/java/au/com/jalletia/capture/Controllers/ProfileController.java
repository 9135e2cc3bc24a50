/*
 * Shows one lead's profile through ProfileViewLayout, tinted with the project's header and
 * highlight colours. It adds a button to answer qualifying questions, hidden when the profile is
 * the current user's own, and a button that opens NoteController for a new note. The profile is
 * rebuilt from saved ids when Conductor restores the controller. The tab bar is shown both on view
 * creation and on every attach.
 */
package au.com.jalletia.capture.Controllers;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.Layouts.ProfileViewLayout;
import au.com.jalletia.capture.MainActivity;
import au.com.jalletia.capture.Models.LeadProfile;
import au.com.jalletia.capture.Models.Profile;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Widgets.HeaderBar;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.ControllerChangeHandler;

public class ProfileController extends Controller {

    private LeadProfile leadProfile;

    private ProfileViewLayout profileViewLayout;
    private HeaderBar headerBar;
    private RelativeLayout headerView;
    private LinearLayout addNoteButton;
    private ScrollView scroller;

    public ProfileController(LeadProfile leadProfile) {
        super();
        this.leadProfile = leadProfile;
        // Conductor saves the args, so a controller restored after process death can load the
        // profile again.
        getArgs().putString("profileId", leadProfile.profileId);
        getArgs().putString("badgeReference", leadProfile.badgeReference);
    }

    /**
     * Conductor restores the controller through this constructor. It leaves leadProfile null, and
     * onCreateView loads it from the ids in the args.
     */
    public ProfileController(@Nullable Bundle args) {
        super(args);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        // RETAIN_DETACH keeps this view while the controller is detached, for example while
        // NoteController is pushed on top. On return the same view is attached again rather than
        // created anew.
        setRetainViewMode(RetainViewMode.RETAIN_DETACH);

        if (leadProfile == null) {
            leadProfile = new LeadProfile();
            leadProfile.loadWithProfileIdOrBadgeReference(getActivity(), getArgs().getString("profileId"), getArgs().getString("badgeReference"));
        }

        ((MainActivity)getActivity()).showTabBar();

        profileViewLayout = new ProfileViewLayout(getActivity(), this.leadProfile, this.getRouter());
        scroller = profileViewLayout.findViewById(R.id.profile_view_scroller);
        headerView = profileViewLayout.findViewById(R.id.profile_details_header);
        headerBar = profileViewLayout.findViewById(R.id.profile_view_header_bar);
        RelativeLayout btnQq = profileViewLayout.findViewById(R.id.profile_view_qq);
        addNoteButton = profileViewLayout.findViewById(R.id.profile_view_layout_add_note_button);

        headerView.setBackgroundColor(EntegyTools.parseColorString(Project.getInstance().design.getHeaderColour()));

        // Compares ids ignoring case, so "ABC" and "abc" both count as the user's own profile and
        // the qualifying questions button is hidden.
        if(TextUtils.equals(Profile.getInstance().publicId.toLowerCase(), leadProfile.profileId.toLowerCase())) {
            btnQq.setVisibility(View.GONE);
        }

        btnQq.setOnClickListener(view -> ((MainActivity)getActivity()).navigateToController(new AnswerQualifyingQuestionsController(leadProfile)));

        addNoteButton.setClickable(true);
        TextView addNoteText = addNoteButton.findViewById(R.id.profile_view_layout_add_note_button_text);
        addNoteText.setTextColor(EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour()));
        addNoteButton.setOnClickListener(view -> ((MainActivity)getActivity()).navigateToController(new NoteController(leadProfile, null)));

        ImageView imageView = addNoteButton.findViewById(R.id.profile_view_layout_add_note_button_icon);
        // mutate() gives this image its own drawable state, so the colour filter does not tint
        // other views sharing the same background resource.
        Drawable drawable = imageView.getBackground().mutate();
        drawable.setColorFilter(EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour()), PorterDuff.Mode.SRC_IN);
        imageView.setBackground(drawable);

        return profileViewLayout;
    }

    /**
     * NoteController hides the tab bar, and a retained view skips onCreateView when coming back,
     * so the tab bar is shown again here on every attach.
     */
    @Override
    protected void onAttach(@NonNull View view) {
        super.onAttach(view);

        ((MainActivity)getActivity()).showTabBar();
        profileViewLayout.onAttach();
    }

    @Nullable
    @Override
    public ControllerChangeHandler getOverriddenPopHandler() {
        // Uses the handler set on the transaction, unchanged.
        return super.getOverriddenPopHandler();
    }
}
