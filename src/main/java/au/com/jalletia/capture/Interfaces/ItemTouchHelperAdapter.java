package au.com.jalletia.capture.Interfaces;

/**
 * Interface to notify an adapter of item dismiss and move events.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called when an item has been dismissed by a swipe.
     * @param position The position of the item dismissed.
     */
    void onItemDismiss(int position);

    /**
     * Called when an item has been dragged far enough to trigger a move. This is called every time
     * an item is shifted, and not at the end of a "drop" event.
     * <p/>
     * @param fromPosition The start position of the moved item.
     * @param toPosition   Then resolved position of the moved item.
     */
    void onItemMove(int fromPosition, int toPosition);

}
