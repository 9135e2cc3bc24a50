/*
 * Shows the exhibitor's team screen. It fills the joining instructions, event code and team code
 * from the shared Project singleton, and tints the add, share and copy controls with the design
 * highlight colour. One second after the view is built it requests the team list and adds a card
 * for each member. Active members go into the team layout, where the first member reuses a blank
 * card placed there at creation. Pending members go into a separate section that stays hidden
 * unless the response lists any. The same details are kept as plain text in detailsText for the
 * copy and share buttons, and the add button opens the invite terms screen.
 */
package au.com.jalletia.capture.Controllers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ShareCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.jalletia.capture.Api;
import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.GenericJsonAsync;
import au.com.jalletia.capture.MainActivity;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Utils.EntegyAnimations;
import au.com.jalletia.capture.Widgets.HeaderBar;
import au.com.jalletia.capture.Widgets.TeamMemberDetailsCard;

import com.bluelinelabs.conductor.Controller;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamContactsController extends Controller{

    private TextView teamDownloadInstructions;
    private TextView eventCode, teamCode;
    private TextView teamMemberAddText, shareText, copyText;
    private ImageView teamMemberAddIcon, shareIcon, copyIcon;
    private LinearLayout teamMemberAdd;
    private LinearLayout teamMemberLayout, teamMemberPendingLayout;
    private String detailsText;
    private TextView teamMemberPendingTitle;
    private TeamMemberDetailsCard firstCard;
    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        // Keeps the view while detached, so returning from the invite screens reuses the built
        // cards instead of calling onCreateView again and re-requesting the list.
        setRetainViewMode(RetainViewMode.RETAIN_DETACH);
        View controllerView = inflater.inflate(R.layout.team_contacts_controller, container, false);

        HeaderBar headerBar = controllerView.findViewById(R.id.team_member_details_header);
        headerBar.setPrimaryButtonImage(R.drawable.icon_back_big);

        teamMemberLayout = controllerView.findViewById(R.id.team_member_details_team);
        teamMemberPendingLayout = controllerView.findViewById(R.id.team_member_details_pending);
        teamMemberPendingTitle = controllerView.findViewById(R.id.team_member_details_pending_title);

        teamMemberAdd = controllerView.findViewById(R.id.team_member_details_add);
        teamMemberAddIcon = controllerView.findViewById(R.id.team_member_details_add_icon);
        teamMemberAddText = controllerView.findViewById(R.id.team_member_details_add_text);

        teamDownloadInstructions = controllerView.findViewById(R.id.team_download_instructions);
        shareIcon = controllerView.findViewById(R.id.share_icon);
        copyIcon = controllerView.findViewById(R.id.copy_icon);
        shareText = controllerView.findViewById(R.id.share_text);
        copyText = controllerView.findViewById(R.id.copy_text);

        eventCode = controllerView.findViewById(R.id.event_code);
        teamCode = controllerView.findViewById(R.id.team_code);

        // The layout's own text serves as the format string, so its format specifiers are filled
        // in order with the exhibitor name and then the build name.
        teamDownloadInstructions.setText(String.format(Locale.ENGLISH, teamDownloadInstructions.getText().toString(), Project.getInstance().exhibitorName, Project.getInstance().captureTeamInfo.androidBuildName));
        // The event code is wrapped in u tags so that Html.fromHtml renders it underlined inside
        // the formatted text.
        eventCode.setText(Html.fromHtml(String.format(Locale.ENGLISH, eventCode.getText().toString(), "<u>" + Project.getInstance().projectDetails.eventCode + "</u>")));
        // Shown with an EX prefix and upper-cased, e.g. a stored code abc12 displays as EXABC12.
        teamCode.setText(Html.fromHtml(String.format(Locale.ENGLISH, teamCode.getText().toString(), "<u>EX" +  Project.getInstance().captureTeamInfo.teamCode.toUpperCase() + "</u>")));

        // Plain-text version of the same details for the clipboard and the share sheet; here the
        // team code gets the EX prefix but keeps its stored case.
        detailsText = String.format("Join %s team by downloading %s from the app store.\nEvent Code: %s\nTeam Code: EX%s", Project.getInstance().exhibitorName, Project.getInstance().captureTeamInfo.androidBuildName, Project.getInstance().projectDetails.eventCode, Project.getInstance().captureTeamInfo.teamCode);

        headerBar.setHeaderTitle("Exhibitor Team");

        teamMemberAdd.setOnClickListener(addTeamMemberListener);

        // The pending title and list stay hidden until processResult finds at least one pending
        // member.
        teamMemberPendingTitle.setVisibility(View.GONE);
        teamMemberPendingLayout.setVisibility(View.GONE);

        //The first card is added up front and filled in once the team list has loaded.
        firstCard = new TeamMemberDetailsCard(getActivity());
        teamMemberLayout.addView(firstCard);

        // Loads the project for the router's activity; the highlight colour used for tinting below
        // is read after this call.
        Project.getInstance().load(getRouter().getActivity());
        int highlightColor = EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour());
        // mutate() gives this view its own drawable state, so the colour filter does not tint
        // other views that share the same background resource; the share and copy icons below do
        // the same.
        Drawable addIconBackground = teamMemberAddIcon.getBackground().mutate();
        addIconBackground.setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
        teamMemberAddIcon.setBackground(addIconBackground);

        Drawable shareIconBackground = shareIcon.getBackground().mutate();
        shareIconBackground.setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
        shareIcon.setBackground(shareIconBackground);

        Drawable copyIconBackground = copyIcon.getBackground().mutate();
        copyIconBackground.setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
        copyIcon.setBackground(copyIconBackground);

        TextView teamMembersTitle = controllerView.findViewById(R.id.team_members_title);
        // team_members_name is a format resource filled with the exhibitor name.
        teamMembersTitle.setText(String.format(Locale.ENGLISH, getResources().getString(R.string.team_members_name), Project.getInstance().exhibitorName));
        teamMemberAddText.setTextColor(highlightColor);
        shareText.setTextColor(highlightColor);
        copyText.setTextColor(highlightColor);

        // Listeners sit on the whole containers, so both the icon and its label respond to a tap.
        controllerView.findViewById(R.id.copy_container).setOnClickListener(copyDetails);
        controllerView.findViewById(R.id.share_container).setOnClickListener(shareDetails);

        // The team list request is deferred by one second on a Handler for the current thread;
        // meanwhile the blank first card sits in the layout.
        new Handler().postDelayed(() -> loadTeamData(), 1000);

        return controllerView;
    }

    @Override
    protected void onAttach(@NonNull View view) {
        super.onAttach(view);
    }

    /**
     * Casts the router's activity to MainActivity to push the terms screen, which comes before the
     * email or badge step of an invite.
     */
    private View.OnClickListener addTeamMemberListener = v -> {
        MainActivity activity = (MainActivity) getRouter().getActivity();
        activity.navigateToController(new TeamInviteDetailsAcceptTermsController());
    };

    /**
     * Fetches the team through GenericJsonAsync with an empty JSON body and builds the cards in
     * processResult; badResult leaves the screen as it is.
     */
    private void loadTeamData() {
        new GenericJsonAsync(getActivity(), Api.teamList()) {

            @Override
            public void processResult(JSONObject result) {

                // A missing key throws a JSONException that ends processing at that member; cards
                // added before it stay on screen.
                try {
                    JSONArray teamMembers = result.getJSONArray("teamMembers");
                    for(int i = 0; i < teamMembers.length(); i++){
                        JSONObject teamMember = teamMembers.getJSONObject(i);

                        TeamMemberDetailsCard teamMemberCard;
                        // Index 0 fills firstCard, which is already in the layout, so it is
                        // neither added again nor animated; with an empty list firstCard stays
                        // unfilled.
                        if(i == 0) {
                            teamMemberCard = firstCard;
                        } else {
                            teamMemberCard = new TeamMemberDetailsCard(getActivity());
                        }

                        teamMemberCard.setNameText(teamMember.getString("firstName") + " " + teamMember.getString("lastName"));
                        teamMemberCard.setPositionText(teamMember.getString("position"));
                        teamMemberCard.setPhoneText(teamMember.getString("contactNumber"));
                        teamMemberCard.setEmailText(teamMember.getString("contactEmail"));
                        teamMemberCard.setImage(teamMember.getString("image"));

                        // Later cards slide in staggered by 50 per position: the second member (i
                        // = 1) gets 50 and the third gets 100.
                        if(i != 0) {
                            EntegyAnimations.fadeSlideUp(getActivity(), teamMemberCard, i * 50).start();

                            teamMemberLayout.addView(teamMemberCard);
                        }
                    }

                    JSONArray pendingMembers = result.getJSONArray("pendingTeamMembers");

                    // The pending title and layout take the next offsets after the team cards:
                    // with 3 team members the title gets 150 and the layout 200.
                    if(pendingMembers.length() > 0) {
                        teamMemberPendingTitle.setVisibility(View.VISIBLE);
                        EntegyAnimations.fadeSlideUp(getActivity(), teamMemberPendingTitle, teamMembers.length() * 50);

                        teamMemberPendingLayout.setVisibility(View.VISIBLE);
                        EntegyAnimations.fadeSlideUp(getActivity(), teamMemberPendingLayout, (teamMembers.length() + 1) * 50);
                    }

                    for(int i = 0; i < pendingMembers.length(); i++){
                        JSONObject teamMember = pendingMembers.getJSONObject(i);

                        TeamMemberDetailsCard teamMemberCard = new TeamMemberDetailsCard(getActivity());

                        teamMemberCard.setNameText(teamMember.getString("firstName") + " " + teamMember.getString("lastName"));
                        teamMemberCard.setPositionText(teamMember.getString("position"));
                        teamMemberCard.setPhoneText(teamMember.getString("contactNumber"));
                        teamMemberCard.setEmailText(teamMember.getString("contactEmail"));
                        teamMemberCard.setImage(teamMember.getString("image"));

                        // Pending cards continue the stagger after the team list: with 3 team
                        // members, pending i = 0 gets (3 + 0 + 2) * 50 = 250.
                        EntegyAnimations.fadeSlideUp(getActivity(), teamMemberCard, (teamMembers.length() + i + 2) * 50).start();

                        teamMemberPendingLayout.addView(teamMemberCard);
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void badResult() {

            }

        }.execute(new JSONObject());
    }

    /**
     * Copies detailsText as plain text under the label captureTeamDetails and confirms with a
     * toast.
     */
    private View.OnClickListener copyDetails = v -> {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("captureTeamDetails", detailsText);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getActivity(), "Instructions copied to clipboard", Toast.LENGTH_SHORT).show();
    };

    private View.OnClickListener shareDetails = v -> {
        Intent intent = ShareCompat.IntentBuilder.from(getActivity())
                .setType("text/plain")
                .setText(detailsText)
                .getIntent();

        // resolveActivity returns null when no app handles a text/plain send; checking first
        // avoids the ActivityNotFoundException that startActivity would throw.
        if(intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "No applications found that you can share to", Toast.LENGTH_SHORT).show();
        }
    };

}
