/*
 * Builds a dialog that sits at the bottom of the screen, spans its full width and wraps its
 * height, and holds a white, padded, vertical LinearLayout. Callers get an instance from with(),
 * append views through chained addView() calls, then call show(). The constructor has already
 * created the dialog, so views can be added before or after showing.
 */
package au.com.jalletia.capture.Widgets.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.R;

public class BottomSheetBuilder {

    /**
     * This is the only way to get a builder, since the constructor is private, and the instance it
     * returns is ready for addView() at once.
     */
    public static BottomSheetBuilder with(Context context) {
        return new BottomSheetBuilder(context);
    }

    private Context mContext;

    private Dialog mBottomSheetDialog;

    private LinearLayout mHolder;

    private BottomSheetBuilder(Context context) {

        mContext = context;

        init();

    }

    /**
     * Creates the holder first so it can be passed to setContentView, then sizes and places the
     * dialog's window.
     */
    private void init() {
        int padding = EntegyTools.dpToPx(mContext, 16);

        mHolder = new LinearLayout(mContext);

        mHolder.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));

        mHolder.setBackgroundColor(Color.WHITE);
        mHolder.setOrientation(LinearLayout.VERTICAL);
        mHolder.setPadding(padding, padding, padding, padding);

        mBottomSheetDialog = new Dialog(mContext, R.style.MaterialDialogSheet);

        mBottomSheetDialog.setContentView(mHolder);
        mBottomSheetDialog.setCancelable(true);
        // MATCH_PARENT width with WRAP_CONTENT height makes the sheet as tall as the added views
        // plus padding, not the whole screen.
        mBottomSheetDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

        // A touch released anywhere on the holder dismisses the sheet. Returning true consumes the
        // touch from its down event on, so the holder also receives the release.
        mHolder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    mBottomSheetDialog.dismiss();
                }
                return true;
            }
        });
    }

    /**
     * Views stack top to bottom in the order they are added, and returning this lets calls be
     * chained.
     */
    public BottomSheetBuilder addView(View view) {

        mHolder.addView(view);

        return this;
    }

    public void show() {
        mBottomSheetDialog.show();
    }
}
