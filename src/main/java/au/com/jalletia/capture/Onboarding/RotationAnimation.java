/*
 * Rotates a view about its Y axis as the Sparkle Motion library reports page-swipe progress. The
 * angle is a straight-line blend of the two angles given to the constructor.
 */
package au.com.jalletia.capture.Onboarding;

import android.support.annotation.NonNull;
import android.view.View;

import com.ifttt.sparklemotion.Animation;
import com.ifttt.sparklemotion.Page;

/**
 * Controls rotation animation of any view.
 *
 * <code>
 *  SparkleMotion.with()
 *                 .addImageViewAnimation(new RotationAnimation(Page.CURRENT_OFF_LEFT, mInRotation, mOutRotation))
 *                 .addImageViewAnimation(new RotationAnimation(Page.CURRENT_OFF_RIGHT, mOutRotation, mInRotation))
 *                 .start();
 * </code>
 */

public class RotationAnimation extends Animation {

  private final float mInRotation;
  private final float mOutRotation;

  public RotationAnimation(@NonNull Page page, float inRotation, float outRotation) {
    super(page);
    mInRotation = inRotation;
    mOutRotation = outRotation;
  }

  @Override
  public void onAnimate(View view, float interpolation, float offsetPixels) {
    // Linear blend from the in angle to the out angle. For example, with in 45 and out -45, an
    // interpolation of 0.5 gives 45 + 0.5 × (-90) = 0 degrees.
    view.setRotationY(mInRotation + interpolation * (mOutRotation - mInRotation));
  }
}
