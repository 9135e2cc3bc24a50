/*
 * Edits the option list of a QualifyingQuestion through a column of removable rows. The add button
 * creates an option, appends it to question.options, then shows its row. Each row's remove control
 * takes the option out of both the list and the column. setQuestion must come before any add or
 * remove tap, since both handlers change question.options. addItem and removeAllItems touch only
 * the rows, so callers can show existing options without changing the list.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.Models.QualifyingQuestion;
import au.com.jalletia.capture.Models.QualifyingQuestionOption;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Utils.EntegyAnimations;

public class CoreEditMultichoiceFields extends LinearLayout {

    LinearLayout multichoiceItems;
    LinearLayout addMultichoiceItem;

    QualifyingQuestion question;


    public CoreEditMultichoiceFields(Context context) {
        super(context);
        init();
    }

    public CoreEditMultichoiceFields(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CoreEditMultichoiceFields(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.core_edit_multichoice_fields, this);

        multichoiceItems = findViewById(R.id.multichoice_items);
        addMultichoiceItem = findViewById(R.id.add_multichoice_item);

        // mutate gives this view its own drawable copy, so tinting it does not recolour other
        // views sharing the same background resource.
        Drawable d = addMultichoiceItem.getBackground().mutate();
        // SRC_IN keeps the drawable's shape and replaces its colour with the project highlight
        // colour.
        d.setColorFilter(EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour()), PorterDuff.Mode.SRC_IN);
        addMultichoiceItem.setBackground(d);

        addMultichoiceItem.setOnClickListener(view -> {
            QualifyingQuestionOption option = new QualifyingQuestionOption();
            question.options.add(option);
            addItem(option);
        });
    }






    /**
     * The question is stored by reference, so edits here change the caller's object.
     */
    public void setQuestion(QualifyingQuestion question) {
        this.question = question;
    }


    public void removeAllItems() {
        // question.options is left unchanged; only the rows go.
        multichoiceItems.removeAllViews();
    }



    public void addItem(QualifyingQuestionOption option) {


        FeedbackMultichoiceItem item = new FeedbackMultichoiceItem(getContext(), option);
        item.setTitle(option.optionText);

        item.addRemoveListener(view -> {
            // The row removes the option it was built with, then its own view.
            question.options.remove(item.getOption());
            multichoiceItems.removeView(item);
        });

        // The fade-slide animation is set up with zero delay before the row is added.
        EntegyAnimations.fadeSlideUp(getContext(), item, 0);
        multichoiceItems.addView(item);
    }

}
