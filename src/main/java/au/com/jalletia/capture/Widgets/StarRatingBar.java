package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Utils.EntegyAnimations;

import java.util.ArrayList;

/**
 * Draws five tappable stars as its own child views, placed into bounds worked out in
 * onSizeChanged. Tapping a star sets the rating to that star's number.
 */
public class StarRatingBar extends ViewGroup implements View.OnClickListener {

    private ArrayList<ImageView> starViews; //List of stars
    private ArrayList<Rect> starBounds; //Bounds for each star
    private int starCount = 5; //Amount of stars in this widget
    private int starWidth, starGap, starTop; //Size and spacing of a star
    private int fullColor, emptyColor; //Set the colors of the star for on and off

    private Bitmap starBitmap, starBitmapSelected; //The bitmaps of the 2 stars

    /**
     * 0 means no star is filled. Valid values run from 0 to starCount inclusive.
     */
    private int selectedIndex = 0;

    public StarRatingBar(Context context) {
        super(context);
        this.setFocusable(true);
        this.init();
    }

    public StarRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setFocusable(true);
        this.init();
    }

    /** Setup **/

    private void init(){
        //Init starViews
        starViews = new ArrayList<>();

        // Tags run from 1 to 5, so a star's tag is the rating it sets. This count has to match
        // starCount.
        for(int i = 1; i < 6; i++){ //Assuming we have 5 stars
            ImageView star = new ImageView(getContext()); //Create a new image view
            star.setTag(i); //Rating this star stands for
            star.setOnClickListener(this);
            star.setContentDescription("Set star rating " + i);
            star.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            starViews.add(star); //Add this to our list - the ArrayList
            this.addView(star); //Finally add this to the view group
        }

        //Check, for the layouts if we are in Edit mode to not build things we cannot build
        if(!isInEditMode()){
            // Empty and full stars use the same highlight colour. Only the outline or solid
            // drawable tells them apart.
            emptyColor = fullColor = EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour());
        }

        // Shows the empty stars of rating 0 until a rating is set.
        setSelectedIndex(selectedIndex);
    }

    /** Render everything **/

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // starBounds is rebuilt in onSizeChanged, which View.layout calls before onLayout whenever
        // the size changes. Bound i belongs to star i.
        for(int i = 0; i < starViews.size(); i++){ //Cycle through and give all the starViews space.
            View star = starViews.get(i);
            Rect starBound = starBounds.get(i);
            star.layout(starBound.left, starBound.top, starBound.right, starBound.bottom);
        }
    }

    /** Setters and getters **/

    public void setSelectedIndex(int newSel){
        // 0 is accepted and clears every star.
        if(newSel < 0 || newSel > starCount){ //Reject anything below zero or above the star count
            return; //DO NOTHING,
        }

        // Both of these must be read before selectedIndex is overwritten.
        boolean bigger = newSel > selectedIndex; //Is the rating going up
        int oldSel = selectedIndex;
        selectedIndex = newSel;

        // Counting starts at 1 to match the star tags.
        int i = 1;
        for(ImageView star : starViews){ //Loop through the stars to false and true
            if(selectedIndex >= i){ //If this view is less, or equal to the selectedIndex
                star.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_star_solid));
                star.setColorFilter(fullColor);

                // When the rating goes up, every newly filled star animates, staggered by 30*i.
                // Going from 2 to 4 animates stars 3 (90) and 4 (120). Otherwise only the star at
                // the new rating animates.
                if(bigger && i > oldSel) //Newly filled stars animate
                    EntegyAnimations.growAndShrink(star, 30*i).start();
                else if((selectedIndex == i))
                    EntegyAnimations.growAndShrink(star, 30*i).start();
            }else{
                star.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_star_outline));
                star.setColorFilter(emptyColor);
            }
            i++;
        }
    }

    public int getSelectedIndex(){

        return selectedIndex;
    }

    public void setStarImage(int index, int leftPad, int topPad, int aniOffset) {
    }

    /** Sizes change **/

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // With w=500 and h=80, the width is capped at 80 and the gap is (500-400)/6=16. Stars then
        // start at 16, 112, ... 400. With h=200 the width stays 100, the stars are centred at top
        // 50 and there is no gap.
        starWidth = w / starCount;

        if(starWidth > h){
            starWidth = h;
            starTop = 0; //Top of screen
            starGap = (w-(starWidth * starCount) )/(starCount + 1);

        }else{
            starTop = (h-starWidth)/2; //Set top of widget
            starGap = 0;
        }

        starBounds = new ArrayList<>();
        for(int i = 0; i < starCount; i++){
            // Each star is preceded by one gap, so the first star is inset by starGap.
            int left = starGap + (starWidth+starGap)*i;
            int right = left + starWidth;
            int bottom = starTop + starWidth;
            starBounds.add(new Rect(left, starTop, right, bottom));
        }
    }

    public int getAnswer(){
        return selectedIndex;
    }

    /** Callback **/

    @Override
    public void onClick(View v) {

        // The tag is the Integer set in init, so this unboxes to a rating from 1 to 5.
        setSelectedIndex((int) v.getTag());
    }
}
