/*
 * Shows a free-text feedback question as an EditText from the core_feedback_text layout. setAnswer
 * writes into it, clear empties it and getValue returns whatever text it holds.
 */
package au.com.jalletia.capture.Widgets.Feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import au.com.jalletia.capture.Models.QualifyingQuestion;
import au.com.jalletia.capture.R;

public class FeedbackEditText extends FeedbackItemView {

    EditText textArea;

    public FeedbackEditText(Context context, QualifyingQuestion question) {
        super(context, question);
    }

    /**
     * Inflates into this view before super.init() so the base can find the title and clear icon
     * among the new children.
     */
    @Override
    public void init() {
        LayoutInflater mInflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainScreen = mInflater.inflate(R.layout.core_feedback_text, this);
        super.init();
        textArea = mainScreen.findViewById(R.id.core_feedback_text);
    }

    @Override
    public void setAnswer(String answer) {
        super.setAnswer(answer);
        textArea.setText(answer);
    }

    @Override
    public void clear() {
        super.clear();
        textArea.setText("");
    }

    @Override
    public String getValue() {
        return textArea.getText().toString();
    }
}
