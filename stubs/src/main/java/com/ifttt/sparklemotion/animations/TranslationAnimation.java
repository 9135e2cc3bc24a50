// Stand-in for SparkleMotion's TranslationAnimation, written from this app's calls; not the library's code.
package com.ifttt.sparklemotion.animations;

import android.view.View;

import com.ifttt.sparklemotion.Animation;
import com.ifttt.sparklemotion.Page;

/**
 * Moves a view from (fromX, fromY) to (toX, toY) over its page. When relative is false the values
 * are positions in the parent (View.setX/setY); when true they are offsets from the view's
 * laid-out place (View.setTranslationX/Y).
 */
public class TranslationAnimation extends Animation {

    private final float fromX;
    private final float fromY;
    private final float toX;
    private final float toY;
    private final boolean relative;

    public TranslationAnimation(Page page, float fromX, float fromY, float toX, float toY, boolean relative) {
        super(page);
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
        this.relative = relative;
    }

    @Override
    public void onAnimate(View view, float offset, float offsetPixels) {
        float x = fromX + (toX - fromX) * offset + offsetPixels;
        float y = fromY + (toY - fromY) * offset;
        if (relative) {
            view.setTranslationX(x);
            view.setTranslationY(y);
        } else {
            view.setX(x);
            view.setY(y);
        }
    }
}
