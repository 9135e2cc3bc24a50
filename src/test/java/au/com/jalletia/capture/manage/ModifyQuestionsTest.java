/*
 * Tests the qualifying-questions editor opened from Manage. Each test loads the questions, changes
 * them through the add menu, the row fields, drag, swipe and the trash button, then saves and
 * checks what the fake server or the stored preference holds. openQuestions must run first because
 * it sets the list field that row, title, drag, swipe and gesture all read. Rows are reached by
 * scrolling the RecyclerView to an adapter position, and drags and swipes are built from touch
 * events sent straight to the list.
 */
package au.com.jalletia.capture.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import au.com.jalletia.capture.Controllers.ModifyQualifyingQuestionsController;
import au.com.jalletia.capture.ModifyQualifyingQuestionAdapter;
import au.com.jalletia.capture.R;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ModifyQuestionsTest extends ManageTest {

    /**
     * Null until openQuestions runs; every row, title and gesture helper reads it.
     */
    private RecyclerView list;

    @Test
    public void questionsLoadAndAreAddedEditedReorderedDeletedAndSaved() throws Exception {
        logIn(false);
        openQuestions();
        // Checks the loaded state as one joined string, the first title and the row count, so a
        // failure shows both values.
        assertEquals("How interested are they?|7", title(0) + "|" + list.getAdapter().getItemCount());

        // Each add button appends a question at the end, so the seven new rows sit at positions 7
        // to 13 in this order.
        int[] fabs = {R.id.modify_qualifying_questions_fab_rating, R.id.modify_qualifying_questions_fab_yesno,
                R.id.modify_qualifying_questions_fab_date, R.id.modify_qualifying_questions_fab_long_text,
                R.id.modify_qualifying_questions_fab_short_text, R.id.modify_qualifying_questions_fab_checkbox,
                R.id.modify_qualifying_questions_fab_multichoice};
        FloatingActionMenu menu = view(R.id.modify_qualifying_questions_fab);
        assertFalse(menu.isMenuHidden());
        for (int fab : fabs) {
            // Before each add, the child FloatingActionButton with no id, which is the menu's own
            // toggle, is clicked so that the menu is open when it is checked below.
            for (int i = 0; i < menu.getChildCount(); i++) {
                if (menu.getChildAt(i).getId() == View.NO_ID && menu.getChildAt(i) instanceof FloatingActionButton) {
                    menu.getChildAt(i).performClick();   // the menu's own button opens it
                    idle(1000);
                }
            }
            assertTrue(menu.isOpened());
            click(fab);
            idle(1000);
        }
        // The view type the adapter reports for each new row, in the order of the add buttons:
        // rating 1, yes/no 2, date 11, long text 3, short text 5, checkbox 12 and multichoice 4.
        int[] types = {1, 2, 11, 3, 5, 12, 4};
        for (int i = 0; i < 7; i++) {
            assertEquals(types[i], list.getAdapter().getItemViewType(7 + i));
            // Titling each new row "New <type>" lets the saved string identify every question by
            // its type.
            row(7 + i).<EditText>findViewById(R.id.edit_title).setText("New " + types[i]);
        }
        // two options for the new multichoice question; the old one loses "Amplifiers" and renames "Cables"
        ViewGroup fresh = row(13);
        fresh.findViewById(R.id.add_multichoice_item).performClick();
        fresh.findViewById(R.id.add_multichoice_item).performClick();
        ViewGroup options = fresh.findViewById(R.id.multichoice_items);
        options.getChildAt(0).<EditText>findViewById(R.id.title).setText("Red");
        options.getChildAt(1).<EditText>findViewById(R.id.title).setText("Blue");
        options = row(3).findViewById(R.id.multichoice_items);
        // Deleting the option at index 1 moves the next option into index 1, and that option is
        // then renamed, so the saved list reads [Speakers, Leads].
        options.getChildAt(1).findViewById(R.id.delete).performClick();
        options.getChildAt(1).<EditText>findViewById(R.id.title).setText("Leads");

        drag(0);   // the rating question goes below the yes/no one
        assertEquals("Do they want a follow-up call?|How interested are they?|14", title(0) + "|" + title(1) + "|" + list.getAdapter().getItemCount());
        swipe(2);  // "What are they looking for?"
        assertEquals(13, list.getAdapter().getItemCount());
        // After the drag, row 1 is the rating question, so the trash button removes it. Twelve
        // questions remain, which matches the twelve entries expected below.
        row(1).findViewById(R.id.edit_trash).performClick();
        idle(500);

        // The valley control starts the save, and the synced title shows once the save has
        // finished.
        click(R.id.valley);
        await(() -> shows(activity.getString(R.string.modify_qualifying_questions_questions_synced_title)));
        StringBuilder saved = new StringBuilder();
        JSONArray questions = server.state().getJSONObject("questions").getJSONArray("501");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            saved.append(q.getInt("questionType")).append(' ').append(q.getString("questionText"));
            // Options are added only when the question has an options array. For example, the new
            // multichoice question becomes "4 New 4 [Red, Blue]|".
            for (int o = 0; q.has("options") && o < q.getJSONArray("options").length(); o++) {
                saved.append(o == 0 ? " [" : ", ").append(q.getJSONArray("options").getJSONObject(o).getString("optionText"));
            }
            saved.append(q.has("options") ? "]|" : "|");
        }
        // The four loaded questions that remain come first, in their new order, followed by the
        // seven added ones in the order they were added.
        assertEquals("2 Do they want a follow-up call?|4 Which products interest them? [Speakers, Leads]|5 Approximate budget|"
                + "11 Best date to follow up|12 Agreed to receive product news|1 New 1|2 New 2|11 New 11|3 New 3|5 New 5|"
                + "12 New 12|4 New 4 [Red, Blue]|", saved.toString());
    }

    @Test
    public void noQuestionsAndOfflineShowTheirMessages() throws Exception {
        logIn(false);
        openQuestions();
        // Trashing from the last row up to the first keeps each remaining position valid while
        // rows are removed.
        for (int i = 6; i >= 0; i--) {
            row(i).findViewById(R.id.edit_trash).performClick();
            idle(300);
        }
        assertTrue(shows("Let's qualify some leads!"));
        click(R.id.valley);
        await(() -> shows(activity.getString(R.string.modify_qualifying_questions_questions_synced_title)));
        // An empty list is saved as an empty array on the server, and after reopening, the empty
        // message is loaded again.
        assertEquals(0, server.state().getJSONObject("questions").getJSONArray("501").length());
        back();
        openQuestions();
        assertTrue(shows("Let's qualify some leads!"));

        click(R.id.modify_qualifying_questions_fab_rating);
        // The server is stopped after a question is added, so the save cannot reach it and shows
        // the offline title. Reopening then shows the offline message instead of the list.
        server.stop();
        click(R.id.valley);
        await(() -> shows(activity.getString(R.string.modify_qualifying_questions_questions_offline_title)));
        back();
        openQuestions();
        assertTrue(shows("You are currently offline and cannot modify qualifying questions"));
    }

    @Test
    public void aSaveTheServerRefusesShowsCouldNotSaveAndKeepsTheStoredQuestions() throws Exception {
        logIn(false);
        openQuestions();
        row(0).findViewById(R.id.edit_trash).performClick();
        idle(300);
        // Holds the server's lock while its live state is changed, because the fake server reads
        // that state on its own thread.
        synchronized (server) {   // Alice is taken off the team, so the server refuses her change
            liveState().getJSONArray("profiles").getJSONObject(0).put("profileModuleLinks", new JSONArray());
        }
        click(R.id.valley);
        await(() -> shows(activity.getString(R.string.modify_qualifying_questions_questions_offline_title)));
        // The refused save leaves the stored questions as they were, and the trashed question is
        // still in them.
        assertTrue(pref("qualifyingQuestions").contains("How interested are they?"));
    }

    private void openQuestions() {
        open(R.id.manage_qq, ModifyQualifyingQuestionsController.class);
        // Waits until the loading indicator is gone, then idles so the rows are laid out before
        // the list is read.
        await(() -> view(R.id.modify_qualifying_questions_loading).getVisibility() == View.GONE);
        idle(500);
        list = view(R.id.recycler_view);
    }

    private ViewGroup row(int position) {
        list.scrollToPosition(position);
        idle(100);
        // Scrolling first makes sure the position has a bound view holder. Without it,
        // findViewHolderForAdapterPosition can return null for rows that are not laid out.
        return (ViewGroup) list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        // Reads the title from the adapter's item, not from the view, so it works for rows that
        // are off screen.
        return ((ModifyQualifyingQuestionAdapter) list.getAdapter()).getItems().get(position).getEditTitle();
    }

    /** Holds the row's move handle, drags it down over the next row and lets go. */
    private void drag(int position) {
        View handle = row(position).findViewById(R.id.edit_handle);
        // Starts at the horizontal centre of the handle and moves down by the row height plus 10
        // pixels, which carries it past the next row.
        gesture(handle, handle.getWidth() / 2f, 0, row(position).getHeight() + 10);
    }

    /** Slides the row sideways off the list. */
    private void swipe(int position) {
        // Starts 2 pixels inside the left edge of the question-type view and moves right by 80% of
        // the list width.
        gesture(row(position).findViewById(R.id.edit_question_type), 2, list.getWidth() * 0.8f, 0);
    }

    private void gesture(View at, float offset, float dx, float dy) {
        int[] view = new int[2];
        int[] parent = new int[2];
        at.getLocationInWindow(view);
        list.getLocationInWindow(parent);
        // Events go to the list, so the point is turned into list coordinates. For a view at (40,
        // 300) with height 60 inside a list at (0, 200), an offset of 2 gives x = 42 and y = 130.
        float x = view[0] - parent[0] + offset;
        float y = view[1] - parent[1] + at.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move happens in ten equal steps 20 ms apart. Every event keeps the same down time,
        // as one MotionEvent gesture needs.
        for (int i = 1; i <= 10; i++) {
            idle(20);
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // The long idle lets the drag or swipe animation finish before the adapter is read.
        idle(1500);
    }
}
