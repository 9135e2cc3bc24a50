/*
 * Shows the terms step of inviting a team member. The accept button stays disabled until the
 * agreement checkbox is ticked. Accept pushes the send-invite screen through MainActivity, and
 * cancel goes back through the activity's back handling. The checkbox can be toggled from the box
 * itself, from its text or from its surrounding container, and each change reaches
 * setButtonsEnabledDisabled through the checked-change listener.
 */
package au.com.jalletia.capture.Controllers;

import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.MainActivity;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Utils.EntegyAnimations;
import au.com.jalletia.capture.Widgets.HeaderBar;

import com.bluelinelabs.conductor.Controller;
import com.github.lguipeng.library.animcheckbox.AnimCheckBox;

public class TeamInviteDetailsAcceptTermsController extends Controller {

    private HeaderBar headerBar;
    private AnimCheckBox agreementCheckbox;
    private AppCompatButton acceptTerms, cancelTerms;
    private LinearLayout contentContainer;
    private RelativeLayout controllerLayoutContainer;
    private TextView agreeText;
    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        View controllerView = inflater.inflate(R.layout.team_invite_details_terms_controller, container, false);

        headerBar = controllerView.findViewById(R.id.team_invite_details_header_bar);

        agreementCheckbox = controllerView.findViewById(R.id.team_invite_details_agree_checkbox);
        acceptTerms = controllerView.findViewById(R.id.team_invite_accept_terms);
        cancelTerms = controllerView.findViewById(R.id.team_invite_cancel_terms);

        agreeText = controllerView.findViewById(R.id.team_invite_details_agree_text);
        contentContainer = controllerView.findViewById(R.id.team_invite_container);
        controllerLayoutContainer = controllerView.findViewById(R.id.team_invite_details_agree_items);

        // The listener fires only on changes, so the initial disabled state is set separately
        // below.
        agreementCheckbox.setOnCheckedChangeListener((checkBox, isChecked) -> {
            setButtonsEnabledDisabled(isChecked);
        });
        agreeText.setOnClickListener(v -> agreementCheckbox.toggle());

        headerBar.setHeaderTitle("Invite team member");
        int highlightColor = EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour());

        EntegyTools.setDrawableBackgroundColor(acceptTerms, highlightColor);
        cancelTerms.setTextColor(highlightColor);

        agreementCheckbox.setStrokeColor(highlightColor);

        // Starts with accept disabled to match the unticked checkbox.
        setButtonsEnabledDisabled(false);

        // Tapping anywhere in the container flips the current state, which triggers the same
        // listener that updates the accept button.
        controllerView.findViewById(R.id.team_invite_agree_container).setOnClickListener(v -> {
            agreementCheckbox.setChecked(!agreementCheckbox.isChecked(), true);
        });

        acceptTerms.setOnClickListener(v -> {
            // getActivity() is cast to MainActivity, so this screen needs that activity as its
            // host.
            MainActivity activity = (MainActivity) getActivity();
            activity.navigateToController(new TeamInviteDetailsSendController());
        });

        cancelTerms.setOnClickListener(v -> {
            getActivity().onBackPressed();
        });

        return controllerView;
    }

    /**
     * Only the accept button changes; cancel stays usable whether or not the terms are agreed.
     */
    private void setButtonsEnabledDisabled(boolean enabled) {
        EntegyAnimations.animateButtonEnability(acceptTerms, enabled);
    }

}
