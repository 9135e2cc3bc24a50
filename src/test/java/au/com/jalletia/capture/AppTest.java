/*
 * Base for the Robolectric tests. Before each test a StubServer is started on port 0 and both Api
 * addresses are pointed at it. After each test the server is stopped and the app's static
 * singletons are reset through reflection. Subclasses call launch to build MainActivity, then use
 * await, awaitTop and view to run the main looper until replies from background requests reach the
 * UI. The top controller is read from the Conductor router held in the activity's private router
 * field.
 */
package au.com.jalletia.capture;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import au.com.jalletia.capture.Models.Profile;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.Models.WebviewPool;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in server on a free port, points the app at it, and drives MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;
    protected ActivityController<MainActivity> activityController;
    protected MainActivity activity;

    /**
     * Both addresses are set because requestApi is built from DEFAULT_API and every other endpoint
     * from API. Setting only one would send part of the requests to the default localhost address.
     */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is why the URL is then read back
        // through address().
        server = StubServer.start(0);
        Api.DEFAULT_API = server.address();
        Api.API = server.address();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // the app's singletons outlive a test in Robolectric's class loader
        setStatic(Project.class, "_project", null);
        setStatic(Profile.class, "_profile", null);
        setStatic(WebviewPool.class, "instance", null);
        // Clearing EventBus's default instance means the next getDefault builds a new bus, so
        // subscribers registered during this test are not delivered the next test's events.
        setStatic(EventBus.class, "defaultInstance", null);
    }

    protected MainActivity launch() {
        activityController = Robolectric.buildActivity(MainActivity.class).setup();
        activity = activityController.get();
        return activity;
    }

    /** Recreates the activity as a configuration change does: the controllers stay, their views are built anew. */
    protected void recreate() {
        activityController.recreate();
        activity = activityController.get();
    }

    /** Runs the main looper, letting background requests reply, until the condition holds. */
    protected void await(BooleanSupplier condition) {
        // The 20-second limit is wall-clock time, while each pass moves the looper's clock 100 ms
        // ahead. The short sleep gives server threads real time to answer.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; top controller: " + top());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // After the condition holds, another 500 ms of looper time runs the work the same change
        // has posted before the caller asserts.
        idle(500);
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected Router router() {
        try {
            // router is private in MainActivity, so it is read by reflection. A renamed field
            // shows up as an AssertionError.
            Field field = MainActivity.class.getDeclaredField("router");
            field.setAccessible(true);
            return (Router) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected Controller top() {
        if (activity == null) {
            return null;
        }
        Router router = router();
        // The top is the backstack's last entry. An empty backstack makes get(-1) throw here.
        return router.getBackstack().get(router.getBackstackSize() - 1).controller();
    }

    protected void awaitTop(Class<? extends Controller> type) {
        // The view check matters because a controller can be on the backstack before its view is
        // built, and view(id) reads from that view.
        await(() -> type.isInstance(top()) && top().getView() != null);
    }

    protected <T extends View> T view(int id) {
        return top().getView().findViewById(id);
    }

    /** The server's live state, for seeding a case the seed data lacks (StubServer.state() gives a copy). */
    protected JSONObject liveState() throws Exception {
        // This returns the server's own object rather than a copy. DashboardTest changes it inside
        // synchronized (server).
        Field field = StubServer.class.getDeclaredField("state");
        field.setAccessible(true);
        return (JSONObject) field.get(server);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
