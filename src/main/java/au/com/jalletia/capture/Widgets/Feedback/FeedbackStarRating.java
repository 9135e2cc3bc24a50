/*
 * Shows a feedback question as a StarRatingBar. setAnswer selects a star index parsed from the
 * answer, clear resets it to 0 and getValue returns the bar's answer as a string.
 */
package au.com.jalletia.capture.Widgets.Feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import au.com.jalletia.capture.Models.QualifyingQuestion;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Widgets.StarRatingBar;

public class FeedbackStarRating extends FeedbackItemView {

    StarRatingBar starRatingBar;

    public FeedbackStarRating(Context context) {
        super(context);
    }

    public FeedbackStarRating(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackStarRating(Context context, QualifyingQuestion question) {
        super(context, question);
    }

    /**
     * Lets the parse path and the fallback path in setAnswer share one call.
     */
    private void setSelected(int value) {
        starRatingBar.setSelectedIndex(value);
    }

    @Override
    public void init() {
        LayoutInflater mInflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainScreen = mInflater.inflate(R.layout.core_feedback_stars, this);
        super.init();
        starRatingBar = mainScreen.findViewById(R.id.core_feedback_stars);
    }

    @Override
    public void setAnswer(String answer) {
        super.setAnswer(answer);
        // Any answer that is not an integer, including null, falls back to index 0: "3" selects 3,
        // and "abc" selects 0.
        try {
            int value = Integer.parseInt(answer);
            setSelected(value);
        }
        catch (Exception e) {
            setSelected(0);
        }
    }

    @Override
    public void clear() {
        super.clear();
        starRatingBar.setSelectedIndex(0);
    }

    @Override
    public String getValue() {
        // Reads getAnswer() from the bar rather than the index last passed to setSelectedIndex.
        return String.valueOf(starRatingBar.getAnswer());
    }
}
