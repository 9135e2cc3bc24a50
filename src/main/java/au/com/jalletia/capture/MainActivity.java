/*
 * Hosts the app's screens: it locks portrait, loads project settings, attaches a Conductor router
 * to the controller container and keeps the tab bar's highlighted tab in step with the controller
 * on top. Forward navigation goes through navigateToController; the home and list buttons instead
 * rebuild the backstack so the target controller sits under the current one, then pop. Scanning
 * runs as a separate activity: animateScannerRevealIn grows a tinted circle and launches it, and
 * onActivityResult shrinks the circle and opens the scanned profile or hands the badge to a page's
 * callback. Back presses go to the router first, and leaving the app needs two presses within 1.5
 * s.
 */
package au.com.jalletia.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import au.com.jalletia.capture.Controllers.AcceptTeamInviteController;
import au.com.jalletia.capture.Controllers.DashboardController;
import au.com.jalletia.capture.Controllers.DownloadingController;
import au.com.jalletia.capture.Controllers.LeadListController;
import au.com.jalletia.capture.Controllers.OnboardingController;
import au.com.jalletia.capture.Controllers.ProfileController;
import au.com.jalletia.capture.Controllers.WebsiteController;
import au.com.jalletia.capture.Models.LeadProfile;
import au.com.jalletia.capture.Models.Profile;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.PageTransitions.iOSNativeTransition;
import au.com.jalletia.capture.Utils.EntegyAnimations;
import au.com.jalletia.capture.Widgets.TabBar;

import com.bluelinelabs.conductor.Conductor;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends Activity {

    public Profile profile;
    private RelativeLayout root;
    private RelativeLayout scanOverlay;
    private ImageView scanCircleWoosh;
    private ViewGroup container;
    private Router router;
    private TabBar tabBar;

    /**
     * Holds the most recently created MainActivity for static access through
     * getMainActivityContext; it is null until the first onCreate.
     */
    private static Context activityContext = null;

    /**
     * Starts at construction time, so a first exit press within 1.5 s of that already counts as
     * the second press.
     */
    private long lastBackPressedTime = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setMainActivityContext(this);

        // Project settings must be loaded before the highlight colour is read a few lines below.
        Project.getInstance().load(getApplicationContext());
        ImageManager.getInstance().setCacheDir(getCacheDir());

        setContentView(R.layout.activity_main);

        root = findViewById(R.id.activity_main);
        scanOverlay = findViewById(R.id.fancy_scan_overlay_container);
        scanCircleWoosh = findViewById(R.id.scan_circle_woosh);

        // mutate keeps the tint on this view's drawable only, rather than on state shared with
        // other users of the same drawable.
        Drawable background = scanCircleWoosh.getBackground().mutate();
        background.setColorFilter(EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour()), PorterDuff.Mode.SRC_OVER);

        tabBar = findViewById(R.id.tabbar);
        // Keeps the tab bar drawn above the controller container.
        tabBar.bringToFront();

        tabBar.setHomeButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToDashboard();
            }
        });

        tabBar.setScanButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateScannerRevealIn(view, false);
            }
        });

        tabBar.setListButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If a lead list is already in the backstack, the stack is rebuilt as everything
                // up to the lowest lead list plus the current top, and then handleBack pops that
                // top. For example [Downloading, Dashboard, LeadList, Profile, Website] becomes
                // [Downloading, Dashboard, LeadList, Website], and the pop reveals LeadList with
                // Website's pop transition.
                List<RouterTransaction> stack = router.getBackstack();
                Controller top = stack.get(stack.size() - 1).controller();

                // Vertical List Controller is on the top of the stack... so don't do anything
                if (top instanceof LeadListController) {
                    return;
                }

                // Is the Vertical List Controller in the Back Stack somewhere and we need to pop to it
                for (int i = 0; i < stack.size(); i++) {

                    Controller potential = stack.get(i).controller();

                    if (potential instanceof LeadListController){
                        List<RouterTransaction> newStack = new ArrayList<>();

                        for (int t = 0; t <= i; t++) {
                            newStack.add(t, stack.get(t));
                            if(t == i){
                                newStack.add(t + 1, stack.get(stack.size() - 1));
                            }
                        }

                        router.setBackstack(newStack, new FadeChangeHandler());
                        router.handleBack();
                        return;
                    }

                }

                // No lead list anywhere in the stack, so a new one is pushed.
                LeadListController controller = new LeadListController();
                navigateToController(controller);

            }
        });

        container = findViewById(R.id.controller_container);

        // attachRouter restores any saved backstack; DownloadingController becomes the root only
        // when nothing was restored.
        router = Conductor.attachRouter(this, container, savedInstanceState);
        if (!router.hasRootController()) {
            Controller controller = new DownloadingController();
            router.setRoot(RouterTransaction.with(controller));
        }

        // The tab state is updated after each change completes: Home for the dashboard, Leads for
        // the lead list, and None for any other screen.
        router.addChangeListener(new ControllerChangeHandler.ControllerChangeListener() {
            @Override
            public void onChangeStarted(@Nullable Controller to, @Nullable Controller from, boolean isPush, @NonNull ViewGroup container, @NonNull ControllerChangeHandler changeHandler) {

            }
            @Override
            public void onChangeCompleted(@Nullable Controller to, @Nullable Controller from, boolean isPush, @NonNull ViewGroup container, @NonNull ControllerChangeHandler changeHandler) {

                if(to instanceof DashboardController){
                    tabBar.setTabBarState(TabBar.TabBarState.Home);
                }else if(to instanceof LeadListController){
                    tabBar.setTabBarState(TabBar.TabBarState.Leads);
                }else{
                    tabBar.setTabBarState(TabBar.TabBarState.None);
                }

            }
        });
    }

    /**
     * Grows a circle from the position of sourceView until it covers the screen, fades its tint
     * from the highlight colour to black, and starts the scanner 300 ms later. addToTeam is passed
     * through to startScanning.
     */
    public void animateScannerRevealIn(View sourceView, boolean addToTeam){

        scanOverlay.bringToFront();
        scanCircleWoosh.bringToFront();

        scanOverlay.setVisibility(View.VISIBLE);
        scanCircleWoosh.setVisibility(View.VISIBLE);

        int[] location = new int[2];
        sourceView.getLocationInWindow(location);

        int viewWidth = sourceView.getMeasuredWidth();
        int viewHeight = sourceView.getMeasuredHeight();
        int viewX = viewWidth / 2;
        int viewY = viewHeight / 2;

        // The circle starts at exactly the source view's size.
        scanCircleWoosh.getLayoutParams().height = viewHeight;
        scanCircleWoosh.getLayoutParams().width = viewWidth;

        int defaultX = location[0];
        int defaultY = location[1];

        // The circle is raised by three quarters of half the view height; for a view 80 px high,
        // viewY is 40 and adjustedY is 40 - 10 = 30.
        int adjustedY = (viewY - viewY / 4);

        scanCircleWoosh.setX(defaultX);
        scanCircleWoosh.setY(defaultY - adjustedY);
        scanCircleWoosh.setScaleX(1f);
        scanCircleWoosh.setScaleY(1f);

        Display display = getWindowManager().getDefaultDisplay();

        Point screenSize = new Point();
        display.getSize(screenSize);
        int fullX = screenSize.x;
        int fullY = screenSize.y;

        // These ratios use integer division before conversion to float, so the fraction is
        // dropped; for example 1920 / 80 gives 24, and 1920 / 100 gives 19.
        float deltaX = fullX / viewWidth;
        float deltaY = fullY / viewHeight;

        final Drawable oldBackground = scanCircleWoosh.getBackground().mutate();
        oldBackground.setColorFilter( EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour()), PorterDuff.Mode.SRC_OVER);

        // Both axes scale by the vertical ratio so the circle stays round
        scanCircleWoosh.animate().scaleY(deltaY * 10).scaleX(deltaY * 10).setDuration(1000).start();
        EntegyAnimations.colorAnimation(oldBackground, EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour()), Color.BLACK, 600);

        // The handler posts to the calling thread's looper. The 300 ms delay lets the circle grow
        // before the scanning activity opens.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            startScanning(addToTeam);
        }, 300);
    }

    /**
     * Reverses the reveal: the tint is reset to black and faded back to the highlight colour over
     * 5 s while the circle shrinks to nothing in 1 s.
     */
    private void animateScannerRevealOut(){

        final Drawable oldBackground = scanCircleWoosh.getBackground().mutate();
        oldBackground.setColorFilter( Color.BLACK, PorterDuff.Mode.SRC_OVER);

        EntegyAnimations.colorAnimation(oldBackground, Color.BLACK, EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour()), 5000);
        scanCircleWoosh.animate().scaleY(0).scaleX(0).setDuration(1000).start();

    }

    public void popToRoot(){
        router.popToRoot();
    }

    /**
     * Pushes the controller unless one of the same class is already on top. A second
     * ProfileController or WebsiteController (a page opening a page) replaces the current one
     * instead of stacking. The backstack must not be empty.
     */
    public void navigateToController(Controller newController){

        List<RouterTransaction> stack = router.getBackstack();
        Controller top = stack.get(router.getBackstackSize() - 1).controller();

        if(top.getClass() == newController.getClass()){

            if(newController instanceof ProfileController || newController instanceof WebsiteController){
                // Replace the current profile or page with the new one
                router.popCurrentController();
            }else{
                return;
            }

        }

        // The same transition is set for push and pop, so when this controller is later popped,
        // including by the pop-to routines, it animates the same way.
        router.pushController(RouterTransaction.with(newController)
                .pushChangeHandler(new iOSNativeTransition())
                .popChangeHandler(new iOSNativeTransition()));

    }

    /**
     * Pops back to the lowest dashboard in the stack using the same rebuild-then-pop steps as the
     * list button.
     */
    public void returnToDashboard(){

        List<RouterTransaction> stack = router.getBackstack();
        Controller top = stack.get(stack.size() - 1).controller();

        // Dashboard Controller is on the top of the stack... so don't do anything
        if (top instanceof DashboardController) {
            return;
        }

        // Is the Dashboard Controller in the Back Stack somewhere and we need to pop to it
        for (int i = 0; i < stack.size(); i++) {

            Controller potential = stack.get(i).controller();

            if (potential instanceof DashboardController){
                List<RouterTransaction> newStack = new ArrayList<>();

                for (int t = 0; t <= i; t++) {
                    newStack.add(t, stack.get(t));
                    if(t == i){
                        newStack.add(t + 1, stack.get(stack.size() - 1));
                    }
                }

                router.setBackstack(newStack, new FadeChangeHandler());
                router.handleBack();
                return;
            }

        }
    }

    private static void setMainActivityContext(Context context){
        activityContext = context;
    }

    /**
     * Returns null if no MainActivity has been created yet.
     */
    public static Context getMainActivityContext(){
        return activityContext;
    }

    /**
     * Opens the scanning activity. Request code 100 is used for a normal scan and 200 for an
     * add-to-team scan; onActivityResult below only acts on 100.
     */
    public void startScanning(boolean addToTeam){

        Intent intent = new Intent(this, ScanningActivity.class);
        intent.putExtra("addToTeam", addToTeam);

        int code = 100;

        if(addToTeam){
            code = 200;
        }

        // A failure to launch is logged under the ENTEGY tag and not rethrown.
        try {
            startActivityForResult(intent, code);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }catch(Exception e) {
            Log.i("ENTEGY",e.getMessage());
        }

    }

    /**
     * Loads the signed-in profile and then, on the UI thread, moves on to the dashboard if the
     * team invite was accepted or to the invite screen if not.
     */
    public void loginSuccess(){

        Profile.getInstance().load(getApplication());
        boolean accepted = Profile.getInstance().acceptedInvite();

        // When you want to go to the home screen
        this.runOnUiThread(() -> {
            Controller controller;
            if(accepted){
                controller = new DashboardController();
            }else{
                controller = new AcceptTeamInviteController();
            }
            navigateToController(controller);
        });
    }

    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            Rect r = new Rect();
            container.getWindowVisibleDisplayFrame(r);
            int screenHeight = container.getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - r.bottom;
        }
    };

    public TabBar getTabBar(){
        return tabBar;
    }

    /**
     * Gives the container a bottom margin equal to the tab bar's height, so content is not hidden
     * behind the bar; hideTabBar sets the margin back to zero.
     */
    public void showTabBar(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.bottomMargin = (int)getResources().getDimension(R.dimen.tabBar_main);
        container.setLayoutParams(params);

        tabBar.showView();
    }

    public void hideTabBar(){

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.bottomMargin = 0;
        container.setLayoutParams(params);

        tabBar.collapseView();
    }

    public View getTabBarScanView(){
        return tabBar.scanBtn;
    }

    public View getTabBarLeadsView(){
        return tabBar.listBtn;
    }

    public View getTabBarLeadsTextView(){
        return tabBar.leadTxt;
    }

    /**
     * Returns false, meaning "not handled", when the dashboard or onboarding screen is on top, so
     * that onBackPressed applies its exit rule. Otherwise it returns whatever the router reports.
     */
    public boolean goBackPressed(){
        try {
            List<RouterTransaction> stack = router.getBackstack();
            Controller top = stack.get(router.getBackstackSize() - 1).controller();
            if (top instanceof DashboardController || top instanceof OnboardingController) {
                return false;
            }
        }catch(Exception e){
            // Fall through and let the router handle back
        }
        return router.handleBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The circle shrinks after every result, including cancelled scans and other request
        // codes.
        animateScannerRevealOut();

        if(requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String badgeRef = data.getStringExtra("badgeRef");
            String profileId = data.getStringExtra("profileId");

            // A page's team-member scan hands the badge to the page's callback instead.
            if (data.hasExtra("callback")) {
                // The callback case assumes the top controller is a WebsiteController; the script
                // receives an object of the form {"badgeReference": badgeRef}.
                Controller top = router.getBackstack().get(router.getBackstackSize() - 1).controller();
                ((WebsiteController) top).jsObject.executeJavascript(data.getStringExtra("callback"), new JSONObject(Collections.singletonMap("badgeReference", badgeRef)));
                return;
            }

            LeadProfile profile = new LeadProfile();
            profile.loadWithProfileIdOrBadgeReference(MainActivity.this,profileId,badgeRef);

            // If a profile is already on top, navigateToController replaces it instead of stacking
            // a second one.
            navigateToController(new ProfileController(profile));

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 is the camera permission; a grant is passed on only when onboarding is
        // the screen on top.
        if(requestCode == 1){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                List<RouterTransaction> stack = router.getBackstack();
                Controller top = stack.get(router.getBackstackSize() - 1).controller();
                if(top instanceof OnboardingController){
                    ((OnboardingController)top).recievedCameraPermission();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back goes to the router first; only an unhandled press, at the dashboard or onboarding,
        // counts towards exiting.
        boolean consumed = goBackPressed();

        if(!consumed){
            // This is now the root of the app
            long time = System.currentTimeMillis();

            // Close the app if pressed twice
            if(time - lastBackPressedTime < 1500){
                super.onBackPressed();
            }else{
                lastBackPressedTime = time;
                Toast.makeText(this.getApplication(), "Press back again to exit", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
