/*
 * Shows a titleless alert built from the entegy_alert_material layout, with a header, a message
 * and up to two text buttons in the project's highlight colour. Callers construct it, set the
 * title and message, configure the buttons with setOkButton and setCancelButton or hideCancel,
 * then show it like any Dialog.
 */
package au.com.jalletia.capture.Widgets.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;

public class ValidationAlertMessage extends Dialog {

    private TextView header;
    private TextView okButton;
    private TextView cancelButton;
    private TextView message;

    public ValidationAlertMessage(Context context) {
        super(context);
        // This must come before setContentView, because a window feature cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.entegy_alert_material);
        getWindow().setBackgroundDrawable(getContext().getResources()
                .getDrawable(R.drawable.popup_background));

        // The colour is read once from the Project singleton at construction, so a later change to
        // the design colour does not reach a dialog already built.
        int highlight = EntegyTools.parseColorString(
                Project.getInstance().design.getHighlightColour()
        );

        header = findViewById(R.id.alert_header);
        header.setTextColor(highlight);
        message = findViewById(R.id.alert_message);
        okButton = findViewById(R.id.alert_ok);
        okButton.setTextColor(highlight);
        cancelButton = findViewById(R.id.alert_cancel);
        cancelButton.setTextColor(highlight);
    }

    /**
     * Writes into the header view instead of the window title, because the title bar was removed
     * in the constructor.
     */
    @Override
    public void setTitle(CharSequence text) {
        header.setText(text);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    /**
     * A null listener installs one that only dismisses the dialog, while a non-null listener
     * replaces it and must dismiss the dialog itself if that is wanted. The button is made visible
     * on every call.
     */
    public void setOkButton(String text, View.OnClickListener clickListener) {
        okButton.setText(text);
        if (clickListener == null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ValidationAlertMessage.this.dismiss();
                }
            });
        } else okButton.setOnClickListener(clickListener);
        okButton.setVisibility(View.VISIBLE);
    }

    /**
     * Follows the same null-listener rule as setOkButton, so calling this after hideCancel shows
     * the cancel button again.
     */
    public void setCancelButton(String text, View.OnClickListener clickListener) {
        cancelButton.setText(text);
        if (clickListener == null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ValidationAlertMessage.this.dismiss();
                }
            });
        } else cancelButton.setOnClickListener(clickListener);
        cancelButton.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the cancel button takes no space in the layout.
     */
    public void hideCancel() {
        cancelButton.setVisibility(View.GONE);
    }
}
