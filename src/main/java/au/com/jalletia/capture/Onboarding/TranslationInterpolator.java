package au.com.jalletia.capture.Onboarding;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Interpolator;

import com.ifttt.sparklemotion.Animation;
import com.ifttt.sparklemotion.Page;

/**
 * Moves a view from its in translation to its out translation as its page scrolls.
 */
public class TranslationInterpolator extends Animation {

  private final float                mInTranslationX;
  private final float                mInTranslationY;
  private final float                mOutTranslationX;
  private final float                mOutTranslationY;
  /**
   * Must not be null, because onAnimate calls it on every frame.
   */
  private final Interpolator         mInterpolator;

  /**
   * Controls Slide Interpolation of any view. <br />
   * <strong>Note:</strong> When mixing xy/xy and xy/x0 combinations, the x axis value will jump between the two values, and appear quite choppy.
   *                        however the Y axis will still be very smooth.
   * <br />
   * <br />
   * <br /> ====================<br />
   * <b>Usage sample</b><br />
   * ====================<br />
   * <br />
   * <code>
   * {@literal @}Override
   *  public void onViewCreated(View view, Bundle savedInstanceState) {
   *    // Get max screen width to offset by
   *    Display display = getActivity().getWindowManager().getDefaultDisplay();
   *    Point size = new Point();
   *    display.getSize(size);
   *    int width = size.x;
   *    float image_translation_x = width * -0.8f ;
   *    float image_translation_y = 0;
   *    float interpolator_view_x = - mTargetView.getBottom() * 0.8f;
   *    float interpolator_view_y = 9;

   *    SparkleMotion.with((ViewGroup) view)
   *                 // Set Interpolation of background image
   *                 .addImageViewAnimation(new TranslationInterpolator(Page.CURRENT_OFF_LEFT_OR_RIGHT, -image_translation_x, -image_translation_y, 0, 0, new DecelerateInterpolator()))
   *                 .addImageViewAnimation(new TranslationInterpolator(Page.NEXT_OFF_RIGHT,  0, 0, -image_translation_x, image_translation_y, new DecelerateInterpolator()))
   *                 // Set interpolation of secondary view's, offset by the value of the primary view's
   *                 .addImageViewAnimation(new TranslationInterpolator(Page.CURRENT_OFF_LEFT_OR_RIGHT, -interpolator_view_x , interpolator_view_y, 0, 0, new LinearInterpolator()))
   *                 .addImageViewAnimation(new TranslationInterpolator(Page.NEXT_OFF_RIGHT,  0, 0, interpolator_view_x, -interpolator_view_y, new LinearInterpolator()))
   *                 .start();
   * }
   * </code>
   *
   * @param page              Page on which interpolation occurs, i.e left or right
   * @param inTranslationX    X translation by which any animations should start from
   * @param inTranslationY    Y translation by which any animations should start from
   * @param outTranslationX   X translation by which any animations should end off at
   * @param outTranslationY   Y translation by which any animations should end off at
   * @param interpolator      Speed by which the interpolation should execute (acceleate/decelerate over time)
   */
  public TranslationInterpolator(@NonNull Page page,
                                 float inTranslationX,
                                 float inTranslationY,
                                 float outTranslationX,
                                 float outTranslationY,
                                 Interpolator interpolator) {
    super(page);
    mInTranslationX = inTranslationX;
    mInTranslationY = inTranslationY;
    mOutTranslationX = outTranslationX;
    mOutTranslationY = outTranslationY;
    mInterpolator = interpolator;
  }

  @Override
  public void onAnimate(View view, float offset, float offsetPixels) {
    // Taking the absolute value gives pages moving off left (negative offset) and off right the
    // same progress. Direction comes only from the in and out values.
    offset = Math.abs(offset);
    // The interpolator reshapes progress. For example, DecelerateInterpolator maps 0.5 to 0.75.
    final float interpolatedProgress = mInterpolator.getInterpolation(offset);

    // Example: in 800, out 0 and progress 0.75 give 800 + (0 - 800) * 0.75 = 200.
    float translationX = mInTranslationX + (mOutTranslationX - mInTranslationX) * interpolatedProgress;
    float translationY = mInTranslationY + interpolatedProgress * (mOutTranslationY - mInTranslationY);
    // Only X has offsetPixels added. Y uses the blended value alone.
    view.setTranslationX(translationX + offsetPixels);
    view.setTranslationY(translationY);
  }
}
