/*
 * Shows the event login screen as a Conductor controller and runs its sign-in flow. On attach it
 * either sends a logged-in user to AcceptTeamInviteController or loads the Login model. The
 * model's flags then decide between a redirect to ExhibitorCodeLoginController and a one- or
 * two-line form built from its authenticationLines. The same submit button and recovery link are
 * rebound across three modes: login, new password after a 205 reply, and email recovery. Whichever
 * listener is current decides what submit does. Submitted values travel through the public line1,
 * line2 and newPassword fields into submitLogin. A successful reply stores the profile and routes
 * to the team invite or dashboard screen.
 */
package au.com.jalletia.capture.Controllers;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.jalletia.capture.Api;
import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.GenericJsonAsync;
import au.com.jalletia.capture.MainActivity;
import au.com.jalletia.capture.Models.Login;
import au.com.jalletia.capture.Models.Profile;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.PageTransitions.iOSNativeTransition;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Utils.EntegyAnimations;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.RouterTransaction;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class LoginController extends Controller {
    /**
     * field1 and field2 hold the one or two authentication lines, or the new password and its
     * confirmation after a 205 reply; field3 takes the email address only in recovery mode.
     */
    private EditText field1;
    private EditText field2;
    private EditText field3;
    private TextView field1Title;
    private TextView field2Title;
    private TextView field3Title;
    private TextView errorText;
    private Button submit;
    /**
     * Posts the delayed form reveal in setLoading; it is created in onCreateView, so setLoading
     * must not run before the view exists.
     */
    private Handler handler;
    /**
     * Holds the login configuration (URLs, allowed flags, authentication lines) once Load
     * succeeds; almost every handler below reads it.
     */
    private Login loginModel;
    private ImageView loadingView;
    private TextView titleText;
    private LinearLayout loginFormLayout;
    private RelativeLayout loadingLayout;
    private TextView forgottenAccessCodeText;
    private TextView projectDatesText;
    private LinearLayout field3Layout;
    private TextView loginInfo;
    private LinearLayout header;
    private ImageView backArrow;
    private RelativeLayout offlineLayout;
    private Button offlineTryAgainButton;
    private TextView offlineMessage;
    private RelativeLayout signUpLayout;
    private TextView signUpText;
    /**
     * Values last captured by submitForLogin and submitForNewPassword. submitLogin posts these
     * three rather than the live field contents, so after a 205 reply line1 and line2 still carry
     * the original credentials while newPassword carries the replacement. newPassword stays empty
     * until then.
     */
    public String line1 = "";
    public String line2 = "";
    public String newPassword = "";
    private ImageView projectImage;
    private RelativeLayout layoutContainer;

    public LoginController() {
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        View view = inflater.inflate(R.layout.login, container, false);
        // sets up inputs for login
        field1 = view.findViewById(R.id.login_field_1);
        field2 = view.findViewById(R.id.login_field_2);
        field3 = view.findViewById(R.id.login_field_3);
        field1Title = view.findViewById(R.id.login_field_1_title);
        field2Title = view.findViewById(R.id.login_field_2_title);
        field3Title = view.findViewById(R.id.login_field_3_title);
        submit = view.findViewById(R.id.login_submit);
        errorText = view.findViewById(R.id.login_error);
        titleText = view.findViewById(R.id.login_title);
        loginFormLayout = view.findViewById(R.id.login_form);
        field3Layout = view.findViewById(R.id.field_3_layout);
        loadingView = view.findViewById(R.id.login_loading);
        loadingLayout = view.findViewById(R.id.login_loading_layout);
        forgottenAccessCodeText = view.findViewById(R.id.login_forgotten_access);
        projectDatesText = view.findViewById(R.id.login_project_dates);
        projectImage = view.findViewById(R.id.login_project_image);
        layoutContainer = view.findViewById(R.id.login_container);
        loginInfo = view.findViewById(R.id.login_instructions);
        header = view.findViewById(R.id.login_header);
        offlineLayout = view.findViewById(R.id.offline_layout);
        offlineTryAgainButton = view.findViewById(R.id.offline_try_again);
        offlineMessage = view.findViewById(R.id.login_offline_message);
        signUpLayout = view.findViewById(R.id.sign_up_banner);
        signUpText = view.findViewById(R.id.sign_up_button);

        handler = new Handler();
        backArrow = view.findViewById(R.id.login_back_button);

        // listeners
        backArrow.setOnClickListener(v -> ((MainActivity) getActivity()).goBackPressed());
        submit.setOnClickListener(this.submitForLogin);
        forgottenAccessCodeText.setOnClickListener(forgottenAccessCodeOnClickListener);

        // set loading animation
        loadingView.setBackgroundResource(R.drawable.capture_loader00);
        // The animation repeats forever and nothing in this class stops it; it is only hidden when
        // setLoading(false) or an error panel hides loadingLayout.
        Animation loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingView.startAnimation(loadingAnimation);

        // set top heading elements
        int highlightColor = EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour());
        int headerColor = EntegyTools.parseColorString(Project.getInstance().design.getHeaderColour());
        int headerFontColor = EntegyTools.parseColorString(Project.getInstance().design.getHeaderTextColour());
        titleText.setTextColor(headerFontColor);
        projectDatesText.setTextColor(headerFontColor);
        backArrow.setColorFilter(headerFontColor, PorterDuff.Mode.SRC_IN);
        EntegyTools.setDrawableBackgroundColor(backArrow, Color.WHITE);
        EntegyTools.setDrawableBackgroundColor(offlineTryAgainButton, highlightColor);
        EntegyTools.setDrawableBackgroundColor(submit, highlightColor);
        signUpText.setTextColor(highlightColor);

        projectDatesText.setText(EntegyTools.getProjectDateString());
        setTitle(Project.getInstance().projectDetails.projectName);
        header.setBackgroundColor(headerColor);

        // offline listeners
        offlineTryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideOfflineError();
                loadLoginForm();
            }
        });
        // sign up listeners
        signUpText.setOnClickListener(v -> ((MainActivity) getActivity()).navigateToController(new ExhibitorCodeLoginController()));
        forgottenAccessCodeText.setTextColor(highlightColor);

        // model
        loginModel = new Login();

        return view;
    }

    @Override
    protected void onAttach(@NonNull View view) {
        super.onAttach(view);
        /**
         *  user is logged in - let them straight through
         */
        if (EntegyTools.isLoggedIn(getActivity())) {
            ((MainActivity) getActivity()).navigateToController(new AcceptTeamInviteController());
        } else {
            Project.getInstance().load(getActivity());

            // The spinner stays until buildLoginForm calls setLoading(false) or an error panel
            // replaces it.
            setLoading(true);

            loadLoginForm();

            // when login form shows, remove exhibitor code logins from the backstack
            List<RouterTransaction> backstack = getRouter().getBackstack();
            List<RouterTransaction> newBackstack = new ArrayList<>();
            for (int i = 0; i < backstack.size(); i++) {
                if (!(backstack.get(i).controller() instanceof ExhibitorCodeLoginController)) {
                    newBackstack.add(backstack.get(i));
                }
            }
            getRouter().setBackstack(newBackstack, new iOSNativeTransition());
        }
    }


    /**
     * Load the login form elements
     */
    private void loadLoginForm() {
        // error occured
        if (!loginModel.Load(getActivity())) {
            showUnexpectedError();
            return;
        }

        // login is not allowed
        if (!loginModel.allowedLogin) {
            ((MainActivity) getActivity()).navigateToController(new ExhibitorCodeLoginController());

            // sign up is not allowed
        } else {
            // Only the sign-up banner is touched here; when registration is allowed the banner
            // keeps its layout visibility.
            if (!loginModel.allowRegistration) {
                signUpLayout.setVisibility(View.GONE);
            }

            buildLoginForm();
        }
    }

    /**
     * Submit the login form
     */
    private void submitLogin() {
        // The form is hidden while the request runs; each reply path below either hides the
        // spinner again, shows the offline panel or leaves the screen.
        setLoading(true);

        try {
            // The body always carries all three keys; newPassword is an empty string on a normal
            // login.
            JSONObject loginPostData = new JSONObject();
            loginPostData.put("usernameLine", line1);
            loginPostData.put("passwordLine", line2);
            loginPostData.put("newPassword", newPassword);

            GenericJsonAsync asyncLogin = new GenericJsonAsync(getActivity(), loginModel.loginUrl) {
                @Override
                public void processResult(JSONObject result) {
                    try {
                        showError("");

                        // Routing uses the response code in the body: 205 asks for a new password,
                        // 206 is a generic error, 401 means bad credentials. Any other value, such
                        // as 200, is taken as success and must include profileObject. If that key
                        // is missing, getJSONObject throws and the catch only logs and hides the
                        // spinner.
                        int response = result.getInt("response");

                        if (response == 205) {  // user needs to set a new password
                            // A 205 response switches to new-password mode. Both fields are
                            // cleared and shown, even if the form had one line, and both mask
                            // the entry.
                            field1.setText("");
                            field2.setText("");

                            field2.setVisibility(View.VISIBLE);
                            field1Title.setText("New Password");
                            field2Title.setText("Confirm New Password");
                            field1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            field2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            // From here on, submit checks that the two entries match before
                            // resubmitting, instead of reading fresh credentials.
                            submit.setOnClickListener(submitForNewPassword);
                            setLoading(false);
                        } else {
                            if (response == 206) {
                                showError("An error occurred. Please try again");
                                setLoading(false);
                            } else if (response == 401) { // username/password isn't correct
                                showError("Invalid login details");
                                setLoading(false);
                            } else {
                                processSuccessfulLogin(result.getJSONObject("profileObject"));
                            }
                        }
                    } catch (Exception e) {
                        Log.i("ENTEGY", e.getMessage());
                        setLoading(false);
                    }
                }

                @Override
                public void badResult() {
                    Log.i("ENTEGY", "bad");
                    // A failed request is treated as no connection and shows the offline panel
                    // with its retry button.
                    showOfflineError();
                }
            };

            asyncLogin.execute(loginPostData);
        } catch (Exception e) {
            Log.i("ENTEGY", e.getMessage());
            showError("Unable to login");
            setLoading(false);
        }
    }

    /**
     * Build the login form for user input
     */
    private void buildLoginForm() {
        // Also used by returnToMain to restore the form after recovery mode, which is why the
        // field rows and titles get their visibility set explicitly below.
        setLoading(false);

        if (!loginModel.allowedLogin) {
            showError("Login has been disabled by the event organiser");
        } else {
            if (!loginModel.allowedRecovery) {
                // The link is detached from the layout, not just hidden, so once removed it stays
                // gone for the life of this view.
                loginFormLayout.removeView(forgottenAccessCodeText);
            }

            // The icon is only requested when the project has a URL; Picasso shows the placeholder
            // drawable while it loads.
            if (!TextUtils.isEmpty(Project.getInstance().projectDetails.iconUrl)) {
                Picasso.with(getActivity())
                        .load(Project.getInstance().projectDetails.iconUrl)
                        .placeholder(R.drawable.placeholder)
                        .into(projectImage);
            }

            setInstructionsForLogin();

            // user has one input
            if (loginModel.authenticationLines.size() == 1) {
                field1Title.setText(loginModel.authenticationLines.get(0).displayText);
                field1.setInputType(loginModel.authenticationLines.get(0).secureField ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT);
                // Visibility is restored here because recovery mode hides these rows.
                field1.setEnabled(true);
                field1.setVisibility(View.VISIBLE);
                field1Title.setVisibility(View.VISIBLE);
                field2.setVisibility(View.GONE);
                field2Title.setVisibility(View.GONE);

                // user has both inputs
            } else if (loginModel.authenticationLines.size() == 2) {
                field1Title.setText(loginModel.authenticationLines.get(0).displayText);
                // A secure line gets masked password text, any other plain text.
                field1.setInputType(loginModel.authenticationLines.get(0).secureField ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT);
                field1.setEnabled(true);
                field1.setVisibility(View.VISIBLE);
                field1Title.setVisibility(View.VISIBLE);

                field2Title.setText(loginModel.authenticationLines.get(1).displayText);
                field2.setInputType(loginModel.authenticationLines.get(1).secureField ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT);
                field2.setEnabled(true);
                field2.setVisibility(View.VISIBLE);
                field2Title.setVisibility(View.VISIBLE);

                // this should not occur
            } else {
                showError("An unexpected error occurred");
            }
        }
    }

    /**
     * Do required processing on successful login
     */
    private void processSuccessfulLogin(JSONObject data) {
        // The profile is saved under profileObject before Profile reloads, and the module links
        // below are read from the reloaded singleton.
        EntegyTools.setSharedPref(getActivity(), "profileObject", data.toString());
        Profile.getInstance().load(getActivity());

        // Zero means no exhibitor area was found; the loop stops at the first matching link.
        int exhibitorAreaId = 0;
        int exhibitorAreaFlags = 0;
        
        // find the module id and flags of the exhibitor area (template 86) in the profile
        for (int i = 0; i < Profile.getInstance().profileModuleLinks.size(); i++) {
            if (Profile.getInstance().profileModuleLinks.get(i).templateId == 86) {
                exhibitorAreaId = Profile.getInstance().profileModuleLinks.get(i).moduleId;
                exhibitorAreaFlags = Profile.getInstance().profileModuleLinks.get(i).flags;

                // set in shared pref
                EntegyTools.setSharedPref(getActivity(), "exhibitorModuleId", String.valueOf(exhibitorAreaId));
                // Runs only on a match, after exhibitorModuleId has been written.
                Project.getInstance().load(getActivity());
                break;
            }
        }

        // user does not have exhibitor area or its flag isn't set - go to the team invite screen
        if (exhibitorAreaId == 0 || (exhibitorAreaFlags & 1) != 1) {
            ((MainActivity) getActivity()).navigateToController(new AcceptTeamInviteController());

            // exhibitor area is set - lets pull the exhibitor name
        } else {
            // Only a body response of 200 stores exhibitorName and opens the dashboard. Every
            // other outcome returns the user to the form with an error, and the profile and module
            // id already saved stay in place.
            GenericJsonAsync asyncExhibitorName = new GenericJsonAsync(getActivity(), Api.getExhibitorName()) {
                @Override
                public void processResult(JSONObject data) {
                    try {
                        if (data.getInt("response") == 200) {
                            EntegyTools.setSharedPref(getActivity(), "exhibitorName", data.getString("exhibitorName"));

                            ((MainActivity) getActivity()).navigateToController(new DashboardController());
                        } else {
                            setLoading(false);
                            showError("An error occurred. Please try again.");
                        }
                    } catch (Exception ex) {
                        setLoading(false);
                        showError("An error occurred. Please try again.");
                    }
                }

                @Override
                public void badResult() {
                    setLoading(false);
                    showError("An error occurred. Please try again.");
                }
            };

            // The request needs no body fields, but an empty object is still passed to execute.
            asyncExhibitorName.execute(new JSONObject());
        }
    }

    // click listeners
    private View.OnClickListener submitForLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EntegyTools.hideKeyboard(getActivity(), submit);
            line1 = field1.getText().toString();
            // field2 is read even when its row is hidden, so a one-line login still sends that
            // field's text as passwordLine.
            line2 = field2.getText().toString();

            submitLogin();
        }
    };

    private View.OnClickListener submitForNewPassword = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EntegyTools.hideKeyboard(getActivity(), submit);

            // The comparison is exact and case-sensitive; two empty entries match and are sent.
            if (!field1.getText().toString().equals(field2.getText().toString())) {
                showError("Password don't match!");
            } else {
                newPassword = field1.getText().toString();

                submitLogin();
            }
        }
    };

    private View.OnClickListener submitRecoverAccessCode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing is sent until EntegyTools.validateEmail accepts field3's text.
            if (!EntegyTools.validateEmail(field3.getText().toString())) {
                showError("Email is not valid");
            } else {
                setLoading(true);

                EntegyTools.hideKeyboard(getActivity(), submit);

                try {
                    JSONObject postData = new JSONObject();
                    postData.put("email", field3.getText().toString());

                    GenericJsonAsync asyncRecovery = new GenericJsonAsync(getActivity(), loginModel.recoveryUrl) {
                        @Override
                        public void processResult(JSONObject data) {
                            try {
                                // On 200 the email field and submit button are hidden, leaving
                                // only the success text and the return-to-login link; any other
                                // code shows the server's message field as an error.
                                if (data.getInt("response") == 200) {
                                    field3.setVisibility(View.GONE);
                                    submit.setVisibility(View.GONE);

                                    // The address is inserted into the recover_details_success
                                    // string using English locale formatting.
                                    showMessage(String.format(Locale.ENGLISH, getResources().getString(R.string.recover_details_success), field3.getText().toString()));
                                    loginInfo.setText("Success");
                                } else {
                                    showError(data.getString("message"));
                                }

                                setLoading(false);
                            } catch (Exception ex) {
                                setLoading(false);
                            }
                        }

                        @Override
                        public void badResult() {
                            // A failed request only hides the spinner; unlike submitLogin it shows
                            // no offline panel or message.
                            Log.i("ENTEGY", "bad result");

                            setLoading(false);
                        }
                    };

                    asyncRecovery.execute(postData);
                } catch (Exception ex) {
                    showError("An unexpected error occurred");
                    setLoading(false);
                }
            }
        }
    };

    private View.OnClickListener forgottenAccessCodeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switches to recovery mode: the login rows are hidden and the email row shown. Both
            // the link and submit are rebound, so the next taps run returnToMain and
            // submitRecoverAccessCode.
            field1.setVisibility(View.GONE);
            field1Title.setVisibility(View.GONE);
            field2.setVisibility(View.GONE);
            field2Title.setVisibility(View.GONE);

            field3Layout.setVisibility(View.VISIBLE);
            field3.setVisibility(View.VISIBLE);

            loginInfo.setText(getResources().getString(R.string.recover_details_instructions));

            errorText.setVisibility(View.GONE);
            errorText.setText("");
            forgottenAccessCodeText.setText(getResources().getString(R.string.return_to_login));
            forgottenAccessCodeText.setOnClickListener(returnToMain);

            field3Title.setText("Email Address");

            submit.setOnClickListener(submitRecoverAccessCode);

            EntegyTools.hideKeyboard(getActivity(), submit);
        }
    };

    private View.OnClickListener returnToMain = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reverses forgottenAccessCodeOnClickListener. Submit visibility is restored here
            // because a successful recovery hid it, and both listeners are put back so submit logs
            // in again.
            field3Layout.setVisibility(View.GONE);

            buildLoginForm();

            submit.setVisibility(View.VISIBLE);

            setInstructionsForLogin();

            forgottenAccessCodeText.setOnClickListener(forgottenAccessCodeOnClickListener);
            forgottenAccessCodeText.setText(getResources().getString(R.string.forgotten_access_code));
            errorText.setVisibility(View.GONE);
            submit.setOnClickListener(submitForLogin);
        }
    };

    /**
     * Updates login instructions
     */
    private void setInstructionsForLogin() {
        // Builds the text from the lowercased display names. Example: lines "Email" and "Access
        // Code" give "Login with email and access code". A null or empty list leaves the text
        // unchanged, and more than two lines gives just "Login with ".
        if (loginModel.authenticationLines != null && loginModel.authenticationLines.size() > 0) {
            String instructions = "Login with ";

            if (loginModel.authenticationLines.size() == 1) {
                instructions += loginModel.authenticationLines.get(0).displayText.toLowerCase();
            } else if (loginModel.authenticationLines.size() == 2) {
                instructions += loginModel.authenticationLines.get(0).displayText.toLowerCase() + " and " + loginModel.authenticationLines.get(1).displayText.toLowerCase();
            }

            loginInfo.setText(instructions);
        }
    }


    // UI Helpers
    private void showError(String message) {
        // showError and showMessage share errorText, and only this variant uses the error colour
        // and the shake animation. showError("") clears the text but leaves the view visible.
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(message);
        errorText.setTextColor(getResources().getColor(R.color.error));

        EntegyAnimations.shakeAndWiggle(errorText, 0);
    }

    private void showMessage(String message) {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(message);
        errorText.setTextColor(Color.BLACK);
    }

    private void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Showing the spinner is immediate, but hiding it is posted 300 ms later on the handler. A
     * setLoading(true) inside that window does not remove the pending reveal.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            loginFormLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                    loginFormLayout.setVisibility(View.VISIBLE);
                }
            }, 300);
        }
    }

    /**
     * Both error panels hide the form and the spinner and share offlineLayout, differing only in
     * the message string.
     */
    private void showUnexpectedError() {
        offlineMessage.setText(getResources().getString(R.string.login_unexpected_error));
        loginFormLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        offlineLayout.setVisibility(View.VISIBLE);
    }

    private void showOfflineError() {
        offlineMessage.setText(getResources().getString(R.string.login_offline));
        loginFormLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        offlineLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the spinner showing; the retry listener follows with loadLoginForm, whose
     * buildLoginForm call hides it again.
     */
    private void hideOfflineError() {
        offlineLayout.setVisibility(View.GONE);
        setLoading(true);
    }
}
