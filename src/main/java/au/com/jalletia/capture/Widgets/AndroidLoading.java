/*
 * Draws a looping background animation of coloured circles. At the first pre-draw, once the view
 * has a size, it creates 100 circles at the view's centre. It then starts a Handler loop that runs
 * every 33 ms: each tick moves every circle along its random direction, fades it in and then out,
 * and calls invalidate so onDraw paints the list. A circle that fades out queues itself for
 * removal and queues one replacement, which keeps the count at 100. The loop stops on detach and
 * restarts on reattach. The inner classes are non-static, so circles reach the view's lists and
 * spawnNewCircle.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Random;

public class AndroidLoading extends View {

    /**
     * Both stay null until the first pre-draw, which is why the attach and detach callbacks check
     * for null.
     */
    Handler handler;
    Runnable update;


    /**
     * circles is the live list that update and onDraw walk. The other two are queues filled by
     * die() while circles is being iterated, because changing circles inside that for-each would
     * throw ConcurrentModificationException.
     */
    ArrayList<AndroidLoadingCircle> circles = new ArrayList<>();
    ArrayList<AndroidLoadingCircle> removeCircles = new ArrayList<>();
    ArrayList<AndroidLoadingCircle> addCircles = new ArrayList<>();



    public AndroidLoading(Context context) {
        super(context);
        init();
    }

    public AndroidLoading(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AndroidLoading(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // Setup waits for pre-draw because layout has run by then, so getWidth and getHeight give
        // the centre that spawnNewCircle places circles at.
        getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Pre-draw fires before every frame, so the listener removes itself first
                        // to make the setup run only once.
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        Random r = new Random();


                        for (int i = 0; i < 100; i++){
                            circles.add(spawnNewCircle(r));
                        }
                        // A no-argument Handler binds to the current thread's looper, here the UI
                        // thread, so update runs on the main thread alongside onDraw.
                        handler = new Handler();
                        update = new Runnable() {
                            @Override
                            public void run() {

                                update();

                                // The Runnable reposts itself, so at 33 ms it runs about 30 times
                                // a second until removeCallbacks stops it.
                                handler.postDelayed(update,33);
                            }
                        };

                        handler.postDelayed(update,33);

                        // Returning true lets the current frame go ahead and draw.
                        return true;
                    }
                });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view put back on screen restarts the loop that onDetachedFromWindow stopped.
        if (handler != null) handler.postDelayed(update, 33);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The loop reposts itself, so it would otherwise run on and hold the view and its activity.
        if (handler != null) handler.removeCallbacks(update);
        super.onDetachedFromWindow();
    }

    /**
     * die() uses this overload, so each replacement circle gets a freshly created Random.
     */
    public AndroidLoadingCircle spawnNewCircle(){
        return spawnNewCircle(new Random());
    }

    public AndroidLoadingCircle spawnNewCircle(Random r) {
        AndroidLoadingCircle newCircle = new AndroidLoadingCircle();
        // Integer division sets the centre, for example a 301 px width gives x = 150.
        newCircle.position = new Vector2(getWidth()/2, getHeight()/2);
        // Each component lies in [-1, 1). With direction (0.5, -1) and speed 2, the circle moves 1
        // px right and 2 px up per tick.
        newCircle.direction = new Vector2(randomFloatMinMax(r, -1, 1), randomFloatMinMax(r, -1,1));
        newCircle.size = randomFloatMinMax(r, 50,150);
        newCircle.speed = randomFloatMinMax(r, 1, 3);
        newCircle.decaySpeed = randomFloatMinMax(r, 0.75f, 1.75f);
        // The first value, between 180 and 210, is the peak alpha the circle fades in to.
        newCircle.setPaint(randomFloatMinMax(r, 180, 210), r.nextInt(256), r.nextInt(256), r.nextInt(256));

        return newCircle;
    }


    void update() {

        // Deaths queued during the previous tick are applied here, before iteration starts, so
        // circles is never changed while the loop below walks it.
        for (AndroidLoadingCircle c : removeCircles){
            circles.remove(c);
        }
        removeCircles.clear();

        for (AndroidLoadingCircle c : addCircles){
            circles.add(c);
        }
        addCircles.clear();

        for (AndroidLoadingCircle c : circles){
            c.position.x += c.direction.x * c.speed;
            c.position.y += c.direction.y * c.speed;
            c.decayAlpha();
            c.recalculatePaint();
        }

        invalidate();
    }


    /**
     * nextFloat is in [0, 1), so max itself is never returned. For min 50, max 150 and a draw of
     * 0.5, the result is 50 + 0.5 × 100 = 100.
     */
    private float randomFloatMinMax(Random r, float min, float max) {
        return min + r.nextFloat() * (max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        for (AndroidLoadingCircle c : circles) {
            // size holds a diameter, so size 100 draws with radius 50.
            canvas.drawCircle(c.position.x, c.position.y, c.size / 2, c.paint);
        }

        super.onDraw(canvas);
    }


    public class AndroidLoadingCircle {
        public Vector2 position;
        public Vector2 direction;
        public float decaySpeed;
        public float size;
        public float speed;

        private float alpha;
        private int red;
        private int green;
        private int blue;

        /**
         * A circle starts at fade-in alpha 0 and rises to its peak before alpha begins to count
         * down.
         */
        private boolean fadingIn = true;

        public Paint paint;

        public void setPaint(float alpha, int r, int g, int b) {
            red =  r;
            green = g;
            blue = b;
            this.alpha = alpha;
            paint = new Paint();
            paint.setColor(Color.argb((int)alpha, r,g,b));
            paint.setStyle(Paint.Style.FILL);
        }

        private float fadeInAlpha = 0;
        public void recalculatePaint() {
            // The float alphas are truncated by the cast, so 179.6 becomes 179.
            paint.setColor(Color.argb(fadingIn? (int)fadeInAlpha : (int)alpha, red,green,blue));
        }

        public void decayAlpha() {
            if (fadingIn) {
                // Rising 2 per tick, a peak of 180 takes 90 ticks, about 3 seconds at 33 ms.
                fadeInAlpha += 2f;
                if (fadeInAlpha >= alpha){
                    fadeInAlpha = alpha;
                    fadingIn = false;
                }


                // No decay is applied on any tick spent fading in.
                return;
            }

            alpha -= decaySpeed;



            // The check looks one step ahead, so the alpha passed to Color.argb stays above zero.
            // With decaySpeed 1 from 180, the tick that brings alpha to 1 calls die.
            if (alpha - decaySpeed <= 0) {
                die();
            }
        }

        /**
         * The dead circle stays in circles until the next update's removal pass, so it is moved
         * and drawn once more.
         */
        private void die() {
            removeCircles.add(this);
            addCircles.add(spawnNewCircle());
        }
    }

    public class Vector2 {
        public float x;
        public float y;

        public Vector2(float _x, float _y){
            x = _x;
            y = _y;
        }
    }

}
