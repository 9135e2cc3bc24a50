package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.Models.FilterRules;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;

import com.github.lguipeng.library.animcheckbox.AnimCheckBox;

/**
 * Row with a label and an animated checkbox, tied to one sort option. Tapping it can only check
 * it, never uncheck it, so it behaves like a radio button.
 */
public class CheckButton extends LinearLayout implements View.OnClickListener{

    private TextView text;
    private AnimCheckBox checkBox;
    private LinearLayout container;
    private boolean isChecked;
    private CheckButtonOnCheckChangeListener listener;
    private FilterRules.SortOptions sortOption;


    public CheckButton(Context context) {
        // Instances created in code skip appendAttributes because there are no XML attributes.
        super(context);
        initView();
    }

    public CheckButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
        appendAttributes(context, attrs);
    }

    public CheckButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        appendAttributes(context, attrs);
    }


    /** Check button text
     *
     * @param s check button text
     */
    public void setText(String s) {
        text.setText(s);
    }
    public AnimCheckBox getCheckBox() {
        return checkBox;
    }
    /** Sets the onchecked changed listener (this passes through to the AnimCheckBox onCheckedChangeListener)
     *
     * @param listener the onCheckedChange listener
     */
    public void setOnCheckedChange(AnimCheckBox.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }
    /** Returns the checkbox boolean value
     *
     * @return whether the button is checked
     */
    public boolean isChecked(){
        // Returns the field, which only setChecked and defaultButton update. The XML check
        // attribute goes through defaultButton.
        return isChecked;
    }
    /** Sets whether the check button is checked or not
     *
     * @param state either checked or unchecked
     */
    public void setChecked(boolean state){
        // Animated change.
        checkBox.setChecked(state, true);
        isChecked =state;
    }

    /** Sets listener to get notified when a checkbox changes state
     *
     * @param listener the listener to be notified
     */
    public void OnCheckButtonChangeListener(CheckButtonOnCheckChangeListener listener){

        this.listener = listener;
    }

    /** Sets the enum value for the sort option
     *
     * @param sort value of the sort labels
     */
    public void setButtonOption(FilterRules.SortOptions sort){
        sortOption = sort;
    }

    /** Gets the enum value for this Check button
     *
     * @return Sort option value
     */
    public FilterRules.SortOptions getSortOption(){
        return sortOption;
    }

    /** Marks this check button as checked without animation
     *
     */
    public void defaultButton(){
        checkBox.setChecked(true, false);
        isChecked = true;
    }

    //---------------------------------------Private-----------------------------------------
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.check_section_button, this);

        text = view.findViewById(R.id.check_section_text);
        checkBox = view.findViewById(R.id.check_section_checkbox);
        container = view.findViewById(R.id.check_section_container);

        // Stroke colour comes from the project's highlight colour, so Project's design must be
        // loaded before this view is inflated.
        checkBox.setStrokeColor(EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour()));
        // The checkbox ignores taps itself. Every tap goes through the container's onClick, which
        // enforces check-only.
        checkBox.setClickable(false);
        container.setOnClickListener(this);
    }
    private void appendAttributes(Context context, AttributeSet attrs) {
        TypedArray atribs = context.obtainStyledAttributes(attrs, R.styleable.CheckButtonStyle);

        // getString and getBoolean take indices into the CheckButtonStyle styleable array: 1 is
        // the text and 0 is the initial checked flag.
        CharSequence text = atribs.getString(R.styleable.CheckButtonStyle_checkButtonText);
        boolean check   = atribs.getBoolean(R.styleable.CheckButtonStyle_checkButtonChecked, false);

        if (!TextUtils.isEmpty(text)) {
            setText(text.toString());
        }
        if (check){
            defaultButton();
        }

        // TypedArray must be recycled after reading.
        atribs.recycle();
    }


    @Override
    public void onClick(View v) {
        // A tap on an already checked button does nothing, so the user cannot clear it.
        if (checkBox.isChecked()){
            return;
        }else {
            setChecked(!checkBox.isChecked());

            // The listener is optional.
            if (listener != null) {
                listener.OnCheckedChange(getSortOption(), checkBox.isChecked());
            }
        }

    }


    public interface CheckButtonOnCheckChangeListener {

        void OnCheckedChange(FilterRules.SortOptions sort, boolean check);
    }
}
