/*
 * Shows one lead profile: a header with name, company, scan time and image, a list of notes read
 * from the local database, contact details fetched from the server, and a qualifying-question
 * completion icon. The constructor finds the latest scan for the profile and fills the static
 * parts through initView. The owner calls onAttach each time the view is shown. onAttach reloads
 * the profile and its rating, reads the notes on a background thread and rebuilds the list on the
 * main thread, fetches the remote details only once per instance, and reloads the submission to
 * choose the icon. ProfileHelperMonkey carries each note's display data from the background query
 * to the views.
 */
package au.com.jalletia.capture.Layouts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.jalletia.capture.Api;
import au.com.jalletia.capture.Constants;
import au.com.jalletia.capture.DatabaseManager;
import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.GenericJsonAsync;
import au.com.jalletia.capture.MainActivity;
import au.com.jalletia.capture.Controllers.NoteController;
import au.com.jalletia.capture.Models.Lead;
import au.com.jalletia.capture.Models.LeadProfile;
import au.com.jalletia.capture.Models.Note;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.Models.QualifyingQuestionSubmission;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.TimeManager;
import au.com.jalletia.capture.Utils.EntegyAnimations;
import au.com.jalletia.capture.Widgets.HeaderBar;
import au.com.jalletia.capture.Widgets.ProfileDetailsSection;
import au.com.jalletia.capture.Widgets.ProfileDetailsView;
import au.com.jalletia.capture.Widgets.ProfileMissingDetails;
import au.com.jalletia.capture.Widgets.ProfileNoNotes;
import au.com.jalletia.capture.Widgets.ProfileNoteListView;
import au.com.jalletia.capture.Widgets.ProfilePersonalDetailsView;

import com.bluelinelabs.conductor.Router;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileViewLayout extends RelativeLayout {

    private Router router;

    /**
     * Holds the note rows. It starts with one placeholder row, and every onAttach clears and
     * rebuilds it.
     */
    LinearLayout notes;
    /**
     * Receives sections from both addDetailsSection overloads and the single section built by
     * loadProfileDetails.
     */
    LinearLayout detailsContainer;
    private TextView qqTitle;
    private TextView notesTitle;
    private ImageView qqImage;

    /**
     * Created on the first onAttach and then reused, with load called again on each attach.
     */
    private QualifyingQuestionSubmission submission;

    private HeaderBar bar;
    LeadProfile leadProfile;
    /**
     * The most recent scan matched by profile id or badge reference; it feeds the scanned-time
     * line in the header.
     */
    private Lead lead;
    private ProfileDetailsView profileDetailsView;
    private int color;
    private ImageView unsyncedLeadWarningIcon;
    private LinearLayout unsyncedLeadWarning;

    /**
     * Ensures the remote details request runs once per instance, so repeated onAttach calls do not
     * add duplicate contact sections.
     */
    private boolean loaded = false;

    public ProfileViewLayout(Context context, LeadProfile leadProfile, Router router) {
        super(context);
        this.leadProfile = leadProfile;
        // This must run before initView, because initView passes lead to setScannedTime.
        this.lead = Lead.getLatestScanForProfileIdOrBadgeReference(context,leadProfile.profileId,leadProfile.badgeReference);
        this.router = router;
        initView(context);
    }

    /**
     * Appends after whatever detailsContainer already holds, so sections appear in call order.
     */
    public void addDetailsSection(ProfileDetailsSection profileDetailsSection) {
        detailsContainer.addView(profileDetailsSection);
    }

    /**
     * Adds the sections in list order; an empty list adds nothing.
     */
    public void addDetailsSection(List<ProfileDetailsSection> profileDetailsSections) {
        for(ProfileDetailsSection profileDetailsSection : profileDetailsSections)
            addDetailsSection(profileDetailsSection);
    }

    private void initView(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this layout as root attaches the children directly, which is what lets
        // the findViewById calls below find them.
        inflater.inflate(R.layout.profile_view_layout,this);

        detailsContainer = findViewById(R.id.profile_details_container);
        profileDetailsView = findViewById(R.id.profile_view_details_header);
        notes = findViewById(R.id.profile_view_notes);
        unsyncedLeadWarning = findViewById(R.id.profile_view_unsynced_lead_warning);
        unsyncedLeadWarningIcon = findViewById(R.id.profile_view_unsynced_lead_warning_icon);
        profileDetailsView.setProfile(leadProfile);

        profileDetailsView.setProfileName(leadProfile.getDisplayName());
        profileDetailsView.setProfileCompany(leadProfile.organisation);
        profileDetailsView.setScannedTime(lead);
        profileDetailsView.setProfileImage(leadProfile.image);

        qqTitle = findViewById(R.id.header_bar_qq);
        qqImage = findViewById(R.id.header_bar_qq_complete);
        notesTitle = findViewById(R.id.header_bar_notes);
        bar = findViewById(R.id.profile_view_header_bar);
        // The back button delegates to MainActivity through its static context getter rather than
        // through this view's context.
        bar.setPrimaryButtonOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)MainActivity.getMainActivityContext()).goBackPressed();
            }
        });
        ProfileNoteListView emptyChild = new ProfileNoteListView(getContext());
        // The placeholder is the only row, so it gets no divider.
        emptyChild.hideDivider();
        notes.addView(emptyChild); //Placeholder item, replaced once the notes have loaded

        //Hide the unsynced lead warning once the profile has been synced.
        if(!leadProfile.isUnsynced()) {
            unsyncedLeadWarning.setVisibility(GONE);
        }

        // SRC_IN replaces the drawn colour with the highlight colour but keeps each drawable's
        // shape and transparency.
        int color = EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour());
        unsyncedLeadWarningIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        qqTitle.setTextColor(color);
        findViewById(R.id.profile_details_go_to_qq).getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);

    }

    /**
     * Call this each time the layout is shown; every call re-reads the profile, the notes and the
     * submission.
     */
    @SuppressLint("StaticFieldLeak")
    public void onAttach() {

        // Reloading first means the rating set on the next line reflects the latest stored value.
        leadProfile.loadWithProfileIdOrBadgeReference(this.getContext(), leadProfile.profileId, leadProfile.badgeReference);
        bar.setSecondaryButtonStarRating(leadProfile.rating);

        color = EntegyTools.parseColorString(Project.getInstance().design.getHeaderColour());

        // The database query runs in doInBackground off the main thread; onPostExecute runs on the
        // main thread, so only it touches views.
        new AsyncTask<LeadProfile, Void, ArrayList<ProfileHelperMonkey>>(){

            @Override
            protected ArrayList<ProfileHelperMonkey> doInBackground(LeadProfile... params) {
                // params[0] is the leadProfile passed to execute below.
                return loadNotesLocalAsync(params[0]);
            }

            @Override
            protected void onPostExecute(ArrayList<ProfileHelperMonkey> profileNoteList) {
                super.onPostExecute(profileNoteList);
                // Clearing first removes the placeholder, or the rows from an earlier attach, so
                // the list is never duplicated.
                notes.removeAllViews();
                // Each row's animation starts later than the one before: the first row gets 0, the
                // second 50 and the third 100.
                int offset = 0;
                if(profileNoteList.size() > 0) {
                    int count = 0;
                    for(ProfileHelperMonkey monkey : profileNoteList) {
                        ProfileNoteListView noteItem = new ProfileNoteListView(getContext());
                        noteItem.setProfileName(monkey.profileName);
                        // TextUtils.isEmpty is true for null as well, so a note whose creator was
                        // not found also shows the blank profile drawable.
                        if(TextUtils.isEmpty(monkey.imgUrl)) {
                            noteItem.setProfileImage(R.drawable.blank_profile);
                        } else {
                            noteItem.setProfileImage(monkey.imgUrl);
                        }
                        noteItem.setTimeStamp(monkey.timeStamp);
                        noteItem.setNote(monkey.note);

                        // Opens the note with this profile and the row's Note; the cast means the
                        // layout must be created with a MainActivity context.
                        noteItem.setOnClickListener(v -> (
                                (MainActivity)ProfileViewLayout.this.getContext())
                                    .navigateToController(new NoteController(
                                            ProfileViewLayout.this.leadProfile,
                                            monkey.noteModel)));

                        notes.addView(noteItem);
                        EntegyAnimations.fadeSlideUp(getContext(), noteItem, offset);
                        offset += 50;
                        // count equals the list size only on the final pass: with three notes it
                        // reaches 3 on the third row, so only that row loses its divider.
                        count++;
                        //Must be the last one
                        if(count == profileNoteList.size()){
                            noteItem.hideDivider();
                        }
                    }
                } else {
                    // With no notes, a single ProfileNoNotes view replaces the list.
                    ProfileNoNotes emptyChild = new ProfileNoNotes(getContext());
                    notes.addView(emptyChild);
                }
            }
        }.execute(leadProfile);

        if(!loaded) {
            loadProfileDetails();
            loaded = true;
        }

        if(submission == null) {
            submission = new QualifyingQuestionSubmission();
        }
        // Loading on every attach picks up answers saved since the layout was last shown.
        submission.load(getContext(), leadProfile.profileId, leadProfile.badgeReference);
        // Answered questions get the complete icon on the sync circle; otherwise the plain icon
        // sits on a grey circle.
        if(submission.isLoaded()) {
            qqImage.setBackgroundResource(R.drawable.sync_image_circle);
            qqImage.setImageResource(R.drawable.icon_white_qq_complete);
        } else {
            qqImage.setBackgroundResource(R.drawable.circle_img_view);
            int color = Color.parseColor("#d2d2d2");
            // mutate gives this view its own drawable state, so the grey filter does not spread to
            // other views using the same resource.
            Drawable bg = qqImage.getBackground().mutate();
            bg.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            qqImage.setBackground(bg);
            qqImage.setImageResource(R.drawable.icon_white_qq);
        }

    }

    /**
     * Posts the profile id to the lead profile details endpoint. It builds one contact section
     * from a good result, or a section of placeholder rows from a bad one; both paths hide the
     * loading indicator first.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadProfileDetails() {
        try {
            JSONObject request = new JSONObject();
            // An empty profile id is sent as Constants.EMPTY_GUID rather than as an empty string.
            request.put("leadProfileId", !TextUtils.isEmpty(leadProfile.profileId) ? leadProfile.profileId : Constants.EMPTY_GUID);
            new GenericJsonAsync(getContext(), Api.leadProfileDetails()) {
                @Override
                public void processResult(JSONObject result) {
                    try {
                        findViewById(R.id.profile_details_layout_loading).setVisibility(GONE);
                        ProfileDetailsSection contactDetailsSection = new ProfileDetailsSection(getContext());
                        boolean hasContact = false;
                        boolean hasEmail = false;
                        if(result.has("profile")){
                            final JSONObject profile = result.getJSONObject("profile");
                            // A number counts only if the key exists, its value is non-empty, and
                            // the value is not the literal text "null".
                            if(profile.has("contactNumber") && !TextUtils.isEmpty(profile.getString("contactNumber")) && !profile.getString("contactNumber").equals("null")) {
                                hasContact = true;
                                String contactnum = profile.getString("contactNumber");
                                ProfilePersonalDetailsView phone = new ProfilePersonalDetailsView(getContext());
                                phone.setDetailsImage(R.drawable.capture_phone_icon);
                                phone.setDetailsTitle("Phone");
                                phone.setDetailsData(contactnum);
                                phone.setOnClickListener((view) -> {
                                    try {
                                        // The number is read again from the captured profile
                                        // object at tap time.
                                        String contactNum = profile.getString("contactNumber");
                                        // The call is placed only when requestPermission returns
                                        // true; otherwise this tap does nothing more.
                                        if(EntegyTools.requestPermission((MainActivity)view.getContext(), Manifest.permission.CALL_PHONE, Constants.PermissionRequestCodes.PHONE)) {
                                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", contactNum, null));
                                            getContext().startActivity(callIntent);
                                        }
                                    } catch (Exception e) {
                                        Log.i("ENTEGY", e.getMessage());
                                    }
                                });
                                contactDetailsSection.addDetails(phone);
                            }
                            // The email uses the same three checks as the phone number above.
                            if(profile.has("contactEmail") && !TextUtils.isEmpty(profile.getString("contactEmail")) && !profile.getString("contactEmail").equals("null")) {
                                hasEmail = true;
                                String contactmail = profile.getString("contactEmail");
                                ProfilePersonalDetailsView email = new ProfilePersonalDetailsView(getContext());
                                email.setDetailsImage(R.drawable.capture_email_icon);
                                email.setDetailsTitle("Email");
                                email.setDetailsData(contactmail);
                                email.setOnClickListener((view) -> {
                                    try {
                                        String contactMail = profile.getString("contactEmail");
                                        // ACTION_SENDTO with a mailto URI targets apps that handle
                                        // email addresses.
                                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", contactMail, null));
                                        getContext().startActivity(emailIntent);
                                    } catch (Exception ignore) {}
                                });
                                contactDetailsSection.addDetails(email);
                            }
                        }

                        // Each field becomes one row titled with its name. A field missing name or
                        // value throws, and the outer catch then ends processResult before the
                        // section is added.
                        if (result.has("profileFields")) {
                            JSONArray profileFields = result.getJSONArray("profileFields");
                            for(int i = 0; i < profileFields.length(); i++) {
                                ProfilePersonalDetailsView profileField = new ProfilePersonalDetailsView(getContext());
                                profileField.setDetailsImage(R.drawable.icon_about);
                                profileField.setDetailsTitle(profileFields.getJSONObject(i).getString("name"));
                                profileField.setDetailsData(profileFields.getJSONObject(i).getString("value"));
                                contactDetailsSection.addDetails(profileField);
                            }
                        }

                        // The message appears if either the phone or the email is absent; for
                        // example, a phone without an email still shows it.
                        if(!hasEmail || !hasContact) {
                            //Add the 'missing details' message.
                            contactDetailsSection.addOther(new ProfileMissingDetails(getContext()));
                        }

                        detailsContainer.addView(contactDetailsSection);


                    } catch (Exception ignore){}

                }
                // Shows the no-phone and no-email strings, and neither row does anything when
                // tapped.
                @Override
                public void badResult() {
                    //Add default 'no contact details known' views
                    findViewById(R.id.profile_details_layout_loading).setVisibility(GONE);
                    ProfileDetailsSection contactDetailsSection = new ProfileDetailsSection(getContext());
                    ProfilePersonalDetailsView phone = new ProfilePersonalDetailsView(getContext());
                    phone.setDetailsImage(R.drawable.capture_phone_icon);
                    phone.setDetailsTitle("Number");
                    phone.setDetailsData(getResources().getString(R.string.no_phone));
                    phone.setOnClickListener(null);
                    contactDetailsSection.addDetails(phone);
                    final ProfilePersonalDetailsView email = new ProfilePersonalDetailsView(getContext());
                    email.setDetailsImage(R.drawable.capture_email_icon);
                    email.setDetailsTitle("Email");
                    email.setDetailsData(getResources().getString(R.string.no_email));
                    email.setOnClickListener(null);
                    contactDetailsSection.addDetails(email);
                    detailsContainer.addView(contactDetailsSection);
                }
            }.execute(request);

        } catch (Exception ignore) {

        }
    }

    /**
     * Called from doInBackground. It opens the database, picks a filter from the profile's id and
     * badge, and reads non-deleted notes newest first, resolving each creator's name and image. It
     * returns an empty list if the database is null or the query throws.
     */
    final ArrayList<ProfileHelperMonkey> loadNotesLocalAsync(LeadProfile leadProfile) {
        ArrayList<ProfileHelperMonkey> notes = new ArrayList<>();
        DatabaseManager databaseManager = new DatabaseManager(getContext());
        SQLiteDatabase db = databaseManager.getDB();
        if(db != null) {
            try {
                String where;
                String[] whereArgs;
                // Many leads can share the empty GUID, so such a lead is matched on its badge alone.
                if(!TextUtils.isEmpty(leadProfile.profileId) && !leadProfile.profileId.equals(Constants.EMPTY_GUID) && !TextUtils.isEmpty(leadProfile.badgeReference)) {
                    where = "WHERE (profile_id=? OR badge_reference=?)";
                    // With a real id and a badge, a note matches on either one.
                    whereArgs = new String[]{leadProfile.profileId, leadProfile.badgeReference};
                }
                else if(!TextUtils.isEmpty(leadProfile.profileId) && TextUtils.isEmpty(leadProfile.badgeReference)) {
                    where = "WHERE profile_id=?";
                    // With an id but no badge, only the id is matched; this includes an empty-GUID
                    // id.
                    whereArgs = new String[]{leadProfile.profileId};
                }
                else {
                    where = "WHERE badge_reference=?";
                    // Reached when the id is empty, or the empty GUID with a badge; String.valueOf
                    // turns a null badge into the text "null".
                    whereArgs = new String[]{String.valueOf(leadProfile.badgeReference)};
                }

                // Only the fixed filter text is spliced in; the id and badge values stay as bound
                // ? arguments.
                String leadQuery = String.format(Locale.ENGLISH, "SELECT * FROM lead_note %s AND deleted=0 ORDER BY created DESC", where);
                Cursor c = db.rawQuery(leadQuery, whereArgs);
                while(c.moveToNext()) {
                    ProfileHelperMonkey helperMonkey = new ProfileHelperMonkey();

                    Note note = new Note();
                    note.load(c);

                    LeadProfile creator = new LeadProfile();
                    // The creator is looked up per note, using the note's creator profile id and
                    // badge reference.
                    boolean creatorLoaded = creator.loadWithProfileIdOrBadgeReference(this.getContext(), note.creatorProfileId, note.badgeReference);
                    if(creatorLoaded) {
                        helperMonkey.profileName = creator.getDisplayName();
                        helperMonkey.imgUrl = creator.image;
                    } else {
                        // No image is set here, so imgUrl stays null and the row later shows the
                        // blank drawable.
                        helperMonkey.profileName = "Unsynced Profile";
                    }

                    helperMonkey.note = note.note;
                    // created is stored as UTC and converted to a local time string for display.
                    helperMonkey.timeStamp = TimeManager.getLocalTimeFromUTCTime(note.created);
                    helperMonkey.noteModel = note;

                    notes.add(helperMonkey);
                }
                c.close();
            } catch (Exception e) {
                Log.i("ENTEGY", e.getMessage());
            } finally {
                // Runs whether or not the query threw, so the database is closed on both paths.
                if(db.isOpen()) db.close();
            }
        }
        return notes;
    }

    /**
     * Plain holder moving one note's display values, plus its Note model, from the background
     * query to the UI row.
     */
    class ProfileHelperMonkey {
        public String profileName;
        public String note;
        public String imgUrl;
        public String timeStamp;
        public Note noteModel;

        public ProfileHelperMonkey(){}

        public ProfileHelperMonkey(String profileName, String note, String imgUrl, String timeStamp, Note noteModel) {
            this.profileName = profileName;
            this.note = note;
            this.imgUrl = imgUrl;
            this.timeStamp = timeStamp;
            this.noteModel = noteModel;
        }

        @Override
        public String toString() {
            return "ProfileHelperMonkey{" +
                    "profileName='" + profileName + '\'' +
                    ", note='" + note + '\'' +
                    ", imgUrl='" + imgUrl + '\'' +
                    ", timeStamp='" + timeStamp + '\'' +
                    ", noteModel=" + noteModel +
                    '}';
        }
    }
}
