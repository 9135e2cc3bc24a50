/*
 * Shows a logout confirmation screen with the current event, the exhibitor and the user's name,
 * and warns about data not yet synced. Counts of unsynced leads, qualifying question answers and
 * notes are read once from Statistics when the view is created. The warning block is hidden when
 * all three are zero or less. The logout button calls EntegyTools.logout, sets the status bar to
 * black and pops the router to its root controller.
 */
package au.com.jalletia.capture.Controllers;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.Models.Profile;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Statistics;
import au.com.jalletia.capture.Widgets.HeaderBar;
import au.com.jalletia.capture.Widgets.ManageButton;

import com.bluelinelabs.conductor.Controller;

import java.util.Locale;

public class LogoutController extends Controller {
    HeaderBar headerBar;
    ManageButton eventDisp;
    ManageButton orgDisp;
    ManageButton nameDisp;
    TextView warning;
    TextView warningPoints;
    TextView warningTitle;
    LinearLayout warningLayout;
    Button logoutButton;

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        View view = inflater.inflate(R.layout.logout_controller, container, false);

        headerBar = view.findViewById(R.id.logout_controller_header_bar);
        eventDisp = view.findViewById(R.id.evnt_logout);
        orgDisp = view.findViewById(R.id.org_logout);
        nameDisp = view.findViewById(R.id.name_logout);
        warning = view.findViewById(R.id.logout_controller_warning);
        warningPoints = view.findViewById(R.id.logout_controller_warning_points);
        warningTitle = view.findViewById(R.id.logout_controller_warning_title);
        warningLayout = view.findViewById(R.id.logout_controller_warning_layout);
        logoutButton = view.findViewById(R.id.logout_controller_logout_button);

        headerBar.setHeaderTitle("Logout");
        headerBar.setPrimaryButtonImage(R.drawable.icon_back_big);
        logoutButton.setOnClickListener(logoutClickListener);

        // coloring
        int themeColor = EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour());
        warningTitle.setTextColor(themeColor);
        // mutate gives this button its own drawable state, so the colour filter does not tint
        // other views sharing the same background resource.
        Drawable unwrappedDrawable = logoutButton.getBackground();
        Drawable wrappedDrawable = unwrappedDrawable.mutate();
        wrappedDrawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        logoutButton.setBackground(wrappedDrawable);

        // The labels are read from the Project and Profile singletons once at view creation and
        // are not refreshed afterwards.
        eventDisp.setButtonText(Project.getInstance().projectDetails.projectName);
        orgDisp.setButtonText(Project.getInstance().exhibitorName);
        nameDisp.setButtonText(Profile.getInstance().firstName + " " + Profile.getInstance().lastName);


        int unsyncedLeads = Statistics.getUnsyncedLeadsCount(getRouter().getActivity());
        int unsyncedQQ = Statistics.getUnsycnedQQAnswers(getRouter().getActivity());
        int unsyncedNotes = Statistics.getUnsyncedNotesCount(getRouter().getActivity());

        if (unsyncedLeads <= 0 && unsyncedQQ <= 0 && unsyncedNotes <= 0) {
            warningLayout.setVisibility(View.GONE);
        } else {
            StringBuilder sb = new StringBuilder();
            // Each positive count appends its formatted resource string, in the order leads,
            // questions, notes. Example: 3 leads, 0 answers and 2 notes give the leads line
            // followed by the notes line, with no separator added here.
            if (unsyncedLeads > 0) {
                sb.append(String.format(Locale.ENGLISH, getResources().getString(R.string.logout_unsynced_data_leads), String.valueOf(unsyncedLeads)));
            }
            if (unsyncedQQ > 0) {
                sb.append(String.format(Locale.ENGLISH, getResources().getString(R.string.logout_unsynced_data_qualifying_question), String.valueOf(unsyncedQQ)));
            }
            if (unsyncedNotes > 0) {
                sb.append(String.format(Locale.ENGLISH, getResources().getString(R.string.logout_unsynced_data_notes), String.valueOf(unsyncedNotes)));
            }

            warningPoints.setText(sb.toString());
        }

        return view;
    }

    private View.OnClickListener logoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EntegyTools.logout(getActivity());

            // setStatusBarColor exists from API 21, and the window must draw system bar
            // backgrounds for the colour to apply, so the flag is added first.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getActivity().getWindow().setStatusBarColor(Color.BLACK);
            }

            // Pops every controller above the router's root, after logout has already run.
            getRouter().popToRoot();
        }
    };
}
