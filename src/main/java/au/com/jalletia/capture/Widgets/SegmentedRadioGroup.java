package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.jalletia.capture.EntegyTools;

import java.util.ArrayList;

/**
 * Row of equal-width text segments with at most one selected. Indexes run in reverse: 0 is the
 * rightmost segment.
 */
public class SegmentedRadioGroup extends ViewGroup implements View.OnClickListener {


    private String[] options;

    /**
     * -1 means nothing is selected.
     */
    private int selectedIndex = -1;

    private ArrayList<TextView> buttonViews;
    private ArrayList<Rect> buttonBounds;

    private int selectedBgColour;
    private int selectedTextColour;
    private int unselectedBgColour;
    private int unselectedTextColour;

    private int mTextSize = 16;

    public SegmentedRadioGroup(Context context) {
        super(context);
        setFocusable(true);
        setContentDescription("Select Answer");
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Handles the layout positioning of the views for the segmented buttons
     *
     * @param changed specifies if the view has changed size or not
     * @param l       left edge position
     * @param t       top edge position
     * @param r       right edge position
     * @param b       bottom edge position
     */

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Expects buttonBounds to hold one Rect per button at the same index. onSizeChanged builds
        // them from options.length.
        if (buttonViews != null) {

            for (int i = 0; i < buttonViews.size(); i++) {
                TextView v = buttonViews.get(i);
                Rect bounds = buttonBounds.get(i);
                v.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
            }

        }
    }

    /**
     * Set the text size, in sp
     *
     * @param textSize the desired character size to be set in scale-independent size
     */
    public void setTextSize(int textSize) {
        mTextSize = textSize;
        if (buttonViews != null) {
            for (TextView v : buttonViews) {
                v.setTextSize(textSize);
            }
        }
    }

    /**
     * Sets the selected segment
     *
     * @param index The index of the selected segment button. This value is zero based.
     */
    public void setSelectedIndex(int index) {

        // An out-of-range index clears the selection instead of throwing. setOptions must have
        // been called first.
        if (index >= 0 && index <= options.length - 1) {
            selectedIndex = index;
        } else {
            selectedIndex = -1;
        }

        // Counts down so that i matches the reversed tags from setOptions: the first view is index
        // size - 1.
        int i = buttonViews.size() - 1;
        for (TextView v : buttonViews) {

            if (selectedIndex == i) {
                v.setTextColor(selectedTextColour);
                v.setBackgroundColor(selectedBgColour);
            } else {
                v.setTextColor(unselectedTextColour);
                v.setBackgroundColor(unselectedBgColour);
            }
            i--;
        }
    }

    /**
     * Retrieves the index of the selected segmented button
     *
     * @return The index of the selected segmented button. The value is zero based.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Set the options.
     *
     * @param opts an array of strings for the segmented buttons
     */
    public void setOptions(String[] opts) {
        options = opts;

        buttonViews = new ArrayList<>();

        // Tags are reversed. For options {"A", "B", "C"}, A gets 2, B gets 1 and C gets 0.
        int i = options.length - 1;

        for (String s : options) {

            TextView gradingButton = new TextView(getContext());
            gradingButton.setText(s);
            gradingButton.setTag(i);
            gradingButton.setTextSize(mTextSize);
            // Colours are read only when a button is created, so set them before setOptions. After
            // that, changes appear only on the next setSelectedIndex.
            gradingButton.setTextColor(unselectedTextColour);
            gradingButton.setBackgroundColor(unselectedBgColour);
            gradingButton.setGravity(Gravity.CENTER);
            gradingButton.setLines(1);
            gradingButton.setContentDescription("Set answer " + s);
            gradingButton.setOnClickListener(this);

            buttonViews.add(gradingButton);
            this.addView(gradingButton);

            i--;
        }
    }


    /**
     * Sets the highlight colour, for when the index is selected
     *
     * @param colour the color for the background, as an RGB int
     */
    public void setHighlightColour(int colour) {
        // Only stores the value; it is applied by the next setSelectedIndex.
        selectedBgColour = colour;
    }

    /**
     * Sets the button background colour
     *
     * @param colour the color for the background, as a RGB int
     */
    public void setButtonBackgroundColour(int colour) {
        unselectedBgColour = colour;
    }

    /**
     * Sets the selected text colour
     *
     * @param colour the color for the text, as a RGB int
     */
    public void setSelectedTextColour(int colour) {
        selectedTextColour = colour;
    }

    /**
     * Sets the unselected text colour
     *
     * @param colour the color for the text, as a RGB int
     */
    public void setUnselectedTextColour(int colour) {
        unselectedTextColour = colour;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Width is split evenly and the leftover pixels go to the first segment. With w = 100 and
        // 3 options: segment 33, remainder 1, bounds 0-34, 34-67, 67-100. Edit mode assumes two
        // segments. Otherwise options must be set before the view is first sized.
        int segmentLength = w / (isInEditMode() ? 2 : options.length);
        int remainder = w - (isInEditMode() ? 2 : options.length) * segmentLength;

        buttonBounds = new ArrayList<>();

        for (int i = 0; i < (isInEditMode() ? 2 : options.length); i++) {
            if (i == 0) {
                buttonBounds.add(new Rect(0, 0, segmentLength + remainder, h));
            } else {
                int offset = i * segmentLength + remainder;
                buttonBounds.add(new Rect(offset, 0, offset + segmentLength, h));
            }

        }

        // Top padding is 40% of the height left after subtracting the text size converted by
        // dpToPx.
        int padding = (int) ((h - EntegyTools.dpToPx(this.getContext(), mTextSize)) * 0.4f);

        if (buttonViews != null) {
            for (TextView v : buttonViews) {
                v.setPadding(0, padding, 0, 0);
            }
        }

    }

    /**
     * Returns the index of the button selected
     *
     * @return the index of the button selected, starting from 0 rightmost
     */
    public int getAnswer() {
        return selectedIndex;
    }

    @Override
    public void onClick(View v) {
        // The tag is the reversed index from setOptions, so a click and setSelectedIndex use the
        // same numbering. No external listener is notified.
        setSelectedIndex((int) v.getTag());
    }

}
