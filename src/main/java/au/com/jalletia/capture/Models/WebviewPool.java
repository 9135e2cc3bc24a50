package au.com.jalletia.capture.Models;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import au.com.jalletia.capture.BuildSettings;
import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.Interfaces.WebpoolViewsLoaded;
import au.com.jalletia.capture.JsObject;
import au.com.jalletia.capture.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages initial webviews to keep them ready. Returns webview to collection once used.
 */
public class WebviewPool {

  private static WebviewPool instance;
  private Context           context;
  private List<WebView>     pool;
  private static final int  POOL_SIZE      = 1;
  private File              webDir;
  private File              indexFile;
  private RelativeLayout    rootContainer;
  private WebpoolViewsLoaded loadedCallback;
  private boolean           completeInitialLoad = false;


  public void setRootContainer(RelativeLayout rootContainer) {
    this.rootContainer = rootContainer;
  }

  /**
   * Sets instance and fires out populatePoolCollection() which populates collection
   *
   * @param context        for creating new views
   * @param loadedCallback after view pool has been loaded
   */
  public void initPool(Context context, final WebpoolViewsLoaded loadedCallback) {
    this.context = context;
    this.loadedCallback = loadedCallback;
    pool = new ArrayList<>();
    // Reset so that loadedCallback fires again for a pool that is set up a second time.
    completeInitialLoad = false;
    // Each build version reads its own copy of index.html, at filesDir + "/web/" + BUILD_VERSION +
    // "/".
    webDir = new File( context.getFilesDir().getAbsolutePath() + "/web/" + BuildSettings.BUILD_VERSION + "/");
    indexFile = new File(webDir, "index.html");
    // rootContainer must be set before this call, because every new view is added to it straight
    // away.
    populatePoolCollection();
  }

  /**
   * Do we have an available webView?
   *
   * @return true if there is 1+ webviews, false otherwise
   */
  public boolean hasAvailableWebview() {
    // The pool is null until initPool has run, so this returns false before then.
    if (pool != null && pool.size() > 0) {
      return true;
    }
    return false;
  }

  /**
   * Empties entire collection
   */
  public void clearAll() {
    // This only drops the references. The views stay attached to rootContainer.
    pool.clear();
  }

  /**
   * The major method to obtaining a webview from the collection. Also handles internal pool size management
   *
   * @return a pre-populated (presumably) webview
   */
  @UiThread
  public WebView getView(String page) {
    // if our pool ever empties (for some reason), add a new view
    if (pool.size() < 1) {
      // A view made here starts loading index.html now. Once completeInitialLoad is true, it no
      // longer counts toward the load callback.
      WebView webView = getNewWebView();
      pool.add(webView);
    }
    // return the first view in the pool
    WebView view = pool.get(0);
    pool.remove(0);

    // make sure our view no longer belongs to a parent if it already has one.
    rootContainer.removeView(view);
    view.setVisibility(View.VISIBLE);

    // fire js event to navigate our inner webview to the page
    if(!TextUtils.isEmpty(page)) {
      // The page is changed by script inside the already loaded document, so index.html is not
      // reloaded. A null or empty page keeps whatever the view last showed.
      String command = String.format("javascript:window.goToPage(\"%s\")", page);
      view.loadUrl(command);
    }
    return view;
  }

  /**
   * Return a view to our collection when we're done redering it
   */
  public void returnView(WebView webView) {
    webView.setVisibility(View.INVISIBLE);
    rootContainer.addView(webView);
    pool.add(webView);
  }


  // STANDARD SINGLETON STUFF
  public static WebviewPool getInstance() {
    if (instance == null) {
      instance = new WebviewPool();
    }
    return instance;
  }

  // =====PRIVATES=======
  private WebviewPool() {}

  /**
   * Fills the pool with preloaded webviews
   */
  private void populatePoolCollection() {
    for (int i = 0; i < POOL_SIZE; i++) {
      pool.add(getNewWebView());
    }
  }

  /**
   * Ensures that all webviews are completely load before executing any methods which require sequential
   * execution
   */
  private void checkIfAllLoaded() {
    // Every pooled view must report 100. If one is still loading, the check waits for that view's
    // next progress event.
    for (int i = 0; i < pool.size(); i++) {
      if (pool.get(i).getProgress() != 100) {
        return;
      }
    }
    // Callback to founding classes that all our webviews are ready
    completeInitialLoad = true;
    // loadedCallback must not be null. The flag stops later progress events from firing it again.
    loadedCallback.loadComplete();
  }

  /**
   * Get a new, hardcoded webview
   * @return a preparted webview
   */
  private WebView getNewWebView() {
    final WebView webView = new WebView(context);
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    // Setting a client, even an empty one, keeps link navigation inside this WebView.
    webView.setWebViewClient(new WebViewClient() {});

    // A wrapper that, in addition to being required, provides extra operations like progress bar manipulation
    webView.setWebChromeClient(new WebChromeClient() {

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Constantly check whenever every webview has finished loading
        if(!completeInitialLoad) {
          checkIfAllLoaded();
        }
      }
    });

    // Give debug adb access to the inside of the webview, only in a debuggable build and only
    // available from KitKat onwards
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
      WebView.setWebContentsDebuggingEnabled(true);
    }

    // Provide a method for obtaining native android object references directly from our app's javascript
    webView.addJavascriptInterface(new JsObject(( MainActivity ) context, webView), "Android");

    // Our webview needs to run at max width/height within root container
    webView.setLayoutParams(new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
                                                             RelativeLayout.LayoutParams.MATCH_PARENT));
    loadWebviewData(webView);
    rootContainer.addView(webView);
    // The view is attached but invisible, so it loads and lays out in the background.
    webView.setVisibility(View.INVISIBLE); // Do not show until page-transition executes it
    return webView;
  }

  /**
   * Directly load an html file containing all the event's code
   * @param webView is the webview to modify
   */
  private void loadWebviewData(WebView webView) {
    try {
      String html = EntegyTools.getStringFromFile(indexFile);
      // The base URL is the file URI of index.html, so relative paths in the page resolve inside
      // webDir.
      webView.loadDataWithBaseURL(indexFile.toURI().toString(), html, "text/html", "UTF-8", null);
    } catch (Exception e) {
      // If the read fails, the view stays blank and the failure is only logged.
      Log.i("ENTEGY", e.getMessage());
    }
  }


}
