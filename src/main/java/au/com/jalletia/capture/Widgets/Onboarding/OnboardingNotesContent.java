/*
 * Onboarding content view that inflates its layout and exposes two profile images, two message
 * images and their ConstraintLayout as public fields for callers to reach directly.
 */
package au.com.jalletia.capture.Widgets.Onboarding;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Widgets.WidgetBase;

public class OnboardingNotesContent extends WidgetBase {

    public ImageView profile1, profile2, message1, message2;
    public ConstraintLayout constraintLayout;

    public OnboardingNotesContent(Context context) {
        super(context);
        init();
    }

    public OnboardingNotesContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OnboardingNotesContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void appendAttributes(Context context, AttributeSet attrs) {

    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.onboarding_notes_content, this);
        // Field names do not follow the layout ids: profile1 and profile2 are imageView4 and
        // imageView7, and message1 and message2 are imageView6 and imageView9.
        profile1 = findViewById(R.id.imageView4);
        profile2 = findViewById(R.id.imageView7);
        message1 = findViewById(R.id.imageView6);
        message2 = findViewById(R.id.imageView9);
        // The fields are null until init runs; every constructor calls it, so they are set once
        // construction returns.
        constraintLayout = findViewById(R.id.linearLayout12);
    }

}
