package au.com.jalletia.capture.Events;

/**
 * Event carrying a leadUpdate flag, which is true unless the constructor passes false.
 */
public class NewLeadsEvent {
    public boolean leadUpdate = true;
    public NewLeadsEvent(boolean leadUpdate) {
        this.leadUpdate = leadUpdate;
    }

    public NewLeadsEvent() {
    }
}
