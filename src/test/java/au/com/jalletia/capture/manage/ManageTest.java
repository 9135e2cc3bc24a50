package au.com.jalletia.capture.manage;

import au.com.jalletia.capture.Controllers.ManageController;
import au.com.jalletia.capture.LoggedInTest;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Widgets.PageOptionsBar;

import com.bluelinelabs.conductor.Controller;

/** The Manage screen and its rows, for Alice (Harbour Audio, team member) logged in with the dashboard's tutorial not yet seen. */
public abstract class ManageTest extends LoggedInTest {

    /** Through the dashboard's options menu, as the user opens Manage. */
    protected void openManage() {
        if (!(top() instanceof ManageController)) {
            PageOptionsBar options = view(R.id.dashboard_options_menu);
            options.buttonOne.findViewById(R.id.mButton).performClick();
            awaitTop(ManageController.class);
        }
    }

    /** Opens a row of the Manage screen and waits for its controller. */
    protected <T extends Controller> T open(int row, Class<T> type) {
        openManage();
        click(row);
        awaitTop(type);
        return type.cast(top());
    }

    protected void click(int id) {
        view(id).performClick();
        idle(400);
    }

    protected void back() {
        activity.onBackPressed();
        idle(600);
    }
}
