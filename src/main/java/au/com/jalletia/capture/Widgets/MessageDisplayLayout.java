/*
 * A message panel with an image, a title, a message and an action button, inflated from its layout
 * in every constructor. The full constructor builds one in code by filling each part through the
 * setters. At runtime the button background is tinted with the project highlight colour, and click
 * listeners go only to that button.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;

public class MessageDisplayLayout extends LinearLayout {
    private ImageView img;
    private TextView msgTxt;
    private TextView titleTxt;
    private Button btn;

    public MessageDisplayLayout(Context context){
        super(context);
        initView();
    }
    public MessageDisplayLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    public MessageDisplayLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * initView must run before the setters, since each one writes to a view that initView looks
     * up. visibility takes View.VISIBLE, INVISIBLE or GONE and applies only to the button.
     */
    public MessageDisplayLayout(Context context, String title, String msg, Drawable image, int visibility, String button){
        super(context);
        initView();

        setImage(image);
        setButtonVisibility(visibility);
        setTitle(title);
        setMessage(msg);
        setButtonText(button);
    }

    /**
     * A null drawable clears the image.
     */
    public void setImage(Drawable image){
        img.setImageDrawable(image);
    }

    public void setTitle(String title){
        titleTxt.setText(title);
    }

    public void setMessage(String message){
        msgTxt.setText(message);
    }

    public void setButtonText(String btnText){
        btn.setText(btnText);
    }

    @Override
    public void setOnClickListener(OnClickListener listener){
        btn.setOnClickListener(listener);
    }

    public void setButtonVisibility(int visibility){
        btn.setVisibility(visibility);
    }

    private void initView(){
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.message_display_layout, this);

        img = findViewById(R.id.msg_display_image);
        msgTxt = findViewById(R.id.msg_display_msg);
        titleTxt = findViewById(R.id.msg_display_title);
        btn = findViewById(R.id.msg_display_button);

        if(!isInEditMode()) { // project design is only available at runtime
            btn.getBackground().setColorFilter(
                    EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour()), PorterDuff.Mode.SRC_IN);
        }
    }
}
