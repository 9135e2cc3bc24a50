/*
 * Shows a qualifying question as a two-option Yes/No segmented control and converts between the
 * selected index and the answer string. init builds and styles the control. setAnswer and clear
 * push a state into it, and getValue reads the control's answer back as a string. radioGroup is
 * only assigned in init, so every selection method depends on init having run first.
 */
package au.com.jalletia.capture.Widgets.Feedback;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.Models.QualifyingQuestion;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Widgets.SegmentedRadioGroup;

public class FeedbackYesNo extends FeedbackItemView {
    SegmentedRadioGroup radioGroup;

    public FeedbackYesNo(Context context, QualifyingQuestion question) {
        super(context, question);
    }

    public FeedbackYesNo(Context context) {
        super(context);
    }

    public FeedbackYesNo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Index 0 is Yes and 1 is No, matching the order given to setOptions; -1 is what clear and a
     * bad answer use to drop the selection.
     */
    public void setSelected(int selected) {
        radioGroup.setSelectedIndex(selected);
    }

    @Override
    public void init() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view before super.init runs, so its views already exist
        // when the parent does its setup.
        View rootView = inflater.inflate(R.layout.core_feedback_yesno, this);
        super.init();
        radioGroup = rootView.findViewById(R.id.core_feedback_yes_no);

        int unselectedColour = Color.parseColor("#eeeeee");
        // set segmented radio group (with custom colours for the 2 modes)
        radioGroup.setOptions((new String[]{"Yes", "No"}));
        radioGroup.setButtonBackgroundColour(unselectedColour);
        radioGroup.setSelectedTextColour(Color.WHITE);
        radioGroup.setUnselectedTextColour(Color.BLACK);

        // isInEditMode is true in the layout editor preview, where the Project singleton is not
        // touched and the highlight colour stays unset.
        if (!this.isInEditMode()) {
            int highlightColour = EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour());
            radioGroup.setHighlightColour(highlightColour);
        }
    }

    @Override
    public void setAnswer(String answer) {
        super.setAnswer(answer);

        try {
            // "1" selects index 1 (No); a non-numeric or null answer makes parseInt throw
            // NumberFormatException, which lands in the catch below.
            int val = Integer.parseInt(answer);
            setSelected(val);
            return;
        } catch (Exception e) {
            // Not a valid index; fall through and clear the selection
        }

        setSelected(-1);
    }

    @Override
    public void clear() {
        super.clear();
        radioGroup.setSelectedIndex(-1);
    }

    @Override
    public String getValue() {
        return String.valueOf(this.radioGroup.getAnswer());
    }
}
