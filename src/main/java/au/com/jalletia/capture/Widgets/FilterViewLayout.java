/*
 * Provides a collapsible filter panel for a list of leads. It holds four sort-option check
 * buttons, a filter text field and a two-button order selector. Every change writes into a single
 * FilterRules object and then calls onRulesChangeHandler, which passes that object to the
 * registered listener. expandLayout and collapseLayout animate the container's layout height, and
 * currentState records the target state as soon as an animation starts.
 */
package au.com.jalletia.capture.Widgets;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.FrameLayout;

import au.com.jalletia.capture.Constants;
import au.com.jalletia.capture.Models.FilterRules;
import au.com.jalletia.capture.R;

public class FilterViewLayout extends FrameLayout
{
    private FrameLayout container;
    /**
     * Starts COLLAPSED. The expand and collapse methods set it when their animation starts, not
     * when it ends.
     */
    private Constants.ViewState currentState = Constants.ViewState.COLLAPSED;
    /**
     * Created once in initView. getRules and getFilterRules both return this same object, which
     * later changes keep mutating.
     */
    private FilterRules filterRules;

    //Checkbox
    private CheckButton buttons[];

    //Text Input
    private EditText filterText;

    //Radio Inputs
    private SelectorRadioButton filterOrder;

    /**
     * May stay null. onRulesChangeHandler checks for null before calling it.
     */
    private OnFilterRulesChangedListener rulesChangedListener;

    public FilterViewLayout(Context context)
    {
        super(context);
        initView();
    }

    public FilterViewLayout(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public FilterViewLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public FilterRules getRules()
    {
        return filterRules;
    }

    public void setRulesChangedListener(OnFilterRulesChangedListener listener)
    {
        rulesChangedListener = listener;
    }

    public Constants.ViewState getViewState()
    {
        return currentState;
    }

    public void expandLayout()
    {
        // Measured at its current width with no height limit, so the height is that of its content.
        container.measure(MeasureSpec.makeMeasureSpec(container.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // The animation always starts from 0, whatever height the container shows at the time. It
        // lasts 300ms.
        ValueAnimator anim = ObjectAnimator.ofInt(0, container.getMeasuredHeight()).setDuration(300);

        anim.addUpdateListener(valueAnimator ->
        {
            int val = (Integer) valueAnimator.getAnimatedValue();
            // The height is written into the layout params on every frame, and requestLayout
            // applies it.
            container.getLayoutParams().height = val;
            container.requestLayout();
        });

        anim.start();

        currentState = Constants.ViewState.EXPANDED;
    }

    public void collapseLayout()
    {
        // Starts from the container's last measured height and animates down to 0 over 300ms.
        ValueAnimator anim = ObjectAnimator.ofInt(container.getMeasuredHeight(), 0).setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator)
            {
                int val = (Integer) valueAnimator.getAnimatedValue();
                container.getLayoutParams().height = val;
                container.requestLayout();
            }
        });

        anim.start();

        currentState = Constants.ViewState.COLLAPSED;
    }

    public FilterRules getFilterRules()
    {
        return filterRules;
    }

    private void initView()
    {
        // The rules are created first because the button loop below reads their initial option.
        filterRules = new FilterRules();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View mainView = inflater.inflate(R.layout.filter_view_layout, this);

        container = mainView.findViewById(R.id.filter_view_layout_container);

        //Add Check Button Change Listeners
        buttons = new CheckButton[4];

        buttons[0] = mainView.findViewById(R.id.f_name_select);
        buttons[1] = mainView.findViewById(R.id.l_name_select);
        buttons[2] = mainView.findViewById(R.id.scan_select);
        buttons[3] = mainView.findViewById(R.id.lead_select);

        //Set buttons for options
        buttons[0].setButtonOption(FilterRules.SortOptions.FIRST_NAME);
        buttons[1].setButtonOption(FilterRules.SortOptions.LAST_NAME);
        buttons[2].setButtonOption(FilterRules.SortOptions.SCAN_TIME);
        buttons[3].setButtonOption(FilterRules.SortOptions.LEAD_RATING);

        for(int index = 0; index < buttons.length; index++)
        {
            buttons[index].OnCheckButtonChangeListener(onCheckChangeListener);

            // The button whose option equals the rules' starting option is shown as the default.
            if(buttons[index].getSortOption() == filterRules.getCurrentOptions())
                buttons[index].defaultButton();
        }

        //The text box
        filterText = mainView.findViewById(R.id.filter_text_input);

        filterOrder = mainView.findViewById(R.id.filter_order_radio);

        //Set Listeners
        filterText.addTextChangedListener(filterTextChanged);

        filterOrder.setSelectedButtonChangeListener(new SelectorRadioButton.OnButtonSelectedListener()
        {
            @Override
            public void SelectedButtonChanged(SelectorRadioButton.SelectedButton selected)
            {
                // BUTTONONE sets ASC and any other button sets DEC. Listeners are then told of the
                // change.
                if(selected == SelectorRadioButton.SelectedButton.BUTTONONE)
                    filterRules.setCurrentOrder(FilterRules.SortOrder.ASC);
                else
                    filterRules.setCurrentOrder(FilterRules.SortOrder.DEC);

                onRulesChangeHandler();
            }
        });

        //Do an update
        setWordingForSort();
    }

    private void onRulesChangeHandler()
    {
        if(rulesChangedListener != null)
            rulesChangedListener.OnChanged(filterRules);
    }

    private TextWatcher filterTextChanged = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count)
        {
            // Stores the full text on every keystroke and notifies listeners each time.
            filterRules.setSortString(charSequence.toString());

            onRulesChangeHandler();
        }

        @Override
        public void afterTextChanged(Editable editable)
        {

        }
    };

    private void setWordingForSort()
    {
        //Set the text of the radio buttons for the current sort option
        switch (filterRules.getCurrentOptions())
        {
            case FIRST_NAME:
            case LAST_NAME:
                filterOrder.setButtonOneText("A-Z");
                filterOrder.setButtonTwoText("Z-A");

                break;

            case SCAN_TIME:
            case LEAD_RATING:
                filterOrder.setButtonOneText("ASC");
                filterOrder.setButtonTwoText("DESC");

                break;

            default:
                break;
        }
    }

    private CheckButton.CheckButtonOnCheckChangeListener onCheckChangeListener = new CheckButton.CheckButtonOnCheckChangeListener() {
        @Override
        public void OnCheckedChange(FilterRules.SortOptions option, boolean state) {

            // Every button other than the one reporting is unchecked, and the rules take the
            // reported option. The labels are then refreshed and listeners are notified.
            for(int index = 0; index < buttons.length; index++)
            {
                //Turn off any other buttons
                if(buttons[index].getSortOption() != option)
                    buttons[index].setChecked(false);

                filterRules.setCurrentOptions(option);
            }

            setWordingForSort();

            onRulesChangeHandler();
        }
    };

    /**
     * Animates a view's layout height from fromHeight to toHeight. For example, going from 0 to
     * 200 sets it to 100 at an interpolated time of 0.5.
     */
    public class SlideAnimation extends Animation
    {
        int mToHeight;
        int mFromHeight;

        View mView;

        public SlideAnimation(View v, int fromHeight, int toHeight)
        {
            mView = v;
            mFromHeight = fromHeight;
            mToHeight = toHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            // Once the view's height already equals the target, no further writes are made.
            if (mView.getHeight() != mToHeight)
            {
                mView.getLayoutParams().height = (int) (mFromHeight + (mToHeight - mFromHeight) * interpolatedTime);
                mView.requestLayout();
            }
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight)
        {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds()
        {
            // Returning true tells the framework that this animation changes the view's bounds.
            return true;
        }
    }

    public interface OnFilterRulesChangedListener
    {
        /**
         * Receives the panel's single FilterRules instance after each change.
         */
        void OnChanged(FilterRules rules);
    }
}
