package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;

/**
 * Radio group for selecting what leads to export
 */
public class SelectorRadioButton extends RadioGroup {
    private RadioGroup group;
    private RadioButton buttonOne;
    private RadioButton buttonTwo;
    private OnButtonSelectedListener listener;

    private int highlight;

    public SelectorRadioButton(Context context) {
        super(context);
        initView(context);

    }

    public SelectorRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Receives BUTTONONE when export_all_leads_radio is checked and BUTTONTWO for any other
     * checked id.
     */
    public interface OnButtonSelectedListener {
        void SelectedButtonChanged(SelectedButton b);
    }

    public enum SelectedButton {
        BUTTONONE,
        BUTTONTWO
    }

    /**
     * Returns true if my leads is selected, otherwise returns false
     *
     * @return boolean if button two is selected
     */
    public boolean getButtonTwo() {
        // True only when export_my_leads_radio is the checked button.
        return (group.getCheckedRadioButtonId() == R.id.export_my_leads_radio);
    }

    /**
     * Sets the text of button one
     *
     * @param text string value for button one
     */
    public void setButtonOneText(String text) {
        buttonOne.setText(text);
    }

    /**
     * Sets the text of button two
     *
     * @param text string value for button two
     */
    public void setButtonTwoText(String text) {
        buttonTwo.setText(text);
    }

    /**
     * Adds an on change selection listener
     *
     * @param l a listener to be invoked when the button is changed
     */
    public void setSelectedButtonChangeListener(OnButtonSelectedListener l) {
        this.listener = l;
    }


    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        inflater.inflate(R.layout.selection_radio, this);

        group = findViewById(R.id.export_radio_group);
        buttonOne = findViewById(R.id.export_all_leads_radio);
        buttonTwo = findViewById(R.id.export_my_leads_radio);

        highlight = EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour());

        // Both buttons are styled and the listener attached before button one is checked. Checking
        // it then runs the listener, which applies the checked style. No external listener is set
        // yet, so nothing is called back during construction.
        setInitialState(buttonOne);
        setInitialState(buttonTwo);
        group.setOnCheckedChangeListener(checkedListener);
        buttonOne.setChecked(true);
    }

    private RadioGroup.OnCheckedChangeListener checkedListener = (RadioGroup group, int checkedId) ->
    {
        // Every child of the group must be a RadioButton. The external listener is called once,
        // after the buttons are styled.
        for (int index = 0; index < group.getChildCount(); index++) {
            RadioButton btn = (RadioButton) group.getChildAt(index);
            setInitialState(btn);
            if (group.getCheckedRadioButtonId() == checkedId) {
                RadioButton selectedBtn = findViewById(checkedId);
                setCheckedStyle(selectedBtn);
            }
        }
        if (checkedId == R.id.export_all_leads_radio) {
            callSelectedListener(SelectedButton.BUTTONONE);
        } else {
            callSelectedListener(SelectedButton.BUTTONTWO);
        }
    };

    private void setInitialState(RadioButton btn) {
        // The background must be a LayerDrawable with export_radio_outer and export_radio_inner
        // layers. Otherwise the cast fails or a layer is null. Unchecked look: outline and text in
        // the highlight colour, inner fill white.
        LayerDrawable layers = (LayerDrawable) btn.getBackground();
        Drawable outer = layers.findDrawableByLayerId(R.id.export_radio_outer);
        Drawable inner = layers.findDrawableByLayerId(R.id.export_radio_inner);
        outer.setColorFilter(highlight, PorterDuff.Mode.SRC_IN);
        inner.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        btn.setTextColor(highlight);
    }

    /**
     * Checked look is the reverse of the initial state: inner fill in the highlight colour, text
     * white.
     */
    private void setCheckedStyle(RadioButton checkedButton) {
        LayerDrawable layers = (LayerDrawable) checkedButton.getBackground();
        Drawable inner = layers.findDrawableByLayerId(R.id.export_radio_inner);
        inner.setColorFilter(highlight, PorterDuff.Mode.SRC_IN);
        checkedButton.setTextColor(Color.WHITE);

    }

    private void callSelectedListener(SelectedButton b) {
        if (listener != null) {
            listener.SelectedButtonChanged(b);
        }
    }
}
