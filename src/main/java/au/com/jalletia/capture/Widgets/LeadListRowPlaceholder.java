/*
 * Builds a lead row from the lead list row layout and adjusts it for placeholder use. The divider
 * is shown, the sync status is removed and the image background is cleared.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import au.com.jalletia.capture.R;

public class LeadListRowPlaceholder extends WidgetBase {
    public LeadListRowPlaceholder(Context context) {
        super(context);
        init();
    }

    public LeadListRowPlaceholder(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }
    public LeadListRowPlaceholder(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor; it inflates into this view itself, so the ids are looked up on
     * the inflated content.
     */
    private void init(){
        View holder = ((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lead_list_row, this);
        holder.findViewById(R.id.placeholder_divider).setVisibility(VISIBLE);
        holder.findViewById(R.id.lead_list_row_synced_status).setVisibility(GONE);
        holder.findViewById(R.id.lead_list_row_image).setBackground(null);
    }

    /**
     * Left empty, so XML attributes have no effect on this row.
     */
    @Override
    protected void appendAttributes(Context context, AttributeSet attr){ }
}
