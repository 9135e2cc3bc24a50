/*
 * Screen where an exhibitor enters their code to reach the registration web page, or is sent on to
 * the normal login screen. onCreateView binds the views, colours them from the project design and
 * wires the listeners. onAttach then shows the loader, fills the form from the Login model and
 * removes LoginController entries from the back stack. On submit the code is checked locally, then
 * sent to the exhibitor-code endpoint, and a 200 opens a WebsiteController with a registration URL
 * built from the stored ids. Three layouts (content, loading, offline error) are switched by small
 * helpers, and hideLoading relies on the handler created in onCreateView.
 */
package au.com.jalletia.capture.Controllers;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.jalletia.capture.Api;
import au.com.jalletia.capture.BuildSettings;
import au.com.jalletia.capture.Constants;
import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.GenericJsonAsync;
import au.com.jalletia.capture.MainActivity;
import au.com.jalletia.capture.Models.Login;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.PageTransitions.iOSNativeTransition;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Widgets.Dialog.BottomSheetBuilder;
import au.com.jalletia.capture.Widgets.ProfilePersonalDetailsView;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.RouterTransaction;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ExhibitorCodeLoginController extends Controller {
    private ScrollView content;
    private RelativeLayout loadingLayout;
    private Login loginModel;
    private RelativeLayout offlineLayout;
    private Button offlineTryAgainButton;
    private ImageView loadingImage;


    /**
     * Created in onCreateView, and every hideLoading call posts through it, so it must exist
     * before the first submit or load.
     */
    private Handler handler;
    private TextView eventName, eventDate;
    private ImageView eventIcon, backArrow;
    private LinearLayout header;
    private TextView contactOrganiser;

    /**
     * Submit flow: hide the keyboard, show the loader, check the code, then ask the server. Every
     * exit path has to call hideLoading or showOfflineError, or the loader stays up.
     */
    private View.OnClickListener submitExhibitorCodeLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                EntegyTools.hideKeyboard(getActivity(), submit);
                showLoading();

                JSONObject details = new JSONObject();
                String exhibitorCode = exhibitorCodeInput.getText().toString();

                // A 7-character code starting with "EX" loses that prefix, for example "EX12345"
                // becomes "12345". "EX1234" is left at 6 characters and fails the check below.
                if (exhibitorCode.startsWith("EX") && exhibitorCode.length() == 7) {
                    exhibitorCode = exhibitorCode.substring(2);
                }

                // Only exactly 5 characters pass, so "1234" or "123456" show the length message
                // and bring the content back.
                if (exhibitorCode.length() != 5) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("Exhibitor code is not the correct length");
                    hideLoading();
                    return;
                } else {
                    errorText.setVisibility(View.GONE);
                    errorText.setText("");
                }

                details.put("exhibitorCode", exhibitorCode);



                // An effectively final copy lets the anonymous request class below read the code.
                String finalExhibitorCode = exhibitorCode;

                GenericJsonAsync exhibitorCodeAsyncTask = new GenericJsonAsync(getActivity(), Api.checkExhibitorCode()) {
                    @Override
                    public void processResult(final JSONObject result) {
                        try {
                            if (result.getInt("response") == 200) {

                                // registrationUrl was filled by loginModel.Load in loadLoginForm,
                                // and the project id comes from shared preferences rather than the
                                // Project singleton.
                                String registrationUrl = loginModel.registrationUrl;
                                String deviceId = Project.getInstance().deviceId;
                                String projectId = EntegyTools.getSharedPref(getActivity(), "projectId");
                                String exhibitorCode = finalExhibitorCode;

                                // The parameters are appended in a fixed order. For example,
                                // project "12", device "d" and code "12345" give
                                // "<registrationUrl>?projectId=12&buildId=<BUILD_ID>&deviceId=d&exhibitorCode=12345".
                                registrationUrl = String.format(Locale.ENGLISH, "%s?projectId=%s&buildId=%s&deviceId=%s&exhibitorCode=%s", registrationUrl, projectId, BuildSettings.BUILD_ID, deviceId, exhibitorCode);
                                EntegyTools.hideKeyboard(getActivity(), exhibitorCodeInput);
                                ((MainActivity) getActivity()).navigateToController(new WebsiteController(registrationUrl, "Exhibitor Registration"));

                            } else if (result.getInt("response") == 489) {
                                // Reply 489 gets a fixed wait-and-retry message, and the branch
                                // below shows the server's own "message" field instead.
                                errorText.setVisibility(View.VISIBLE);
                                errorText.setText("Please wait a few minutes and try again");
                                hideLoading();
                                submit.setVisibility(View.VISIBLE);
                            } else {
                                errorText.setVisibility(View.VISIBLE);
                                errorText.setText(result.getString("message"));
                                hideLoading();
                                submit.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                            // A reply missing "response" or "message" lands here and only restores
                            // the form.
                            hideLoading();
                        }
                    }

                    @Override
                    public void badResult() {
                        // A failed request replaces the form with the offline layout, whose
                        // try-again button reloads the login form.
                        showOfflineError();
                    }
                };
                exhibitorCodeAsyncTask.execute(details);
            } catch (Exception ex) {
                hideLoading();
            }
        }
    };

    private Button submit;
    private EditText exhibitorCodeInput;
    private TextView errorText;
    private TextView offlineMessage;
    private RelativeLayout loginBanner;
    private TextView loginBannerText;
    private TextView loginBannerDesc;
    private TextWatcher exhibitorCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // If an edit removes the required leading text, the field resets to just that text
            // with the cursor at the end. The setText call fires this watcher again, but the new
            // text passes the check, so it does not loop.
            if (!s.toString().startsWith(getActivity().getString(R.string.exibitor_code_append_text))) {
                exhibitorCodeInput.setText(R.string.exibitor_code_append_text);
                exhibitorCodeInput.setSelection(exhibitorCodeInput.getText().length());
            }
        }
    };

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        View rootView = inflater.inflate(R.layout.exhibitor_code_login, container, false);

        header = rootView.findViewById(R.id.login_exhibitor_header);
        loadingLayout = rootView.findViewById(R.id.exhibitor_code_loading_layout);
        content = rootView.findViewById(R.id.login_exhibitor_content_layout);

        eventName = rootView.findViewById(R.id.login_exhibitor_title);
        eventDate = rootView.findViewById(R.id.login_exhibitor_project_dates);
        eventIcon = rootView.findViewById(R.id.login_exhibitor_project_image);
        backArrow = rootView.findViewById(R.id.login_exhibitor_back_button);

        contactOrganiser = rootView.findViewById(R.id.contact_event_organiser);
        offlineLayout = rootView.findViewById(R.id.offline_layout);
        offlineTryAgainButton = rootView.findViewById(R.id.offline_try_again);
        loadingImage = rootView.findViewById(R.id.exhibitor_code_loading);
        submit = rootView.findViewById(R.id.login_submit);
        exhibitorCodeInput = rootView.findViewById(R.id.exhibitor_code_input);
        errorText = rootView.findViewById(R.id.exhibitor_code_error_text);
        offlineMessage = rootView.findViewById(R.id.exhibitor_code_offline_message);
        loginBanner = rootView.findViewById(R.id.log_in_banner);
        loginBannerText = rootView.findViewById(R.id.log_in_button);
        loginBannerDesc = rootView.findViewById(R.id.login_banner_desc);

        handler = new Handler();

        // Colour strings from the project design are parsed once and reused for the buttons,
        // banner, header and title texts.
        int highlighColour = EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour());
        int headerColour = EntegyTools.parseColorString(Project.getInstance().design.getHeaderColour());
        int textColour = EntegyTools.parseColorString(Project.getInstance().design.getHeaderTextColour());

        EntegyTools.setDrawableBackgroundColor(backArrow, Color.WHITE);
        EntegyTools.setDrawableBackgroundColor(offlineTryAgainButton, highlighColour);
        EntegyTools.setDrawableBackgroundColor(submit, highlighColour);
        loginBannerText.setTextColor(highlighColour);

        eventName.setTextColor(textColour);
        eventDate.setTextColor(textColour);
        backArrow.setColorFilter(textColour, PorterDuff.Mode.SRC_IN);

        header.setBackgroundColor(headerColour);

        eventName.setText(Project.getInstance().projectDetails.projectName);
        eventDate.setText(EntegyTools.getProjectDateString());
        // The icon is fetched only when a URL is set, otherwise the layout's default image stays.
        if (!TextUtils.isEmpty(Project.getInstance().projectDetails.iconUrl)) {
            Picasso.with(getActivity())
                    .load(Project.getInstance().projectDetails.iconUrl)
                    .into(eventIcon);
        }

        loadingImage.setBackgroundResource(R.drawable.capture_loader00);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
        anim.setRepeatCount(Animation.INFINITE);
        loadingImage.startAnimation(anim);

        backArrow.setOnClickListener(v -> {
            ((MainActivity) getActivity()).onBackPressed();
        });

        exhibitorCodeInput.addTextChangedListener(exhibitorCodeWatcher);

        // Moving the cursor to the end on focus keeps typing after the fixed leading text.
        exhibitorCodeInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                exhibitorCodeInput.setSelection(exhibitorCodeInput.getText().length());
            }
        });

        // Retry hides the offline layout, shows the loader and runs the same load as onAttach.
        offlineTryAgainButton.setOnClickListener(v -> {
            hideOfflineError();
            loadLoginForm();
        });

        loginBannerText.setOnClickListener(v -> swapLoginType());

        submit.setOnClickListener(submitExhibitorCodeLogin);
        // The contact link is hidden when neither an email nor a phone number is configured.
        if (TextUtils.isEmpty(Project.getInstance().projectLoginHelpMessage.contactEmail) &&
                TextUtils.isEmpty(Project.getInstance().projectLoginHelpMessage.contactPhone)) {
            contactOrganiser.setVisibility(View.GONE);
        }

        contactOrganiser.setOnClickListener(v -> {
            BottomSheetBuilder bottomSheetBuilder = BottomSheetBuilder.with(getActivity());
            // The bottom sheet gets a phone row, an email row or both, depending on which contact
            // values are non-empty.
            if (!TextUtils.isEmpty(Project.getInstance().projectLoginHelpMessage.contactPhone)) {
                ProfilePersonalDetailsView phone = new ProfilePersonalDetailsView(getActivity());
                phone.setDetailsImage(R.drawable.phone_solid);
                phone.setDetailsTitle("Phone");
                phone.setDetailsData(Project.getInstance().projectLoginHelpMessage.contactPhone);
                phone.setOnClickListener(view -> {
                    // The call intent is started only when requestPermission returns true.
                    if (EntegyTools.requestPermission(getActivity(), Manifest.permission.CALL_PHONE, Constants.PermissionRequestCodes.PHONE)) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", Project.getInstance().projectLoginHelpMessage.contactPhone, null));
                        getActivity().startActivity(intent);
                    }
                });
                bottomSheetBuilder.addView(phone);
            }

            if (!TextUtils.isEmpty(Project.getInstance().projectLoginHelpMessage.contactEmail)) {
                ProfilePersonalDetailsView email = new ProfilePersonalDetailsView(getActivity());
                email.setDetailsImage(R.drawable.email_solid);
                email.setDetailsTitle("Email");
                email.setDetailsData(Project.getInstance().projectLoginHelpMessage.contactEmail);
                email.setOnClickListener(view -> {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", Project.getInstance().projectLoginHelpMessage.contactEmail, null));
                    getActivity().startActivity(intent);
                });
                bottomSheetBuilder.addView(email);
            }
            bottomSheetBuilder.show();
        });


        // Must exist before onAttach, because loadLoginForm reads it straight away.
        loginModel = new Login();
        return rootView;
    }

    @Override
    protected void onAttach(@NonNull View view) {
        super.onAttach(view);

        // The loader stays up until loadLoginForm calls hideLoading or switches to an error or the
        // login screen.
        showLoading();
        loadLoginForm();

        List<RouterTransaction> backstack = getRouter().getBackstack();
        List<RouterTransaction> newBackstack = new ArrayList<>();

        // Copies every transaction except LoginController ones, so back never returns to the login
        // screen. For example [A, Login, this] becomes [A, this].
        for (int i = 0; i < backstack.size(); i++) {
            if (!(backstack.get(i).controller() instanceof LoginController)) {
                newBackstack.add(backstack.get(i));
            }
        }

        // Clears any stored exhibitor module id each time this screen attaches.
        EntegyTools.setSharedPref(getActivity(), "exhibitorModuleId", "");
        getRouter().setBackstack(newBackstack, new iOSNativeTransition());
    }

    private void loadLoginForm(){
        // When Load returns false, the unexpected-error layout is shown instead of the form.
        if (loginModel.Load(getActivity())) {
            // If registration is off, the user goes straight to the login screen, and the loader
            // is left as it is.
            if(!loginModel.allowRegistration){
                swapLoginType();
            }else{
                // When login is not allowed, the banner that switches to the login screen is
                // hidden.
                if(!loginModel.allowedLogin){
                    loginBanner.setVisibility(View.GONE);
                }else{
                    // The banner description from the layout is used as a format string. One line
                    // inserts its displayText, two insert "A and B" (for example "Email and
                    // Phone"), and any other count leaves it unchanged.
                    if(loginModel.authenticationLines.size() == 1){
                        String type1 = loginModel.authenticationLines.get(0).displayText;
                        loginBannerDesc.setText(String.format(Locale.ENGLISH, loginBannerDesc.getText().toString(), type1));
                    }else if(loginModel.authenticationLines.size() == 2){
                        String type1 = loginModel.authenticationLines.get(0).displayText + " and " + loginModel.authenticationLines.get(1).displayText;
                        loginBannerDesc.setText(String.format(Locale.ENGLISH, loginBannerDesc.getText().toString(), type1));
                    }
                }


                // The form is revealed only on this registration-allowed path.
                hideLoading();
            }

        } else {
            unexpectedError();
        }
    }

    private void swapLoginType() {
        // Focus is cleared before navigating so the input does not keep the keyboard or watcher
        // active.
        exhibitorCodeInput.clearFocus();
        ((MainActivity)getActivity()).navigateToController(new LoginController());
    }

    /**
     * Hides the form and shows the loader at once, while hideLoading reverses this after a delay.
     */
    private void showLoading() {
        content.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

    }

    private void hideLoading() {
        // The content reappears 300 ms after the call rather than at once.
        handler.postDelayed(new Runnable() {
            public void run() {
                content.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);

            }
        }, 300);

    }

    /**
     * Shows the registration-closed text in the shared error layout.
     */
    private void registerUnavailableError() {
        offlineMessage.setText(getResources().getString(R.string.login_registration_closed));
        showError();
    }

    private void unexpectedError() {
        offlineMessage.setText(getResources().getString(R.string.login_unexpected_error));
        showError();
    }

    private void showOfflineError() {
        offlineMessage.setText(getResources().getString(R.string.login_offline));
        showError();
    }

    /**
     * Shared by the three message setters, it hides both the form and the loader so only the error
     * layout shows.
     */
    private void showError() {
        content.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        offlineLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Goes back to the loading state before the caller retries.
     */
    private void hideOfflineError() {
        offlineLayout.setVisibility(View.GONE);
        showLoading();
    }
}
