/*
 * A grid bar that inflates page_options_layout into itself and exposes the three inflated
 * OptionsButton children as public fields for callers to configure. When it is built from XML,
 * optional styled attributes can set the text and image of the first button. The inflation must
 * happen first, because the attribute step writes to buttonOne.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import au.com.jalletia.capture.R;

public class PageOptionsBar extends GridLayout {

    public OptionsButton buttonOne;
    public OptionsButton buttonTwo;
    public OptionsButton buttonThree;

    public PageOptionsBar(Context context) {
        super(context);
        initView(context);
    }

    public PageOptionsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        // This runs after initView so that buttonOne has already been looked up. Otherwise
        // setButtonImage and setButtonText would be called on null.
        appendAttributes(context, attrs);
    }

    public PageOptionsBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        appendAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.page_options_layout, this);

        buttonOne = findViewById(R.id.optionOne);
        buttonTwo = findViewById(R.id.optionTwo);
        buttonThree = findViewById(R.id.optionThree);

    }

    private void appendAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.options_bar_styleable);

        CharSequence text = a.getString(R.styleable.options_bar_styleable_buttonOneText);
        Drawable image = a.getDrawable(R.styleable.options_bar_styleable_buttonOneImage);

        // Each attribute is applied only when it is present in the XML. A missing image or text
        // leaves whatever the inflated layout defined.
        if (image != null) {
            buttonOne.setButtonImage(image);
        }
        if (text != null) {
            buttonOne.setButtonText(text.toString());
        }

        // The TypedArray is returned to the framework once both values have been read. Nothing
        // from it is used after this call.
        a.recycle();
    }

}
