/*
 * Exercises the qualifying-questions screen for a lead: answering each kind of question, what is
 * sent to the server and stored locally, discarding on back, leaving out an unsupported question
 * type, rating placeholder leads, and restoring after process death. Questions are reached by
 * index as children of the questions layout, and controls inside them are found by content
 * description through click, so the tests depend on the order in which the form lays out its rows.
 * submit taps the first Button in the layout, waits for the result panel and checks its title;
 * stored reloads SAM's saved submission and its answers from the local database.
 */
package au.com.jalletia.capture.leads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import au.com.jalletia.capture.Api;
import au.com.jalletia.capture.Controllers.AnswerQualifyingQuestionsController;
import au.com.jalletia.capture.Controllers.ProfileController;
import au.com.jalletia.capture.Models.QualifyingQuestionSubmission;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Widgets.Feedback.FeedbackItemView;
import au.com.jalletia.capture.Widgets.StarRatingBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class AnswerQuestionsTest extends LeadsTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void answersEachQuestionTypeAndTheRating() throws Exception {
        signInWithLeads();
        openProfile("sam");
        view(R.id.profile_view_qq).performClick();
        awaitTop(AnswerQualifyingQuestionsController.class);
        // Child 0 is the overall rating, sent as rating rather than as an answer; children 1 to 7
        // line up with the seven entries of the sent answers array checked below.
        assertEquals(9, questions().getChildCount());

        click(question(0), "Set star rating 4");
        click(question(1), "Set star rating 3");
        // Stars are counted from rendered pixels by filledStars, which is why this test runs with
        // native graphics.
        assertEquals(3, filledStars(all(question(1), StarRatingBar.class).get(0)));
        click(question(2), "Set answer Yes");
        ((EditText) question(3).findViewById(R.id.core_feedback_text)).setText("A sound system for the hall");
        // a tick then Cancel changes nothing
        Dialog popup = openMultiSelect();
        ((RecyclerView) popup.findViewById(R.id.recycler_view)).getChildAt(1).performClick();
        // Option 1 was ticked, but Cancel must leave the placeholder text unchanged.
        popup.findViewById(R.id.cancel_button).performClick();
        assertEquals("Tap to select", text(question(4).findViewById(R.id.core_feedback_multi)));
        popup = openMultiSelect();
        RecyclerView options = popup.findViewById(R.id.recycler_view);
        options.getChildAt(0).performClick();
        options.getChildAt(2).performClick();
        popup.findViewById(R.id.done_button).performClick();
        // Options 0 and 2 show as "Speakers, Cables" and are sent and stored as the ids "41,43"
        // joined by a comma.
        assertEquals("Speakers, Cables", text(question(4).findViewById(R.id.core_feedback_multi)));
        ((EditText) question(5).findViewById(R.id.core_feedback_text_short)).setText("20000");
        question(6).findViewById(R.id.core_feedback_date_picker_text_view).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 8 is September: shown as "30 Sep, 2026" and sent as
        // "2026-09-30 00:00:00".
        picker.updateDate(2026, 8, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("30 Sep, 2026", text(question(6).findViewById(R.id.core_feedback_date_picker_text_view)));
        // Tapping the row itself, with no inner control, gives the last answer "1" in the sent
        // list.
        question(7).performClick();

        submit(R.string.qq_submitted_title);
        JSONObject sent = serverItem("submissions", "leadProfileId", SAM);
        assertEquals(4, sent.getInt("rating"));
        // In order: star rating 3, Yes sent as 1, the long text, the multi-select ids, the short
        // text, the date, and the tapped row.
        assertEquals("[3, 1, A sound system for the hall, 41,43, 20000, 2026-09-30 00:00:00, 1]", answers(sent.getJSONArray("answers")).toString());
        QualifyingQuestionSubmission stored = stored();
        assertTrue(stored.synced);
        assertEquals("4", stored.rating);
        assertEquals("41,43", stored.moduleToAnswers.get(4).answer);
        // Seven answer rows, one per answered question; the rating is kept on the submission and
        // on the profile instead.
        assertEquals(7, count("SELECT count(*) FROM lead_answer"));
        assertEquals(4, profileOf(SAM).rating);

        view(R.id.msg_display_button).performClick();
        awaitTop(ProfileController.class);
        assertEquals(R.drawable.icon_white_qq_complete, shadowOf(((ImageView) view(R.id.header_bar_qq_complete)).getDrawable()).getCreatedFromResId());

        // the stored answers come back; offline a change is stored unsynced
        view(R.id.profile_view_qq).performClick();
        awaitTop(AnswerQualifyingQuestionsController.class);
        assertEquals("A sound system for the hall", text(question(3).findViewById(R.id.core_feedback_text)));
        assertEquals("Speakers, Cables", text(question(4).findViewById(R.id.core_feedback_multi)));
        click(question(4), "Clear answer");
        assertEquals("Tap to select", text(question(4).findViewById(R.id.core_feedback_multi)));
        // With the server stopped the submit cannot reach it, so the offline title and subtitle
        // are expected.
        server.stop();
        click(question(2), "Set answer No");
        submit(R.string.qq_submitted_title_offline);
        assertEquals(activity.getString(R.string.qq_submitted_subtitle_offline), text(view(R.id.msg_display_msg)));
        stored = stored();
        assertFalse(stored.synced);
        // No is stored as "0", and the answer and submission counts are unchanged, so resubmitting
        // replaced the earlier rows for SAM rather than adding new ones.
        assertEquals("0", stored.moduleToAnswers.get(2).answer);
        assertEquals(7, count("SELECT count(*) FROM lead_answer"));
        assertEquals(1, count("SELECT count(*) FROM lead_submission WHERE profile_id = ?", SAM));
    }

    @Test
    public void leavingWithChangesAsksToDiscardThem() throws Exception {
        signInWithLeads();
        openProfile("tom");
        view(R.id.profile_view_qq).performClick();
        awaitTop(AnswerQualifyingQuestionsController.class);
        // leaving unchanged asks nothing
        activity.onBackPressed();
        awaitTop(ProfileController.class);

        view(R.id.profile_view_qq).performClick();
        awaitTop(AnswerQualifyingQuestionsController.class);
        click(question(0), "Set star rating 2");
        backAsksToDiscard("Discard unsaved submission?", AnswerQualifyingQuestionsController.class);
        // Both the local profile and the server keep the rating 4 from mateRates, so the discarded
        // 2 reached neither.
        assertEquals(4, profileOf(TOM).rating);
        assertEquals(4, serverItem("submissions", "leadProfileId", TOM).getInt("rating"));
    }

    @Test
    public void aQuestionOfAnotherTypeIsLeftOut() throws Exception {
        signIn(false);
        mateScansAndRates();
        // The middle entry has questionType 6, the type the test expects to be left out of what is
        // sent.
        JSONArray form = new JSONArray()
                .put(new JSONObject().put("questionId", 1).put("questionText", "How interested are they?").put("questionType", 1))
                .put(new JSONObject().put("questionId", 0).put("questionText", "About the visit").put("questionType", 6))
                .put(new JSONObject().put("questionId", 2).put("questionText", "Do they want a follow-up call?").put("questionType", 2));
        mate(Api.modifyQualifyingQuestions(), new JSONObject().put("qualifyingQuestions", form));
        openDashboardAndSync();
        openProfile("sam");
        view(R.id.profile_view_qq).performClick();
        awaitTop(AnswerQualifyingQuestionsController.class);
        click(question(3), "Set answer Yes");
        submit(R.string.qq_submitted_title);
        JSONArray sent = serverItem("submissions", "leadProfileId", SAM).getJSONArray("answers");
        assertEquals(2, sent.length());
        // Only questionIds 1 and 2 are sent, in that order; questionId 0 of type 6 gets no answer.
        assertEquals(List.of(1, 2), List.of(sent.getJSONObject(0).getInt("questionId"), sent.getJSONObject(1).getInt("questionId")));
        assertEquals("1", stored().moduleToAnswers.get(2).answer);
    }

    @Test
    public void aPlaceholderLeadsRatingGoesToItsBadgeAlone() throws Exception {
        signIn(false);
        openDashboard();
        server.stop();
        // Both placeholder rows share the empty GUID as profile id, so the rating can only be told
        // apart by badge.
        placeholderLead("B500001", "Gus");
        placeholderLead("B500002", "Hana");
        openProfile("gus");
        view(R.id.profile_view_qq).performClick();
        awaitTop(AnswerQualifyingQuestionsController.class);
        click(question(0), "Set star rating 3");
        submit(R.string.qq_submitted_title_offline);
        // Only B500001's row has rating 3 while B500002 stays at 0, so the rating was written by
        // badge and not by the shared profile id.
        assertEquals(1, count("SELECT count(*) FROM prf_profile WHERE badge_reference = 'B500001' AND rating = 3"));
        assertEquals(1, count("SELECT count(*) FROM prf_profile WHERE badge_reference = 'B500002' AND rating = 0"));
    }

    @Test
    public void afterTheProcessIsKilledTheLeadsAnswersShowAgain() throws Exception {
        signInWithLeads();
        openProfile("tom");
        view(R.id.profile_view_qq).performClick();
        awaitTop(AnswerQualifyingQuestionsController.class);
        restoreAfterProcessDeath();
        awaitTop(AnswerQualifyingQuestionsController.class);
        // After the activity is rebuilt from saved state, the rating row again shows TOM's stored
        // rating of 4.
        assertEquals("4", ((FeedbackItemView) question(0)).getValue());
    }

    private void submit(int title) {
        all(questions(), android.widget.Button.class).get(0).performClick();
        // Waits for a title view inside the shown container, so the text read next belongs to the
        // result panel.
        await(() -> view(R.id.qq_submit_container).getVisibility() == View.VISIBLE
                && all(view(R.id.qq_submit_container), View.class).stream().anyMatch(v -> v.getId() == R.id.msg_display_title));
        assertEquals(activity.getString(title), text(view(R.id.msg_display_title)));
    }

    private Dialog openMultiSelect() {
        question(4).findViewById(R.id.core_feedback_multi).performClick();
        // The idle lets the dialog open before getLatestDialog, which would otherwise return an
        // older dialog.
        idle(500);
        return ShadowDialog.getLatestDialog();
    }

    private ViewGroup questions() {
        return view(R.id.answer_qualifying_questions_layout);
    }

    private View question(int i) {
        return questions().getChildAt(i);
    }

    /**
     * Clicks the first descendant whose content description equals the text exactly; a null
     * description counts as empty, and no match fails with the description as the message.
     */
    private static void click(View root, String description) {
        for (View v : all(root, View.class)) {
            if (description.contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError(description);
    }

    private QualifyingQuestionSubmission stored() {
        QualifyingQuestionSubmission submission = new QualifyingQuestionSubmission();
        // The load must find SAM's submission under badge B100001; moduleToAnswers is read only
        // after the separate loadAnswers call.
        assertTrue(submission.load(activity, SAM, "B100001"));
        submission.loadAnswers(activity);
        return submission;
    }

    /**
     * Collects each "answer" string in array order so the whole list can be compared as one
     * string.
     */
    private static List<String> answers(JSONArray answers) throws Exception {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < answers.length(); i++) list.add(answers.getJSONObject(i).getString("answer"));
        return list;
    }
}
