/*
 * Builds a clickable compound button from an inflated layout holding one image and one text view.
 * Every constructor calls initView, so img and txt are set before any setter can run. The image
 * comes either from a resource id or from a URL loaded by Picasso and cropped by CircleTransform.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.jalletia.capture.PicassoTransforms.CircleTransform;
import au.com.jalletia.capture.R;

import com.squareup.picasso.Picasso;

public class CameraOverlayButton extends LinearLayout {

   private ImageView img;
   private TextView txt;

    public CameraOverlayButton(Context context) {
        super(context);
        initView(context);
    }

    public CameraOverlayButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CameraOverlayButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /** Sets up the button's on click listener
     *
     * @param onClickListener
     */
    public void onCameraButtonClick(View.OnClickListener onClickListener) {
        // The listener is set on the whole LinearLayout, so a tap on the image or the text both
        // trigger it.
        setOnClickListener(onClickListener);
    }


    //IMAGE AND TEXT SETTING
    public void setImage(int resourceId) {
        img.setImageResource(resourceId);
    }
    public void setImageVisibility(int visibility){img.setVisibility(visibility);}

    public void setImage(String url) {
        // A null or empty url starts no request and leaves the current image unchanged.
        if (!TextUtils.isEmpty(url)) {
            // The placeholder drawable shows until the download finishes, and the circular
            // transform is applied to the loaded bitmap.
            Picasso.with(getContext())
                    .load(url)
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.icon_leads)
                    .into(img);
        }
    }
    public void setText(String text) {
        txt.setText(text);
    }



    //PRIVATES
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views as children, which lets
        // findViewById below find them.
        inflater.inflate(R.layout.camera_overlay_button_layout, this);

        img = findViewById(R.id.camera_overlay_button_image);
        txt = findViewById(R.id.camera_overlay_button_text);
    }







}
