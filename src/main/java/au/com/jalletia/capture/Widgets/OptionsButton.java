/*
 * A button with text and an icon, inflated from its layout; XML attributes fill the text and icon.
 * The container's background can be recoloured from a colour resource, and the icon can be set
 * spinning and stopped again. Clicks go to the inner container through onOptionsButtonClick.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.jalletia.capture.R;

public class OptionsButton extends RelativeLayout {
    private TextView txt;
    private ImageView img;
    private RelativeLayout container;

    public OptionsButton(Context context) {
        super(context);
        initView(context);
    }

    public OptionsButton(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
        appendAttributes(context, attrs);
    }

    public OptionsButton(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView(context);
        appendAttributes(context, attrs);
    }

    /**
     * Takes a colour resource id, not a colour value; it is resolved with ContextCompat and
     * applied as a tint to the container's existing background.
     */
    public void setButtonColor(int colorResource){
        int color = ContextCompat.getColor(getContext(), colorResource);
        Drawable newImage = container.getBackground();
        newImage.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void animateButtonIcon(boolean animate) {
        if(animate) {
            // Spins from 360 to 0 degrees about the icon's centre at one turn per second,
            // restarting forever. The icon therefore turns anticlockwise until another animation
            // replaces this one.
            RotateAnimation anim = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(1000);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.RESTART);

            img.startAnimation(anim);
        }
        else {
            //Should rotate the image to the original rotation
            try {
                // A one-second rotation from 0 to the view's rotation property replaces the
                // endless spin, since a view runs one animation at a time; RotateAnimation itself
                // leaves that property unchanged.
                RotateAnimation anim = new RotateAnimation(0, img.getRotation(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(1000);

                img.startAnimation(anim);
            } catch (Exception e){
            }
        }
    }

    public void setButtonText(String text){
        txt.setText(text);
    }

    public void setButtonImage(int imgResource){
        img.setImageResource(imgResource);
    }

    public void setButtonImage(Bitmap imgBitmap){
        img.setImageBitmap(imgBitmap);
    }

    public void setButtonImage(Drawable imgDrawable){
        img.setImageDrawable(imgDrawable);
    }

    /**
     * Attaches the listener to the inner container, not to this layout.
     */
    public void onOptionsButtonClick(OnClickListener listener){
        findViewById(R.id.mButton).setOnClickListener(listener);
    }

    private void initView(Context context){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.option_button_layout, this);

        txt = findViewById(R.id.mBtnText);
        img = findViewById(R.id.mBtnImage);
        container = findViewById(R.id.mButton);
    }

    /**
     * Text is set only when present, but the image is always applied, so a missing image attribute
     * passes null and clears any image from the layout.
     */
    private void appendAttributes(Context context, AttributeSet attr){
        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.options_button_styleable);
        CharSequence text = a.getString(R.styleable.options_button_styleable_optionText);
        Drawable image = a.getDrawable(R.styleable.options_button_styleable_optionImage);

        if(text != null)
            setButtonText(text.toString());
        setButtonImage(image);

        a.recycle();
    }
}
