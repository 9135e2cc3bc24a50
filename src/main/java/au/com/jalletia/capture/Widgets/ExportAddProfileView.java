/*
 * Provides an email entry row for adding a profile during export. initView inflates the layout and
 * wires two listeners: tapping the surrounding container marks the field selected, and the
 * keyboard's Done action hides the soft keyboard. Callers read the text with getEnteredEmail or
 * use the field directly, and clearEmail empties it.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.jalletia.capture.R;

public class ExportAddProfileView extends RelativeLayout
{
    private EditText editText;
    private RelativeLayout container;

    public ExportAddProfileView(Context context)
    {
        super(context);
        initView(context);
    }

    public ExportAddProfileView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public ExportAddProfileView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Returns the field itself, so callers can attach their own listeners or change focus.
     */
    public EditText getEmailEditText()
    {
        return editText;
    }

    /**
     * Returns the raw text with no trimming or validation. It is an empty string when nothing has
     * been typed.
     */
    public String getEnteredEmail()
    {
        return editText.getText().toString();
    }

    /**
     * context is final because the editor listener captures it to fetch the input method service.
     */
    private void initView(final Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Add view to layout
        inflater.inflate(R.layout.export_add_profile_layout, this);

        editText = findViewById(R.id.export_added_email);
        container = findViewById(R.id.export_add_lead_container);

        container.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // This only sets the selected state. It neither requests focus nor opens the
                // keyboard.
                editText.setSelected(true);
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The container's window token works because the container sits in the same
                    // window as the field.
                    imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
                }

                // Returning false leaves the action unconsumed, so default handling of Done still
                // runs.
                return false;
            }
        });
    }

    public void clearEmail()
    {
        editText.setText("");
    }
}
