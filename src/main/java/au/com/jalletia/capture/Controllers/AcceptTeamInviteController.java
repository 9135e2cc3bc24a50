/*
 * Drives the screen where a signed-in profile accepts or declines a team invite. onCreateView
 * restores the API address and the Project and Profile singletons and keeps Accept and Decline
 * disabled. onAttach sends accepted profiles on to the dashboard; otherwise it calls getProfile
 * and shows either the invite view or a QR code of the badge reference. getProfile stores the
 * fresh profile, decides the view again and then calls loadTeamInfo, which lists the invite
 * conditions and only then enables both buttons. Accept and Decline each disable the buttons
 * during their request and re-enable them on any failure.
 */
package au.com.jalletia.capture.Controllers;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import au.com.jalletia.capture.Api;
import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.GenericJsonAsync;
import au.com.jalletia.capture.MainActivity;
import au.com.jalletia.capture.Models.Profile;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Utils.EntegyAnimations;
import au.com.jalletia.capture.Widgets.HeaderBar;

import com.bluelinelabs.conductor.Controller;
import com.elyeproj.loaderviewlibrary.LoaderTextView;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import net.glxn.qrgen.android.QRCode;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcceptTeamInviteController extends Controller {
    private ScrollView inTeamView;
    private ScrollView notInTeamView;
    private Button accept;
    private Button decline;
    private HeaderBar acceptHeaderbar;
    private LinearLayout acceptRules;
    private ImageView notInTeamQRCode;
    private Button checkIfInTeamRefreshButton;
    /**
     * First row inside acceptRules; loadTeamInfo writes the first condition into it instead of
     * adding a new row.
     */
    private LoaderTextView loadingItem;
    /**
     * Checked by onAttach before calling getProfile; while it stays false, each attach starts a
     * profile request.
     */
    private boolean requestedProfile = false;
    /**
     * Accepting disables both buttons so a second tap can't start another request while this one
     * runs. On a 200 response it updates the stored profile locally rather than fetching it again,
     * reloads Profile from it and opens the dashboard. A non-200 response, any exception (such as
     * missing stored data) or badResult re-enables both buttons so the user can retry.
     */
    private View.OnClickListener acceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EntegyAnimations.animateButtonEnability(accept, false);
            EntegyAnimations.animateButtonEnability(decline, false);
            GenericJsonAsync acceptTeamAsync = new GenericJsonAsync(getActivity(), Api.acceptInvite()) {
                @Override
                public void processResult(JSONObject result) {
                    try {
                        if (result.getInt("response") == 200) {
                            JSONObject profileObject = new JSONObject(EntegyTools.getSharedPref(getActivity(), "profileObject"));
                            JSONArray modules = profileObject.getJSONArray("profileModuleLinks");
                            // Mark the exhibitor module link as accepted
                            for (int i = 0; i < modules.length(); i++) {
                                // Only the first module link whose templateId is 86 changes. Its
                                // flags get the lowest bit set, so flags 4 become 5 while 5 stays
                                // 5, and the whole object is written back under "profileObject"
                                // before Profile reloads from it.
                                if (modules.getJSONObject(i).getInt("templateId") == 86) {
                                    int flag = modules.getJSONObject(i).getInt("flags");
                                    if ((flag & 1) != 1) {
                                        flag = flag | 1;
                                    }
                                    modules.getJSONObject(i).put("flags", flag);
                                    break;
                                }
                            }
                            EntegyTools.setSharedPref(getActivity(), "profileObject", profileObject.toString());
                            Profile.getInstance().load(getActivity());
                            ((MainActivity)getActivity()).navigateToController(new DashboardController());
                        } else {
                            EntegyAnimations.animateButtonEnability(accept, true);
                            EntegyAnimations.animateButtonEnability(decline, true);
                        }
                    } catch (Exception ex) {
                        EntegyAnimations.animateButtonEnability(accept, true);
                        EntegyAnimations.animateButtonEnability(decline, true);
                    }
                }

                @Override
                public void badResult() {
                    EntegyAnimations.animateButtonEnability(accept, true);
                    EntegyAnimations.animateButtonEnability(decline, true);
                }
            };

            acceptTeamAsync.execute(new JSONObject());
        }
    };
    /**
     * Once the server answers 200, declining logs the user out and pops the router back to its
     * root controller. Other responses and failures re-enable both buttons, as for Accept.
     */
    private View.OnClickListener declineClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EntegyAnimations.animateButtonEnability(accept, false);
            EntegyAnimations.animateButtonEnability(decline, false);
            GenericJsonAsync declineTeamAsync = new GenericJsonAsync(getActivity(), Api.rejectInvite()) {
                @Override
                public void processResult(JSONObject result) {
                    try {
                        if (result.getInt("response") == 200) {
                            EntegyTools.logout(getActivity());
                            getRouter().popToRoot();
                        } else {
                            EntegyAnimations.animateButtonEnability(accept, true);
                            EntegyAnimations.animateButtonEnability(decline, true);
                        }
                    } catch (Exception ex) {
                        EntegyAnimations.animateButtonEnability(accept, true);
                        EntegyAnimations.animateButtonEnability(decline, true);
                    }
                }

                @Override
                public void badResult() {
                    EntegyAnimations.animateButtonEnability(accept, true);
                    EntegyAnimations.animateButtonEnability(decline, true);
                }
            };
            declineTeamAsync.execute(new JSONObject());
        }
    };
    /**
     * Disables the refresh button until getProfile's request finishes; both its success path and
     * badResult enable it again.
     */
    private View.OnClickListener refreshOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EntegyAnimations.animateButtonEnability(checkIfInTeamRefreshButton, false);
            getProfile();
        }
    };
    /**
     * The header back button only acts when the profile holds no invite: it logs out and returns
     * to the root. With an invite pending, pressing it does nothing, so the user has to accept or
     * decline.
     */
    private View.OnClickListener backPressedOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!Profile.getInstance().hasInvite()) {
                EntegyTools.logout(getActivity());
                getRouter().popToRoot();
            }
        }
    };

    /**
     * Restores Api.API from the stored "apiAddress" and reloads the Project and Profile singletons
     * before anything reads them, since the highlight colour and icon URL below come from Project.
     */
    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        View rootView = inflater.inflate(R.layout.accept_team_invite, container, false);
        Api.API = EntegyTools.getSharedPref(getActivity(), "apiAddress");
        Project.getInstance().load(getActivity());
        Profile.getInstance().load(getActivity());
        int highlightColor = EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour());

        // With an icon URL, Picasso shows the placeholder drawable until the remote image loads;
        // without one it shows a bundled loader image.
        if (!TextUtils.isEmpty(Project.getInstance().projectDetails.iconUrl)) {
            final ImageView imageView = rootView.findViewById(R.id.accept_team_invite_image);
            Picasso.with(getActivity())
                    .load(Project.getInstance().projectDetails.iconUrl)
                    .placeholder(R.drawable.placeholder)
                    .into(imageView);
        } else {
            final ImageView imageView = rootView.findViewById(R.id.accept_team_invite_image);
            Picasso.with(getActivity())
                    .load(R.drawable.capture_loader00)
                    .into(imageView);
        }

        inTeamView = rootView.findViewById(R.id.in_team_view);
        notInTeamView = rootView.findViewById(R.id.not_in_team_view);

        accept = rootView.findViewById(R.id.accept_team_invite_accept);
        decline = rootView.findViewById(R.id.accept_team_invite_decline);
        accept.setOnClickListener(acceptClickListener);
        decline.setOnClickListener(declineClickListner);

        // Both buttons start disabled and stay that way until loadTeamInfo has parsed and listed
        // the conditions.
        EntegyAnimations.animateButtonEnability(accept, false);
        EntegyAnimations.animateButtonEnability(decline, false);

        acceptHeaderbar = rootView.findViewById(R.id.accept_headerbar);
        acceptHeaderbar.setPrimaryButtonImage(R.drawable.icon_back_big);
        acceptHeaderbar.setHeaderTitle("Accept Team Invite");
        acceptHeaderbar.setPrimaryButtonOnClickListener(backPressedOnClickListener);

        // mutate gives each button its own drawable, so tinting one background doesn't change
        // other views that share the same drawable state. SRC_IN keeps the background's shape and
        // replaces its colour with the highlight colour.
        Drawable accept_drawable = accept.getBackground().mutate();
        Drawable decline_drawable = decline.getBackground().mutate();
        accept_drawable.setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
        decline_drawable.setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
        accept.setBackground(accept_drawable);
        decline.setBackground(decline_drawable);

        acceptRules = rootView.findViewById(R.id.accept_rules);

        notInTeamQRCode = rootView.findViewById(R.id.not_in_team_qr_code);
        checkIfInTeamRefreshButton = rootView.findViewById(R.id.check_if_in_team_refresh);
        checkIfInTeamRefreshButton.setOnClickListener(refreshOnClickListener);

        loadingItem = rootView.findViewById(R.id.accept_team_invite_item_1);
        return rootView;
    }

    /**
     * Runs on each attach, including returns to this screen. An already accepted invite skips
     * straight to the dashboard and returns before any request is made.
     */
    @Override
    protected void onAttach(@NonNull View view) {
        super.onAttach(view);
        if (Profile.getInstance().acceptedInvite())
        {
            ((MainActivity)getActivity()).navigateToController(new DashboardController());
            return;
        }
        if (!requestedProfile)
        {
            getProfile();
        }

        // Without an invite, the QR code encodes Profile.badgeReference as a 250dp square bitmap,
        // converted to pixels for the device density. With an invite, the invite view shows and
        // waits for loadTeamInfo.
        if (Profile.getInstance().hasInvite()) {
            notInTeamView.setVisibility(View.GONE);
            inTeamView.setVisibility(View.VISIBLE);
        } else {
            notInTeamView.setVisibility(View.VISIBLE);
            inTeamView.setVisibility(View.GONE);
            Bitmap myBitmap = QRCode.from(Profile.getInstance().badgeReference).withSize(EntegyTools.dpToPx(getActivity(), 250), EntegyTools.dpToPx(getActivity(), 250)).bitmap();
            notInTeamQRCode.setImageBitmap(myBitmap);
        }
    }

    /**
     * Fetches the invite details, saves exhibitorName to shared preferences and rebuilds the
     * condition list. Accept and Decline are enabled only after every condition has been added.
     * Any exception, such as a missing "conditions" field, is logged and leaves them disabled, and
     * badResult only logs.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadTeamInfo()
    {
        GenericJsonAsync inviteDetailsAsync = new GenericJsonAsync(getActivity(), Api.inviteDetails()) {
            @Override
            public void processResult(JSONObject result) {
                try {

                    JSONArray conditions = result.getJSONArray("conditions");
                    String exhibitorName = result.getString("exhibitorName");
                    EntegyTools.setSharedPref(getActivity(),"exhibitorName",exhibitorName);

                    // Rows added by an earlier load go, so a refresh or re-attach lists each
                    // condition once. Child 0 is the loading placeholder.
                    acceptRules.removeViews(1, acceptRules.getChildCount() - 1);
                    for (int i = 0; i < conditions.length(); i++) {
                        // The first condition fills the existing loading placeholder. Each later
                        // one is added as a new row with 16dp horizontal and 8dp vertical padding.
                        // "&#8226;" is the HTML bullet entity, rendered by Html.fromHtml.
                        if (i == 0) {
                            // Each condition passes through Html.fromHtml, so a condition reading
                            // Wear your badge shows as a bullet followed by Wear your badge, and
                            // any HTML tags in the text are rendered rather than shown.
                            loadingItem.setText(Html.fromHtml(String.format(
                                    Locale.ENGLISH,
                                    "&#8226; %s", conditions.getString(i)).toString()));
                        } else {
                            int paddingVertical = EntegyTools.dpToPx(getActivity(), 8);
                            int paddingHorizontal = EntegyTools.dpToPx(getActivity(), 16);
                            TextView newTextView = new TextView(getActivity());
                            newTextView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                            newTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            newTextView.setText(Html.fromHtml(String.format(
                                    Locale.ENGLISH,
                                    "&#8226; %s", conditions.getString(i)).toString()));
                            newTextView.setTextColor(getResources().getColor(R.color.textPrimary));
                            acceptRules.addView(newTextView);
                        }
                    }
                    EntegyAnimations.animateButtonEnability(accept, true);
                    EntegyAnimations.animateButtonEnability(decline, true);
                } catch (Exception ex) {
                    String error = String.valueOf(ex.getMessage());
                    Log.i("ENTEGY", error);
                }
            }

            @Override
            public void badResult() {
                Log.i("ENTEGY", "bad");
            }
        };

        inviteDetailsAsync.execute(new JSONObject());
    }
    /**
     * Fetches the profile, stores it under "profileObject" and reloads Profile. It then saves the
     * moduleId of the first module link with templateId 86 as "exhibitorModuleId" and reloads
     * Project. Parsing errors are swallowed, so the branch below still runs on whatever Profile
     * last loaded.
     */
    public void getProfile() {
        GenericJsonAsync refreshProfileAsync = new GenericJsonAsync(getActivity(), Api.profileDetails()) {
            @Override
            public void processResult(JSONObject result) {
                try {
                    EntegyTools.setSharedPref(getActivity(), "profileObject", result.getJSONObject("profileObject").toString());
                    Profile.getInstance().load(getActivity());
                    JSONObject profileObject = result.getJSONObject("profileObject");
                    JSONArray moduleLinks = profileObject.getJSONArray("profileModuleLinks");
                    for (int i = 0; i < moduleLinks.length(); i++) {
                        if (moduleLinks.getJSONObject(i).getInt("templateId") == 86) {
                            String moduleId = moduleLinks.getJSONObject(i).getString("moduleId");
                            EntegyTools.setSharedPref(getActivity(), "exhibitorModuleId", moduleId);

                            Project.getInstance().load(getActivity());
                            break;
                        }
                    }
                } catch (Exception ex) {}

                // There are three outcomes: an accepted invite opens the dashboard, no invite
                // shows a toast and leaves the current view, and a pending invite switches to the
                // invite view. In every case the refresh button is re-enabled and loadTeamInfo
                // runs, whereas badResult shows a connection toast and skips it.
                if (Profile.getInstance().acceptedInvite()) {
                    ((MainActivity) getActivity()).navigateToController(new DashboardController());
                } else if (!Profile.getInstance().hasInvite()) {
                    Toast.makeText(getActivity(), "No invite found", Toast.LENGTH_SHORT).show();
                } else {
                    inTeamView.setVisibility(View.VISIBLE);
                    notInTeamView.setVisibility(View.GONE);
                }
                EntegyAnimations.animateButtonEnability(checkIfInTeamRefreshButton, true);
                loadTeamInfo();
            }

            @Override
            public void badResult() {
                Toast.makeText(getActivity(), "Please ensure that you are connected to the internet and try again", Toast.LENGTH_LONG).show();
                EntegyAnimations.animateButtonEnability(checkIfInTeamRefreshButton, true);
            }
        };

        refreshProfileAsync.execute(new JSONObject());
    }
}
