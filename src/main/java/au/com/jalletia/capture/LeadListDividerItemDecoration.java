/*
 * Draws a horizontal line below each visible row of a RecyclerView using a drawable from
 * resources. The line starts 72dp inside the list's left padding and ends at its right padding,
 * and it is drawn over the rows because no item offsets are added to make room for it.
 */
package au.com.jalletia.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LeadListDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public LeadListDividerItemDecoration(Context context) {
        mDivider = context.getResources().getDrawable(R.drawable.lead_list_line_drawable);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The 72dp inset is converted to pixels for the current display density.
        int left = parent.getPaddingLeft() + EntegyTools.dpToPx(parent.getContext(),72);
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The line sits just below the child's bottom margin and is as tall as the drawable's
            // intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

}
