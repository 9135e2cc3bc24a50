/*
 * Tab bar with home and leads tabs, each an icon plus a label, and a scan button. Callers attach
 * click listeners to each control and choose the lit tab through setTabBarState. The lit tab takes
 * the highlight colour held by WidgetBase and the other tab takes the default text colour. The
 * scan button's background is refilled with the highlight colour each time that colour is set.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.TextView;

import au.com.jalletia.capture.R;

public class TabBar extends WidgetBase {

    public TextView homeTxt;
    public TextView leadTxt;
    public ImageButton homeBtn;
    public ImageButton scanBtn;

    public ImageButton listBtn;

    /**
     * Starts as Home, but the constructors apply no tab highlighting. The icons keep their layout
     * colours until setTabBarState or a highlight method runs.
     */
    private TabBarState currentTabBarState = TabBarState.Home;
    public enum TabBarState{Home, Leads, None}

    public TabBar(Context context) {
        super(context);
        initView(context);
    }

    public TabBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TabBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The icon and its label share one listener, so tapping either one acts the same.
     */
    public void setHomeButtonClick(OnClickListener clickListener){
        homeBtn.setOnClickListener(clickListener);
        homeTxt.setOnClickListener(clickListener);
    }

    public void setListButtonClick(OnClickListener clickListener){
        listBtn.setOnClickListener(clickListener);
        leadTxt.setOnClickListener(clickListener);
    }

    /**
     * For example, Leads lights the list icon and lead label and dims home. None dims both tabs.
     */
    public void setTabBarState(TabBarState state){
        currentTabBarState = state;
        switch (state){
            case Home:
                highlightHome(true);
                highlightLead(false);
                break;
            case Leads:
                highlightHome(false);
                highlightLead(true);
                break;
            case None:
                highlightHome(false);
                highlightLead(false);
                break;
            default:
                break;
        }
    }

    public void setScanButtonClick(OnClickListener clickListener){
        scanBtn.setOnClickListener(clickListener);
    }

    /**
     * Lighting one tab dims the other. The nested call passes false and takes the else branch, so
     * highlightHome and highlightLead never call each other in a loop.
     */
    public void highlightHome(boolean isActiveView){
        if(isActiveView){
            highlightLead(false); //Turn off the leads tab
            homeBtn.setColorFilter(highLightColor);
            homeTxt.setTextColor(highLightColor);
        }else{
            homeBtn.setColorFilter(defaultColor);
            homeTxt.setTextColor(defaultColor);
        }
    }

    public void highlightLead(boolean isActiveView){
        if(isActiveView) {
            highlightHome(false); //Turn off the home tab
            listBtn.setColorFilter(highLightColor);
            leadTxt.setTextColor(highLightColor);
        }else{
            listBtn.setColorFilter(defaultColor);
            leadTxt.setTextColor(defaultColor);
        }
    }

    public void setScanButtonColor(){
        // The scan button's background in tabbar_layout must be a GradientDrawable, or this cast
        // throws ClassCastException.
        GradientDrawable d = (GradientDrawable) scanBtn.getBackground();
        d.setColor(
                highLightColor
        );
    }

    @Override
    protected void initView(Context context) {
        ((LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate( R.layout.tabbar_layout, this);

        homeBtn = findViewById(R.id.home_btn);
        scanBtn = findViewById(R.id.scan_btn);
        listBtn = findViewById(R.id.list_btn);

        homeTxt = findViewById(R.id.tabbar_home_txt);
        leadTxt = findViewById(R.id.tabbar_lead_txt);


        // This runs after the findViewById calls because super.initView calls the overridden
        // setHighlightColor, which paints scanBtn. In edit mode super skips the colours entirely.
        super.initView(context);
    }

    @Override
    protected void appendAttributes(Context context, AttributeSet attrs) {

    }

    @Override
    public void setHighlightColor(String color) {
        // Repaints the scan button whenever the highlight changes, including the first call made
        // from WidgetBase.initView.
        super.setHighlightColor(color);
        setScanButtonColor();
    }
}
