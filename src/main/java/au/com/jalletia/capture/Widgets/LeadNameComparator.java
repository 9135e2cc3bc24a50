/*
 * Orders leads by first or last name, ignoring case, according to the sort option given at
 * construction. Leads without a loaded profile have it loaded through the stored context during
 * comparison, so a sort can load data for many leads.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.text.TextUtils;

import au.com.jalletia.capture.Models.FilterRules;
import au.com.jalletia.capture.Models.Lead;

import java.util.Comparator;

public class LeadNameComparator implements Comparator<Lead> {
    private Context context;
    private FilterRules.SortOptions sortOption;

    public LeadNameComparator(Context context, FilterRules.SortOptions sortOption){
        this.context = context;
        this.sortOption = sortOption;
    }

    /**
     * Example: "Smith" against "adams" compares "smith" with "adams" and returns a positive value,
     * so adams sorts first.
     */
    @Override
    public int compare(Lead left, Lead right) {
        try {
            String lname = "";
            String rname = "";
            if(sortOption == FilterRules.SortOptions.FIRST_NAME){
                if(left.leadProfile == null) left.loadAssociatedProfile(context);
                if(right.leadProfile == null) right.loadAssociatedProfile(context);
                lname = left.leadProfile.firstName.toLowerCase();
                rname = right.leadProfile.firstName.toLowerCase();
            } else if(sortOption == FilterRules.SortOptions.LAST_NAME){
                if(left.leadProfile == null) left.loadAssociatedProfile(context);
                if(right.leadProfile == null) right.loadAssociatedProfile(context);
                lname = left.leadProfile.lastName.toLowerCase();
                rname = right.leadProfile.lastName.toLowerCase();
            }

            // If both names are empty, or the option is neither name choice, the pair counts as
            // equal. An empty name sorts before any other.
            if(TextUtils.isEmpty(lname) && TextUtils.isEmpty(rname))
                return 0;

            return lname.compareTo(rname);
        } catch(Exception ex){
            System.out.println(ex.getMessage());
            return 0;
        }
    }
}
