/*
 * Checks the lead profile screen: its header, the personal detail rows filled from the server, the
 * notes list, the qualifying-question icon and the email and phone actions. It also covers an
 * offline lead, placeholder leads that share an empty profile id, and restoring the screen after
 * process death. The tests seed the server through LeadsTest helpers, sync, open a profile by key
 * and read the rendered views. The detail and details helpers read ProfilePersonalDetailsView rows
 * by their title and data texts. The notes override waits for the first note row to show its text
 * before delegating to LeadsTest.
 */
package au.com.jalletia.capture.leads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import au.com.jalletia.capture.Constants;
import au.com.jalletia.capture.Controllers.ProfileController;
import au.com.jalletia.capture.Models.Note;
import au.com.jalletia.capture.Models.Profile;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Widgets.ProfileMissingDetails;
import au.com.jalletia.capture.Widgets.ProfileNoteListView;
import au.com.jalletia.capture.Widgets.ProfilePersonalDetailsView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProfileTest extends LeadsTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheLeadWithTheServersDetailsItsNotesAndWhetherItIsAnswered() throws Exception {
        signIn(false);
        mateScansAndRates();
        mateNote(SAM, "Wants a demo", "2026-09-10 10:00:00");
        mateNote(SAM, "Called back", "2026-09-11 09:30:00");
        mateNote(PRIYA, "Not for Sam", "2026-09-11 10:00:00");
        openDashboardAndSync();
        // Waits until all three teammate notes are stored, so the profiles below list them without
        // a later refresh.
        await(() -> count("SELECT count(*) FROM lead_note") == 3);

        openProfile("sam");
        assertEquals("Mr Sam Lee", text(view(R.id.details_profile_name)));
        assertEquals("Bayview Hall", text(view(R.id.details_profile_company)));
        assertEquals(scanTime("B100001"), text(view(R.id.details_profile_scan_time)));
        assertEquals(View.GONE, view(R.id.profile_view_unsynced_lead_warning).getVisibility());
        assertEquals(0, filledStars(view(R.id.header_bar_stars)));
        // Sam's header shows the plain qualifying-question icon, while Priya's profile below shows
        // the complete icon. That icon is how the screen tells the two cases apart.
        assertEquals(R.drawable.icon_white_qq, shadowOf(((ImageView) view(R.id.header_bar_qq_complete)).getDrawable()).getCreatedFromResId());

        // Detail rows fill in after the screen opens, so the test waits for all four rows before
        // reading them.
        await(() -> details().size() == 4);
        assertEquals("{Phone=+61 411 111 001, Email=sam.lee@bayview.example, Industry=Hospitality, Company size=50-200}", details().toString());
        // Only Sam's two notes appear, newer first; the note made for Priya is left out.
        assertEquals(List.of("Cara Nguyen: Called back", "Cara Nguyen: Wants a demo"), notes());

        detail("Email").performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The scheme and the scheme-specific part are joined, so the whole address is compared as
        // it was passed to the intent.
        assertEquals("mailto:sam.lee@bayview.example", email.getData().getScheme() + ":" + email.getData().getSchemeSpecificPart());
        // the phone asks for the permission first, and calls once it is granted
        detail("Phone").performClick();
        // Without the permission, the first tap only requests CALL_PHONE.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Takes whatever the first tap may have started, so the check after the grant sees only
        // the call.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail("Phone").performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+61 411 111 001", call.getData().getScheme() + ":" + call.getData().getSchemeSpecificPart());

        openProfile("priya");
        assertEquals(R.drawable.icon_white_qq_complete, shadowOf(((ImageView) view(R.id.header_bar_qq_complete)).getDrawable()).getCreatedFromResId());
        await(() -> details().size() == 2);
        assertEquals("{Email=p.shah@uni.example, Industry=Education}", details().toString());
        // Alongside its two detail rows, Priya's profile has one missing-details row.
        assertEquals(1, all(view(R.id.profile_details_container), ProfileMissingDetails.class).size());
        assertEquals(List.of("Cara Nguyen: Not for Sam"), notes());
    }

    @Test
    public void anOfflineLeadShowsTheUnsyncedWarning() throws Exception {
        signIn(false);
        openDashboard();
        // The server is stopped before the scan, so the lead stays local and the profile falls
        // back to its placeholder name, today's scan time and the unsynced warning.
        server.stop();
        String scanned = offlineScan("B100002");
        openProfile("offline");
        assertEquals("Offline Lead", text(view(R.id.details_profile_name)));
        assertEquals(today(scanned), text(view(R.id.details_profile_scan_time)));
        assertEquals(View.VISIBLE, view(R.id.profile_view_unsynced_lead_warning).getVisibility());
        await(() -> details().size() == 2);
        assertEquals("{Number=" + activity.getString(R.string.no_phone) + ", Email=" + activity.getString(R.string.no_email) + "}", details().toString());
        // The empty-notes view is matched by simple class name, and exactly one must be present.
        assertEquals(1, all(view(R.id.profile_view_notes), View.class).stream().filter(v -> v.getClass().getSimpleName().equals("ProfileNoNotes")).count());
    }

    @Test
    public void aPlaceholderLeadListsOnlyTheNotesOfItsBadge() throws Exception {
        signIn(false);
        openDashboard();
        server.stop();
        placeholderLead("B500001", "Gus");
        placeholderLead("B500002", "Hana");
        Note note = new Note();
        note.noteId = "n-hana";
        // Both placeholder leads carry the empty GUID as their profile id, so only the badge
        // reference ties this note to Hana and not to Gus.
        note.profileId = Constants.EMPTY_GUID;
        note.badgeReference = "B500002";
        note.creatorProfileId = Profile.getInstance().publicId;
        note.note = "Hana's note";
        note.created = "2026-09-10 10:00:00";
        note.save(activity);
        openProfile("gus");
        await(() -> all(view(R.id.profile_view_notes), View.class).stream().anyMatch(v -> v.getClass().getSimpleName().equals("ProfileNoNotes")));
        // Calls the base method directly because the override waits for a first note row, which
        // never appears for Gus.
        assertEquals(List.of(), super.notes());
    }

    @Test
    public void afterTheProcessIsKilledTheProfileShowsAgain() throws Exception {
        signInWithLeads();
        openProfile("tom");
        restoreAfterProcessDeath();
        awaitTop(ProfileController.class);
        assertEquals("Tom Berg", text(view(R.id.details_profile_name)));
    }

    /**
     * Scans the rows in order and returns the first whose title matches. It throws AssertionError
     * carrying the title when no row matches.
     */
    private View detail(String title) {
        for (ProfilePersonalDetailsView row : all(view(R.id.profile_details_container), ProfilePersonalDetailsView.class)) {
            if (text(row.findViewById(R.id.profile_details_title)).equals(title)) return row;
        }
        throw new AssertionError(title);
    }

    private Map<String, String> details() {
        // LinkedHashMap keeps row order, so comparing toString output also checks the order; a
        // repeated title would keep only its last value.
        Map<String, String> map = new LinkedHashMap<>();
        for (ProfilePersonalDetailsView row : all(view(R.id.profile_details_container), ProfilePersonalDetailsView.class)) {
            map.put(text(row.findViewById(R.id.profile_details_title)), text(row.findViewById(R.id.profile_details_data)));
        }
        return map;
    }

    /** The notes, once the first one shows its text. */
    @Override
    protected List<String> notes() {
        // Rows can exist before their text is bound, so this waits until the first row shows note
        // text. It therefore suits only profiles that have at least one note.
        await(() -> !all(view(R.id.profile_view_notes), ProfileNoteListView.class).isEmpty()
                && text(all(view(R.id.profile_view_notes), ProfileNoteListView.class).get(0).findViewById(R.id.profile_note_notes)).length() > 0);
        return super.notes();
    }
}
