package au.com.jalletia.capture.manage;

import static org.junit.Assert.assertEquals;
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ModifyQuestionsTest extends ManageTest {

    private RecyclerView list;

    @Test
    public void questionsLoadAndAreAddedEditedReorderedDeletedAndSaved() throws Exception {
        login();
        openQuestions();
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("How interested are they?", title(0));

        int[] fabs = {R.id.modify_qualifying_questions_fab_rating, R.id.modify_qualifying_questions_fab_yesno,
                R.id.modify_qualifying_questions_fab_date, R.id.modify_qualifying_questions_fab_long_text,
                R.id.modify_qualifying_questions_fab_short_text, R.id.modify_qualifying_questions_fab_checkbox,
                R.id.modify_qualifying_questions_fab_multichoice};
        for (int fab : fabs) {
            click(fab);
            idle(1000);
        }
        int[] types = {1, 2, 11, 3, 5, 12, 4};
        for (int i = 0; i < 7; i++) {
            assertEquals(types[i], list.getAdapter().getItemViewType(7 + i));
            row(7 + i).<EditText>findViewById(R.id.edit_title).setText("New " + types[i]);
        }
        // the new multichoice question gets two options; the old one loses "Amplifiers" and renames "Cables"
        ViewGroup fresh = row(13);
        fresh.findViewById(R.id.add_multichoice_item).performClick();
        fresh.findViewById(R.id.add_multichoice_item).performClick();
        ViewGroup options = fresh.findViewById(R.id.multichoice_items);
        options.getChildAt(0).<EditText>findViewById(R.id.title).setText("Red");
        options.getChildAt(1).<EditText>findViewById(R.id.title).setText("Blue");
        options = row(3).findViewById(R.id.multichoice_items);
        options.getChildAt(1).findViewById(R.id.delete).performClick();
        options.getChildAt(1).<EditText>findViewById(R.id.title).setText("Leads");

        drag(0, 1);   // the rating question goes below the yes/no one
        assertEquals(14, list.getAdapter().getItemCount());
        assertEquals("Do they want a follow-up call?", title(0));
        assertEquals("How interested are they?", title(1));
        swipe(2);     // "What are they looking for?"
        assertEquals(13, list.getAdapter().getItemCount());
        row(1).findViewById(R.id.edit_trash).performClick();
        idle(500);
        assertEquals(12, list.getAdapter().getItemCount());

        click(R.id.valley);
        await(() -> shows(activity.getString(R.string.modify_qualifying_questions_questions_synced_title)));
        JSONArray saved = server.state().getJSONObject("questions").getJSONArray("501");
        assertEquals(12, saved.length());
        assertEquals("Do they want a follow-up call?", saved.getJSONObject(0).getString("questionText"));
        assertEquals("Which products interest them?", saved.getJSONObject(1).getString("questionText"));
        JSONArray old = saved.getJSONObject(1).getJSONArray("options");
        assertEquals(2, old.length());
        assertEquals(41, old.getJSONObject(0).getInt("optionId"));
        assertEquals("Leads", old.getJSONObject(1).getString("optionText"));
        for (int i = 0; i < 7; i++) {
            JSONObject q = saved.getJSONObject(5 + i);
            assertEquals(types[i], q.getInt("questionType"));
            assertEquals("New " + types[i], q.getString("questionText"));
        }
        JSONArray added = saved.getJSONObject(11).getJSONArray("options");
        assertEquals("Red", added.getJSONObject(0).getString("optionText"));
        assertEquals("Blue", added.getJSONObject(1).getString("optionText"));
    }

    @Test
    public void noQuestionsAndOfflineShowTheirMessages() throws Exception {
        login();
        openQuestions();
        for (int i = 6; i >= 0; i--) {
            row(i).findViewById(R.id.edit_trash).performClick();
            idle(300);
        }
        assertTrue(shows("Let's qualify some leads!"));
        click(R.id.valley);
        await(() -> shows(activity.getString(R.string.modify_qualifying_questions_questions_synced_title)));
        assertEquals(0, server.state().getJSONObject("questions").getJSONArray("501").length());
        back();
        openQuestions();
        assertTrue(shows("Let's qualify some leads!"));

        click(R.id.modify_qualifying_questions_fab_rating);
        server.stop();
        click(R.id.valley);
        await(() -> shows(activity.getString(R.string.modify_qualifying_questions_questions_offline_title)));
        back();
        openQuestions();
        assertTrue(shows("You are currently offline and cannot modify qualifying questions"));
    }

    private void openQuestions() {
        open(R.id.manage_qq, ModifyQualifyingQuestionsController.class);
        await(() -> view(R.id.modify_qualifying_questions_loading).getVisibility() == View.GONE);
        idle(500);
        list = view(R.id.recycler_view);
    }

    private ViewGroup row(int position) {
        list.scrollToPosition(position);
        idle(100);
        return (ViewGroup) list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        return ((ModifyQualifyingQuestionAdapter) list.getAdapter()).getItems().get(position).getEditTitle();
    }

    /** Holds the row's move handle and drags it down over the next row, then lets go. */
    private void drag(int from, int rows) {
        View handle = row(from).findViewById(R.id.edit_handle);
        int[] at = location(handle);
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        gesture(x, y, 0, row(from).getHeight() * rows + 10);
    }

    /** Slides the row sideways off the list. */
    private void swipe(int position) {
        View title = row(position).findViewById(R.id.edit_question_type);
        int[] at = location(title);
        gesture(at[0] + 2, at[1] + 2, list.getWidth() * 0.8f, 0);
    }

    private int[] location(View v) {
        int[] view = new int[2];
        int[] parent = new int[2];
        v.getLocationInWindow(view);
        list.getLocationInWindow(parent);
        return new int[]{view[0] - parent[0], view[1] - parent[1]};
    }

    private void gesture(float x, float y, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            idle(20);
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle(1500);
    }
}
