/*
 * Sorts leads newest first by serverCreated; explicit comparisons, rather than subtracting the
 * long values, give -1, 1 or 0 without overflow.
 */
package au.com.jalletia.capture;

import au.com.jalletia.capture.Models.Lead;

import java.util.Comparator;

public class LeadTimeComparator implements Comparator<Lead> {
    @Override
    public int compare(Lead a, Lead b) {
        if (b.serverCreated < a.serverCreated) {
            return -1;
        }
        if (b.serverCreated > a.serverCreated){
            return 1;
        }
        return 0;
    }
}
