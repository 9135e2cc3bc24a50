/*
 * Robolectric tests of the WebsiteController screen, driven through WebPageTest's helpers against
 * the stub server. The first test opens the registration page from the exhibitor-code screen. It
 * checks the query built from stored prefs, the header title, and the loading view going from
 * visible to gone, then returns with the primary button and opens the privacy page from About. The
 * second test checks that the WebViewClient keeps a same-site link in the WebView and sends
 * another site's link to a browser intent.
 */
package au.com.jalletia.capture.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import au.com.jalletia.capture.BuildSettings;
import au.com.jalletia.capture.Controllers.AboutController;
import au.com.jalletia.capture.Controllers.ExhibitorCodeLoginController;
import au.com.jalletia.capture.Controllers.WebsiteController;
import au.com.jalletia.capture.R;

import org.junit.Test;

public class WebsiteScreenTest extends WebPageTest {

    @Test
    public void exhibitorCodeAndAboutOpenTheirPagesWithTitleLoadingAndBack() throws Exception {
        openRegistration("50421");
        // openRegistration typed EX50421, yet the expected exhibitorCode is 50421, so the EX
        // prefix must be dropped before the URL is built.
        assertEquals(server.address() + "Register?projectId=" + pref("projectId") + "&buildId=" + BuildSettings.BUILD_ID
                + "&deviceId=" + pref("deviceId") + "&exhibitorCode=50421", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Exhibitor Registration", ((TextView) view(R.id.header_bar_title)).getText().toString());
        View loading = view(R.id.website_loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // The shadow WebView never finishes a load by itself, so the test calls onPageFinished to
        // make the screen hide the loading view.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, loading.getVisibility());

        view(R.id.primary_button).performClick();
        awaitTop(ExhibitorCodeLoginController.class);

        // About (opened from the manage screen) opens the privacy page
        activity.navigateToController(new AboutController());
        awaitTop(AboutController.class);
        view(R.id.about_privacy).performClick();
        awaitTop(WebsiteController.class);
        bind();
        assertEquals("Privacy Statement https://company.example/Privacy",
                ((TextView) view(R.id.header_bar_title)).getText() + " " + shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserAndOneOnThePagesSiteStays() throws Exception {
        openPage();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView, server.address() + "Register?step=2"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://company.example/Privacy"));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW + " https://company.example/Privacy", browser.getAction() + " " + browser.getDataString());
    }
}
