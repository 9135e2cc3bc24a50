/*
 * Shows team members as checkable email rows, lets the user add extra addresses by hand, and posts
 * the checked addresses to the lead export endpoint. onCreateView wires the views, then starts
 * loadTeamData, which fills profileList from the team list response. Each row's checkbox change
 * runs countChecked, which keeps submitStatus, the message line and the submit button in step with
 * how many rows are checked. Submitting reruns countChecked, then submitTeamData builds the
 * request from profileList and the leads selector, and on success swaps the scroll view for a
 * message layout that returns to the dashboard.
 */
package au.com.jalletia.capture.Controllers;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.jalletia.capture.Api;
import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.GenericJsonAsync;
import au.com.jalletia.capture.MainActivity;
import au.com.jalletia.capture.Models.Profile;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Utils.EntegyAnimations;
import au.com.jalletia.capture.Widgets.Dialog.ValidationAlertMessage;
import au.com.jalletia.capture.Widgets.ExportLeadProfileView;
import au.com.jalletia.capture.Widgets.HeaderBar;
import au.com.jalletia.capture.Widgets.MessageDisplayLayout;
import au.com.jalletia.capture.Widgets.SelectorRadioButton;

import com.bluelinelabs.conductor.Controller;
import com.github.lguipeng.library.animcheckbox.AnimCheckBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExportLeadsController extends Controller {

    /**
     * Placeholder row attached before the team list arrives; loadTeamData fills it with the first
     * member, or removes it when the team is empty.
     */
    private ExportLeadProfileView firstView;

    private LinearLayout leadsLayoutContainer;
    private LinearLayout layoutContainer;
    private LinearLayout noLeads;

    private Button cancelNewEmailButton;
    private Button addEmailButton;

    private EditText emailInput;

    private TextView selectAllText;
    private TextView msgText;

    private Button submitBtn;

    private AnimCheckBox selectAll;

    private ScrollView scrollView;

    private RelativeLayout newEmailLayout;

    private LinearLayout addNewEmailLayout;

    private ImageView cancelNewEmail;

    private SelectorRadioButton leadsSelector;

    /**
     * Rows counted by countChecked and read by submitTeamData. The placeholder joins this list
     * only once loadTeamData fills it, so until then it is never counted or exported.
     */
    private List<ExportLeadProfileView> profileList;

    private SubmitStatus submitStatus;

    /**
     * Written only by countChecked; submitLeads reads canSubmit and, when it is false, shows
     * errorMsg.
     */
    class SubmitStatus
    {
        public boolean canSubmit;
        public String  submitMsg;
        public String  errorMsg;
    }

    /**
     * Shared by the cancel icon and the cancel button, so either one restores the add-email link
     * and hides the keyboard.
     */
    private View.OnClickListener cancelAddEmail = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            hideAdditionEmailField();
        }
    };

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container)
    {
        View view = inflater.inflate(R.layout.export_leads_layout, container, false);

        HeaderBar header = view.findViewById(R.id.export_leads_header);
        header.setHighlightColor(Project.getInstance().design.getHeaderColour());

        leadsLayoutContainer = view.findViewById(R.id.export_lead_container);
        scrollView = view.findViewById(R.id.export_leads_scroll_container);
        layoutContainer = view.findViewById(R.id.export_layout_container);
        noLeads = view.findViewById(R.id.exprot_no_leads);
        submitBtn = view.findViewById(R.id.submit_button);
        selectAllText = view.findViewById(R.id.export_leads_select_all_text);
        selectAll = view.findViewById(R.id.export_leads_select_all_check);
        msgText = view.findViewById(R.id.profile_count_text);
        leadsSelector = view.findViewById(R.id.export_leads_selector);
        emailInput = view.findViewById(R.id.email_input);
        newEmailLayout = view.findViewById(R.id.add_new_email_container);
        addNewEmailLayout = view.findViewById(R.id.add_new_email_layout);
        cancelNewEmail = view.findViewById(R.id.cancel_new_email);
        cancelNewEmailButton = view.findViewById(R.id.cancel_button);
        addEmailButton = view.findViewById(R.id.add_email_btn);

        // Must exist before countChecked runs at the end of this method or from any checkbox
        // listener.
        submitStatus = new SubmitStatus();

        firstView = new ExportLeadProfileView(getActivity());
        leadsLayoutContainer.addView(firstView);

        selectAll.setStrokeColor(EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour()));

        leadsSelector.setButtonOneText("Just my leads");
        leadsSelector.setButtonTwoText("All team leads");

        // Starts empty, so the countChecked call at the end of this method takes the zero-checked
        // branch and disables submit.
        profileList = new ArrayList<>();

        //region New Email Button Colors
        int highlightColor = EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour());
        // SRC_IN tints the existing background drawable with the highlight colour while keeping
        // its shape.
        submitBtn.getBackground().setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
        ((ImageView) view.findViewById(R.id.add_new_email_icon)).setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
        ((TextView) view.findViewById(R.id.add_new_email_text)).setTextColor(highlightColor);
        EntegyTools.setDrawableBackgroundColor(addEmailButton, highlightColor);

        // The entry form starts hidden; tapping the add-new-email link swaps it in and focuses the
        // input.
        newEmailLayout.setVisibility(View.GONE);

        addNewEmailLayout.setOnClickListener(v -> {
            addNewEmailLayout.setVisibility(View.GONE);
            newEmailLayout.setVisibility(View.VISIBLE);
            emailInput.requestFocus();
            EntegyTools.showKeyboard(getActivity(), emailInput);
        });

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The add button is enabled only while the text passes validateEmail;
                // addNewProfile validates again before adding the row.
                if (EntegyTools.validateEmail(emailInput.getText().toString())) {
                    EntegyAnimations.animateButtonEnability(addEmailButton, true);
                } else {
                    EntegyAnimations.animateButtonEnability(addEmailButton, false);
                }
            }
        });

        cancelNewEmail.setOnClickListener(cancelAddEmail);
        cancelNewEmailButton.setOnClickListener(cancelAddEmail);
        addEmailButton.setOnClickListener((v) -> { addNewProfile(); });

        //endregion

        loadTeamData();

        // Sets every row currently in profileList; rows added afterwards keep their own state.
        selectAll.setOnCheckedChangeListener((c, checked) -> { setAllCheckboxes(checked);  });

        selectAllText.setOnClickListener((v) -> {
            // Tapping the label toggles the checkbox, which fires the listener above.
            selectAll.toggle();
        });

        submitBtn.setOnClickListener((v) -> {
            submitLeads();
        });

        // With nothing checked this shows the remaining-emails text for 10 and disables submit.
        countChecked();

        return view;
    }

    private void setAllCheckboxes(boolean checked)
    {
        for (ExportLeadProfileView profile : profileList)
        {
            profile.setCheck(checked);
        }
    }

    private void submitLeads()
    {
        // Clears any red left by an earlier error before recounting.
        msgText.setTextColor(getResources().getColor(R.color.textPrimary));

        // Recount first so canSubmit reflects the current checks rather than the last listener
        // call.
        countChecked();

        if (submitStatus.canSubmit) {
            // The 201 and other non-200 response paths re-enable the button; the 200 path replaces
            // the whole layout instead.
            EntegyAnimations.animateButtonEnability(submitBtn, false);
            submitBtn.setText(getResources().getText(R.string.submitting));
            submitTeamData();
        } else {
            // errorMsg is set by countChecked in the zero-checked or over-10 branch.
            setErrorMessage(submitStatus.errorMsg);

        }
    }

    private void hideAdditionEmailField()
    {
        addNewEmailLayout.setVisibility(View.VISIBLE);
        newEmailLayout.setVisibility(View.GONE);
        EntegyTools.hideKeyboard(getActivity(), emailInput);
    }

    private void setErrorMessage(String msg)
    {
        msgText.setTextColor(Color.RED);
        msgText.setText(msg);
        // shakeAndWiggle returns an animator that only runs once started.
        EntegyAnimations.shakeAndWiggle(msgText, 0).start();
    }

    private void addNewProfile()
    {
        String email = emailInput.getText().toString();

        if (EntegyTools.validateEmail(email))
        {
            ExportLeadProfileView view = new ExportLeadProfileView(getActivity());
            // Manual rows carry only an email; the blank name keeps the name field from being
            // empty.
            view.populateView(null, null, email);
            // New manual rows start checked, so they are counted as soon as they join profileList.
            view.setCheck(true, false);
            view.setOnCheckedListener(checkListener);
            view.setProfileName(" ");

            EntegyAnimations.fadeSlideUp(getActivity(), view, 50).start();

            leadsLayoutContainer.addView(view);
            emailInput.setText("");
            // Added to the list before the recount; for example, with 9 rows already checked,
            // adding one gives 10 and the "Maximum emails select" message.
            profileList.add(view);
            countChecked();
            hideAdditionEmailField();
        }
        else { setErrorMessage("Invalid email address"); }
    }



    private AnimCheckBox.OnCheckedChangeListener checkListener = new AnimCheckBox.OnCheckedChangeListener() {
        @Override
        public void onChange(AnimCheckBox checkBox, boolean checked)
        {
            countChecked();
        }
    };

    /**
     * Resets canSubmit to true, then picks a branch by checked count. For example, 3 checked shows
     * the remaining-emails text for 7 and enables submit; 10 shows the maximum message; 11 sets
     * canSubmit false, turns the text red and disables submit. Zero is the other branch that
     * blocks submitting.
     */
    private void countChecked()
    {
        submitStatus.canSubmit = true;
        // Only the over-10 branch sets red, so every other branch starts from the primary colour.
        msgText.setTextColor(getResources().getColor(R.color.textPrimary));

        int checked = 0;

        for (ExportLeadProfileView view : profileList)
        {
            if (view.isChecked()) { checked++; }
        }

        if (checked == 0)
        {
            submitStatus.canSubmit = false;
            // With zero checked this always formats 10 as the remaining count.
            submitStatus.submitMsg = String.format(getResources().getString(R.string.remaining_emails), 10 - checked);
            submitStatus.errorMsg = "No emails selected";
            EntegyAnimations.animateButtonEnability(submitBtn, false);
        }
        else if (checked < 10)
        {
            submitStatus.submitMsg = String.format(getResources().getString(R.string.remaining_emails), 10 - checked);
            EntegyAnimations.animateButtonEnability(submitBtn, true);
        }
        else if (checked == 10)
        {
            submitStatus.submitMsg = String.format("Maximum emails select");
            EntegyAnimations.animateButtonEnability(submitBtn, true);
        }
        else
        {
            submitStatus.canSubmit = false;
            msgText.setTextColor(Color.RED);
            // The same text goes to both fields, so the message line and a later submit attempt
            // show the same error.
            submitStatus.submitMsg = submitStatus.errorMsg = "Too many emails selected. You can select a maximum of 10 emails at a time.";
            EntegyAnimations.animateButtonEnability(submitBtn, false);
        }

        msgText.setText(submitStatus.submitMsg);
    }

    private void loadTeamData()
    {
        // Posts an empty JSON body to the team list endpoint; processResult builds one row per
        // entry in the teamMembers array.
        GenericJsonAsync gather = new GenericJsonAsync(getActivity(), Api.teamList())
        {
            @Override
            public void processResult(JSONObject payload)
            {
                try
                {
                    JSONArray members = payload.getJSONArray("teamMembers");

                    int length = members.length();

                    // An empty team removes the placeholder, shows the no-leads panel and hides
                    // submit, so nothing can be exported from this screen.
                    if (length == 0)
                    {
                        leadsLayoutContainer.removeView(firstView);
                        noLeads.setVisibility(View.VISIBLE);
                        submitBtn.setVisibility(View.GONE);
                    }
                    else
                    {
                        for (int i = 0; i < length; i++) {
                            JSONObject member = members.getJSONObject(i);

                            ExportLeadProfileView view;

                            // The first member reuses the placeholder view already in the container
                            if (i == 0) {
                                // The first member reuses the attached placeholder, so only later
                                // rows are animated and added to the container. Their start is
                                // delayed i * 50 ms; the third member (i = 2) starts at 100 ms.
                                view = firstView;
                            } else {
                                view = new ExportLeadProfileView(getActivity());
                            }

                            // The name is first and last name joined by a space. A missing key
                            // throws, and the catch below ends the loop, keeping the rows built so
                            // far.
                            view.populateView(member.getString("image"), member.getString("firstName") + " " + member.getString("lastName"), member.getString("contactEmail"));
                            view.setOnCheckedListener(checkListener);

                            if (i != 0) {
                                EntegyAnimations.fadeSlideUp(getActivity(), view, i * 50).start();
                                leadsLayoutContainer.addView(view);
                            }

                            profileList.add(view);
                        }
                    }
                }

                catch (Exception e)
                {

                }
            }

            @Override
            public void badResult()
            {

            }
        };

        gather.execute(new JSONObject());
    }

    private void submitTeamData()
    {
        JSONObject export = new JSONObject();
        JSONArray emails = new JSONArray();

        try
        {
            // If exhibitorModuleId does not parse as an integer, the catch below swallows it and
            // the request is still sent without the later fields.
            export.put("exhibitorModuleId", Integer.parseInt(Project.getInstance().exhibitorModuleId));

            for (ExportLeadProfileView view : profileList)
            {
                if (view.isChecked())
                {
                    String email = view.getProfileEmail();

                    // Checked rows with an empty email are skipped, so the payload can hold fewer
                    // addresses than the checked count.
                    if (!TextUtils.isEmpty(email))
                    {
                        emails.put(email);
                    }
                }
            }

            export.put("emailAddresses", emails);
            // onlyMyLeads is true unless the second option, "All team leads", is selected.
            export.put("onlyMyLeads", !leadsSelector.getButtonTwo());
            export.put("profileId", Profile.getInstance().publicId);
            export.put("projectId", Project.getInstance().projectDetails.projectId);

        }
        catch (Exception e) {}

        GenericJsonAsync exportCall = new GenericJsonAsync(getActivity(), Api.exportLeads())
        {
            @Override
            public void processResult(JSONObject payload) {
                try {
                    // The message is shown for every response code; 200 replaces the screen, 201
                    // shows a no-leads alert, and any other code turns the message red and shakes
                    // it.
                    int responseCode = payload.getInt("response");
                    String msg = payload.getString("message");
                    msgText.setText(msg);
                    msgText.setTextColor(getResources().getColor(R.color.textPrimary));
                    if (responseCode == 200) {
                        // Fades the list out over 150 ms, then replaces everything in
                        // layoutContainer with a message layout; tapping it returns to the
                        // dashboard through MainActivity's static context.
                        scrollView.animate()
                                .alpha(0)
                                .setDuration(150)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        layoutContainer.removeAllViews();

                                        MessageDisplayLayout displayLayout = new MessageDisplayLayout(getActivity());
                                        displayLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                ((MainActivity) MainActivity.getMainActivityContext()).returnToDashboard();
                                            }
                                        });

                                        layoutContainer.addView(displayLayout);

                                        displayLayout.animate()
                                                .alpha(1)
                                                .setDuration(150)
                                                .start();
                                    }
                                })
                                .start();


                    } else if (responseCode == 201) {
                        // The alert has only an OK button; submit is re-enabled with its original
                        // text so the user can try again later.
                        ValidationAlertMessage alert = new ValidationAlertMessage(getActivity());
                        alert.setTitle("No leads to export");
                        alert.setMessage("There are currently no leads to export. After scanning some badges, return here to export them!");
                        alert.hideCancel();
                        alert.setOkButton("OK", null);
                        alert.show();
                        EntegyAnimations.animateButtonEnability(submitBtn, true);
                        submitBtn.setText("Submit");
                    } else {
                        msgText.setTextColor(Color.RED);
                        EntegyAnimations.shakeAndWiggle(msgText, 0).start();
                        EntegyAnimations.animateButtonEnability(submitBtn, true);
                        submitBtn.setText("Submit");
                    }

                } catch (Exception e) {

                    System.out.println(e.getMessage());
                }

            }

            @Override
            public void badResult()
            {

            }
        };

        exportCall.execute(export);
    }

}
