/*
 * Collects a new team member either by a typed email address or by a scanned badge, and posts it
 * to the add-team-member API. The send button is enabled only while the email field holds an
 * address that passes validateEmail. A badge scan runs in ScanningActivity and its result comes
 * back through onActivityResult. Both paths meet in processMemberResult, which maps the server's
 * response code to a MessageDisplayLayout. displayMessage then swaps the form for that message,
 * and tapping the message returns to the previous screen.
 */
package au.com.jalletia.capture.Controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.jalletia.capture.Api;
import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.GenericJsonAsync;
import au.com.jalletia.capture.MainActivity;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.ScanningActivity;
import au.com.jalletia.capture.Utils.EntegyAnimations;
import au.com.jalletia.capture.Widgets.MessageDisplayLayout;

import com.bluelinelabs.conductor.Controller;

import org.json.JSONObject;

public class TeamInviteDetailsSendController extends Controller {

    private Button btnSendInvite, btnCancelInvite;
    private EditText editTextEmailInput;
    private RelativeLayout btnScanBadge, mainDisplay;

    private LinearLayout messageDisplay;

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        View controllerView = inflater.inflate(R.layout.team_invite_details_send_controller, container, false);

        btnSendInvite = controllerView.findViewById(R.id.send_invite);
        btnCancelInvite = controllerView.findViewById(R.id.cancel_invite);
        editTextEmailInput = controllerView.findViewById(R.id.email_input);
        messageDisplay = controllerView.findViewById(R.id.message_display);
        mainDisplay = controllerView.findViewById(R.id.main_display);
        btnScanBadge = controllerView.findViewById(R.id.scan_badge_button);
        int highlightColor = EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour());
        EntegyTools.setDrawableBackgroundColor(btnSendInvite, highlightColor);
        btnCancelInvite.setTextColor(highlightColor);

        btnCancelInvite.setOnClickListener(v -> {
            getActivity().onBackPressed();
        });

        // Re-validates the whole field after each edit, so the send button follows the current
        // text.
        editTextEmailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(EntegyTools.validateEmail(editTextEmailInput.getText().toString())) {
                    EntegyAnimations.animateButtonEnability(btnSendInvite, true);
                } else {
                    EntegyAnimations.animateButtonEnability(btnSendInvite, false);
                }
            }
        });

        // The button and the field are disabled once a send starts, so the address can't be
        // changed or sent twice while the request runs; the result message then replaces the form.
        btnSendInvite.setOnClickListener(v -> {

            processMemberResult(editTextEmailInput.getText().toString(), null);
            EntegyAnimations.animateButtonEnability(btnSendInvite, false);
            editTextEmailInput.setEnabled(false);
        });

        // The scan button's background is a layer list: its border layer takes the highlight
        // colour and its solid layer is filled white.
        LayerDrawable btnScanLayerDrawable = (LayerDrawable) btnScanBadge.getBackground();
        Drawable borderDrawable = btnScanLayerDrawable.findDrawableByLayerId(R.id.border);
        Drawable solidDrawable = btnScanLayerDrawable.findDrawableByLayerId(R.id.solid);


        borderDrawable.setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
        solidDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        btnScanBadge.setOnClickListener(v -> {
            startCamera();
        });

        controllerView.findViewById(R.id.scan_icon).getBackground().setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
        ((TextView) controllerView.findViewById(R.id.scan_text)).setTextColor(highlightColor);

        // Starts disabled because the field begins empty and the watcher runs only after edits.
        EntegyAnimations.animateButtonEnability(btnSendInvite, false);

        return controllerView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 200 matches startCamera; the scanned reference comes back in the badgeRef
        // extra and is posted without an email.
        if(requestCode == 200 && resultCode == Activity.RESULT_OK) {
            processMemberResult(null, data.getStringExtra("badgeRef"));
        }
    }

    private void startCamera() {
        // Passes addToTeam = true to ScanningActivity and waits for a result under request code
        // 200; a launch failure is only logged.
        Intent intent = new Intent(getApplicationContext(), ScanningActivity.class);
        intent.putExtra("addToTeam", true);
        try {
            startActivityForResult(intent, 200);
        } catch (Exception e){
            Log.i("ENTEGY", e.getMessage());
        }
    }

    /**
     * Hides the keyboard and fades the form out over 300 ms. It then adds the message at zero
     * alpha and fades it in over 150 ms; tapping the message calls goBackPressed on the main
     * activity.
     */
    private void displayMessage(MessageDisplayLayout messageDisplayLayout) {
        EntegyTools.hideKeyboard(getApplicationContext(), editTextEmailInput);

        mainDisplay.animate().alpha(0.0f).setDuration(300).withEndAction(() -> {
            messageDisplayLayout.setAlpha(0.0f);
            messageDisplay.addView(messageDisplayLayout);
            messageDisplayLayout.animate().alpha(1.0f).setDuration(150).start();
            messageDisplayLayout.setOnClickListener(v -> {
                MainActivity mainActivity = (MainActivity) MainActivity.getMainActivityContext();
                mainActivity.goBackPressed();
            });
        }).start();
    }

    @SuppressLint("StaticFieldLeak")
    private void processMemberResult(String emailAddress, String badgeReference) {

        // Only non-empty values are put, so the email path posts just emailAddress and the badge
        // path posts just badgeReference.
        JSONObject postParams = new JSONObject();
        try {
            if(!TextUtils.isEmpty(emailAddress)){ postParams.put("emailAddress", emailAddress);}
            if(!TextUtils.isEmpty(badgeReference)){ postParams.put("badgeReference", badgeReference);}

        } catch (Exception ignored) { }

        GenericJsonAsync genericJsonAsync = new GenericJsonAsync(getActivity(), Api.addTeamMember()) {
            @Override
            public void processResult(JSONObject result) {

                MessageDisplayLayout messageDisplayLayout;
                try {
                    messageDisplayLayout = new MessageDisplayLayout(getActivity());
                    // Every case starts from the Go back button and the not-found image set here;
                    // only code 200 replaces the image.
                    int responseCode = result.getInt("response");
                    String message = result.getString("message");
                    messageDisplayLayout.setButtonText("Go back");
                    messageDisplayLayout.setImage(getResources().getDrawable(R.drawable.empathy_state_email_not_found));
                    // Codes 205, 400 and 454 get their own texts, and only 400 shows the server's
                    // message; any other code, e.g. 404, falls to the email-not-found text.
                    switch(responseCode) {
                        case 200:
                            // displayName is read only for 200; if it is missing, the exception is
                            // logged and no message appears.
                            String displayName = result.getString("displayName");
                            messageDisplayLayout.setTitle("Your invite request has been sent");
                            messageDisplayLayout.setMessage(String.format("Team details have been sent to %s", displayName));
                            messageDisplayLayout.setImage(getResources().getDrawable(R.drawable.empathy_state_invitation_sent));
                            break;
                        case 205:
                            messageDisplayLayout.setTitle("Already on your team");
                            messageDisplayLayout.setMessage("Looks like they're already on your team. Please see your event organiser if you feel this is a mistake");
                            break;
                        case 400:
                            messageDisplayLayout.setTitle("A problem has occurred");
                            messageDisplayLayout.setMessage(message);
                            break;
                        case 454:
                            messageDisplayLayout.setTitle("Can't add team member");
                            messageDisplayLayout.setMessage("Looks like they're already on a different team. Please see your event organiser if you feel this is a mistake");
                            break;
                        default:
                            messageDisplayLayout.setTitle("Email not found");
                            messageDisplayLayout.setMessage("Email not registered for this event. Please contact the event organiser if you feel this is a mistake.");
                    }

                    displayMessage(messageDisplayLayout);
                } catch (Exception e) {
                    Log.i("ENTEGY", e.getMessage());
                }
            }

            @Override
            public void badResult() {
                MessageDisplayLayout messageDisplayLayout = new MessageDisplayLayout(getActivity());
                messageDisplayLayout.setButtonText("Go back");
                messageDisplayLayout.setImage(null);
                messageDisplayLayout.setTitle("A problem has occurred");
                messageDisplayLayout.setMessage("We couldn't submit your invite right now!");
                displayMessage(messageDisplayLayout);
            }
        };

        genericJsonAsync.execute(postParams);
    }
}
