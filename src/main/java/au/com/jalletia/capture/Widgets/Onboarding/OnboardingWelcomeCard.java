/*
 * Onboarding welcome card that inflates its layout and tints two backgrounds with the onboarding
 * main colour: the card body and the image behind it. Every constructor calls init, so the tint is
 * applied once at construction.
 */
package au.com.jalletia.capture.Widgets.Onboarding;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Widgets.WidgetBase;

public class OnboardingWelcomeCard extends WidgetBase {

    public OnboardingWelcomeCard(Context context) {
        super(context);
        init();
    }

    public OnboardingWelcomeCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OnboardingWelcomeCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void appendAttributes(Context context, AttributeSet attrs) {}

    private void init() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.onboarding_welcome_card, this);

        // Colour the background of the card with the onboarding colour
        GradientDrawable cardDrawable = ((GradientDrawable)(root.findViewById(R.id.body_layout).getBackground().mutate()));
        cardDrawable.setColorFilter(getResources().getColor(R.color.onboarding_main_colour), PorterDuff.Mode.SRC_IN);
        root.findViewById(R.id.body_layout).setBackground(cardDrawable);

        // Tint the background of the image with the onboarding colour
        BitmapDrawable image = ((BitmapDrawable)(root.findViewById(R.id.imageview).getBackground().mutate()));
        image.setColorFilter(getResources().getColor(R.color.onboarding_main_colour), PorterDuff.Mode.MULTIPLY);
        root.findViewById(R.id.imageview).setBackground(image);
    }
}
