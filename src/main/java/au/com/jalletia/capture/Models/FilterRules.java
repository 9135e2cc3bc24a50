/*
 * Holds the sort settings for a lead list: which field to sort by, ascending or descending, and a
 * free sort string. The current choice and order start at the public defaults, scan time
 * ascending, and change only through the setters.
 */
package au.com.jalletia.capture.Models;

public class FilterRules {

    public static enum SortOptions{
        FIRST_NAME,LAST_NAME,LEAD_RATING,SCAN_TIME;
    }

    public static enum SortOrder{
        ASC,DEC
    }

    public final SortOptions defaultSortOption = SortOptions.SCAN_TIME;
    public final SortOrder defaultSortOrder = SortOrder.ASC;

    /**
     * Stays null until setSortString is called, and toString then prints it as null.
     */
    private String sortString;
    /**
     * Instance fields initialise in declaration order, so the two default fields above must stay
     * declared first, or these would copy null.
     */
    private SortOptions currentOptions = defaultSortOption;
    private SortOrder currentOrder = defaultSortOrder;

    public FilterRules(){

    }

    public void setSortString (String sortString){
        this.sortString = sortString;
    }

    public String getSortString (){
        return  this.sortString;
    }

    public void setCurrentOptions (SortOptions currentOptions){
        this.currentOptions = currentOptions;
    }

    public SortOptions getCurrentOptions (){
        return this.currentOptions;
    }

    public void setCurrentOrder(SortOrder currentOrder){
        this.currentOrder = currentOrder;
    }

    public SortOrder getCurrentOrder(){
        return currentOrder;
    }

    @Override
    public String toString() {
        return "FilterRules{" +
                "defaultSortOption=" + defaultSortOption +
                ", defaultSortOrder=" + defaultSortOrder +
                ", sortString='" + sortString + '\'' +
                ", currentOptions=" + currentOptions +
                ", currentOrder=" + currentOrder +
                '}';
    }
}
