// Stand-in for MaterialShowcaseView's MaterialShowcaseSequence, written from this app's calls; not the library's code.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its items one at a time over an activity. Dismissing an item tells the listener and shows
 * the next; an item's back button shows the one before it.
 */
public class MaterialShowcaseSequence {

    public interface OnSequenceItemDismissedListener {
        void onDismiss(MaterialShowcaseView itemView, int position);
    }

    private final Activity activity;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private ShowcaseConfig config;
    private OnSequenceItemDismissedListener listener;

    public MaterialShowcaseSequence(Activity activity) {
        this.activity = activity;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public void addSequenceItem(MaterialShowcaseView item) {
        items.add(item);
    }

    public void setOnItemDismissedListener(OnSequenceItemDismissedListener listener) {
        this.listener = listener;
    }

    public void start() {
        show(0);
    }

    private void show(int position) {
        if (position < 0 || position >= items.size() || activity.isFinishing()) {
            return;
        }
        long defaultDelay = config != null ? config.getDelay() : -1;
        items.get(position).show(activity, this, position, items.size(), defaultDelay);
    }

    void onDismissed(MaterialShowcaseView item) {
        int position = items.indexOf(item);
        if (listener != null) {
            listener.onDismiss(item, position);
        }
        show(position + 1);
    }

    void onPrevious(MaterialShowcaseView item) {
        show(items.indexOf(item) - 1);
    }
}
