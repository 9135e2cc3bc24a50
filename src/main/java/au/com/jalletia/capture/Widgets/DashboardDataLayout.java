/*
 * Builds a titled dashboard section on WidgetBase: a heading and a "view all" text, inflated from
 * a layout. The constructors call initView before appendAttributes, because the XML title is
 * written into headTxt, which initView assigns. setHighlightColor tints the view-all text with the
 * colour the base class derives.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import au.com.jalletia.capture.R;

public class DashboardDataLayout extends WidgetBase {


    private TextView headTxt;
    private TextView viewAllTxt;

    /**
     * Without attributes, this constructor skips appendAttributes and leaves the layout's default
     * title.
     */
    public DashboardDataLayout(Context context) {
        super(context);
        initView(context);
    }

    public DashboardDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        appendAttributes(context, attrs);
    }

    public DashboardDataLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        appendAttributes(context, attrs);
    }    ///////////////////////

    public void setHeadText(String text) {
        headTxt.setText(text);
    }
    public void setViewAllClickListener(View.OnClickListener onClickListener) {
        viewAllTxt.setOnClickListener(onClickListener);
    }
    /**
     * GONE also frees the text's layout space, unlike INVISIBLE.
     */
    public void showViewAll(boolean show) {
        if (!show) {
            viewAllTxt.setVisibility(GONE);
        } else {
            viewAllTxt.setVisibility(VISIBLE);
        }
    }
    ///////////////////////





    @Override
    public void setHighlightColor(String colorString) {
        super.setHighlightColor(colorString);
        // highLightColor is set by the base setHighlightColor call above, so it must run first for
        // the text to get the new colour.
        viewAllTxt.setTextColor(highLightColor);
    }

    ///////////////////////

    @Override
    protected void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the heading and view-all views as children, so
        // findViewById can reach them.
        inflater.inflate(R.layout.dashboard_data_layout, this);

        headTxt = findViewById(R.id.data_layout_title);
        viewAllTxt = findViewById(R.id.data_view_all);



        super.initView(context);
    }
    @Override
    protected void appendAttributes(Context context, AttributeSet attrs) {
        TypedArray atribs = context.obtainStyledAttributes(attrs, R.styleable.dashboard_data_styleable);

        CharSequence head = atribs.getString(R.styleable.dashboard_data_styleable_dataTitle);
        atribs.getBoolean(R.styleable.dashboard_data_styleable_dataViewAll, true);

        // A missing title attribute leaves the heading text from the layout.
        if (head != null) {
            setHeadText(head.toString());
        }


        // recycle releases the TypedArray, so every read must come before it.
        atribs.recycle();
    }



}
