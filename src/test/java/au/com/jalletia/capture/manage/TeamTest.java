/*
 * Tests the team contacts screen and the invite flow. openContacts waits for the stored team info
 * and for the pending cards to render, and only then can the member names be read. The join
 * instructions are checked both on the clipboard and in the share intent. Invites need the terms
 * box ticked first. Each invite case goes from the terms screen to the send screen and back, so
 * the loop always starts from the same place.
 */
package au.com.jalletia.capture.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import au.com.jalletia.capture.Controllers.TeamContactsController;
import au.com.jalletia.capture.Controllers.TeamInviteDetailsAcceptTermsController;
import au.com.jalletia.capture.Controllers.TeamInviteDetailsSendController;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.ScanningActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TeamTest extends ManageTest {

    /**
     * The exact text expected both on the clipboard and as the shared text.
     */
    private static final String JOIN = "Join Harbour Audio team by downloading Expo Lead Capture from the app store.\n"
            + "Event Code: EXPO26\nTeam Code: EX50421";

    @Test
    public void teamAndPendingMembersAndTheJoinInstructionsToCopyAndShare() throws Exception {
        logIn(false);
        openContacts();
        // Names are listed in the order of their cards in each container.
        assertEquals("[Alice Moreton, Cara Nguyen]", names(R.id.team_member_details_team));
        assertEquals("[Ben Okafor, Tom Berg]", names(R.id.team_member_details_pending));
        assertTrue(((TextView) view(R.id.event_code)).getText().toString().contains("EXPO26"));
        assertTrue(((TextView) view(R.id.team_code)).getText().toString().contains("EX50421"));

        click(R.id.copy_container);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(JOIN, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Instructions copied to clipboard", ShadowToast.getTextOfLatestToast());

        // No activity is registered for a plain-text send yet, so the share can only show the
        // toast.
        click(R.id.share_container);  // nothing on the device can take it
        assertEquals("No applications found that you can share to", ShadowToast.getTextOfLatestToast());
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "mail.example";
        app.activityInfo.name = "mail.example.Compose";
        // Registers an activity for ACTION_SEND with type text/plain in Robolectric's package
        // manager. The second tap can then start the share intent.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
        click(R.id.share_container);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(JOIN, shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void inviteNeedsTheTermsThenSendsByEmailOrBadge() throws Exception {
        logIn(false);
        openContacts();
        click(R.id.team_member_details_add);
        awaitTop(TeamInviteDetailsAcceptTermsController.class);
        // Accept stays disabled until the agree row is tapped.
        assertFalse(view(R.id.team_invite_accept_terms).isEnabled());
        click(R.id.team_invite_agree_container);
        assertTrue(view(R.id.team_invite_accept_terms).isEnabled());

        // Each case is the address to send to, the title to wait for, and the message to check,
        // where null means only the title is checked.
        String[][] cases = {
                {"sam.lee@bayview.example", "Your invite request has been sent", "Team details have been sent to Sam Lee"},
                {"ben@harbour.example", "Already on your team", null},
                {"dana@northwind.example", "Can't add team member", null},
                {"nobody@else.example", "A problem has occurred", "nobody@else.example is not registered for this event"},
        };
        for (String[] c : cases) {
            send();
            EditText email = view(R.id.email_input);
            // A partial address keeps Send disabled. This is checked before each real address is
            // entered.
            email.setText("nobody@");
            assertFalse(view(R.id.send_invite).isEnabled());
            email.setText(c[0]);
            click(R.id.send_invite);
            awaitMessage(c[1], c[2]);
        }

        send();
        click(R.id.scan_badge_button);
        ScanningActivity scanner = startScanner(200);
        // The scanned badge is returned to the send screen, and the invite goes to that badge's
        // owner.
        scanner.handleResult(new Result("B100002", null, null, BarcodeFormat.QR_CODE));
        returnResult(scanner);
        awaitMessage("Your invite request has been sent", "Team details have been sent to Priya Shah");
    }

    private void openContacts() {
        await(() -> !pref("captureTeamInfo").isEmpty());  // the syncer's project details
        open(R.id.manage_contact, TeamContactsController.class);
        // The pending container fills only after the team has loaded, so waiting for cards makes
        // the names readable.
        await(() -> ((ViewGroup) view(R.id.team_member_details_pending)).getChildCount() > 0);
    }

    private String names(int layout) {
        ViewGroup cards = view(layout);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < cards.getChildCount(); i++) {
            // Builds a list such as "[Name A, Name B]" from the name view of each card.
            names.append(i == 0 ? "[" : ", ")
                    .append(((TextView) cards.getChildAt(i).findViewById(R.id.team_member_details_name)).getText());
        }
        return names.append("]").toString();
    }

    /** From the terms screen (box ticked) on to the send screen. */
    private void send() {
        // Needs the terms box already ticked, because accept stays disabled otherwise.
        click(R.id.team_invite_accept_terms);
        awaitTop(TeamInviteDetailsSendController.class);
    }

    /** Waits for the result message, then taps it to go back to the terms. */
    private void awaitMessage(String title, String message) {
        await(() -> shows(title));
        if (message != null) {
            assertTrue(shows(message));
        }
        ViewGroup display = view(R.id.message_display);
        // The first child of the message display holds the button that dismisses the message and
        // returns to the terms screen.
        display.getChildAt(0).findViewById(R.id.msg_display_button).performClick();
        awaitTop(TeamInviteDetailsAcceptTermsController.class);
    }
}
