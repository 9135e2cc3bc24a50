/*
 * Shows a screen for adding, editing or only viewing one note on a lead profile. onCreateView
 * loads the lead and the note, and the note's creator decides the mode: the current user's own
 * notes can be edited, anyone else's are read-only, and a null note starts a new one. The save
 * button calls submitNote, which posts the text to the notes API. On success the note is stored
 * with the server's id as synced; otherwise it is stored as unsynced. Either way the form fades
 * out and a confirmation shows. startingNote holds the last loaded or saved text, and handleBack
 * compares against it to ask before unsaved edits are lost.
 */
package au.com.jalletia.capture.Controllers;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.jalletia.capture.Api;
import au.com.jalletia.capture.Constants;
import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.FormatTools;
import au.com.jalletia.capture.GenericJsonAsync;
import au.com.jalletia.capture.MainActivity;
import au.com.jalletia.capture.Models.LeadProfile;
import au.com.jalletia.capture.Models.Note;
import au.com.jalletia.capture.Models.Profile;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.TimeManager;
import au.com.jalletia.capture.Utils.EntegyAnimations;
import au.com.jalletia.capture.Widgets.Dialog.ValidationAlertMessage;
import au.com.jalletia.capture.Widgets.HeaderBar;
import au.com.jalletia.capture.Widgets.MessageDisplayLayout;

import com.bluelinelabs.conductor.Controller;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteController extends Controller {

    private RelativeLayout noteAddView;
    private RelativeLayout noteContainer;
    private TextView profileNameText;
    private TextView creatorText;
    private TextView timeText;
    private HeaderBar headerBar;
    private EditText textArea;
    private TextView saveBtn;
    private MessageDisplayLayout noteSubmittedView;

    /**
     * True only when an existing note's creatorProfileId matches the current Profile's publicId.
     * It unlocks editing and makes submitNote send the note's id.
     */
    private boolean isUsers = false;

    private LeadProfile leadProfile;
    private Note note;
    /**
     * Loaded only for an existing note, to show who wrote it in view-only mode.
     */
    private LeadProfile creator = null;
    /**
     * Text as last loaded or saved. It can be null, since it is copied from note.note, so
     * handleBack checks for that case.
     */
    private String startingNote = "";

    public NoteController(LeadProfile leadProfile, Note note) {
        super();

        this.leadProfile = leadProfile;
        this.note = note;
        // Conductor saves the args, so a controller restored after process death can load the
        // lead and the note again.
        getArgs().putString("profileId", leadProfile.profileId);
        getArgs().putString("badgeReference", leadProfile.badgeReference);
        // The noteId arg is present only for an existing note; on restore its presence decides
        // whether a note is loaded at all.
        if(note != null) {
            getArgs().putString("noteId", note.noteId);
        }
    }

    /**
     * Conductor restores the controller through this constructor. It leaves leadProfile and note
     * null, and onCreateView loads them from the ids in the args.
     */
    public NoteController() {
        super();
    }

    @Override
    public boolean handleBack() {
        EntegyTools.hideKeyboard(getActivity(), textArea);

        // Asks only when the field is non-empty and differs from startingNote, or startingNote is
        // null. Example: startingNote "abc" and text "abcd" prompts; text "" goes straight back,
        // so clearing the field never asks.
        if( (startingNote == null && !textArea.getText().toString().equals(""))
            || (!textArea.getText().toString().equals(startingNote) && startingNote != null && !textArea.getText().toString().equals(""))) {
            final ValidationAlertMessage message = new ValidationAlertMessage(getActivity());
            message.setTitle("Discard Note?");
            message.setMessage("You have unsaved changes for this note. Discard changes and go back?");
            // Syncing startingNote to the current text first means any later handleBack sees no
            // unsaved changes and does not show the dialog again.
            message.setOkButton("DISCARD", view -> {
                message.dismiss();
                startingNote = textArea.getText().toString();
                ((MainActivity)getActivity()).goBackPressed();
            });
            message.setCancelButton("CANCEL", view -> {
                message.dismiss();
            });

            message.show();

            // Returning true consumes this back press; leaving then happens only through the
            // dialog's discard button.
            return true;
        } else {
            return super.handleBack();
        }
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        View noteLayout = inflater.inflate(R.layout.note_layout, container, false);

        ((MainActivity)getActivity()).hideTabBar();

        // A null leadProfile means the no-argument constructor ran, so the lead and note are
        // rebuilt from the ids saved in the args.
        if(leadProfile == null) {
            leadProfile = new LeadProfile();
            leadProfile.loadWithProfileIdOrBadgeReference(getActivity(), getArgs().getString("profileId"), getArgs().getString("badgeReference"));
            if(getArgs().containsKey("noteId")) {
                note = new Note();
                note.loadByNoteId(getActivity(), getArgs().getString("noteId"));
            }
        }

        headerBar = noteLayout.findViewById(R.id.note_header);
        noteContainer = noteLayout.findViewById(R.id.note_layout_container);
        profileNameText = noteLayout.findViewById(R.id.note_profile_name);
        creatorText = noteLayout.findViewById(R.id.note_creator_name);
        timeText = noteLayout.findViewById(R.id.note_created_time);
        textArea = noteLayout.findViewById(R.id.note_text_area);
        saveBtn = noteLayout.findViewById(R.id.btn_save);
        // An empty field makes the tap do nothing, so a blank note is never submitted.
        saveBtn.setOnClickListener( v -> { if(!textArea.getText().toString().equals("")) { submitNote(); } });

        textArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button text is grey while the field is empty and the primary text colour
                // otherwise, mirroring the empty check in the click handler.
                if(textArea.getText().toString().equals("")) {
                    saveBtn.setTextColor(Color.parseColor("#eeeeee"));
                } else {
                    saveBtn.setTextColor(getResources().getColor(R.color.textPrimary));
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        noteAddView = noteLayout.findViewById(R.id.note_add_note_view);
        noteSubmittedView = noteLayout.findViewById(R.id.display_message_notes);
        // Builds the possessive from the first name: a name ending in "s" gets a bare apostrophe
        // ("James' profile"), any other gets "'s" ("Anna's profile").
        noteSubmittedView.setButtonText(String.format(Locale.ENGLISH, "Back to %s%s profile", leadProfile.firstName, leadProfile.firstName.endsWith("s") ? "'" : "'s"));
        noteSubmittedView.setOnClickListener(backToProfileClick);
        noteSubmittedView.setVisibility(View.GONE);

        if(note != null) {
            creator = new LeadProfile();
            creator.loadWithProfileIdOrBadgeReference(getRouter().getActivity(), note.creatorProfileId, note.badgeReference);
            isUsers = note.creatorProfileId.equals(Profile.getInstance().publicId);

            try {
                if(isUsers) {
                    headerBar.setHeaderTitle("Edit Note");
                } else {
                    headerBar.setHeaderTitle("View Note");
                    // These three calls make the text area read-only, so another person's note can
                    // be read but not typed into or focused.
                    textArea.setKeyListener(null);
                    textArea.setFocusable(false);
                    textArea.setCursorVisible(false);
                    headerBar.hideSecondaryButtonSave();
                    saveBtn.setVisibility(View.GONE); // If this person is not the current user then we want it to be view only
                    creatorText.setVisibility(View.VISIBLE);
                    timeText.setVisibility(View.VISIBLE);
                    creatorText.setText("By " + creator.getDisplayName());

                    // The UTC creation time is turned into local time, then parsed with
                    // Constants.timeFormat to get a friendly form. If parsing fails, the plain
                    // local time string is shown instead.
                    String timeString = TimeManager.getLocalTimeFromUTCTime(note.created);

                    try {
                        Calendar noteCreated = Calendar.getInstance();

                        SimpleDateFormat sdf = new SimpleDateFormat(Constants.timeFormat, Locale.ENGLISH);
                        noteCreated.setTime(sdf.parse(timeString));
                        timeString = FormatTools.getFriendlyTime(noteCreated);
                    } catch (Exception ex) {}

                    timeText.setText(timeString);
                }

                textArea.setText(note.note);
            } catch (Exception ex) {}
        } else {
            headerBar.setHeaderTitle("Add Note");
            // A new note gets an empty Note so the lines below can read note.note. isUsers stays
            // false, so submitNote sends no noteId for it.
            note = new Note();
            headerBar.setSecondarySaveButtonDisabled();
        }

        startingNote = note.note;
        profileNameText.setText(leadProfile.getDisplayName());

        return noteLayout;
    }

    private View.OnClickListener backToProfileClick = v -> {
       ((MainActivity)MainActivity.getMainActivityContext()).goBackPressed();
    };


    /**
     * Builds a request holding a "notes" array with one note object and sends it asynchronously.
     * The button is relabelled and disabled until a result arrives.
     */
    public void submitNote() {
        try {
            saveBtn.setText("Submitting...");
            // A second tap while the request runs would send the note again.
            saveBtn.setEnabled(false);

            final String createdTime = TimeManager.getCurrentUTCTimeString();
            JSONObject submitNotes = new JSONObject();
            JSONArray notes = new JSONArray();

            JSONObject note = new JSONObject();
            // Only the current user's own existing note carries its noteId. New notes, and anyone
            // else's, go out without one.
            if(this.note != null && isUsers) {
                note.put("noteId", this.note.noteId);
            }
                note.put("noteText", textArea.getText().toString());
                note.put("created", createdTime);
                note.put("leadProfileId", leadProfile.profileId);
                note.put("badgeReference", leadProfile.badgeReference);

            notes.put(note);
            submitNotes.put("notes", notes);

            new GenericJsonAsync(getActivity(), Api.addNotes()) {
                @Override
                public void processResult(JSONObject response) {
                    try {
                        // The server's id for the note is the first entry of "noteIds". If it is
                        // missing or unreadable, the catch below stores the note locally as
                        // unsynced instead.
                        final String newNoteId = response.getJSONArray("noteIds").getString(0);
                        insertIntoDb(newNoteId, createdTime,true);
                        sentToServer();
                    } catch (Exception ex) {
                        // Keeps the current note's id, so when it has one the local copy is saved
                        // over that same stored note.
                        insertIntoDb(NoteController.this.note != null ? NoteController.this.note.noteId : "", createdTime, false);
                        savedLocally();
                    }

                    // After either outcome the saved text becomes the new baseline, so going back
                    // does not ask to discard it.
                    startingNote = textArea.getText().toString();
                    headerBar.hideSecondaryButtonSave();
                }

                @Override
                public void badResult() {
                    insertIntoDb(NoteController.this.note != null ? NoteController.this.note.noteId : "", createdTime,false);
                    savedLocally();

                    startingNote = textArea.getText().toString();
                    headerBar.hideSecondaryButtonSave();
                }
            }.execute(submitNotes);

        } catch (Exception ex) {
            Log.i("ENTEGY", ex.getMessage());
        }

        // The keyboard is hidden whether or not building the request threw.
        InputMethodManager keyboard = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(noteAddView.getWindowToken(), 0);
    }

    private void sentToServer() {
        noteSubmittedView.setTitle("Your note has been added");
        noteSubmittedView.setMessage("");
        noteSubmittedView.setImage(getResources().getDrawable(R.drawable.empathy_state_note_saved));
        displayMessage(noteSubmittedView);
    }

    private void savedLocally() {
        noteSubmittedView.setTitle("Note Recorded");
        noteSubmittedView.setMessage("Your note have been stored and will sync when you're next online");
        noteSubmittedView.setImage(getResources().getDrawable(R.drawable.empathy_state_note_saved));
        displayMessage(noteSubmittedView);
    }

    private void displayMessage(MessageDisplayLayout displayLayout) {
        // Fades the form out over 150 ms, then swaps it for the message layout. The layout's alpha
        // is set to 0 before fadeSlideUp so it starts invisible.
        noteAddView.animate().alpha(0.0f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                noteAddView.setVisibility(View.GONE);
                displayLayout.setVisibility(View.VISIBLE);
                displayLayout.setAlpha(0.0f);

                EntegyAnimations.fadeSlideUp(getApplicationContext(), displayLayout, 0);
            }
        }).start();

    }

    /**
     * When an id is given, the stored note with that id is loaded first so saving updates it
     * rather than adding another. Every field is then overwritten from the screen, with the
     * current user as creator and synced recording whether the server accepted it.
     */
    private void insertIntoDb(String newNoteId, String createdTime, boolean synced) {
        final Note stored = new Note();

        if(!TextUtils.isEmpty(newNoteId)) {
            stored.loadByNoteId(getActivity(), newNoteId);
        }

        stored.noteId = newNoteId;
        stored.note = textArea.getText().toString();
        stored.profileId = leadProfile.profileId;
        stored.creatorProfileId = Profile.getInstance().publicId;
        stored.badgeReference = leadProfile.badgeReference;
        stored.created = createdTime;
        stored.synced = synced;
        stored.deleted = false;

        stored.save(getActivity());
    }
}
