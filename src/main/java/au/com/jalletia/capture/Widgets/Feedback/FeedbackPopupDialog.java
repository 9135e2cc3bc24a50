/*
 * Lists a question's options in a RecyclerView through FeedbackMultichoiceAdapter so several can
 * be checked, with Cancel and Done buttons. The constructor only stores the question and the
 * selection array. Views and the adapter are created in onCreate on the first show, and show then
 * sizes the window for tablet or phone.
 */
package au.com.jalletia.capture.Widgets.Feedback;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.FeedbackMultichoiceAdapter;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.Models.QualifyingQuestion;
import au.com.jalletia.capture.R;

public class FeedbackPopupDialog extends Dialog {

    /**
     * Must be set before show(), because onCreate copies it onto the Done button once. Done does
     * not dismiss the dialog unless this listener does.
     */
    View.OnClickListener submitListener;
    QualifyingQuestion question;
    TextView dialogHeader;
    RecyclerView recyclerView;
    Button cancel, done;
    /**
     * Stays null until onCreate runs, so read it only after show(), for example from the submit
     * listener.
     */
    public FeedbackMultichoiceAdapter adapter;
    boolean[] selected;

    public FeedbackPopupDialog(@NonNull Context context, QualifyingQuestion question, boolean[] selected) {
        super(context);
        this.selected = selected;
        this.question = question;
    }

    public void setOnSubmitListener(View.OnClickListener listener) {
        submitListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.core_feedback_popup_dialog_material);

        dialogHeader = this.findViewById(R.id.dialog_header);
        recyclerView = this.findViewById(R.id.recycler_view);
        done = findViewById(R.id.done_button);
        cancel = findViewById(R.id.cancel_button);

        adapter = new FeedbackMultichoiceAdapter(question, selected);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        dialogHeader.setText(question.questionText);
        int highlightColour = EntegyTools.parseColorString(
                Project.getInstance().design.getHighlightColour()
        );
        dialogHeader.setTextColor(highlightColour);
        done.setTextColor(highlightColour);
        // Cancel dismisses the dialog without calling the submit listener.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        done.setOnClickListener(submitListener);
    }

    @Override
    public void show() {
        super.show();

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // R.bool.is_tablet is a resource boolean, so this choice follows the resource qualifiers
        // of the current configuration.
        if (getContext().getResources().getBoolean(R.bool.is_tablet)) {
            Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            // On tablets the window is 30% of the display width, so a 1200 px display gives 360
            // px. On phones it fills the width.
            lp.width = (int) (0.3 * width);
        } else lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(lp);

    }
}
