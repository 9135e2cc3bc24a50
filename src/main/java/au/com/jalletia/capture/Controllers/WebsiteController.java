/*
 * Shows a web page inside a Conductor controller, with a titled header bar and a progress bar that
 * is hidden once a page finishes loading. The public constructors write the url, title and
 * optional registrationCallback into the controller's args. The Bundle constructor reads them
 * back, and Conductor uses that constructor when it recreates a controller. onCreateView turns on
 * JavaScript and exposes a JsObject to the page as "Android". It keeps same-host links in the
 * WebView, tints the progress bar with the project highlight colour on Lollipop and later, and
 * then loads the url.
 */
package au.com.jalletia.capture.Controllers;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.JsObject;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Widgets.HeaderBar;

import com.bluelinelabs.conductor.Controller;

public class WebsiteController extends Controller {

    private WebView webView;
    private ProgressBar progressBar;
    private String url;
    public String registrationCallback;
    private String title;
    private HeaderBar headerBar;
    public JsObject jsObject;

    public WebsiteController(String url, String title) {
        this.url = url;
        this.title = title;
        // These keys must match the ones read in the Bundle constructor, or a recreated controller
        // comes back with a null url or title.
        getArgs().putString("url", url);
        getArgs().putString("title", title);
    }

    public WebsiteController(String url, String registrationCallback, String title) {
        this.url = url;
        this.registrationCallback = registrationCallback;
        this.title = title;
        getArgs().putString("url", url);
        getArgs().putString("registrationCallback", registrationCallback);
        getArgs().putString("title", title);
    }

    public WebsiteController(@Nullable Bundle args) {
        super(args);
        // A key that was never written, such as registrationCallback after the two-argument
        // constructor, reads back as null.
        url = getArgs().getString("url");
        registrationCallback = getArgs().getString("registrationCallback");
        title = getArgs().getString("title");
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        View v = inflater.inflate(R.layout.website_layout, container, false);

        webView = v.findViewById(R.id.website_webview);
        // The bridge object added below can only be reached from page script, so JavaScript must
        // be on.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            // The page may call the app through the "Android" bridge below, so a web link to another
            // host opens in the browser instead of in this WebView. Other schemes load as before.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // If both the link and the start url have no host, both sides are null, which
                // TextUtils.equals counts as equal, so the link stays in the WebView.
                if (TextUtils.equals(Uri.parse(link).getHost(), Uri.parse(url).getHost()) || !link.startsWith("http")) {
                    return false;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs for every finished page, and nothing here makes the bar visible again.
                hideLoading();
            }
        });
        jsObject = new JsObject(getActivity(), webView);
        webView.addJavascriptInterface(jsObject, "Android");

        headerBar = v.findViewById(R.id.header_bar);
        headerBar.setPrimaryButtonImage(R.drawable.icon_back_big);
        headerBar.setHeaderTitle(title);
        progressBar = v.findViewById(R.id.website_loading);
        // The project is loaded here so that its design highlight colour is available for the tint
        // below.
        Project.getInstance().load(this.getActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList state = ColorStateList.valueOf(EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour()));
            progressBar.setProgressTintList(state);
            progressBar.setSecondaryProgressTintList(state);
            progressBar.setIndeterminateTintList(state);
        }

        // Loading comes last so the clients and the bridge are in place before the first page
        // runs.
        webView.loadUrl(url);
        return v;
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }
}
