/*
 * Onboarding card that inflates its layout and recolours three of its icons, item_4, item_5 and
 * item_6, with the onboarding main colour. The work happens once, in init, which each constructor
 * calls after the base constructor; appendAttributes reads no attributes.
 */
package au.com.jalletia.capture.Widgets.Onboarding;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Widgets.WidgetBase;

public class OnboardingExportCard extends WidgetBase {

    public OnboardingExportCard(Context context) {
        super(context);
        init();
    }

    public OnboardingExportCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OnboardingExportCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void appendAttributes(Context context, AttributeSet attrs) {

    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.onboarding_export_card, this);

        // Colour the widget icons.
        BitmapDrawable icon4 = (BitmapDrawable)((ImageView)findViewById(R.id.item_4)).getDrawable().mutate();
        icon4.setColorFilter(getResources().getColor(R.color.onboarding_main_colour), PorterDuff.Mode.SRC_IN);
        ((ImageView)findViewById(R.id.item_4)).setImageDrawable(icon4);

        BitmapDrawable icon5 = (BitmapDrawable)((ImageView)findViewById(R.id.item_5)).getDrawable().mutate();
        icon5.setColorFilter(getResources().getColor(R.color.onboarding_main_colour), PorterDuff.Mode.SRC_IN);
        ((ImageView)findViewById(R.id.item_5)).setImageDrawable(icon5);

        BitmapDrawable icon6 = (BitmapDrawable)((ImageView)findViewById(R.id.item_6)).getDrawable().mutate();
        icon6.setColorFilter(getResources().getColor(R.color.onboarding_main_colour), PorterDuff.Mode.SRC_IN);
        ((ImageView)findViewById(R.id.item_6)).setImageDrawable(icon6);
    }
}
