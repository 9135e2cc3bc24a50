/*
 * Supplies Conductor with an animator that slides controller views horizontally. On push, the
 * incoming view enters from the right while the outgoing view shifts left by a fifth of its width.
 * On pop, the same motion runs in reverse. The constructors pass duration and push-removal
 * settings to the base handler, and copy carries them over.
 */
package au.com.jalletia.capture.PageTransitions;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.changehandler.AnimatorChangeHandler;

/**
 * Mimics the page transitions one finds in iOS.
 */

public class iOSNativeTransition extends AnimatorChangeHandler {


  public iOSNativeTransition() {
  }

  public iOSNativeTransition(boolean removesFromViewOnPush) {
    super(removesFromViewOnPush);
  }

  public iOSNativeTransition(long duration) {
    super(duration);
  }

  public iOSNativeTransition(long duration, boolean removesFromViewOnPush) {
    super(duration, removesFromViewOnPush);
  }

  @NonNull @Override
  protected Animator getAnimator(@NonNull ViewGroup container, @Nullable View from, @Nullable View to, boolean isPush, boolean toAddedToContainer) {
    AnimatorSet animatorSet = new AnimatorSet();

    if (isPush) {
      if (to != null) {
        // Starts one full width to the right, just off-screen, and slides to rest at zero.
        animatorSet.play(ObjectAnimator.ofFloat(to, View.TRANSLATION_X, to.getWidth(), 0));
      }

      if (from != null) {
        // Parallax shift: with a 1000 px wide view, it moves from 0 to -200.
        animatorSet.play(ObjectAnimator.ofFloat(from, View.TRANSLATION_X, 0, -(from.getWidth() * 0.2f)));
      }
    } else {
      if (to != null) {
        // Pop reverses the push: the revealed view returns from the -20% offset that the push left
        // it at.
        animatorSet.play(ObjectAnimator.ofFloat(to, View.TRANSLATION_X, -(to.getWidth() * 0.2f), 0));
      }

      if (from != null) {
        animatorSet.play(ObjectAnimator.ofFloat(from, View.TRANSLATION_X, 0, from.getWidth()));
      }
    }

    return animatorSet;
  }

  @Override
  protected void resetFromView(@NonNull View from) {
    // No-op
  }

  @NonNull @Override
  public ControllerChangeHandler copy() {
    // Duplicates the handler with the same duration and push-removal flag.
    return new iOSNativeTransition(getAnimationDuration(), removesFromViewOnPush());
  }
}
