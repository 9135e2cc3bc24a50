/*
 * Onboarding page where the user types an event code and the app resolves it to a project through
 * three chained requests. A submit tap sends the code to the access endpoint, and a 200 or 201
 * reply gives the API address. getProject stores that address and uses it to fetch and save the
 * project, design and login help details. directToLogin then fetches the login settings and opens
 * the matching login controller. While the requests run, the submit button shows a cycling dot
 * animation, and failure paths end in showError, which restores the button and stops the dots.
 */
package au.com.jalletia.capture.Widgets.Onboarding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import au.com.jalletia.capture.Api;
import au.com.jalletia.capture.Controllers.ExhibitorCodeLoginController;
import au.com.jalletia.capture.Controllers.LoginController;
import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.GenericJsonAsync;
import au.com.jalletia.capture.MainActivity;
import au.com.jalletia.capture.Models.Login;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Utils.EntegyAnimations;
import au.com.jalletia.capture.Widgets.WidgetBase;

import org.json.JSONObject;

public class OnboardingEnterEventCodePage extends WidgetBase {

    private Button submitButton;
    private EditText enterEventCodeText;
    private TextView errorText;

    /**
     * Created in init on the thread that builds the view, so dotAnimation runs and reposts on that
     * thread's looper.
     */
    private Handler handler;
    /**
     * Gate for the dot loop: stopDotAnimation clears it, and the next scheduled run then returns
     * without reposting.
     */
    private boolean showingDots = false;
    /**
     * Number of dots the next run draws; it cycles 1, 2, 3, 1.
     */
    private int dotCount = 1;

    public OnboardingEnterEventCodePage(Context context) {
        super(context);
        init();
    }

    public OnboardingEnterEventCodePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OnboardingEnterEventCodePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void appendAttributes(Context context, AttributeSet attrs) {}

    private void init() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.onboarding_enter_event_code, this);

        handler = new Handler();
        submitButton = rootView.findViewById(R.id.submit_button);
        enterEventCodeText = rootView.findViewById(R.id.event_code_edit_text);
        errorText = rootView.findViewById(R.id.error_text);

        // Change colour of button
        submitButton.getBackground().setColorFilter(getResources().getColor(R.color.onboarding_main_colour), PorterDuff.Mode.SRC_IN);

        submitButton.setOnClickListener(view -> {
            String eventCode = enterEventCodeText.getText().toString();
            // An empty code does nothing: no request is sent and no error is shown.
            if (!TextUtils.isEmpty(eventCode)) {
                EntegyTools.hideKeyboard(getContext(), enterEventCodeText);
                submitEventCode(eventCode);
            }
        });
    }

    /**
     * Draws dotCount dots on the button, advances the count and reposts itself after 450 ms. The
     * label therefore cycles ".", "..", "..." and back to "." about every 1.35 seconds until
     * showingDots turns false.
     */
    private Runnable dotAnimation = new Runnable() {
        @Override
        public void run() {
            if (!showingDots) {
                return;
            }

            StringBuilder s = new StringBuilder();
            for (int i = 1; i <= dotCount; i++) {
                s.append(".");
            }

            submitButton.setText(Html.fromHtml(s.toString()), TextView.BufferType.SPANNABLE);
            dotCount++;

            // After three dots are drawn, the count goes from 4 back to 1.
            if (dotCount > 3) {
                dotCount = 1;
            }

            handler.postDelayed(dotAnimation, 450);
        }
    };

    private void startDotAnimation() {
        dotCount = 1;
        showingDots = true;

        // A run still pending from an earlier request is dropped, so only one loop runs.
        handler.removeCallbacks(dotAnimation);
        handler.post(dotAnimation);
    }

    /**
     * Leaves the pending callback in place: with showingDots false, that run exits without
     * drawing, and the label is reset to the enter text here.
     */
    private void stopDotAnimation() {
        dotCount = 1;
        showingDots = false;
        submitButton.setText(getResources().getText(R.string.enter));
    }

    @SuppressLint("StaticFieldLeak")
    private void submitEventCode(final String eventCode) {
        // Every exit path below either hands on to getProject or reaches stopDotAnimation,
        // directly or through showError.
        startDotAnimation();
        errorText.setText("");
        EntegyAnimations.animateButtonEnability(submitButton, false);

        // Hit the event code endpoint.
        final JSONObject params = new JSONObject();
        // Any exception thrown while building params, reloading the project or starting the
        // request is caught below and shown as the generic online message.
        try {
            params.put("accessCode", eventCode);
            Project.getInstance().load(getContext());

            GenericJsonAsync apiRequest = new GenericJsonAsync(getContext(), Api.requestApi()) {
                @Override
                public void processResult(JSONObject result) {
                    try {
                        // message is read for every code, so a reply without it goes to the catch
                        // and the generic error, even when response is 200. A 200 carries the API
                        // address, a 201 selects the default API, and a 425 carries text to show.
                        int response = result.getInt("response");
                        String message = result.getString("message");

                        if (response == 200) {
                            String apiAddress = result.getString("apiAddress");
                            if (apiAddress != null) {
                                getProject(apiAddress, eventCode);
                                return;
                            }
                        } else if (response == 201) {
                            // If we get a 201, we always use the default API
                            getProject(Api.DEFAULT_API, eventCode);
                            return;
                        } else if (response == 425) {
                            // Response message
                            errorText.setText(message);
                        }

                        // Set error text to visible, then shake and wiggle the text.
                        errorText.setVisibility(View.VISIBLE);
                        EntegyAnimations.shakeAndWiggle(errorText, 0);
                        submitButton.setText(getResources().getText(R.string.enter));
                        stopDotAnimation();
                        EntegyAnimations.animateButtonEnability(submitButton, true);
                    } catch (Exception e) {
                        showError();
                    }
                }

                @Override
                public void badResult() {
                    showError();
                }
            };
            apiRequest.execute(params);
        } catch (Exception e) {
            showError();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void getProject(String api, final String eventCode) {
        try {
            final JSONObject params = new JSONObject();
            params.put("eventCode", eventCode);
            // For a 201 reply this is Api.DEFAULT_API. The address is saved to shared preferences
            // and set on Api.API before the project request is built.
            EntegyTools.setSharedPref(getContext(), "apiAddress", api);
            Api.API = api;

            GenericJsonAsync getProject = new GenericJsonAsync(getContext(), Api.requestProject()) {
                @Override
                public void processResult(JSONObject result) {
                    try {
                        int response = result.getInt("response");
                        String message = result.getString("message");

                        if (response == 200) {
                            // All four fields are read before anything is written, so a reply
                            // missing any of them falls to the catch with nothing stored.
                            String projectDetails = result.getString("project");
                            String designDetails = result.getString("design");
                            String badgeRegex = result.getString("badgeRegex");
                            String projectLoginMessage = result.getString("projectLoginHelpMessage");

                            // There was a success, write our project details to the phone.
                            EntegyTools.setSharedPref(getContext(), "project", projectDetails);
                            EntegyTools.setSharedPref(getContext(), "design", designDetails);
                            EntegyTools.setSharedPref(getContext(), "badgeRegex", badgeRegex);
                            EntegyTools.setSharedPref(getContext(), "projectLoginHelpMessage", projectLoginMessage);
                            // The reload comes before the projectId write, because projectId is
                            // taken from the reloaded singleton's projectDetails.
                            Project.getInstance().load(getContext());

                            // Write our project ID and event code to the phone.
                            EntegyTools.setSharedPref(getContext(), "projectId", Project.getInstance().projectDetails.projectId);
                            EntegyTools.setSharedPref(getContext(), "eventCode", eventCode);

                            // The dots stop here, but the button is only re-enabled once
                            // directToLogin either navigates or shows an error.
                            stopDotAnimation();
                            directToLogin();
                            return;
                        }

                        // Any non-200 reply shows the server's message.
                        showError(message);
                    } catch (Exception e) {
                        showError();
                    }
                }

                @Override
                public void badResult() {
                    showError();
                }
            };
            getProject.execute(params);
        } catch (Exception e) {
            showError();
        }
    }

    private void directToLogin() {
        GenericJsonAsync async = new GenericJsonAsync(getContext(), Api.loginInformation()) {
            @Override
            public void processResult(JSONObject jsonObject) {
                try {
                    int response = jsonObject.getInt("response");
                    // 200 with details that Load accepts saves them and routes the user. 489 asks
                    // the user to retry. Other codes show the generic error.
                    if (response == 200) {
                        Login loginDetails = new Login();
                        // Load's boolean result decides success: a 200 whose details Load rejects
                        // shows the generic error and saves nothing.
                        if (loginDetails.Load(jsonObject)) {
                            // The whole reply is kept as JSON text under loginDetails.
                            EntegyTools.setSharedPref(getContext(), "loginDetails", jsonObject.toString());

                            submitButton.setText(getResources().getText(R.string.enter));
                            EntegyAnimations.animateButtonEnability(submitButton, true);

                            enterEventCodeText.clearFocus();

                            // Users should be directed immediately to exhibitor code login. If this is disabled, go straight to login. If that's also disabled, show an error.
                            if (loginDetails.allowRegistration) {
                                ((MainActivity) MainActivity.getMainActivityContext()).navigateToController(new ExhibitorCodeLoginController());
                            } else if (loginDetails.allowedLogin) {
                                ((MainActivity) MainActivity.getMainActivityContext()).navigateToController(new LoginController());
                            } else {
                                // Reached only when both allowRegistration and allowedLogin are
                                // false; the button was already re-enabled above.
                                showError("Logging into Capture is currently disabled for this project");
                            }
                        } else {
                            showError();
                        }
                    } else if (response == 489) {
                        showError("Please wait a few moments and try again");
                    } else {
                        showError();
                    }
                } catch (Exception e) {
                    showError();
                }
            }
            @Override
            public void badResult() {
                showError();
            }
        };
        // The login information request is sent with an empty JSON body.
        async.execute(new JSONObject());
    }

    /**
     * Shared failure exit: it shows and shakes the text, restores the button label, re-enables the
     * button and stops the dots. If no animation is running, it only resets the counter and the
     * label again.
     */
    private void showError(String error) {
        errorText.setText(error);
        errorText.setVisibility(View.VISIBLE);
        EntegyAnimations.shakeAndWiggle(errorText, 0);
        submitButton.setText(getResources().getText(R.string.enter));
        EntegyAnimations.animateButtonEnability(submitButton, true);
        stopDotAnimation();
    }

    /**
     * Generic message used for bad results, non-matching codes and any caught exception.
     */
    private void showError() {
        showError("Please ensure you are online and try again");
    }
}
