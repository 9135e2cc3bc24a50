/*
 * Card that shows a header over a value, set either from code or from the status_card_styleable
 * XML attributes. Changing the value fades the old text out, swaps it and fades the new text in
 * with a grow from a smaller scale. Setting the value already on screen does nothing. Every
 * constructor runs initView first, so the text views exist before any attribute or setter touches
 * them.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Utils.EntegyAnimations;

public class StatusCard extends CardBase {

    private TextView header;
    private TextView data;

    public StatusCard(Context context) {
        super(context);
        initView(context);
    }

    public StatusCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        // Attributes are read only after initView, because setStatusHeader and setStatusData write
        // into the views it finds.
        appendAttributes(context, attrs);
    }

    public StatusCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        appendAttributes(context, attrs);
    }

    public void setStatusHeader(String headerTxt){
        header.setText(headerTxt);
    }

    public void setStatusData(final String dataTxt){
        // TextUtils.equals compares contents, so passing "12" while "12" is displayed skips the
        // animation. The check is against the text on screen, which only changes when the fade-out
        // ends. A second call with the same new value during that time still starts another swap.
        if(! TextUtils.equals(dataTxt, data.getText())){ //Animate out

            // The text is swapped only at the end of the 50 ms fade to alpha 0. It is then scaled
            // to 0.7 and faded back to 1 over 50 ms while growOrShrink runs, so the change is
            // never visible mid-swap.
            data.animate().alpha(0).setDuration(50).withEndAction(new Runnable() {
                @Override
                public void run() {
                    data.setText(dataTxt);
                    data.setScaleX(0.7f);
                    data.setScaleY(0.7f);
                    data.animate().alpha(1f).setDuration(50).start(); //animate in
                    EntegyAnimations.growOrShrink(data, 1.0f, 0).start();
                }
            }).start();
        }
    }

    @Override
    public void setHighlightColor(String color) {
        super.setHighlightColor(color);

    }

    @Override
    protected void initView(Context context) {
        ((LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate( R.layout.status_card_layout, this);
        header = findViewById(R.id.stat_header);
        data = findViewById(R.id.stat_value);

        setHighlightColor(Project.getInstance().design.getHighlightColour());
    }

    @Override
    protected void appendAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.status_card_styleable);

        //Load attributes
        CharSequence c = a.getString(R.styleable.status_card_styleable_statusHeader);
        if(c != null)
            setStatusHeader(c.toString()); //Set header

        c = a.getString(R.styleable.status_card_styleable_statusData);

        if(c != null)
            setStatusData(c.toString()); //Set data
        a.recycle(); //to avoid memory leaks this needs to be the last step to be done

    }

    public void useAsSeeMore(){

    }
}
