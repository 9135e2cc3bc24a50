/*
 * A WidgetBase subclass that only forwards its constructors to the base class. Its
 * appendAttributes override reads no attributes, and the private init method holds no code.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.util.AttributeSet;

public class ParticlesExplosion extends WidgetBase {

    public ParticlesExplosion(Context context) {
        super(context);
    }

    public ParticlesExplosion(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParticlesExplosion(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {

    }

    @Override
    protected void appendAttributes(Context context, AttributeSet attrs) {

    }
}
