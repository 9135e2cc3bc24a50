/*
 * Lets the user edit the list of qualifying questions: creating the view fetches the current
 * questions, wraps each in a FeedbackEditItem and shows them in a RecyclerView whose items can be
 * dragged to reorder, and the floating action menu appends new blank questions of a chosen type.
 * Saving from the header turns the adapter's items, in their current order, into a
 * qualifyingQuestions array and posts it. A 200 response shows a synced panel and stores that same
 * array locally; anything else shows an offline panel whose button retries. Save does nothing
 * until the first load has built the adapter, and a failed load shows a centred offline message
 * instead of the list.
 */
package au.com.jalletia.capture.Controllers;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.jalletia.capture.Api;
import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.GenericJsonAsync;
import au.com.jalletia.capture.Interfaces.OnStartDragListener;
import au.com.jalletia.capture.MainActivity;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.Models.QualifyingQuestion;
import au.com.jalletia.capture.Models.QualifyingQuestionForm;
import au.com.jalletia.capture.ModifyQualifyingQuestionAdapter;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.SimpleItemTouchHelperCallback;
import au.com.jalletia.capture.Widgets.FeedbackEdit.FeedbackEditItem;
import au.com.jalletia.capture.Widgets.GenericInlineMessageWithImage;
import au.com.jalletia.capture.Widgets.HeaderBar;

import com.bluelinelabs.conductor.Controller;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifyQualifyingQuestionsController  extends Controller implements OnStartDragListener {

    private HeaderBar headerBar;
    QualifyingQuestionForm qualifyingQuestionForm;
    /**
     * Set only at the end of buildQQs; the header save listener checks it because submitForm reads
     * adapter, which is null until then.
     */
    private boolean hasLoaded = false;
    private LinearLayout loadingView;
    private RecyclerView recyclerView;
    private ModifyQualifyingQuestionAdapter adapter;
    /**
     * Created in buildQQs, so onStartDrag can only work once the list has been built.
     */
    private ItemTouchHelper mItemTouchHelper;

    private ImageView submitViewImage;
    TextView submitViewText;
    private TextView submitViewSubtitle;
    Button submitViewButton;
    private LinearLayout submitView;

    private FloatingActionMenu fab;
    private FloatingActionButton ratingFab;
    private FloatingActionButton yesNoFab;
    private FloatingActionButton dateFab;
    private FloatingActionButton longTextFab;
    private FloatingActionButton shortTextFab;
    private FloatingActionButton checkboxFab;
    private FloatingActionButton multichoiceFab;

    private RelativeLayout root;

    private GenericInlineMessageWithImage message;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the controller; it
     * runs the 300 ms and 1000 ms delayed UI updates below.
     */
    Handler handler = new Handler();

    /**
     * Requests all qualifying questions with an empty JSON body. A result counts as loaded only
     * when it carries response 200; any other code, an exception while parsing, or badResult all
     * end in the same offline message.
     */
    private void init() {
        new GenericJsonAsync(getActivity(), Api.allQualifyingQuestions()) {

            @Override
            public void processResult(JSONObject result) {
                try {
                    if (result.has("response") && result.getInt("response") == 200) {
                        loadingView.setVisibility(View.GONE);

                        // The menu was hidden at the end of onCreateView and is revealed only
                        // here, so questions can be added only after a successful load.
                        fab.showMenu(true);

                        qualifyingQuestionForm = new QualifyingQuestionForm(getActivity());
                        qualifyingQuestionForm.load(result.toString());

                        // An empty list still goes on to buildQQs, so the adapter exists and
                        // saving works with no questions; the empty-state message is shown as
                        // well.
                        if (qualifyingQuestionForm.qualifyingQuestions.size() == 0) {
                            showNoQuestionsView();
                        }

                        buildQQs();
                    } else {
                        showOfflineError();
                    }
                } catch (Exception e) {
                    showOfflineError();
                }
            }

            @Override
            public void badResult() {
                showOfflineError();
            }
        }.execute(new JSONObject());
    }

    /**
     * Wraps each loaded question in order, so adapter position i matches qualifyingQuestions index
     * i at load time. The touch helper callback gets the same adapter, so drags reorder the very
     * list that submitForm later reads back.
     */
    private void buildQQs() {
        List<FeedbackEditItem> items = new ArrayList<>();

        for (int i = 0; i < qualifyingQuestionForm.qualifyingQuestions.size(); i++) {
            items.add(new FeedbackEditItem(qualifyingQuestionForm.qualifyingQuestions.get(i)));
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ModifyQualifyingQuestionAdapter(getActivity(), items, this, qualifyingQuestionCallbackInterface);
        recyclerView.setAdapter(adapter);

        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        hasLoaded = true;
    }

    /**
     * Puts the submit panel at alpha 0 and fades it in over 300 ms while the list fades out, with
     * the panel button hidden and the header save button and menu removed. The payload is rebuilt
     * from adapter.getItems() on every call, so a retry sends the current order; e.g. a rating
     * question followed by a multiple-choice one with two options gives qualifyingQuestions of two
     * objects, the second with questionType 4 and an options array of two optionId/optionText
     * pairs.
     */
    public void submitForm() {
        submitView.setVisibility(View.VISIBLE);
        submitView.setAlpha(0);
        submitViewImage.setImageDrawable(getResources().getDrawable(R.drawable.empathy_state_questions_synced));
        submitViewText.setText("Submitting Questions");
        submitViewSubtitle.setText("Syncing your questions with other devices!");
        submitViewButton.setVisibility(View.INVISIBLE);

        fab.hideMenu(false);

        headerBar.hideSecondaryButtonSave();

        submitView.animate().alpha(1).setDuration(300).start();
        recyclerView.animate().alpha(0).setDuration(300).start();

        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray questions = new JSONArray();
            List<FeedbackEditItem> questionItem = adapter.getItems();

            for (int i = 0; i < questionItem.size(); i++) {
                JSONObject question = new JSONObject();
                question.put("questionId", questionItem.get(i).getQuestionId());
                // questionText is the title as edited in the list, read through getEditTitle.
                question.put("questionText", questionItem.get(i).getEditTitle());
                question.put("questionType", questionItem.get(i).getQuestionType());

                // Multiple choice questions also send their options
                if (questionItem.get(i).getQuestionType() == 4) {
                    JSONArray options = new JSONArray();

                    for (int j = 0; j < questionItem.get(i).getOptions().size(); j++) {
                        JSONObject option = new JSONObject();
                        option.put("optionId", questionItem.get(i).getOptions().get(j).optionId);
                        option.put("optionText", questionItem.get(i).getOptions().get(j).optionText);
                        options.put(option);
                    }

                    question.put("options", options);
                }

                questions.put(question);
            }

            jsonObject.put("qualifyingQuestions", questions);

            // Both callbacks below delay their UI changes by 300 ms, the same length as the fades
            // started above, so the panel text changes as the fade finishes.
            new GenericJsonAsync(getRouter().getActivity(), Api.modifyQualifyingQuestions()) {

                @Override
                public void processResult(JSONObject result) {
                    // Any response other than 200 means the server refused the change, so it
                    // is shown as badResult.
                    if (result.optInt("response") != 200) {
                        badResult();
                        return;
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            submitViewText.setText(getResources().getString(R.string.modify_qualifying_questions_questions_synced_title));
                            submitViewSubtitle.setText(getResources().getString(R.string.modify_qualifying_questions_questions_synced_subtitle));
                            submitViewButton.setText(getResources().getString(R.string.modify_qualifying_questions_questions_synced_button));
                            submitViewButton.setVisibility(View.VISIBLE);
                            // On success the panel button leaves this screen through
                            // MainActivity's goBackPressed.
                            submitViewButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((MainActivity) getRouter().getActivity()).goBackPressed();
                                }
                            });

                            // The local form is updated from the same array that was sent, and
                            // only on a 200 response. After badResult the stored questions stay as
                            // they were.
                            qualifyingQuestionForm.saveWithNewQualifyingQuestions(questions);
                        }
                    }, 300);
                }

                @Override
                public void badResult() {
                    // Failure does not bring the list back: the panel stays, and its button calls
                    // submitForm again, which restarts the fade and rebuilds the payload from the
                    // adapter.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            submitViewText.setText(getResources().getString(R.string.modify_qualifying_questions_questions_offline_title));
                            submitViewSubtitle.setText(getResources().getString(R.string.modify_qualifying_questions_questions_offline_subtitle));
                            submitViewButton.setText(getResources().getString(R.string.modify_qualifying_questions_questions_offline_button));
                            submitViewButton.setVisibility(View.VISIBLE);
                            submitViewButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    submitForm();
                                }
                            });
                        }
                    }, 300);
                }
            }.execute(jsonObject);

        } catch (Exception e) {

        }
    }

    /**
     * Called by the adapter, which receives this controller as its OnStartDragListener in
     * buildQQs; the holder is handed to the touch helper to begin the drag.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Lets the adapter report a removed item to the controller by its position.
     */
    public interface QualifyingQuestionCallbackInterface {
        void itemDismissed(int position);
    }

    private QualifyingQuestionCallbackInterface qualifyingQuestionCallbackInterface = new QualifyingQuestionCallbackInterface() {
        @Override
        public void itemDismissed(int position) {
            // Only a dismissal reported at position 0 shows the empty-state message; any other
            // position leaves the message as it is.
            if (position == 0) {
                showNoQuestionsView();
            }
        }
    };

    /**
     * Fills and shows the message view from the layout, so repeated calls reset its content rather
     * than adding views.
     */
    private void showNoQuestionsView() {
        message.setValues()
                .setTitle("Let's qualify some leads!")
                .setMessage("Tap the plus button to add a new qualifying question to help you separate the host prospects from the bad leads.")
                .setImage(R.drawable.empathy_state_add_questions)
                .build();
        message.setVisibility(View.VISIBLE);
    }

    private void hideNoQuestionsView() {
        // Null-checked because message is only assigned in onCreateView.
        if (message != null) {
            message.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener fabClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Each menu button appends a blank question with a fixed type code: rating 1, yes/no
            // 2, long text 3, multiple choice 4, short text 5, date 11, checkbox 12. Type 4 is the
            // one whose options submitForm sends.
            switch (v.getId()) {
                case R.id.modify_qualifying_questions_fab_rating:
                    QualifyingQuestion ratingQuestion = new QualifyingQuestion();
                    ratingQuestion.questionType = 1;
                    adapter.addItem(new FeedbackEditItem(ratingQuestion));
                    break;
                case R.id.modify_qualifying_questions_fab_yesno:
                    QualifyingQuestion yesNoQuestion = new QualifyingQuestion();
                    yesNoQuestion.questionType = 2;
                    adapter.addItem(new FeedbackEditItem(yesNoQuestion));
                    break;
                case R.id.modify_qualifying_questions_fab_date:
                    QualifyingQuestion dateQuestion = new QualifyingQuestion();
                    dateQuestion.questionType = 11;
                    adapter.addItem(new FeedbackEditItem(dateQuestion));
                    break;
                case R.id.modify_qualifying_questions_fab_long_text:
                    QualifyingQuestion longTextQuestion = new QualifyingQuestion();
                    longTextQuestion.questionType = 3;
                    adapter.addItem(new FeedbackEditItem(longTextQuestion));
                    break;
                case R.id.modify_qualifying_questions_fab_short_text:
                    QualifyingQuestion shortTextQuestion = new QualifyingQuestion();
                    shortTextQuestion.questionType = 5;
                    adapter.addItem(new FeedbackEditItem(shortTextQuestion));
                    break;
                case R.id.modify_qualifying_questions_fab_checkbox:
                    QualifyingQuestion checkboxQuestion = new QualifyingQuestion();
                    checkboxQuestion.questionType = 12;
                    adapter.addItem(new FeedbackEditItem(checkboxQuestion));
                    break;
                case R.id.modify_qualifying_questions_fab_multichoice:
                    QualifyingQuestion multichoiceQuestion = new QualifyingQuestion();
                    multichoiceQuestion.questionType = 4;
                    adapter.addItem(new FeedbackEditItem(multichoiceQuestion));
                    break;
            }

            // An item was just added, so the count is normally at least 1 and the empty-state
            // message is hidden.
            if (adapter.getItemCount() == 0) {
                showNoQuestionsView();
            } else {
                hideNoQuestionsView();
                // After 1000 ms the title field of adapter.lastView is made focusable and focused,
                // and the keyboard opens only if requestFocus succeeds; nothing happens if
                // lastView is still null.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter.lastView != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.lastView.editTitle.setFocusable(true);
                                    adapter.lastView.editTitle.setFocusableInTouchMode(true);
                                    if (adapter.lastView.editTitle.requestFocus()) {
                                        EntegyTools.showKeyboard(getActivity(), adapter.lastView.editTitle);
                                    }
                                }
                            });
                        }
                    }
                }, 1000);
            }

            // The menu closes with animation 300 ms after the tap, separately from the focus step.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fab.close(true);
                }
            }, 300);

            // Scrolls to the last position, count minus 1; with three items that is index 2.
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
    };

    /**
     * Creates a new message view on each call and adds it to root. The cast to
     * RelativeLayout.LayoutParams holds because root is a RelativeLayout, whose addView gives the
     * child that params type, and CENTER_IN_PARENT then centres it. The save button is hidden so
     * saving cannot be started from the header.
     */
    private void showOfflineError() {
        loadingView.setVisibility(View.GONE);

        GenericInlineMessageWithImage offlineMessage = new GenericInlineMessageWithImage(getActivity());
        offlineMessage.setValues()
                .setMessage("You are currently offline and cannot modify qualifying questions")
                .setTitle("Offline")
                .setImage(R.drawable.no_capture_notes)
                .build();
        root.addView(offlineMessage);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) offlineMessage.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        offlineMessage.setLayoutParams(params);
        headerBar.hideSecondaryButtonSave();
    }

    /**
     * init() starts the fetch before any view field is assigned; its callbacks use loadingView,
     * fab, root and headerBar, so all of them must be found below before a result is delivered.
     */
    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        init();

        ((MainActivity)getActivity()).hideTabBar();

        root = (RelativeLayout) inflater.inflate(R.layout.modify_qualifying_questions, container, false);
        loadingView = root.findViewById(R.id.modify_qualifying_questions_loading);
        fab = root.findViewById(R.id.modify_qualifying_questions_fab);
        ratingFab = root.findViewById(R.id.modify_qualifying_questions_fab_rating);
        yesNoFab = root.findViewById(R.id.modify_qualifying_questions_fab_yesno);
        dateFab = root.findViewById(R.id.modify_qualifying_questions_fab_date);
        longTextFab = root.findViewById(R.id.modify_qualifying_questions_fab_long_text);
        shortTextFab = root.findViewById(R.id.modify_qualifying_questions_fab_short_text);
        checkboxFab = root.findViewById(R.id.modify_qualifying_questions_fab_checkbox);
        multichoiceFab = root.findViewById(R.id.modify_qualifying_questions_fab_multichoice);
        submitView = root.findViewById(R.id.modify_qualifying_questions_submitted);
        submitViewImage = root.findViewById(R.id.modify_qualifying_questions_image);
        submitViewText = root.findViewById(R.id.modify_qualifying_questions_title);
        submitViewSubtitle = root.findViewById(R.id.modify_qualifying_questions_subititle);
        submitViewButton = root.findViewById(R.id.modify_qualifying_questions_button);
        message = root.findViewById(R.id.no_qqs_message);

        ratingFab.setOnClickListener(fabClickedListener);
        yesNoFab.setOnClickListener(fabClickedListener);
        dateFab.setOnClickListener(fabClickedListener);
        longTextFab.setOnClickListener(fabClickedListener);
        shortTextFab.setOnClickListener(fabClickedListener);
        checkboxFab.setOnClickListener(fabClickedListener);
        multichoiceFab.setOnClickListener(fabClickedListener);

        final FloatingActionButton[] fabs = {
                ratingFab,
                yesNoFab,
                dateFab,
                longTextFab,
                shortTextFab,
                checkboxFab,
                multichoiceFab
        };

        // One highlight colour, parsed from the project's design string, is applied to the menu
        // button, every sub-button in fabs and the submit panel button.
        final int highlightColour = EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour());

        fab.setMenuButtonColorNormal(highlightColour);
        fab.setMenuButtonColorPressed(highlightColour);

        EntegyTools.setDrawableBackgroundColor(submitViewButton, highlightColour);

        for (int i = 0; i < fabs.length; i++) {
            fabs[i].setColorNormal(highlightColour);
            fabs[i].setColorPressed(highlightColour);
        }

        recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll deltas beyond 20 pixels toggle the menu: scrolling down by 25 hides it,
                // up by 25 shows it, and anything from -20 to 20, such as 15, leaves it unchanged.
                if (dy > 20) {
                    fab.hideMenu(true);
                } else if (dy < -20) {
                    fab.showMenu(true);
                }
            }
        });

        headerBar = root.findViewById(R.id.modify_qualifying_questions_header);
        headerBar.setHeaderTitle("Manage Questions");
        headerBar.setPrimaryButtonImage(R.drawable.icon_back_big);
        headerBar.setSecondaryButtonSave();
        // Taps during the initial fetch or after a failed load do nothing, because hasLoaded is
        // still false.
        headerBar.setSecondarySaveButtonOnClickListener(view -> {
           if (hasLoaded) {
               submitForm();
           }
        });
        // Hidden without animation, so nothing can be added until processResult reveals the menu.
        fab.hideMenu(false);

        return root;
    }
}
