/*
 * Orders leads by profile rating, lowest first, loading any missing profile through the stored
 * context. A rating of 2 against 5 returns -1.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;

import au.com.jalletia.capture.Models.Lead;
import au.com.jalletia.capture.Models.LeadProfile;

import java.util.Comparator;

public class LeadRatingComparator implements Comparator<Lead> {

    private Context context;

    public LeadRatingComparator(Context context){
        this.context = context;
    }

    @Override
    public int compare(Lead lhs, Lead rhs) {
        try {
            if(lhs.leadProfile == null) lhs.loadAssociatedProfile(context);
            if(rhs.leadProfile == null) rhs.loadAssociatedProfile(context);

            LeadProfile l = lhs.leadProfile;
            LeadProfile r = rhs.leadProfile;

            if (l.rating < r.rating)
                return -1;
            else if (l.rating > r.rating)
                return 1;
            return 0;
        } catch(Exception ex){
            return 0;
        }
    }
}
