/*
 * A CardBase variant that adds see_more_card_layout to itself and colours its label with the
 * project's highlight colour.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;

/**
 * See More Card
 */
public class SeeMoreCard extends CardBase {
    private TextView textView;

    public SeeMoreCard(Context context) {
        super(context);
    }

    public SeeMoreCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeeMoreCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.see_more_card_layout, this);

        // The label exists only after the inflate above, so it has to be looked up here, before
        // its colour is set.
        textView = findViewById(R.id.see_more_txt);

        // The colour is read from the Project singleton once, while the view is built. The text
        // takes whatever highLightColor value setHighlightColor leaves, so later design changes
        // don't reach this label.
        setHighlightColor(Project.getInstance().design.getHighlightColour());

        textView.setTextColor(highLightColor);

        this.cardIndex = 1;
    }

    @Override
    protected void appendAttributes(Context context, AttributeSet attrs) {
        super.appendAttributes(context, attrs);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
