package au.com.jalletia.capture.Utils;

import android.view.animation.Interpolator;

/**
 * A bouncy, spring like animation when moving from one view to another, in our viewpager
 */
public class BouncyAnimation implements Interpolator {
  private double amplitude = 1;
  private double frequency = 10;

  public BouncyAnimation(double amplitude, double frequency) {
    this.amplitude = amplitude;
    this.frequency = frequency;
  }

  public float getInterpolation(float time) {
    // Damped cosine. It is 0 at time 0 and swings around 1. amplitude sets how fast the swing dies
    // down and frequency how fast it wobbles.
    return (float) (-1 * Math.pow(Math.E, -time/amplitude) * Math.cos(frequency * time) + 1);
  }
}
