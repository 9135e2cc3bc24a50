/*
 * Presents a yes/no feedback question as an animated checkbox. A tap anywhere on the row flips the
 * state, and the answer is stored and returned as "1" for checked or "0" otherwise.
 */
package au.com.jalletia.capture.Widgets.Feedback;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.Models.QualifyingQuestion;
import au.com.jalletia.capture.R;

import com.github.lguipeng.library.animcheckbox.AnimCheckBox;

public class FeedbackCheckBoxView extends FeedbackItemView {

    /**
     * This initializer runs after the base constructor has already called init(), which does no
     * harm because init() never sets this field.
     */
    private boolean isChecked = false;
    private AnimCheckBox checkBox;

    public FeedbackCheckBoxView(Context context) {
        super(context);
    }

    public FeedbackCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackCheckBoxView(Context context, QualifyingQuestion question) {
        super(context, question);
    }

    /**
     * Inflates before super.init() so the base can find the title and clear views. In the layout
     * editor it stops right after inflating and skips the Project lookup.
     */
    @Override
    public void init() {
        inflate(getContext(), R.layout.core_feedback_checkbox, this);
        if (isInEditMode()) return;
        super.init();
        checkBox = findViewById(R.id.core_feedback_checkbox);

        checkBox.setStrokeColor(EntegyTools.parseColorString(
                Project.getInstance().design.getHighlightColour()));
        checkBox.setChecked(false);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleChecked();
            }
        });

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(EntegyTools.dpToPx(getContext(), 5));
        setBackground(gradientDrawable);
    }

    @Override
    public void setAnswer(String answer) {
        super.setAnswer(answer);
        // Any answer other than exactly "1", including "0" or "", unchecks the box. The answer
        // must not be null, because equals is called on it.
        isChecked = answer.equals("1");
        checkBox.setChecked(isChecked, false);
    }

    @Override
    public String getValue() {
        if (isChecked) return "1";
        else return "0";
    }

    public void toggleChecked() {
        isChecked = !isChecked;
        checkBox.setChecked(isChecked);
    }
}
