package au.com.jalletia.capture.web;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import au.com.jalletia.capture.Api;
import au.com.jalletia.capture.Controllers.ExhibitorCodeLoginController;
import au.com.jalletia.capture.Controllers.LoginController;
import au.com.jalletia.capture.Controllers.OnboardingController;
import au.com.jalletia.capture.Controllers.WebsiteController;
import au.com.jalletia.capture.JsObject;
import au.com.jalletia.capture.LoggedInTest;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.ScanningActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.lang.reflect.Field;

import org.json.JSONObject;

import stubserver.StubServer;

/**
 * A registered device with the event entered, and a page in WebsiteController: the test plays the
 * page's part, calling window.Android (the JsObject) and reading the javascript: callbacks.
 */
public abstract class WebPageTest extends LoggedInTest {

    protected WebView webView;
    protected JsObject page;

    /** Starts the app, lets the device register and enters the event code as the user does. */
    protected void enterEvent(boolean allowRegistration) throws Exception {
        Field state = StubServer.class.getDeclaredField("state");
        state.setAccessible(true);
        ((JSONObject) state.get(server)).getJSONObject("loginInformation").put("allowRegistration", allowRegistration);
        launch();
        awaitTop(OnboardingController.class);
        view(R.id.skip).performClick();
        await(() -> view(R.id.event_code_edit_text) != null);
        ((EditText) view(R.id.event_code_edit_text)).setText("EXPO26");
        view(R.id.submit_button).performClick();
        awaitTop(allowRegistration ? ExhibitorCodeLoginController.class : LoginController.class);
    }

    /** The exhibitor-code screen opens the registration page for the code. */
    protected void openRegistration(String exhibitorCode) throws Exception {
        enterEvent(true);
        ((EditText) view(R.id.exhibitor_code_input)).setText("EX" + exhibitorCode);
        view(R.id.login_submit).performClick();
        awaitTop(WebsiteController.class);
        bind();
    }

    /** A page opened over the entered event, as the app opens WebsiteController. */
    protected void openPage() throws Exception {
        enterEvent(false);
        activity.navigateToController(new WebsiteController(server.address() + "Register", "Page"));
        awaitTop(WebsiteController.class);
        bind();
    }

    protected void bind() {
        webView = view(R.id.website_webview);
        page = (JsObject) shadowOf(webView).getJavascriptInterface("Android");
    }

    /** The JSON the app last sent back to the page's window.callback. */
    protected String reply(String callback) {
        idle(100);
        String url = shadowOf(webView).getLastLoadedUrl();
        String head = "javascript:window." + callback + "(";
        assertTrue(url, url.startsWith(head) && url.endsWith(");"));
        return url.substring(head.length(), url.length() - 2);
    }

    /** JSON as a page's script writes it, with ' for ". */
    protected static String js(String json) {
        return json.replace('\'', '"');
    }

    /** The page starts the camera and the badges are scanned offline, so they stay unsynced. */
    protected ScanningActivity scan(String... badges) {
        String online = Api.API;
        Api.API = "http://127.0.0.1:1/"; // the scanner's own sends fail, whenever they run
        page.startCamera("{}");
        ScanningActivity scanner = startScanner(nextStarted());
        for (String badge : badges) {
            scanner.handleResult(new Result(badge, null, null, BarcodeFormat.QR_CODE));
        }
        idle(1000);
        Api.API = online;
        return scanner;
    }

    protected Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }
}
