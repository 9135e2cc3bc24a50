package au.com.jalletia.capture.Utils;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.CycleInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;

import au.com.jalletia.capture.EntegyTools;

/**
 * Provides static animations to make code cleaner in the views, NOT our heavy animations or bouncies
 */

public class EntegyAnimations {



  /**
   * Fade in and slides up. Returns the animator object so we can start later or link to something.
   * @param view
   * @param startDelay
   * @return
   */
  public static ViewPropertyAnimator fadeSlideUp(Context context, View view, int startDelay) {
    // The start state is set now, so the view is hidden before the returned animator runs. A
    // ViewPropertyAnimator starts by itself on the next frame, and start() only runs it sooner.
    view.setAlpha(0);
    view.setTranslationY(EntegyTools.dpToPx(context, 8));
    return view.animate().alpha(1).translationY(0).setDuration(300).setStartDelay(startDelay);
  }

  /**
   * Fade in and slides up. Returns the animator object so we can start later or link to something.
   * @param view
   * @param startDelay
   * @return
   */
  public static ViewPropertyAnimator fadeSlideDown(Context context, View view, int startDelay) {
    view.setAlpha(0);
    // Starts 100dp lower, against 8dp in fadeSlideUp, then rises to 0 with the same fade.
    view.setTranslationY(EntegyTools.dpToPx(context, 100));
    return view.animate().alpha(1).translationY(0).setDuration(300).setStartDelay(startDelay);
  }

  /**
   * Slightly grow a view and shrink it back to it's original size
   * @param view
   * @param startDelay
   * @return
   */
  public static ViewPropertyAnimator growAndShrink(final View view, int startDelay) {
    // Scales to 1.2 over 100ms. The end action then scales back to 1 over another 100ms.
    return view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(100).setStartDelay(startDelay).withEndAction(new Runnable() {
      @Override
      public void run() {
        view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
      }
    });
  }

  /**
   * Either grow or shrink to any scale you want
   * @param view
   * @param scale
   * @param startDelay
   * @return
   */
  public static ViewPropertyAnimator growOrShrink(final View view, float scale, int startDelay) {
    return view.animate().scaleX(scale).scaleY(scale).setDuration(150).setStartDelay(startDelay);
  }

  /**
   * Either grow or shrink to any scale you want
   * But bounce it slightly
   * @param view
   * @param scale
   * @param startDelay
   * @return
   */
  public static ViewPropertyAnimator growOrShrinkOvershoot(final View view, float scale, int startDelay) {
    return view.animate().scaleX(scale).scaleY(scale).setDuration(150).setStartDelay(startDelay).setInterpolator(new OvershootInterpolator());
  }

  /**
   * Shake back and forth in x direction, good for rejection animations
   * @param view
   * @param startDelay
   * @return
   */
  public static ViewPropertyAnimator shakeAndWiggle(final View view, int startDelay) {
    // Disabled so repeated taps cannot restart the shake. Only the end action re-enables it, so
    // the animation has to run to its end.
    view.setEnabled(false);
    // CycleInterpolator(2) swings 20 pixels (not dp) back and forth twice. Since sin(4π) is 0, it
    // finishes at the starting X.
    return view.animate().translationXBy(20.0f).setDuration(300).setStartDelay(startDelay).setInterpolator(new CycleInterpolator(2.0f)).withEndAction(() -> view.setEnabled(true));
  }



  /**
   * Animate to any alpha you want, from 0 to 1
   * @param view
   * @param startDelay
   * @param alphaFinish
   * @return
   */
  public static ViewPropertyAnimator controlYourAlpha(final View view, int startDelay, float alphaFinish) {
    return view.animate().alpha(alphaFinish).setDuration(150).setStartDelay(startDelay);
  }

  /**
   * Controls any button and shows/hides it automatically. Cheap hack to make button's "disabled" state obvious
   * @param button
   * @param enabled
   */
  public static void animateButtonEnability(Button button, boolean enabled) {
    button.setEnabled(enabled);
    // Disabled buttons show at half opacity. The enabled state changes at once, and only the alpha
    // takes 150ms.
    float alpha = (enabled)? 1f : 0.5f;
    controlYourAlpha(button, 0, alpha).start();
  }

  /**
   * Animation to slowly transition a color to another color
   * @param drawable - View Drawable, i.e circle, rectangle, circle progress bar etc
   * @param startColor
   * @param endColor
   * @param animDuration - How long to tween
   */
  public static void colorAnimation(final Drawable drawable, int startColor, int endColor, long animDuration) {
    // ArgbEvaluator blends each color channel separately and hands back a boxed Integer.
    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
    colorAnimation.setDuration(animDuration);
    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animator) {
        // With SRC_OVER, an opaque color hides the drawable's own pixels completely. Only a
        // translucent color lets them show through.
        drawable.setColorFilter((int) animator.getAnimatedValue(), PorterDuff.Mode.SRC_OVER);
      }
    });
    colorAnimation.start();
  }

}
