/*
 * Builds an About screen as a Conductor controller: onCreateView inflates the layout, labels seven
 * detail rows and wires their taps to dialling, mailing, a browser or other controllers. The
 * build-version row also counts taps, and once the count reaches touchGoal, showHiddenDetails
 * reveals a hidden panel. That panel is filled with build, device, project and profile ids read
 * from the singletons. Navigation taps cast the host activity to MainActivity, so this controller
 * relies on being hosted there.
 */
package au.com.jalletia.capture.Controllers;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.jalletia.capture.BuildSettings;
import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.MainActivity;
import au.com.jalletia.capture.Models.Profile;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Widgets.HeaderBar;
import au.com.jalletia.capture.Widgets.ProfilePersonalDetailsView;

import com.bluelinelabs.conductor.Controller;

public class AboutController extends Controller {
    ProfilePersonalDetailsView email;
    ProfilePersonalDetailsView phone;
    ProfilePersonalDetailsView website;
    ProfilePersonalDetailsView privacy;
    ProfilePersonalDetailsView license;
    ProfilePersonalDetailsView feedback;
    ProfilePersonalDetailsView build;
    private LinearLayout hiddenDetails;
    /**
     * Counts taps on the build row and is never reset, so taps add up over the life of this
     * controller instance. touchGoal is the count that unlocks, and unlocked makes the reveal
     * happen just once.
     */
    private int touchCount = 0;
    private int touchGoal = 15;
    private boolean unlocked = false;
    private TextView debugInfo;

    /**
     * Inflates about_layout without attaching it, because the framework attaches the returned view
     * itself. Each click listener reads its string resource again when tapped rather than
     * capturing it now.
     */
    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        View rootView = inflater.inflate(R.layout.about_layout, container, false);
        HeaderBar headerBar = rootView.findViewById(R.id.about_headerbar);
        headerBar.setPrimaryButtonImage(R.drawable.icon_back_big);
        headerBar.setHeaderTitle("About");

        hiddenDetails = rootView.findViewById(R.id.hidden_details);
        debugInfo = rootView.findViewById(R.id.about_debug_info);

        email = rootView.findViewById(R.id.about_email);
        phone = rootView.findViewById(R.id.about_phone);
        website = rootView.findViewById(R.id.about_website);
        privacy = rootView.findViewById(R.id.about_privacy);
        license = rootView.findViewById(R.id.about_license);
        feedback = rootView.findViewById(R.id.about_feedback);
        build = rootView.findViewById(R.id.about_build);

        phone.setDetailsTitle("Phone");
        phone.setDetailsData(getResources().getString(R.string.entegy_phone));
        phone.setDetailsImage(R.drawable.phone);
        phone.setOnClickListener(view -> EntegyTools.startPhone(getActivity(), getResources().getString(R.string.entegy_phone)));

        email.setDetailsTitle("Email");
        email.setDetailsData(getResources().getString(R.string.entegy_email));
        email.setDetailsImage(R.drawable.mail);
        email.setOnClickListener(view -> EntegyTools.startEmail(getActivity(), getResources().getString(R.string.entegy_email)));

        website.setDetailsTitle("Website");
        website.setDetailsData(getResources().getString(R.string.entegy_website));
        website.setDetailsImage(R.drawable.web);
        website.setOnClickListener(view -> EntegyTools.startBrowser(getActivity(), getResources().getString(R.string.entegy_website)));

        privacy.setDetailsTitle("Privacy Statement");
        privacy.setDetailsData(getResources().getString(R.string.entegy_privacy));
        privacy.setDetailsImage(R.drawable.ic_info);
        // Privacy and the two rows after it push a new controller through MainActivity instead of
        // leaving the app.
        privacy.setOnClickListener(view -> ((MainActivity) getActivity()).navigateToController(new WebsiteController("https://company.example/Privacy", "Privacy Statement")));

        license.setDetailsTitle("Licenses");
        license.setDetailsData(getResources().getString(R.string.entegy_license));
        license.setDetailsImage(R.drawable.ic_file_text);
        license.setOnClickListener(view -> ((MainActivity) getActivity()).navigateToController(new LicenseController()));

        feedback.setDetailsTitle("App Feedback");
        feedback.setDetailsData("Give feedback");
        feedback.setDetailsImage(R.drawable.ic_message_square);
        feedback.setOnClickListener(view -> ((MainActivity) getActivity()).navigateToController(new FeedbackController()));

        build.setDetailsTitle("Build Version");
        // Shows a fixed v2.0 prefix plus the build number, so a BUILD_VERSION of 57 displays as
        // v2.0.57.
        build.setDetailsData("v2.0." + BuildSettings.BUILD_VERSION);
        build.setDetailsImage(R.drawable.ic_star);
        // Tapping the build version enough times reveals the debug details
        build.setOnClickListener(view -> {
            // With touchGoal at 15, taps one to fourteen only count. The fifteenth sets unlocked
            // and reveals the details, and every later tap passes the goal check but skips the
            // reveal.
            touchCount++;
            if (touchCount >= touchGoal) {
                if (!unlocked){
                    unlocked = true;
                    showHiddenDetails();
                }
            }
        });

        return rootView;
    }

    /**
     * Makes the hidden panel visible and writes four labelled lines into debugInfo, one id each,
     * each ending in a newline. It reads the Project and Profile singletons at the moment of the
     * unlocking tap, so it shows whatever they hold then.
     */
    private void showHiddenDetails() {
        hiddenDetails.setVisibility(View.VISIBLE);
        debugInfo.setText
                (
                String.format
                        (
                        "Build Id: %s\nDevice Id: %s\nProject Id: %s\nPublic Profile Id: %s\n",
                        BuildSettings.BUILD_ID,
                        Project.getInstance().deviceId,
                        Project.getInstance().projectDetails.projectId,
                        Profile.getInstance().publicId
                        )
                );
    }
}
