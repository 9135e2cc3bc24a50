/*
 * An overlay shown after a scan, with a tick or cross, a "View Profile" button, a "Continue
 * Scanning" button and an error message. Construction inflates the layout, applies the success
 * state and then hides the tick and buttons via preSetViews. setSuccessScan and setErrorScan
 * switch the icons, texts and message. animateOverlayIn reveals the hidden views, and preSetViews
 * must run before it so the tick grows from scale 0 and the buttons fade in from alpha 0.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Utils.BouncyAnimation;
import au.com.jalletia.capture.Utils.EntegyAnimations;

public class ScannerOverlay extends LinearLayout {

    private CameraOverlayButton addBtn;
    private CameraOverlayButton userbtn;
    private ScannerTick tick;
    private TextView message;

    /**
     * Field initialisers run after the superclass constructor, so getContext() already returns the
     * view's context here.
     */
    private final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_in);
    private final BouncyAnimation interpolator = new BouncyAnimation(0.2, 20);


    public ScannerOverlay(Context context) {
        super(context);
        initView(context);
    }

    public ScannerOverlay(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ScannerOverlay(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CameraOverlayButton getUserButton() {
        return userbtn;
    }

    public CameraOverlayButton getAddButton() {
        return addBtn;
    }

    /**
     * The tick grows to full scale first. Only when that animation ends do both buttons start
     * their fade-and-slide-down, with 200 passed for the add button and 100 for the user button.
     */
    public void animateOverlayIn() {
        EntegyAnimations.growOrShrinkOvershoot(tick, 1, 200)
            .withEndAction(new Runnable() {
                @Override
                public void run() {
                    EntegyAnimations.fadeSlideDown(getContext(), addBtn, 200).start();
                    EntegyAnimations.fadeSlideDown(getContext(), userbtn, 100).start();
                }
            })
            .start();
    }

    /**
     * This restores everything that setErrorScan changes, including the user button's image and
     * visibility. That allows the overlay to be switched back to the success state.
     */
    public void setSuccessScan() {
        userbtn.setImageVisibility(VISIBLE);
        userbtn.setVisibility(VISIBLE);
        userbtn.setImage(R.drawable.icon_profile);
        addBtn.setImage(R.drawable.icon_continue_scanning);
        tick.setTick();
        userbtn.setText("View\nProfile");
        addBtn.setText("Continue\nScanning");
        message.setVisibility(GONE);
    }

    /**
     * The user button's text is cleared and its image hidden, but its own visibility is left as it
     * was. The error message is shown.
     */
    public void setErrorScan() {
        userbtn.setImageVisibility(GONE);
        addBtn.setImage(R.drawable.icon_continue_scanning);
        tick.setCross();
        userbtn.setText("");
        message.setVisibility(VISIBLE);
        addBtn.setText("Continue\nScanning");
    }

    /**
     * This resets the tick to scale 0 and both buttons to alpha 0. Calling it again lets
     * animateOverlayIn replay from the hidden state.
     */
    public void preSetViews() {
        addBtn.setAlpha(0);
        userbtn.setAlpha(0);
        tick.setScaleX(0);
        tick.setScaleY(0);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.scanner_overlay_layout, this);

        userbtn = findViewById(R.id.scanner_overlay_user_btn);
        addBtn = findViewById(R.id.scanner_overlay_add_btn);
        tick = findViewById(R.id.scanner_overlay_tick);
        message = findViewById(R.id.scanner_overlay_message);

        // Success is the default state. The views are hidden afterwards so the first
        // animateOverlayIn starts from nothing.
        setSuccessScan();
        preSetViews();
    }

}
