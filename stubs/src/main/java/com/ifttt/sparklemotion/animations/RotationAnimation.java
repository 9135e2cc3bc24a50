// Stand-in for SparkleMotion's RotationAnimation, written from this app's calls; not the library's code.
package com.ifttt.sparklemotion.animations;

import android.view.View;

import com.ifttt.sparklemotion.Animation;
import com.ifttt.sparklemotion.Page;

/**
 * Turns a view in its plane, about its pivot, from one angle (degrees) to another over its page.
 */
public class RotationAnimation extends Animation {

    private final float fromRotation;
    private final float toRotation;

    public RotationAnimation(Page page, float fromRotation, float toRotation) {
        super(page);
        this.fromRotation = fromRotation;
        this.toRotation = toRotation;
    }

    @Override
    public void onAnimate(View view, float offset, float offsetPixels) {
        view.setRotation(fromRotation + (toRotation - fromRotation) * offset);
    }
}
