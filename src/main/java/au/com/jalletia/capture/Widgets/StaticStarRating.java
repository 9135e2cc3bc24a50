/*
 * Shows a read-only row of five stars inflated from a layout, with no click handling.
 * setStarRating fills the first stars and outlines the rest, tinting every star with the colour
 * given or, when that is null, the project highlight colour.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;

public class StaticStarRating extends LinearLayout {

    private ImageView [] starImgs;

    public StaticStarRating(Context context) {
        super(context);
        initView();
    }

    public StaticStarRating(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StaticStarRating(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Index i is filled when i < numStars, so 3 fills stars 0 to 2 and outlines 3 and 4. A value
     * of 0 or less outlines all five, and 5 or more fills all five. starImgs must already be built
     * by initView, which every constructor runs.
     */
    public void setStarRating(int numStars, @Nullable Integer colorInt){
        for(int i = 0; i < starImgs.length; i++){
            Drawable tmp;
            if(i < numStars) //condition to draw right stars
                tmp = this.getResources().getDrawable(R.drawable.star_small_fill);
            else
                tmp =  this.getResources().getDrawable(R.drawable.star_small_outlined);

            // SRC_IN keeps each drawable's shape and replaces its colour with the tint. When
            // colorInt is null, the project colour is parsed again for each star.
            tmp.setColorFilter(colorInt == null ? //Look for defined color and if its not there use the project highlight colour
                    EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour())
                    : colorInt,
                    PorterDuff.Mode.SRC_IN);
            starImgs[i].setImageDrawable(tmp);
        }
    }

    private void initView(){
        // With this view as the root, the layout's children are attached to this LinearLayout, so
        // the lookups below find the five stars inside it.
        View view = ((LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate( R.layout.static_star_rating, this);

        starImgs = new ImageView[5];

        starImgs[0]  = view.findViewById(R.id.static_star_one);
        starImgs[1]  = view.findViewById(R.id.static_star_two);
        starImgs[2]  = view.findViewById(R.id.static_star_three);
        starImgs[3]  = view.findViewById(R.id.static_star_four);
        starImgs[4]  = view.findViewById(R.id.static_star_five);
    }
}
