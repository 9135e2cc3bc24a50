package au.com.jalletia.capture.Interfaces;

/**
 * Callback interface with one method, loadComplete, which takes and returns nothing.
 */
public interface WebpoolViewsLoaded {
    void loadComplete();
}
