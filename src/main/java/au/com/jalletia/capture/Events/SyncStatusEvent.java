package au.com.jalletia.capture.Events;

/**
 * Immutable event holding one int, set at construction and read through getSynced.
 */
public class SyncStatusEvent {

    private final int synced;

    public SyncStatusEvent(int synced) {
        this.synced = synced;
    }

    public int getSynced() {
        return synced;
    }
}
