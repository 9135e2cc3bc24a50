// Stand-in for MaterialShowcaseView's ShowcaseConfig, written from this app's calls; not the library's code.
package uk.co.deanwild.materialshowcaseview;

/**
 * Settings a MaterialShowcaseSequence gives to items that have not set their own.
 */
public class ShowcaseConfig {

    private long delay = -1;

    /** Milliseconds before each item is shown. */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    long getDelay() {
        return delay;
    }
}
