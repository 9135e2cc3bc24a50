package au.com.jalletia.capture.Onboarding;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.view.View;

import com.ifttt.sparklemotion.Animation;
import com.ifttt.sparklemotion.Page;

/**
 * To change the background color of the parent in the Onboarding Sequence
 *
 * Tell the ColorAnimation class the initial and final color of the background, and it will
 * apply the argb evaluator to transition smoothly over time
 *
 * To get started, in the ViewPager's fragment, call the following method in the onViewCreated() method:
 *
  public void onViewCreated(View view, Bundle savedInstanceState) {
    SparkleMotion.with((ViewGroup) view)
                 .addImageViewAnimation(new RotationAnimation(Page.CURRENT_OFF_LEFT, 45, -45))
                 .addImageViewAnimation(new RotationAnimation(Page.CURRENT_OFF_RIGHT, -45, 45))

                 // Set transitions for translation x/y of background image
                 .addImageViewAnimation(new TranslationInterpolator(Page.CURRENT_OFF_LEFT_OR_RIGHT,
                 image_translation_x,
                 -image_translation_y,
                 0,
                 0,
                 new DecelerateInterpolator()))
                 .addImageViewAnimation(new TranslationInterpolator(Page.NEXT_OFF_RIGHT,
                   0,
                   0,
                   -image_translation_x,
                   image_translation_y,
                   new DecelerateInterpolator()))

                 // Finally, change the background/parent color
                 .addPageAnimation(new ColorAnimation(Page.CURRENT_OFF_LEFT,
                   getResources().getColor(R.color.page2Secondary),
                   getResources().getColor(R.color.page1Secondary)))
                 .addPageAnimation(new ColorAnimation(Page.CURRENT_OFF_RIGHT,
                   getResources().getColor(R.color.page3Secondary),
                   getResources().getColor(R.color.page2Secondary)))
                 .start();
  }
 */

public class ColorAnimation extends Animation {

  /**
   * Background color at interpolation 0. mOutColor is the color at 1.
   */
  private final int   mInColor;
  private final int   mOutColor;

  public ColorAnimation(@NonNull Page page, int inColor, int outColor) {
    super(page);
    mInColor = inColor;
    mOutColor = outColor;
  }

  @Override
  public void onAnimate(View view, float interpolation, float offsetPixels) {
    // This animator is never started. It only computes the ARGB blend at the given fraction: 0
    // gives mInColor, 1 gives mOutColor, and 0.5 sets each channel halfway between the two.
    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), mInColor, mOutColor);
    colorAnimation.setCurrentFraction(interpolation);
    // The result becomes the background of the view passed in.
    view.setBackgroundColor((Integer) colorAnimation.getAnimatedValue());
  }
}
