/*
 * Robolectric tests of the onboarding pager on a first-run launch, read through the pager, its
 * decor titles, the progress dots and the finishedTutorial preference. The first test walks the
 * pager with the next button. It checks that page 1 arrives without a click, that the titles slide
 * one pager width per page, that confetti is added on each advance, and that next is held on page
 * 2 until the camera permission comes back granted. The second reaches the event code page through
 * eventCodePage(), then relaunches with the Project and Profile singletons cleared. The stored
 * flag must then bring the pager straight back to the last page.
 */
package au.com.jalletia.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.jalletia.capture.Controllers.OnboardingController;
import au.com.jalletia.capture.Models.Profile;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.Widgets.Onboarding.OnboardingEnterEventCodePage;
import au.com.jalletia.capture.Widgets.SlideshowProgressDrawable;

import com.github.jinatonic.confetti.ConfettiView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class OnboardingTest extends FirstRunBase {

    /**
     * Read again after every launch, because a relaunch builds a new view hierarchy.
     */
    private ViewPager pager;

    @Test
    public void nextLeadsThroughTheSevenPagesAndTheCameraPermissionToTheEventCode() throws Exception {
        launch();
        awaitTop(OnboardingController.class);
        pager = view(R.id.view_pager);
        // Seven pages means indices 0 to 6, and index 6 is the event code page.
        assertEquals(7, pager.getAdapter().getCount());
        // The pager width is the unit for title positions: a title one page ahead sits at x =
        // width, the current one at 0, and one behind at -width.
        int width = pager.getWidth();
        TextView welcome = title("Welcome to Capture");
        TextView scanBadges = title("Scan Badges");
        assertEquals(width, welcome.getX(), 1f);

        // page 1 comes by itself; the decor follows the pages
        awaitFrames(() -> pager.getCurrentItem() == 1);
        // Once page 1 is current, 1000 frames let the decor animation finish before positions are
        // read; the title for page 2 is still one width to the right.
        frames(1000);
        assertEquals(0f, welcome.getX(), 1f);
        assertEquals(View.VISIBLE, scanBadges.getVisibility());
        assertEquals(width, scanBadges.getX(), 1f);
        // The selected dot trails the pager index by one, so page 1 selects dot 0.
        assertEquals(0, selectedDot());

        // page 2: confetti, the camera buttons, and next held back until the camera is settled
        List<View> confetti = new ArrayList<>();
        ((ViewGroup) view(R.id.particles)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            // Records every child added to the particles view, so each confetti burst can be
            // counted later.
            @Override
            public void onChildViewAdded(View parent, View child) {
                confetti.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // Moving from page 1 to page 2 adds a ConfettiView and shifts both titles one width to the
        // left.
        next();
        assertTrue(confetti.get(0) instanceof ConfettiView);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(-width, welcome.getX(), 1f);
        assertEquals(0f, scanBadges.getX(), 1f);
        assertEquals(1, selectedDot());
        assertEquals(1f, view(R.id.camera_permission).getAlpha(), 0f);
        // A second next while the camera permission is still unanswered leaves the pager on page
        // 2.
        next();
        assertEquals(2, pager.getCurrentItem());

        view(R.id.camera_permission).performClick();
        // The request code 1 checked here is the same one handed back in
        // onRequestPermissionsResult below.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // The shadow grant alone does not call back into the activity, so the result is delivered
        // to it directly.
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // After 500 frames the permission button is gone and next is fully shown again, so the
        // pager may advance.
        frames(500);
        assertEquals(View.GONE, view(R.id.camera_permission).getVisibility());
        assertEquals(1f, view(R.id.next).getAlpha(), 0f);

        // Pages 3 to 5 keep the rule dot = page - 1, for example page 4 selects dot 3.
        for (int page = 3; page <= 5; page++) {
            next();
            assertEquals(page, pager.getCurrentItem());
            assertEquals(page - 1, selectedDot());
        }
        // Four bursts, one for each advance 1→2, 2→3, 3→4 and 4→5; the held-back click on page 2
        // added none.
        assertEquals(4, confetti.size());
        // The flag is still unset on page 5, so it is written only when the last page is reached.
        assertEquals("", EntegyTools.getSharedPref(activity, "finishedTutorial"));
        next();
        assertEquals(6, pager.getCurrentItem());
        assertNotNull(find(pager, OnboardingEnterEventCodePage.class));
        // On the event code page, next and the progress dots both fade to zero alpha.
        assertEquals(0f, view(R.id.next).getAlpha(), 0f);
        assertEquals(0f, view(R.id.progress_bar).getAlpha(), 0f);
        assertEquals("1", EntegyTools.getSharedPref(activity, "finishedTutorial"));
    }

    @Test
    public void skipJumpsToTheEventCodeAndARestartGoesStraightBackThere() throws Exception {
        eventCodePage();
        pager = view(R.id.view_pager);
        assertEquals(6, pager.getCurrentItem());
        assertEquals(0f, view(R.id.skip).getAlpha(), 0f);
        assertEquals(0f, view(R.id.progress_bar).getAlpha(), 0f);
        assertEquals("1", EntegyTools.getSharedPref(activity, "finishedTutorial"));

        // The activity is destroyed and the singletons are cleared, so the next launch reads only
        // the stored preferences.
        activityController.pause().stop().destroy();
        setStatic(Project.class, "_project", null);
        setStatic(Profile.class, "_profile", null);
        launch();
        awaitTop(OnboardingController.class);
        pager = view(R.id.view_pager);
        // The check is made twice a second apart, to show that the pager stays on 6 rather than
        // stepping on as it does on a first run.
        frames(1000);
        assertEquals(6, pager.getCurrentItem());
        frames(1000);
        assertEquals(6, pager.getCurrentItem());
    }

    /**
     * Clicks next, then runs 800 frames so the page transition has settled before callers assert.
     */
    private void next() {
        view(R.id.next).performClick();
        frames(800);
    }

    /**
     * Matches only direct children of view_pager_layout with exactly this text, and throws
     * AssertionError so a missing title fails the test.
     */
    private TextView title(String text) {
        ViewGroup layout = view(R.id.view_pager_layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(text)) {
                return (TextView) child;
            }
        }
        throw new AssertionError("no decor titled " + text);
    }

    /**
     * Reads the private selectedIndex from the progress_bar view; getInt throws unless that view
     * is a SlideshowProgressDrawable.
     */
    private int selectedDot() throws Exception {
        Field field = SlideshowProgressDrawable.class.getDeclaredField("selectedIndex");
        field.setAccessible(true);
        return field.getInt(view(R.id.progress_bar));
    }
}
