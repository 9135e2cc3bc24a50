/*
 * Edits one answer option of a qualifying question as a row made of a text field and a delete
 * icon. The text listener copies every change into the held option's optionText, so getOption
 * returns live edits with no save step. The caller supplies the delete behaviour through
 * addRemoveListener.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import au.com.jalletia.capture.Models.QualifyingQuestionOption;
import au.com.jalletia.capture.R;

public class FeedbackMultichoiceItem extends RelativeLayout
{
    ImageView delete;
    EditText title;
    /**
     * Starts as a blank option. Only the option-taking constructor replaces it.
     */
    QualifyingQuestionOption option = new QualifyingQuestionOption();

    /**
     * Only this constructor sets the given option; the others keep a blank one. The text listener
     * writes to it on every edit.
     */
    public FeedbackMultichoiceItem(Context context, QualifyingQuestionOption option)
    {
        super(context);
        this.option = option;
        init();
    }

    public FeedbackMultichoiceItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public FeedbackMultichoiceItem(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        inflate(getContext(), R.layout.core_edit_multichoice_item, this);
        delete = findViewById(R.id.delete);

        // The field is found by the support library's title id rather than an app id, so the
        // layout must use that id.
        title = findViewById(android.support.v4.R.id.title);
        title.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Each change overwrites optionText with the full current text. setTitle also
                // triggers this, so setting a title writes it into the option.
                option.optionText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    public void setTitle(String titleText)
    {
        this.title.setText(titleText);
    }

    public QualifyingQuestionOption getOption()
    {
       // Returns the same object the text listener edits in place.
       return option;
    }

    public void addRemoveListener(OnClickListener listener)
    {
        // setOnClickListener replaces any earlier listener, so only the latest one passed here
        // runs.
        delete.setOnClickListener(listener);
    }
}
