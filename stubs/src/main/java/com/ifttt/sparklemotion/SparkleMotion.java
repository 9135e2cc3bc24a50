// Stand-in for SparkleMotion's SparkleMotion, written from this app's calls; not the library's code.
package com.ifttt.sparklemotion;

/**
 * Binds animations to decors of one SparkleViewPagerLayout:
 * {@code SparkleMotion.with(layout).animate(a, b).on(decor)}.
 */
public final class SparkleMotion {

    private final SparkleViewPagerLayout layout;
    private Animation[] animations = new Animation[0];

    private SparkleMotion(SparkleViewPagerLayout layout) {
        this.layout = layout;
    }

    public static SparkleMotion with(SparkleViewPagerLayout layout) {
        return new SparkleMotion(layout);
    }

    public SparkleMotion animate(Animation... animations) {
        this.animations = animations;
        return this;
    }

    /** Adds the decor's view to the layout if needed and runs the animations on it from now on. */
    public void on(Decor decor) {
        for (Animation animation : animations) {
            layout.bind(decor, animation);
        }
    }
}
