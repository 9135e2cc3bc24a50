/*
 * A clickable square button with a title, a subtitle and an optional image, inflated from its own
 * layout. When it is built from XML, the manage attributes fill those parts after the layout
 * exists. Clicks are routed to the inner manage_button view rather than to this layout.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.jalletia.capture.R;

public class ManageButton extends RelativeLayout {
    private TextView btnText;
    private TextView btnSubText;
    private ImageView btnImage;

    public ManageButton(Context context) {
        super(context);
        initView(context);
    }

    public ManageButton(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
        appendAttributes(context, attrs);
    }

    public ManageButton(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView(context);
        appendAttributes(context, attrs);
    }

    /**
     * A null drawable is ignored, leaving the image as the layout has it; a non-null one is set
     * and made visible.
     */
    public void setButtonImage(Drawable imgDrawable){
        if(imgDrawable != null) {
            btnImage.setImageDrawable(imgDrawable);
            btnImage.setVisibility(VISIBLE);
        }
    }

    public void setButtonText(String text){
        btnText.setText(text);
    }

    public void setButtonSubText(String subtext){ btnSubText.setText(subtext); }

    /**
     * Overridden so the listener goes to the inner manage_button view; this layout's own listener
     * is never set through this method.
     */
    @Override
    public void setOnClickListener(OnClickListener listener){
        findViewById(R.id.manage_button).setOnClickListener(listener);
    }

    private void initView(Context context){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.manage_button_layout, this);
        btnImage = findViewById(R.id.manage_button_img);
        btnText = findViewById(R.id.manage_button_txt);
        btnSubText = findViewById(R.id.manage_button_subtxt);

        // Background and clickability are set here, so every constructor gets them, with or
        // without attributes.
        setBackgroundResource(R.drawable.square_button_style);
        setClickable(true);
    }

    @SuppressWarnings({"deprecation", "ResourceType"})
    private void appendAttributes(Context context, AttributeSet attr){
        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.manage_button_styleable);

        CharSequence text = a.getString(R.styleable.manage_button_styleable_manageText);
        if(text != null)
            setButtonText(text.toString());
        CharSequence subtext = a.getString(R.styleable.manage_button_styleable_manageSubText);
        if(subtext != null)
            setButtonSubText(subtext.toString());

        setButtonImage(a.getDrawable(R.styleable.manage_button_styleable_manageImage));

        a.recycle();
    }

}
