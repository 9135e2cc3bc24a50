/*
 * Base row for one feedback question. Each constructor calls init(), which subclasses override to
 * inflate their own layout and then call super.init() to wire the shared title and clear icon.
 * setAnswer, clear and getValue do nothing here and are overridden for each answer type.
 */
package au.com.jalletia.capture.Widgets.Feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import au.com.jalletia.capture.Interfaces.FeedbackItemInterface;
import au.com.jalletia.capture.Models.QualifyingQuestion;
import au.com.jalletia.capture.R;

public class FeedbackItemView extends TableLayout implements FeedbackItemInterface {

    protected TextView title;
    protected QualifyingQuestion question;
    protected ImageView clear;

    /**
     * The question is assigned before init() so an overriding init() can already read it. Fields
     * that a subclass initializes in their declarations are set again after init() returns.
     */
    public FeedbackItemView(Context context, QualifyingQuestion question) {
        super(context);
        this.question = question;
        init();
    }

    public FeedbackItemView(Context context) {
        super(context);
        init();
    }

    public FeedbackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        title = findViewById(R.id.core_feedback_title);
        clear = findViewById(R.id.core_feedback_clear);
        // Either view may be missing from a subclass layout, and question is null for the
        // context-only constructors, so both are checked.
        if (title != null && question != null) {
            title.setText(question.questionText);
            title.setTextColor(getResources().getColor(R.color.textPrimary));
        }
        if (clear != null) {
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedbackItemView.this.clear();
                }
            });
        }
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setAnswer(String answer) {}

    public QualifyingQuestion getQuestion() {
        return question;
    }

    public void clear() {}

    public String getValue() {
        return "";
    }
}
