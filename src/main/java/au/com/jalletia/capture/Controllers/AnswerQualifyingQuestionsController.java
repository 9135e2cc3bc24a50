/*
 * Shows a lead's rating and the project's qualifying questions as a scrolling form, sends the
 * answers to the server and records them locally whatever the outcome. onCreateView loads the
 * lead, any stored submission with its answers, and the form. It then builds one widget per
 * question through getViewForQuestion, which fills questionViews, and snapshots the starting
 * rating and answers. checkDifferentAnswers compares the current values with that snapshot and
 * asks before leaving when they differ. submit sends the rating plus generateAnswersObject output;
 * every result path goes through saveQQToDb with a synced flag, then showSubmitted, then refreshes
 * the snapshot so leaving afterwards does not prompt.
 */
package au.com.jalletia.capture.Controllers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import au.com.jalletia.capture.Api;
import au.com.jalletia.capture.Constants;
import au.com.jalletia.capture.DatabaseManager;
import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.GenericJsonAsync;
import au.com.jalletia.capture.MainActivity;
import au.com.jalletia.capture.Models.LeadProfile;
import au.com.jalletia.capture.Models.Profile;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.Models.QualifyingQuestion;
import au.com.jalletia.capture.Models.QualifyingQuestionAnswer;
import au.com.jalletia.capture.Models.QualifyingQuestionForm;
import au.com.jalletia.capture.Models.QualifyingQuestionSubmission;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.TimeManager;
import au.com.jalletia.capture.Utils.EntegyAnimations;
import au.com.jalletia.capture.Widgets.Dialog.ValidationAlertMessage;
import au.com.jalletia.capture.Widgets.Feedback.FeedbackCheckBoxView;
import au.com.jalletia.capture.Widgets.Feedback.FeedbackDatePicker;
import au.com.jalletia.capture.Widgets.Feedback.FeedbackEditText;
import au.com.jalletia.capture.Widgets.Feedback.FeedbackEditTextShort;
import au.com.jalletia.capture.Widgets.Feedback.FeedbackItemView;
import au.com.jalletia.capture.Widgets.Feedback.FeedbackMultiSelect;
import au.com.jalletia.capture.Widgets.Feedback.FeedbackStarRating;
import au.com.jalletia.capture.Widgets.Feedback.FeedbackYesNo;
import au.com.jalletia.capture.Widgets.HeaderBar;
import au.com.jalletia.capture.Widgets.MessageDisplayLayout;

import com.bluelinelabs.conductor.Controller;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerQualifyingQuestionsController extends Controller
{
    /**
     * The lead being qualified, passed to the constructor or loaded in onCreateView. Whether its
     * profileId is empty or the empty GUID decides whether submit and saveQQToDb identify the lead
     * by profile id or by badge reference.
     */
    LeadProfile leadProfileObject;

    LinearLayout questionRootLayout;

    /**
     * Loaded in onCreateView; its qualifyingQuestions list may be null, which is treated as a form
     * with no questions.
     */
    QualifyingQuestionForm form;
    /**
     * Stored submission for this lead when one exists. Its moduleToAnswers, keyed by question id,
     * pre-fills the widgets, and saveQQToDb writes the new rating, time and sync flag into it
     * before saving.
     */
    QualifyingQuestionSubmission qqSubmission;
    /**
     * Result panel shown after a submit. Its button returns to the profile only when
     * checkDifferentAnswers finds nothing changed since the snapshot.
     */
    MessageDisplayLayout messageDisplayLayout;

    ScrollView scrollView;
    RelativeLayout msgContainer;

    /**
     * Star widget for the lead's rating. Later code casts it to FeedbackStarRating and
     * FeedbackItemView, which holds because the rating pseudo question has type 1.
     */
    View ratingView;

    /**
     * One view per form question of a handled type, in form order. generateAnswersObject and
     * saveQQToDb go through this list, so a question without a view is left out. The rating view is
     * kept out of this list.
     */
    ArrayList<FeedbackItemView> questionViews = new ArrayList<>();

    /** The submit button, put back when the submission could not be built. */
    private Button submitBtn;

    /**
     * Snapshot that checkDifferentAnswers compares against. It is taken once the widgets are
     * filled and again after each submit result or discard. If taking it throws, the defaults "0"
     * and an empty array stay in place.
     */
    private String startingRating = "0";
    private JSONArray startingAnswers = new JSONArray();


    public AnswerQualifyingQuestionsController(LeadProfile leadProfile)
    {
        this.leadProfileObject = leadProfile;
        // Conductor saves the args, so a controller restored after process death can load the
        // lead again.
        getArgs().putString("profileId", leadProfile.profileId);
        getArgs().putString("badgeReference", leadProfile.badgeReference);
    }

    /**
     * Conductor re-creates controllers through a no-argument constructor. On that path
     * leadProfileObject stays null, and onCreateView loads it from the ids in the args.
     */
    public AnswerQualifyingQuestionsController() {}

    @NonNull
    @Override
    protected View onCreateView(
            @NonNull LayoutInflater inflater,
            @NonNull ViewGroup container
    ) {
        View rootView = null;

        try
        {
            rootView = inflater.inflate(R.layout.answer_qualifying_questions_layout, container, false);
        }
        catch (Exception e)
        {
            Log.i("ENTEGY", e.getMessage());
        }


        ((MainActivity) getActivity()).hideTabBar();

        // Null only when Conductor used the no-argument constructor; the lead is then loaded from
        // the ids that the other constructor put into the args.
        if (leadProfileObject == null)
        {
            leadProfileObject = new LeadProfile();
            leadProfileObject.loadWithProfileIdOrBadgeReference(getActivity(), getArgs().getString("profileId"), getArgs().getString("badgeReference"));
        }

        HeaderBar header = rootView.findViewById(R.id.answer_qualifying_questions_header);
        header.setHeaderTitle("Qualifying Questions");
        header.setPrimaryButtonImage(R.drawable.icon_back_big);
        header.setPrimaryButtonOnClickListener(view ->
        {
            ((MainActivity)(getActivity())).goBackPressed();
        });

        questionRootLayout = rootView.findViewById(R.id.answer_qualifying_questions_layout);
        msgContainer = rootView.findViewById(R.id.qq_submit_container);
        scrollView = rootView.findViewById(R.id.answer_qq_scroll_body);

        messageDisplayLayout = new MessageDisplayLayout(this.getApplicationContext());
        messageDisplayLayout.setButtonText("Return to profile");
        messageDisplayLayout.setOnClickListener(view ->
        {
            if(!checkDifferentAnswers())
            {
                ((MainActivity)(getActivity())).goBackPressed();
            }
        });

        qqSubmission = new QualifyingQuestionSubmission();

        // load reports whether a stored submission exists for this lead; only then are its answers
        // read into moduleToAnswers for getViewForQuestion to pre-fill.
        if(qqSubmission.load(getRouter().getActivity(), leadProfileObject.profileId, leadProfileObject.badgeReference))
        {
            qqSubmission.loadAnswers(getRouter().getActivity());
        }



        form = new QualifyingQuestionForm(getRouter().getActivity());

        form.load();

        int numQuestions = form.qualifyingQuestions == null ? 0 : form.qualifyingQuestions.size();

        // The lead rating is shown as a pseudo question with id -1 and is not part of questionViews
        QualifyingQuestion ratingQuestion = new QualifyingQuestion();
        // Type 1 makes getViewForQuestion build a FeedbackStarRating, which the cast on the next
        // use of ratingView depends on.
        ratingQuestion.questionType = 1;
        ratingQuestion.questionText = "Lead Rating";
        ratingQuestion.questionId = -1;

        // getViewForQuestion appends to questionViews, so the list is cleared straight after.
        // Without the clear, the rating would be saved as an answer to question -1.
        ratingView = getViewForQuestion(ratingQuestion);
        questionViews.clear();

        ((FeedbackStarRating)ratingView).setAnswer(String.format(Locale.ENGLISH, "%s", leadProfileObject.rating));

        EntegyAnimations.fadeSlideUp(getActivity(), ratingView, 250).start();
        questionRootLayout.addView(ratingView);

        for(int i = 0; i < numQuestions; i++)
        {
            View child = getViewForQuestion(form.qualifyingQuestions.get(i));
            // The rating fades in at 250 ms and the questions follow in 50 ms steps from 300 ms
            // (question 0 at 300, question 1 at 350, and so on), so they appear one after another.
            EntegyAnimations.fadeSlideUp(getActivity(), child, (i + 6) * 50).start();
            questionRootLayout.addView(child);
        }

        // Taken after every widget is filled, so pre-filled stored answers count as unchanged and
        // only edits made by the user trigger the unsaved-changes dialog.
        try
        {
            startingRating = ((FeedbackItemView)ratingView).getValue();
            startingAnswers = generateAnswersObject();
        }
        catch (Exception e)
        {

        }


        // Added to the layout last, so it sits below every question.
        submitBtn = new Button(this.getActivity(), null, R.style.TextAppearance_AppCompat_Medium);
        LinearLayout.LayoutParams submitBtnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int margin = EntegyTools.dpToPx(this.getActivity(), 16);

        // With 16 dp as margin, the button gets 16 dp on the sides and top and 32 dp below.
        submitBtnParams.setMargins(margin, margin, margin, margin * 2);
        submitBtnParams.gravity = Gravity.CENTER;
        submitBtn.setGravity(Gravity.CENTER);

        submitBtn.setPadding(margin, margin, margin, margin);
        submitBtn.setLayoutParams(submitBtnParams);
        submitBtn.setText("Submit");
        submitBtn.setTextColor(Color.WHITE);

        Drawable btnBack = getResources().getDrawable(R.drawable.default_button);

        // SRC_IN keeps the drawable's shape but replaces its colour with the project's highlight
        // colour.
        btnBack.setColorFilter(EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour()), PorterDuff.Mode.SRC_IN);
        submitBtn.setBackground(btnBack);

        submitBtn.setOnClickListener(view ->
        {
            // The button is disabled and relabelled before submit runs, so a second tap cannot
            // send the form twice; submit only turns it back on when building the request fails.
            EntegyAnimations.animateButtonEnability(submitBtn, false);
            submitBtn.setText(R.string.submitting);
            submit();
        });

        questionRootLayout.addView(submitBtn);

        return rootView;
    }

    /**
     * Builds the widget for a question type and pre-fills any stored answer for its id. Only types
     * 1 to 5, 11 and 12 are added to questionViews. Any other type gets a blank View that is not
     * tracked, so it is neither answered nor saved.
     */
    private View getViewForQuestion(QualifyingQuestion question)
    {
        switch(question.questionType)
        {
            case 1:
                FeedbackStarRating ratingView = new FeedbackStarRating(this.getActivity(), question);
                ratingView.setAnswer(qqSubmission.moduleToAnswers.containsKey(question.questionId) ? qqSubmission.moduleToAnswers.get(question.questionId).answer : "");
                questionViews.add(ratingView);
                return ratingView;

            case 2:
                FeedbackYesNo yesNoView = new FeedbackYesNo(this.getActivity(), question);
                yesNoView.setAnswer(qqSubmission.moduleToAnswers.containsKey(question.questionId) ? qqSubmission.moduleToAnswers.get(question.questionId).answer : "");
                questionViews.add(yesNoView);
                return yesNoView;

            case 3:
                FeedbackEditText textEntry = new FeedbackEditText(this.getActivity(), question);
                textEntry.setAnswer(qqSubmission.moduleToAnswers.containsKey(question.questionId) ? qqSubmission.moduleToAnswers.get(question.questionId).answer : "");
                questionViews.add(textEntry);
                return textEntry;

            case 4:
                FeedbackMultiSelect selectView = new FeedbackMultiSelect(this.getActivity(), question);
                selectView.setAnswer(qqSubmission.moduleToAnswers.containsKey(question.questionId) ? qqSubmission.moduleToAnswers.get(question.questionId).answer : "");
                questionViews.add(selectView);
                return selectView;

            case 5:
                FeedbackEditTextShort shortTextEntry = new FeedbackEditTextShort(this.getActivity(), question);
                shortTextEntry.setAnswer(qqSubmission.moduleToAnswers.containsKey(question.questionId) ? qqSubmission.moduleToAnswers.get(question.questionId).answer : "");
                questionViews.add(shortTextEntry);
                return shortTextEntry;

            case 11:
                FeedbackDatePicker dateEntry = new FeedbackDatePicker(this.getActivity(), question);
                // A date question with no stored answer starts at the current time, converted from
                // UTC to local time.
                dateEntry.setAnswer(qqSubmission.moduleToAnswers.containsKey(question.questionId) ? qqSubmission.moduleToAnswers.get(question.questionId).answer : TimeManager.getLocalTimeFromUTCTime(TimeManager.getCurrentUTCTimeString()));
                questionViews.add(dateEntry);
                return dateEntry;

            case 12:
                FeedbackCheckBoxView checkBoxView = new FeedbackCheckBoxView(this.getActivity(), question);
                checkBoxView.setAnswer(qqSubmission.moduleToAnswers.containsKey(question.questionId) ? qqSubmission.moduleToAnswers.get(question.questionId).answer : "");
                questionViews.add(checkBoxView);
                return checkBoxView;
        }

        return new View(this.getActivity());
    }

    @Override
    public boolean handleBack()
    {
        // Returning true consumes the back press while the dialog is open; the dialog's DISCARD
        // button then does the navigation itself.
        if (checkDifferentAnswers())
        {
            return true;
        }

        return super.handleBack();
    }

    /**
     * Returns true and opens the dialog as soon as the rating or any answer differs from the
     * snapshot. It returns false when nothing differs, and also when anything throws, so an error
     * lets back go through. Answers are compared by index, which lines up because both arrays come
     * from questionViews in the same order. If the snapshot failed and startingAnswers is empty
     * while questions exist, getJSONObject throws and the result is false.
     */
    private boolean checkDifferentAnswers()
    {
        try
        {
            JSONArray answers = generateAnswersObject();

            if (!startingRating.equals(((FeedbackItemView)ratingView).getValue()))
            {
                showUnsavedChangesDialog();
                return true;
            }

            for (int i = 0; i < answers.length(); i++)
            {
                if (!answers.getJSONObject(i).get("answer").equals(startingAnswers.getJSONObject(i).getString("answer")))
                {
                    showUnsavedChangesDialog();
                    return true;
                }
            }
        }
        catch (Exception e)
        {

        }

        return false;
    }

    private void showUnsavedChangesDialog()
    {
        ValidationAlertMessage message = new ValidationAlertMessage(this.getActivity());
        message.setTitle("Discard unsaved submission?");
        message.setMessage("You have an unsaved submission. Discard it and go back?");

        // The snapshot is reset to the current values before navigating, so a later check such as
        // the one in handleBack finds no difference and does not reopen this dialog.
        message.setOkButton("DISCARD", view ->
        {
            startingRating = ((FeedbackItemView)ratingView).getValue();

            try
            {
                startingAnswers = generateAnswersObject();
            }
            catch (Exception e)
            {

            }

            ((MainActivity)(getActivity())).goBackPressed();
            message.dismiss();
        });

        message.setCancelButton("CANCEL", view ->
        {
            message.dismiss();
        });

        message.show();
    }

    /**
     * Builds [{"questionId": id, "answer": value}, ...] in form order, one per view in
     * questionViews. Entries with id -1, the rating pseudo question, are skipped because the rating
     * is sent separately.
     */
    private JSONArray generateAnswersObject() throws JSONException
    {
        JSONArray answerArray = new JSONArray();

        int numQuestions = questionViews.size();

        for(int i = 0; i < numQuestions; i++)
        {
            if(questionViews.get(i).getQuestion().questionId == -1)
            {
                continue;
            }

            JSONObject current = new JSONObject();
            current.put("questionId", questionViews.get(i).getQuestion().questionId);

            if (questionViews.get(i) instanceof FeedbackDatePicker)
            {
                current.put("answer", questionViews.get(i).getValue());
            }
            else
            {
                current.put("answer", questionViews.get(i).getValue());
            }

            answerArray.put(current);
        }

        return answerArray;
    }

    /**
     * Builds {"forms": [{"leadProfileId" or "leadBadgeReference", "submittedTime", "rating",
     * "answers"}]} with a single form entry and posts it asynchronously. The outcome is handled in
     * the callbacks.
     */
    private void submit()
    {
        try
        {
            JSONObject submitObj = new JSONObject();
            JSONArray forms = new JSONArray();

            JSONObject current = new JSONObject();

            // A lead without a real profile id, meaning an empty string or the empty GUID, is
            // identified by its badge reference instead.
            if(TextUtils.isEmpty(leadProfileObject.profileId) || leadProfileObject.profileId.equals(Constants.EMPTY_GUID))
            {
                current.put("leadBadgeReference", leadProfileObject.badgeReference);
            }
            else
            {
                current.put("leadProfileId", leadProfileObject.profileId);
            }

            // Captured as final so both callbacks save exactly the rating and time that were sent,
            // even if the widget changes while the request is in flight.
            final String rating = ((FeedbackItemView)ratingView).getValue();

            // The same UTC string is sent as submittedTime and stored as editedTime, so the local
            // record and the request carry one timestamp.
            final String submittedTime = TimeManager.getCurrentUTCTimeString();

            current.put("submittedTime", submittedTime);
            current.put("rating", rating);
            current.put("answers", generateAnswersObject());

            forms.put(current);

            submitObj.put("forms", forms);

            GenericJsonAsync submitAsync = new GenericJsonAsync(this.getActivity(), Api.submitQualifyingQuestionForm())
            {
                @Override
                public void processResult(JSONObject result)
                {
                    // Only a "response" value of 200 counts as synced. Any other code, or a
                    // missing or non-integer "response", takes the unsynced path, so the answers
                    // are stored locally in every case.
                    int serverResponse = 0;
                    try
                    {
                        serverResponse = result.getInt("response");

                        if(serverResponse == 200)
                        {
                            saveQQToDb(submittedTime, rating, true);
                            showSubmitted(true);
                        }
                        else
                        {
                            saveQQToDb(submittedTime, rating, false);
                            showSubmitted(false);
                        }
                    }
                    catch(Exception e)
                    {
                        saveQQToDb(submittedTime, rating, false);
                        showSubmitted(false);
                    }

                    // Refreshed after the save so that "Return to profile" or back does not report
                    // the just-submitted values as unsaved.
                    startingRating = ((FeedbackItemView)ratingView).getValue();

                    try
                    {
                        startingAnswers = generateAnswersObject();
                    }
                    catch (Exception e)
                    {

                    }
                }

                // GenericJsonAsync calls this instead of processResult; it is handled like a
                // non-200 response, with a local unsynced save and the offline message.
                @Override
                public void badResult()
                {
                    saveQQToDb(submittedTime, rating, false);
                    showSubmitted(false);

                    startingRating = ((FeedbackItemView)ratingView).getValue();

                    try
                    {
                        startingAnswers = generateAnswersObject();
                    }
                    catch (Exception e)
                    {

                    }
                }
            };

            // Returns at once; the button stays disabled and the outcome arrives through
            // processResult or badResult.
            submitAsync.execute(submitObj);

        }
        catch(Exception e)
        {
            Log.i("ENTEGY", String.valueOf(e.getMessage()));
            // Nothing was sent or saved, so the button comes back as it was before the tap.
            EntegyAnimations.animateButtonEnability(submitBtn, true);
            submitBtn.setText("Submit");
        }
    }

    /**
     * The synced flag picks the image and strings: the synced set after a 200 response, the
     * offline set for every other outcome.
     */
    private void showSubmitted(boolean synced)
    {
        if(synced)
        {
            messageDisplayLayout.setImage(getResources().getDrawable(R.drawable.capture_leads_synced));
            messageDisplayLayout.setTitle(getResources().getString(R.string.qq_submitted_title));
            messageDisplayLayout.setMessage(getResources().getString(R.string.qq_submitted_subtitle));
        }
        else
        {
            messageDisplayLayout.setImage(getResources().getDrawable(R.drawable.capture_leads_saved));
            messageDisplayLayout.setTitle(getResources().getString(R.string.qq_submitted_title_offline));
            messageDisplayLayout.setMessage(getResources().getString(R.string.qq_submitted_subtitle_offline));
        }

        displayMessageLayout(messageDisplayLayout);

    }

    private void displayMessageLayout(MessageDisplayLayout messageDisplayLayout)
    {
        // The question list fades out over 150 ms. Only when that ends are the list and scroll
        // view hidden and the result panel added, so the two never show together.
        questionRootLayout.animate()
                .alpha(0.f)
                .setDuration(150)
                .withEndAction(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        questionRootLayout.setVisibility(View.GONE);
                        scrollView.setVisibility(View.GONE);

                        msgContainer.setVisibility(View.VISIBLE);

                        // The panel fills the container and is centred in it.
                        RelativeLayout.LayoutParams displayLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        displayLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                        messageDisplayLayout.setLayoutParams(displayLayoutParams);

                        // The panel starts transparent so the fade-slide animation can bring it
                        // in.
                        messageDisplayLayout.setAlpha(0.f);

                        msgContainer.addView(messageDisplayLayout);

                        EntegyAnimations.fadeSlideUp(getApplicationContext(), messageDisplayLayout, 0);

                    }
                }).start();
    }

    /**
     * Writes the submission first, then one answer row per tracked question, then the lead's
     * rating in prf_profile. Any exception is logged and ends the remaining writes, and the
     * database handle is closed in every case.
     */
    private void saveQQToDb(String editedTime, String rating, boolean synced)
    {
        DatabaseManager databaseManager = new DatabaseManager(this.getActivity());
        SQLiteDatabase db = databaseManager.getDB();

        try
        {
            qqSubmission.editedTime = editedTime;
            qqSubmission.rating = rating;
            qqSubmission.synced = synced;
            // The exhibitor id comes from the Profile singleton.
            qqSubmission.exhibitorProfileId = Profile.getInstance().publicId;

            qqSubmission.profileId = leadProfileObject.profileId;
            qqSubmission.badgeReference = leadProfileObject.badgeReference;

            // Answers are saved after this call, and each one uses qqSubmission.submissionId as it
            // stands after this save.
            qqSubmission.save(getRouter().getActivity());

            for(int i = 0; i < questionViews.size(); i++)
            {
                QualifyingQuestionAnswer answer =  new QualifyingQuestionAnswer();
                // load looks up any stored answer for this submission and question id before its
                // fields are set and it is saved.
                answer.load(this.getActivity(), qqSubmission.submissionId, questionViews.get(i).getQuestion().questionId);

                answer.submissionId = qqSubmission.submissionId;
                answer.answer = questionViews.get(i).getValue();
                // The question id is stored as questionModule, the same key moduleToAnswers uses
                // when getViewForQuestion pre-fills the widgets.
                answer.questionModule = questionViews.get(i).getQuestion().questionId;

                answer.save(this.getActivity());
            }

            // The lead's rating is also written to prf_profile. The row is matched on profile_id
            // when one is set, otherwise on badge_reference, as submit identifies the lead. Many
            // leads can share the empty GUID.
            if(!TextUtils.isEmpty(leadProfileObject.profileId) && !leadProfileObject.profileId.equals(Constants.EMPTY_GUID))
            {
                ContentValues values = new ContentValues();
                values.put("rating", rating);

                db.update(
                        "prf_profile",
                        values,
                        "profile_id=?",
                        new String[]{leadProfileObject.profileId});
            }
            else
            {
                ContentValues values = new ContentValues();
                values.put("rating", rating);

                db.update(
                        "prf_profile",
                        values,
                        "badge_reference=?",
                        new String[]{leadProfileObject.badgeReference});
            }

        }
        catch(Exception e)
        {
            Log.i("ENTEGY", e.getMessage());
        }

        finally
        {
            // Runs whether the writes succeed or throw, so the handle from getDB is always closed.
            if(db != null)
            {
                db.close();
            }
        }
    }
}
