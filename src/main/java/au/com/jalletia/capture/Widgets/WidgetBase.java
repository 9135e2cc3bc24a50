package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;

/**
 * Holds the highlight, header and default colours taken from the project design. Subclasses call
 * initView only after finding their own views.
 */
public abstract class WidgetBase extends LinearLayout implements IStyleBase{

    protected int headerColour;
    protected int highLightColor;
    protected int defaultColor;


    protected String highlightString;
    protected String headerString;

    public WidgetBase(Context context) {
        super(context);
    }

    public WidgetBase(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public WidgetBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    protected abstract void appendAttributes(Context context, AttributeSet attrs); //Implemented by each widget

    public void showView(){
        this.setVisibility(VISIBLE);
    }

    public void collapseView(){
        this.setVisibility(GONE);
    }

    protected void initView(Context context){
        // In edit mode every colour stays 0.
        if(!isInEditMode()){ //We are not in EditMode so we can do this
            setHighlightColor(Project.getInstance().design.getHighlightColour());
            setHeaderColor(Project.getInstance().design.getHeaderColour());
            setDefaultColor();
        }
    }

    public void setHighlightColor(String color){
        // The raw string is kept next to the parsed colour.
        highlightString = color; //Set that highlight color string
        int labelColor = EntegyTools.parseColorString(color);

        // parseColorString gives white (-1) for a string it cannot read, so the string itself is
        // checked; a design's opaque white is kept.
        if(isColour(color)){ //Otherwise use the fallback colour
            highLightColor = labelColor;
        }else{
            highLightColor = ContextCompat.getColor(getContext(), R.color.colorFallback);
        }
    }

    public void setHeaderColor(String color){ //Also need that header color
        headerString = color; //Set that header color string
        int labelColor = EntegyTools.parseColorString(color);
        if(isColour(color)){ //Otherwise use the fallback colour
            headerColour = labelColor;
        }else{
            headerColour = ContextCompat.getColor(getContext(), R.color.colorFallback);
        }
    }

    protected void setDefaultColor(){ //This will set default color
        // Used for inactive tabs in TabBar.
        defaultColor = ContextCompat.getColor(getContext(), R.color.textPrimary);
    }

    /**
     * Whether parseColorString reads the string as a colour (with or without its leading '#').
     */
    private static boolean isColour(String color){
        try {
            Color.parseColor(color.startsWith("#") ? color : "#" + color);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
