/*
 * A drop-down setting row that lists five choices and stores the chosen key in shared preferences
 * under cameraTimeout. init inflates the layout and builds SpinnerItemLayout rows through
 * setItemsList. setDefaultValue then marks the saved choice selected, which calls back into the
 * shared listener. That listener tracks currentSelected and calls saveSetting, which shows the
 * row's text, writes the preference and collapses the list when it is open. Tapping the selected
 * text or the arrow toggles between expandLayout and collapseLayout, which both animate the
 * container's height and flip currentState.
 */
package au.com.jalletia.capture.Widgets;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.jalletia.capture.Constants.ViewState;
import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Widgets.SpinnerItemLayout.SpinnerItemSelectedListener;

import java.util.ArrayList;

public class SettingItem extends LinearLayout {
    private LinearLayout listLayout;
    private TextView selectedText;
    private RelativeLayout container;
    private ImageView dropDown;

    private int spinnerInitialHeight;
    private ViewState currentState = ViewState.COLLAPSED;

    private ArrayList<SpinnerItemLayout> populateList;

    public SettingItem(Context context) {
        super(context);
        init();
    }

    public SettingItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SettingItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    public void expandLayout() {

        // The collapsed height is captured once, on the first expand, while the container still
        // has its original size. collapseLayout later returns to it.
        if (spinnerInitialHeight == 0) {
            spinnerInitialHeight = container.getMeasuredHeight();
        }

        // Measured at its current width with no height limit, so the height is that of every row.
        container.measure(MeasureSpec.makeMeasureSpec(container.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // The animation runs from the collapsed height to the full height just measured, writing
        // each frame's value into the layout params. For example, a 48 px container with 288 px of
        // rows grows from 48 to 288 over 300 ms.
        ValueAnimator animation = ObjectAnimator.ofInt(spinnerInitialHeight, container.getMeasuredHeight()).setDuration(300);

        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                container.getLayoutParams().height = value;
                container.requestLayout();
            }
        });
        animation.start();
        // The state flips when the animation starts, not when it ends, so a second tap during it
        // begins the reverse animation at once.
        currentState = ViewState.EXPANDED;
        dropDown.animate().rotation(180f).setDuration(300).start();
    }

    private void collapseLayout() {
        // Starting from the current height lets a collapse begin partway through an expand. This
        // method is only reached while currentState is EXPANDED, which expandLayout sets after
        // capturing spinnerInitialHeight.
        ValueAnimator animation = ObjectAnimator.ofInt(container.getHeight(), spinnerInitialHeight).setDuration(300);

        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                container.getLayoutParams().height = value;
                container.requestLayout();
            }
        });
        animation.start();
        currentState = ViewState.COLLAPSED;
        dropDown.animate().rotation(0f).setDuration(300).start();

    }


    /**
     * Initialised as a field, so it already exists when the constructors call init. There,
     * setItemsList hands it to every row and setDefaultValue fires it.
     */
    private SpinnerItemSelectedListener listener = new SpinnerItemSelectedListener() {
        @Override
        public void selected(SpinnerItemLayout item) {
            if (currentSelected == null) {
                currentSelected = item;
                saveSetting();
            } else {
                // Only the previous row is deselected. setSelected(false) fires no callback, so
                // this doesn't recurse.
                currentSelected.setSelected(false);
                currentSelected = item;
                saveSetting();
            }
        }
    };

    private SpinnerItemLayout currentSelected;

    private void saveSetting() {
        selectedText.setText(currentSelected.getText());

        // The stored value is the row's key, not its text: for example "3" for the fourth option.
        // setDefaultValue parses it back into an int.
        EntegyTools.setSharedPref(getContext(), "cameraTimeout", Integer.toString(currentSelected.getKey()));

        if (currentState == ViewState.EXPANDED) {
            collapseLayout();
        }

    }

    /**
     * Each value becomes a row added to listLayout and recorded in populateList, which
     * setDefaultValue searches by key. Rows start unselected, so no callback fires here.
     */
    public void setItemsList(ArrayList<SettingValue> list) {
        populateList = new ArrayList<>();
        for (SettingValue value : list) {
            SpinnerItemLayout item = new SpinnerItemLayout(getContext());
            item.setItem(value.key, value.value, false);
            item.setItemOnClickListener(listener);
            listLayout.addView(item);
            populateList.add(item);
        }
    }

    private void setDefaultValue() {
        String defaultValue = EntegyTools.getSharedPref(getContext(), "cameraTimeout");

        // A saved key that matches no row leaves every row unselected and keeps the selected text
        // as the layout set it.
        if (!TextUtils.isEmpty(defaultValue)) {
            int defaultKey = Integer.parseInt(defaultValue);

            for (SpinnerItemLayout item : populateList) {
                if (item.getKey() == defaultKey) {
                    item.setSelected(true);
                    break;
                }
            }
        } else {
            // set 0
            populateList.get(0).setSelected(true);
        }
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        inflater.inflate(R.layout.setting_item, this);

        container = findViewById(R.id.settings_dropdown);
        dropDown = findViewById(R.id.settings_dropdown_drop_button);
        listLayout = findViewById(R.id.settings_spinner_list_container);
        selectedText = findViewById(R.id.settings_spinner_selected_text);

        ArrayList<SettingValue> list = new ArrayList<>();
        list.add(new SettingValue(getContext().getString(R.string.camera_setting_never), 0));
        list.add(new SettingValue(getContext().getString(R.string.camera_setting_15), 1));
        list.add(new SettingValue(getContext().getString(R.string.camera_setting_30), 2));
        list.add(new SettingValue(getContext().getString(R.string.camera_setting_45), 3));
        list.add(new SettingValue(getContext().getString(R.string.camera_setting_60), 4));

        // The rows must exist before setDefaultValue, which reads populateList.
        setItemsList(list);

        setDefaultValue();

        View.OnClickListener toggleListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentState == ViewState.COLLAPSED) {
                    expandLayout();
                } else if (currentState == ViewState.EXPANDED) {
                    collapseLayout();
                }
            }
        };

        selectedText.setOnClickListener(toggleListener);
        dropDown.setOnClickListener(toggleListener);

    }

    /**
     * The constructor takes the text before the key, the reverse order of
     * SpinnerItemLayout.setItem.
     */
    public class SettingValue {
        public int key;
        public String value;

        public SettingValue(String value, int key) {
            this.value = value;
            this.key = key;
        }
    }

}
