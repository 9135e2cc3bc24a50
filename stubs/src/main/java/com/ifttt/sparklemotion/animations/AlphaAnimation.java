// Stand-in for SparkleMotion's AlphaAnimation, written from this app's calls; not the library's code.
package com.ifttt.sparklemotion.animations;

import android.view.View;

import com.ifttt.sparklemotion.Animation;
import com.ifttt.sparklemotion.Page;

/**
 * Fades a view from one alpha to another over its page. Values outside 0..1 are allowed and
 * clamped, so -1 to 1 stays hidden for the first half of the page.
 */
public class AlphaAnimation extends Animation {

    private final float fromAlpha;
    private final float toAlpha;

    public AlphaAnimation(Page page, float fromAlpha, float toAlpha) {
        super(page);
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
    }

    @Override
    public void onAnimate(View view, float offset, float offsetPixels) {
        float alpha = fromAlpha + (toAlpha - fromAlpha) * offset;
        view.setAlpha(Math.max(0f, Math.min(1f, alpha)));
    }
}
