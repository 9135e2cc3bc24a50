package au.com.jalletia.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import au.com.jalletia.capture.Controllers.LoginController;
import au.com.jalletia.capture.Controllers.OnboardingController;
import au.com.jalletia.capture.Widgets.Onboarding.OnboardingEnterEventCodePage;

import java.util.function.BooleanSupplier;

/** The first-run steps later tests start from (onboarding skipped, event code, login), and frame-driving helpers. */
public abstract class FirstRunBase extends AppTest {

    protected static final String EVENT_CODE = "EXPO26";

    /** Launches a new install and skips the onboarding to its event-code page. */
    protected OnboardingEnterEventCodePage eventCodePage() {
        launch();
        awaitTop(OnboardingController.class);
        // a new user is moved on to page 1 after 1.5 s; skip is taken from there
        ViewPager pager = view(R.id.view_pager);
        awaitFrames(() -> pager.getCurrentItem() == 1);
        view(R.id.skip).performClick();
        frames(1500);
        return find(top().getView(), OnboardingEnterEventCodePage.class);
    }

    protected void enterEventCode(OnboardingEnterEventCodePage page, String code) {
        ((EditText) page.findViewById(R.id.event_code_edit_text)).setText(code);
        page.findViewById(R.id.submit_button).performClick();
    }

    /** A new install through the onboarding and the seeded event code to the given screen. */
    protected void toScreenAfterEventCode(Class<? extends com.bluelinelabs.conductor.Controller> screen) {
        enterEventCode(eventCodePage(), EVENT_CODE);
        awaitTop(screen);
        idle(500);
    }

    protected void toLogin() {
        toScreenAfterEventCode(LoginController.class);
    }

    protected void login(String user, String password) {
        ((EditText) view(R.id.login_field_1)).setText(user);
        ((EditText) view(R.id.login_field_2)).setText(password);
        view(R.id.login_submit).performClick();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Runs the looper in 16 ms steps, drawing the window each step as the display would (ViewPager scrolls on draw). */
    protected void frames(long millis) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            idle(16);
            decor.draw(canvas);
        }
    }

    protected void awaitFrames(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            frames(100);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting; top controller: " + top());
        }
    }

    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
