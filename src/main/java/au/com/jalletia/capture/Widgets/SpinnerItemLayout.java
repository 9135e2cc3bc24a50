/*
 * One selectable row of a drop-down list. It inflates spinner_item_layout, holds an integer key
 * and a label, and reports selection to a single SpinnerItemSelectedListener. A click or
 * setSelected(true) records the flag and notifies the listener, while setSelected(false) only
 * clears the flag.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.jalletia.capture.R;

public class SpinnerItemLayout extends RelativeLayout {

    private TextView text;
    private RelativeLayout container;
    private boolean selectedView;
    private int key;


    private SpinnerItemSelectedListener listener;

    public SpinnerItemLayout(Context context) {
        super(context);
        initView();
    }

    public SpinnerItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SpinnerItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

    }

    public void setText(String text) {
        this.text.setText(text);
    }

    public String getText() {
        return text.getText().toString();
    }

    /**
     * Passing selected as true here notifies the listener, so setItemOnClickListener has to be
     * called first for that call to reach it.
     */
    public void setItem(int key, String item, boolean selected) {
        this.key = key;
        setText(item);
        setSelected(selected);
    }

    public int getKey() {
        return key;
    }

    public void setItemOnClickListener(SpinnerItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Overrides View.setSelected without calling super, so the View's own selected state is not
     * updated. isSelected reports this stored flag instead.
     */
    public void setSelected(boolean selected) {
        this.selectedView = selected;
        if (selected) {
            triggerSpinnerSelected();
        }
    }

    public boolean isSelected() {
        return selectedView;
    }

    public interface SpinnerItemSelectedListener {
        void selected(SpinnerItemLayout item);
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        inflater.inflate(R.layout.spinner_item_layout, this);

        container = findViewById(R.id.spinner_item_container);
        text = findViewById(R.id.spinner_item_text_view);

        selectedView = false;

        // Every click selects the row, even one already selected, so the listener fires again on
        // repeated taps.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // send to listener
                setSelected(true);

            }
        });
    }

    private void triggerSpinnerSelected() {
        // With no listener set, selecting only changes the flag.
        if (listener != null) {
            listener.selected(this);
        }
    }

}
