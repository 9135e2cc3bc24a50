/*
 * Onboarding card that inflates its layout and exposes the header, body and the two
 * completed-state layouts for email and phone as public fields. It also tints three backgrounds
 * with the onboarding main colour. Every constructor calls init, so the fields are set and the
 * tints applied once construction returns.
 */
package au.com.jalletia.capture.Widgets.Onboarding;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Widgets.WidgetBase;

public class OnboardingProfileCard extends WidgetBase {

    public ConstraintLayout header, body, emailLayout, phoneLayout;

    public OnboardingProfileCard(Context context) {
        super(context);
        init();
    }

    public OnboardingProfileCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OnboardingProfileCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void appendAttributes(Context context, AttributeSet attrs) {

    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.onboarding_card_2, this);

        header = findViewById(R.id.header_layout);
        body = findViewById(R.id.body_layout);
        emailLayout = findViewById(R.id.email_complete_layout);
        phoneLayout = findViewById(R.id.phone_complete_layout);

        // Each tinted background is cast to GradientDrawable, so the layout must give these views
        // shape backgrounds. mutate() keeps the tint from reaching other views that share the
        // drawable, and SRC_IN fills the shape with the colour.
        GradientDrawable headerBackground = (GradientDrawable) header.getBackground().mutate();
        headerBackground.setColorFilter(getResources().getColor(R.color.onboarding_main_colour), PorterDuff.Mode.SRC_IN);
        header.setBackground(headerBackground);

        // phone_layout and email_layout are separate from the exposed phone_complete_layout and
        // email_complete_layout, which are left untinted.
        GradientDrawable phone = ((GradientDrawable)(findViewById(R.id.phone_layout).getBackground().mutate()));
        phone.setColorFilter(getResources().getColor(R.color.onboarding_main_colour), PorterDuff.Mode.SRC_IN);
        findViewById(R.id.phone_layout).setBackground(phone);

        GradientDrawable email = ((GradientDrawable)(findViewById(R.id.email_layout).getBackground().mutate()));
        email.setColorFilter(getResources().getColor(R.color.onboarding_main_colour), PorterDuff.Mode.SRC_IN);
        findViewById(R.id.email_layout).setBackground(email);
    }

}
