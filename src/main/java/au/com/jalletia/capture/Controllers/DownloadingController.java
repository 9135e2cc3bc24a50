/*
 * Shows an endless loading animation while the app makes sure this device is registered, then
 * hands off to the logged-in flow or to onboarding. On attach it checks the stored "deviceId". If
 * one exists it goes straight to deviceIdRegistered. Otherwise it builds a JSON description of the
 * device and posts it to the register-device endpoint with a key made from the build settings. A
 * 200 reply stores the device id and secret and continues the same way, while any other reply or a
 * failed request fades in an error message. onCreateView must bind the views first, because the
 * animation and showError use them.
 */
package au.com.jalletia.capture.Controllers;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.jalletia.capture.Api;
import au.com.jalletia.capture.BuildSettings;
import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.GenericJsonAsync;
import au.com.jalletia.capture.MainActivity;
import au.com.jalletia.capture.R;

import com.bluelinelabs.conductor.Controller;

import org.json.JSONObject;

public class DownloadingController extends Controller {

    RelativeLayout loadingView;
    ImageView loadingImage;
    TextView loadingText;

    /**
     * Tied to the main looper, so navigation posted from the request callback runs on the UI
     * thread.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {

        ((MainActivity)getRouter().getActivity()).hideTabBar();

        View view = inflater.inflate(R.layout.downloading_fragment, container, false);

        loadingImage = view.findViewById(R.id.loading_animation_image);
        loadingText = view.findViewById(R.id.loading_text);
        loadingView = view.findViewById(R.id.loading_view);
        // Runs only after the three views above are found, because it sizes and animates them.
        startLoadingAnimation();

        return view;

    }

    @Override
    protected void onAttach(@NonNull View view) {
        super.onAttach(view);

        // Runs on every attach, and with a stored deviceId it skips the network call entirely.
        registerForDeviceId();
    }

    public void loginSuccess(){
        ((MainActivity) getActivity()).loginSuccess();
    }

    private void startLoadingAnimation() {

        // Starting fully transparent is what lets showError use alpha 0 as "not yet shown".
        loadingText.setAlpha(0);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loadingImage.getLayoutParams();
        // 72 dp is converted to pixels for the current screen density and used for both sides.
        params.width = EntegyTools.dpToPx(getRouter().getActivity(), 72);
        params.height = EntegyTools.dpToPx(getRouter().getActivity(), 72);
        loadingImage.setLayoutParams(params);
        loadingImage.setBackgroundResource(R.drawable.capture_loader00);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
        // Repeats without end, so the loader keeps spinning until this controller is replaced or
        // an error text appears beside it.
        anim.setRepeatCount(Animation.INFINITE);
        loadingImage.startAnimation(anim);
    }

    @MainThread
    private void showError(String errorString) {
        loadingText.setText(errorString);
        // The fade-in is started only while the text is still fully transparent, so a later error
        // just swaps the text.
        if (loadingText.getAlpha() == 0.0f) {
            loadingText.animate().alpha(1.0f).setDuration(1000).setStartDelay(1000).start();
        }
    }

    private void deviceIdRegistered() {

        // A stored non-empty "apiAddress" replaces the global Api.API before any login check, and
        // otherwise the existing value stays.
        if (!TextUtils.isEmpty(EntegyTools.getSharedPref(getActivity(), "apiAddress"))) {
            Api.API = EntegyTools.getSharedPref(getActivity(), "apiAddress");
        }

        MainActivity activity = (MainActivity) getRouter().getActivity();
        if (EntegyTools.isLoggedIn(activity)) {
            loginSuccess();
        } else {
            uiHandler.post(() -> activity.navigateToController(new OnboardingController()));
        }
    }

    private void registerForDeviceId() {

        if (!TextUtils.isEmpty(EntegyTools.getSharedPref(getRouter().getActivity(), "deviceId"))) {
            deviceIdRegistered();
            return;
        }


        // Each of the 40 bytes is the XOR of the matching bytes of key1 and key2, so both arrays
        // must hold at least 40 bytes or the loop throws.
        byte[] k1 = BuildSettings.key1;
        byte[] k2 = BuildSettings.key2;

        byte[] k3 = new byte[40];
        for (int i = 0; i < 40; i++) {
            k3[i] = (byte) (k1[i] ^ k2[i]);
        }

        // 40 bytes encode to 56 Base64 characters, and the DEFAULT flag appends a line break,
        // which the substring removes.
        String simpleKey = Base64.encodeToString(k3, Base64.DEFAULT);
        simpleKey = simpleKey.substring(0, simpleKey.length() - 1);

        String manufacturer = "";
        String model = "";
        int heightPixels = 0;
        int widthPixels = 0;
        String sdkVersion = "";

        // If anything here throws, the fields keep their empty or zero defaults and registration
        // still goes ahead.
        try {
            manufacturer = Build.MANUFACTURER;
            model = Build.MODEL;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getRouter().getActivity().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displayMetrics);

            widthPixels = displayMetrics.widthPixels;
            heightPixels = displayMetrics.heightPixels;
            sdkVersion = String.valueOf(Build.VERSION.SDK_INT);

        } catch (Exception e) {
        }

        JSONObject device = new JSONObject();
        try {
            device.put("buildId", BuildSettings.BUILD_ID);
            device.put("buildVersion", BuildSettings.BUILD_VERSION);
            device.put("softwareType", 3);
            device.put("resY", heightPixels);
            device.put("resX", widthPixels);
            device.put("os", EntegyTools.getPlatformId(getRouter().getActivity()));
            device.put("osVersion", sdkVersion);
            device.put("brand", manufacturer);
            device.put("model", model);
        } catch (Exception ex) {
            Log.i("ENTEGY", ex.getMessage());
        }

        // The derived key is passed to GenericJsonAsync as its third argument along with the
        // endpoint.
        GenericJsonAsync registerDevice = new GenericJsonAsync(getRouter().getActivity(), Api.registerDevice(), simpleKey) {
            @Override
            public void processResult(final JSONObject result) {
                try {
                    // Only a 200 reply counts, and the stored id and secret make later launches
                    // take the early return in registerForDeviceId.
                    if (result.getInt("response") == 200) {
                        EntegyTools.setSharedPref(getRouter().getActivity(), "deviceId", result.getString("deviceId"));
                        EntegyTools.setSharedPref(getRouter().getActivity(), "deviceSecret", result.getString("deviceSecret"));
                        deviceIdRegistered();
                    } else {
                        showError("Internet is required for first start up. Please ensure that you have it enabled and restart the app.");
                    }
                } catch (Exception ex) {

                }
            }

            @Override
            public void badResult() {
                // A failed request shows the same first-start message as a non-200 reply.
                showError("Internet is required for first start up. Please ensure that you have it enabled and restart the app.");
            }
        };

        registerDevice.execute(device);
    }
}
