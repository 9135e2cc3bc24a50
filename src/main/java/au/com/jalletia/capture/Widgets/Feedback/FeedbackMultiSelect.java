/*
 * Lets the user pick several options of a question through a FeedbackPopupDialog and sums up the
 * picks in a tappable text view. The state is one boolean per option, indexed like
 * question.options. The dialog edits a copy and submits it back, while setAnswer and getValue
 * convert the state to and from a comma-separated list of option ids.
 */
package au.com.jalletia.capture.Widgets.Feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import au.com.jalletia.capture.Models.QualifyingQuestion;
import au.com.jalletia.capture.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedbackMultiSelect extends FeedbackItemView {

    TextView itemSelect;
    private List<String> answers;
    private boolean[] selected;
    private int concatLength = 12;

    public FeedbackMultiSelect(Context context, QualifyingQuestion question) {
        super(context, question);
        setFocusable(true);
    }

    @Override
    public void init() {
        LayoutInflater mInflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainScreen = mInflater.inflate(R.layout.core_feedback_multi, this);
        super.init();

        // Assigned here with no initializer in its declaration, so it keeps its value when
        // subclass field initialization runs after the base constructor.
        selected = new boolean[question.options.size()];

        itemSelect = mainScreen.findViewById(R.id.core_feedback_multi);
        itemSelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptions();
            }
        });
    }

    private void setText() {

        ArrayList<String> options = new ArrayList<>();

        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                String optionText = question.options.get(i).optionText;
                // Any option longer than 12 characters is cut to 12 plus an ellipsis, so
                // "Conference Room" becomes "Conference R…".
                if (optionText.length() > concatLength)
                    optionText = optionText.substring(0, concatLength).concat("\u2026");
                options.add(optionText);
            }
        }

        if (options.size() > 0) {
            StringBuilder optionsList = new StringBuilder();
            for (String option : options) {
                if (optionsList.length() > 0) optionsList.append(", ");
                optionsList.append(option);
            }
            itemSelect.setText(optionsList.toString());
        } else {
            itemSelect.setText("Tap to select");
        }
    }

    private void showOptions() {
        // A clone is passed so Cancel leaves this view's selection untouched. Only Done replaces
        // it with the adapter's checked status.
        final FeedbackPopupDialog dialog = new FeedbackPopupDialog(getContext(), question, selected.clone());
        dialog.setOnSubmitListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selected = dialog.adapter.getCheckedStatus();
                setText();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void clear() {
        for (int i = 0; i < selected.length; i++) selected[i] = false;
        setText();
    }

    @Override
    public void setAnswer(String answer) {
        // Ids are matched as strings against each option's optionId. Matches only turn flags on,
        // so flags already set stay set, and an empty answer yields one empty entry that matches
        // nothing.
        answers = Arrays.asList(answer.split(","));
        for (int i = 0; i < question.options.size(); i++) {
            for (int j = 0; j < answers.size(); j++) {
                if (answers.get(j).equals(String.valueOf(question.options.get(i).optionId)))
                    selected[i] = true;
            }
        }
        setText();
        super.setAnswer(answer);
    }

    @Override
    public String getValue() {
        String result = "";
        for (int i = 0; i < selected.length; i++) {
            // Each chosen id is appended with a leading comma and the first comma is stripped: ids
            // 4 and 9 give ",4,9" and then "4,9", and no choice gives "".
            if (selected[i]) result = result + "," + question.options.get(i).optionId;
        }

        if (result.startsWith(",")) return result.substring(1);
        else return result;
    }
}
