// Stand-in for SparkleMotion's ScaleAnimation, written from this app's calls; not the library's code.
package com.ifttt.sparklemotion.animations;

import android.view.View;

import com.ifttt.sparklemotion.Animation;
import com.ifttt.sparklemotion.Page;

/**
 * Scales a view about its pivot from (fromX, fromY) to (toX, toY) over its page. A negative scale
 * mirrors the view.
 */
public class ScaleAnimation extends Animation {

    private final float fromX;
    private final float fromY;
    private final float toX;
    private final float toY;

    public ScaleAnimation(Page page, float fromX, float fromY, float toX, float toY) {
        super(page);
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }

    @Override
    public void onAnimate(View view, float offset, float offsetPixels) {
        view.setScaleX(fromX + (toX - fromX) * offset);
        view.setScaleY(fromY + (toY - fromY) * offset);
    }
}
