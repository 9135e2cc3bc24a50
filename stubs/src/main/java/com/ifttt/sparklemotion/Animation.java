// Stand-in for SparkleMotion's Animation, written from this app's calls; not the library's code.
package com.ifttt.sparklemotion;

import android.view.View;

/**
 * Changes a decor view as the pager scrolls through the animation's page.
 */
public abstract class Animation {

    final Page page;

    public Animation(Page page) {
        this.page = page;
    }

    /**
     * @param view         the decor view
     * @param offset       0 while the pager rests on the page's first page, rising to 1 as it
     *                     reaches the page after the last
     * @param offsetPixels how far the layout has shifted the decor with its page; 0 for a decor
     *                     that stays put over the pages
     */
    public abstract void onAnimate(View view, float offset, float offsetPixels);
}
