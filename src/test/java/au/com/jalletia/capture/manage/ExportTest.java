/*
 * Tests the export-leads screen: picking team members and typed addresses under a limit of ten,
 * choosing which leads to send, an empty export, and a server error. openExport waits for the two
 * member rows. message reads the count label, which shows the remaining addresses as well as
 * errors. addEmail opens the input, types the address and clicks add only when the button is
 * enabled.
 */
package au.com.jalletia.capture.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import au.com.jalletia.capture.Api;
import au.com.jalletia.capture.Controllers.DashboardController;
import au.com.jalletia.capture.Controllers.ExportLeadsController;
import au.com.jalletia.capture.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ExportTest extends ManageTest {

    @Test
    public void sendsMyOrAllLeadsToCheckedMembersAndAddedEmails() throws Exception {
        logIn(false);
        openExport();
        // The limit is ten addresses. Selecting all picks the two members, leaving 8, and one
        // valid typed address leaves 7.
        assertEquals("10 emails remaining", message());
        assertFalse(view(R.id.submit_button).isEnabled());   // none selected
        click(R.id.export_leads_select_all_text);
        assertEquals("8 emails remaining", message());
        // "boss@" has nothing after the at sign, so the add button stays disabled and addEmail
        // leaves the text in the input.
        addEmail("boss@");   // not an address: the add button stays off
        assertFalse(view(R.id.add_email_btn).isEnabled());
        addEmail("boss@harbour.example");
        assertEquals("7 emails remaining", message());

        // With the default choice of just the user's leads and no scans yet, the server answers
        // with the no-leads alert, and submit is enabled again after it is dismissed.
        click(R.id.submit_button);   // just my leads: none yet
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("No leads to export", ((TextView) alert.findViewById(R.id.alert_header)).getText().toString());
        alert.findViewById(R.id.alert_ok).performClick();
        assertTrue(view(R.id.submit_button).isEnabled());

        // a badge scanned from the tab bar, then all team leads
        startScanner().handleResult(new Result("B100001", null, null, BarcodeFormat.QR_CODE));
        // Waits until the scan has reached the server, so the export below has a lead to send.
        await(() -> server.state().optJSONArray("leads").length() == 1);
        ((ViewGroup) view(R.id.export_leads_selector)).findViewById(R.id.export_my_leads_radio).performClick();
        click(R.id.submit_button);
        await(() -> server.state().optJSONArray("exports").length() == 1);
        JSONObject export = server.state().getJSONArray("exports").getJSONObject(0);
        // Checked members come first, in row order, and typed addresses follow.
        assertEquals("[\"alice@harbour.example\",\"cara@harbour.example\",\"boss@harbour.example\"]", export.getJSONArray("emailAddresses").toString());
        // The export that follows the radio click is sent with onlyMyLeads false.
        assertFalse(export.getBoolean("onlyMyLeads"));
        await(() -> shows("Leads sent"));
        click(R.id.msg_display_button);
        awaitTop(DashboardController.class);
    }

    @Test
    public void atMostTenAddressesAndTheServersMessage() throws Exception {
        logIn(false);
        openExport();
        // Nine typed addresses leave one place out of ten.
        for (int i = 1; i <= 9; i++) {
            addEmail("guest" + i + "@else.example");
        }
        assertEquals("1 emails remaining", message());
        // Selecting both members makes 9 + 2 = 11 addresses, which turns the label red and
        // disables submit.
        click(R.id.export_leads_select_all_text);   // 11
        assertEquals("Too many emails selected. You can select a maximum of 10 emails at a time.", message());
        assertEquals(Color.RED, ((TextView) view(R.id.profile_count_text)).getCurrentTextColor());
        assertFalse(view(R.id.submit_button).isEnabled());
        ViewGroup rows = view(R.id.export_lead_container);
        // Unchecking the first member brings the count back to ten, which is allowed, so submit is
        // enabled again.
        rows.getChildAt(0).findViewById(R.id.export_leads_profile_container).performClick();
        assertEquals("Maximum emails select", message());
        assertTrue(view(R.id.submit_button).isEnabled());

        post(Api.rejectInvite(), new JSONObject());   // the server drops this device's session
        click(R.id.submit_button);
        // The server's error replaces the count text in red, submit is enabled again, and no
        // export is recorded.
        await(() -> message().equals("The device is not logged in"));
        assertEquals(Color.RED, ((TextView) view(R.id.profile_count_text)).getCurrentTextColor());
        assertTrue(view(R.id.submit_button).isEnabled());
        assertEquals(0, server.state().getJSONArray("exports").length());
    }

    private void openExport() {
        open(R.id.manage_export, ExportLeadsController.class);
        await(() -> ((ViewGroup) view(R.id.export_lead_container)).getChildCount() == 2);
    }

    private String message() {
        return ((TextView) view(R.id.profile_count_text)).getText().toString();
    }

    private void addEmail(String email) {
        click(R.id.add_new_email_layout);
        ((EditText) view(R.id.email_input)).setText(email);
        // Invalid addresses keep the button disabled, so the click is skipped and the typed text
        // stays in the input.
        if (view(R.id.add_email_btn).isEnabled()) {
            click(R.id.add_email_btn);
        }
    }
}
