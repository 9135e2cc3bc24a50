/*
 * Exercises the About screen: the version label, a debug panel unlocked by repeated taps on it,
 * the privacy page and the bundled licence text. It then checks the feedback form's validation and
 * a successful send. Each test logs in through ManageTest and opens About from the manage menu.
 * The checks read the views and the feedback array the test server records.
 */
package au.com.jalletia.capture.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import au.com.jalletia.capture.Controllers.AboutController;
import au.com.jalletia.capture.Controllers.FeedbackController;
import au.com.jalletia.capture.Controllers.LicenseController;
import au.com.jalletia.capture.Controllers.WebsiteController;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Widgets.StarRatingBar;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class AboutTest extends ManageTest {

    @Test
    public void versionDebugDetailsPrivacyAndLicences() throws Exception {
        logIn(false);
        open(R.id.manage_about, AboutController.class);
        assertEquals("v2.0.1", data(R.id.about_build));
        // The loop makes 14 taps, which leave the panel hidden; the 15th tap below reveals it.
        for (int i = 1; i < 15; i++) {
            click(R.id.about_build);
        }
        assertEquals(View.GONE, view(R.id.hidden_details).getVisibility());
        click(R.id.about_build);
        assertEquals(View.VISIBLE, view(R.id.hidden_details).getVisibility());
        // Each line of the debug text ends with a newline, and the device id comes from the same
        // preference the app stores.
        assertEquals("Build Id: capture-android\nDevice Id: " + pref("deviceId")
                        + "\nProject Id: 7d0f7a52-5c1e-4d6b-9a57-2b3c4d5e6f70\nPublic Profile Id: a1000000-0000-4000-8000-000000000001\n",
                ((TextView) view(R.id.about_debug_info)).getText().toString());

        click(R.id.about_privacy);
        awaitTop(WebsiteController.class);
        assertEquals("https://company.example/Privacy", shadowOf((WebView) view(R.id.website_webview)).getLastLoadedUrl());
        assertTrue(shows("Privacy Statement"));
        back();

        click(R.id.about_license);
        awaitTop(LicenseController.class);
        // The licence screen must show the licenses.txt asset exactly. The length check keeps the
        // comparison from passing on two empty strings.
        try (InputStream in = activity.getAssets().open("licenses.txt")) {
            String licences = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(licences.length() > 100);
            assertEquals(licences, ((TextView) view(R.id.license_text)).getText().toString());
        }
    }

    @Test
    public void feedbackNeedsARatingAndA5To1000CharacterComment() throws Exception {
        logIn(false);
        open(R.id.manage_about, AboutController.class);
        click(R.id.about_feedback);
        awaitTop(FeedbackController.class);
        ((EditText) view(R.id.feedback_name)).setText("Alice Moreton");
        ((EditText) view(R.id.feedback_email)).setText("alice@harbour.example");
        EditText comment = view(R.id.feedback_comments);
        StarRatingBar stars = view(R.id.feedback_rating);

        comment.setText("Quick to scan badges.");
        click(R.id.feedback_button);   // no stars chosen
        // Child index 3 is the fourth star, which is why the rating sent later is 4.
        stars.getChildAt(3).performClick();
        // Tries "Good", which is four characters and one short of the minimum, then 1001 copies of
        // 'a', one past the maximum. The char array starts as NUL characters, which the replace
        // turns into letters.
        for (String text : new String[]{"Good", new String(new char[1001]).replace('\0', 'a')}) {
            comment.setText(text);
            click(R.id.feedback_button);
        }
        idle(2000);
        // None of the three rejected attempts reached the server, and the button is still enabled
        // for another try.
        assertEquals(0, server.state().getJSONArray("feedback").length());
        assertTrue(view(R.id.feedback_button).isEnabled());

        comment.setText("Quick to scan badges.");
        click(R.id.feedback_button);
        await(() -> shows("Feedback Sent!"));
        assertFalse(view(R.id.message_scroll_view).isShown());
        JSONArray sent = server.state().getJSONArray("feedback");
        assertEquals(1, sent.length());
        JSONObject feedback = sent.getJSONObject(0);
        // The fields are joined with bars, so one assertion reports every sent value when any of
        // them differs.
        assertEquals("1|Alice Moreton|alice@harbour.example|4|Quick to scan badges.", feedback.getString("feedbackType") + "|"
                + feedback.getString("contactName") + "|" + feedback.getString("contactEmail") + "|"
                + feedback.getInt("rating") + "|" + feedback.getString("message"));
        click(R.id.msg_display_button);
        awaitTop(AboutController.class);
    }

    /**
     * Reads the data text inside one About row.
     */
    private String data(int row) {
        return text(view(row), R.id.profile_details_data);
    }
}
