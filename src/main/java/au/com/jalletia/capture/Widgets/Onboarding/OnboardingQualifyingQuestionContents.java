/*
 * Onboarding view that inflates its layout and exposes five feedback item images as public fields,
 * numbered 1 to 5 after their layout ids, for callers to reach directly. Nothing is styled here,
 * and appendAttributes reads no attributes.
 */
package au.com.jalletia.capture.Widgets.Onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Widgets.WidgetBase;

public class OnboardingQualifyingQuestionContents extends WidgetBase {

    public ImageView feedbackItem1, feedbackItem2, feedbackItem3, feedbackItem4, feedbackItem5;

    public OnboardingQualifyingQuestionContents(Context context) {
        super(context);
        init();
    }

    public OnboardingQualifyingQuestionContents(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OnboardingQualifyingQuestionContents(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void appendAttributes(Context context, AttributeSet attrs) {

    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.onboarding_qualifying_question_contents, this);
        // Assigned in init, which every constructor calls, so after construction the fields are
        // non-null as long as the layout defines all five ids.
        feedbackItem1 = findViewById(R.id.feedback_item_1);
        feedbackItem2 = findViewById(R.id.feedback_item_2);
        feedbackItem3 = findViewById(R.id.feedback_item_3);
        feedbackItem4 = findViewById(R.id.feedback_item_4);
        feedbackItem5 = findViewById(R.id.feedback_item_5);
    }
}
