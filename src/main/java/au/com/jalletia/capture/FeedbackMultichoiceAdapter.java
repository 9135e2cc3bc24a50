/*
 * Shows the options of one qualifying question as a scrollable list of checkbox rows and keeps one
 * boolean per option for the caller. Tapping a row flips its entry in that array, then redraws the
 * row's checkbox from it. The caller reads the selections back through getCheckedStatus.
 */
package au.com.jalletia.capture;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.Models.QualifyingQuestion;

import com.github.lguipeng.library.animcheckbox.AnimCheckBox;

public class FeedbackMultichoiceAdapter extends RecyclerView.Adapter<FeedbackMultichoiceAdapter.MultichoiceItemHolder> {
    /**
     * Holds a row's views and a local copy of its checked state, which setDrawable pushes to the
     * checkbox.
     */
    public class MultichoiceItemHolder extends RecyclerView.ViewHolder {

        private Context context;
        private RelativeLayout layout;
        private TextView title;
        private AnimCheckBox checkbox;
        private boolean checked = false;

        public MultichoiceItemHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            layout = itemView.findViewById(R.id.core_feedback_popup_dialog_layout);
            title = itemView.findViewById(R.id.core_feedback_popup_dialog_title);
            checkbox = itemView.findViewById(R.id.core_feedback_popup_dialog_checkbox);
            // The checkbox stroke takes the project's highlight colour, which falls back to white
            // if the colour cannot be parsed.
            checkbox.setStrokeColor(EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour()));
            checkbox.setChecked(true, false);
        }

        public void setDrawable() {
            checkbox.setChecked(checked);
        }

        public void setTitle(String title) {
            this.title.setText(title);
        }
    }

    /**
     * Indexed by adapter position, so it needs at least one entry per option. A non-empty array
     * passed in is kept by reference, so taps also change the caller's array.
     */
    private boolean[] checkedStatus;
    QualifyingQuestion question;

    public FeedbackMultichoiceAdapter(QualifyingQuestion question, boolean[] checkedStatus) {
        this.question = question;
        // An empty array means no prior selections, so a new all-false array sized to the option
        // count is used.
        if (checkedStatus.length == 0) {
            this.checkedStatus = new boolean[question.options.size()];
        }
        else{
            this.checkedStatus = checkedStatus;
        }
    }

    @Override
    public MultichoiceItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.core_feedback_popup_dialog_item, parent, false);
        return new MultichoiceItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final MultichoiceItemHolder holder, final int position) {
        holder.setTitle(question.options.get(position).optionText);
        holder.checked = checkedStatus[position];
        holder.setDrawable();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the stored state first, so the selection survives the row being recycled
                // and rebound.
                checkedStatus[position] = !checkedStatus[position];
                holder.checked = checkedStatus[position];
                holder.setDrawable();
            }
        };

        holder.layout.setOnClickListener(listener);
        // Clicks are left to the row layout's listener, so a tap anywhere on the row toggles the
        // option.
        holder.checkbox.setClickable(false);
    }

    @Override
    public int getItemCount() {
        return question.options.size();
    }


    public boolean[] getCheckedStatus(){
        return this.checkedStatus;
    }
}
