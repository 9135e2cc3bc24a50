/*
 * Backs a reorderable, editable list of qualifying questions stored in a list of FeedbackEditItem
 * supplied by the caller. Each row's layout is picked from the item's question type, and the row's
 * title EditText writes edits straight back into that list. A touch on the handle asks the drag
 * listener to start a drag. Moves and removals arrive through ItemTouchHelperAdapter. The trash
 * button goes through the holder's onItemClear, which removes the row through onItemDismiss, and
 * then reports the new size to the controller callback. The adapter keeps the caller's list itself
 * rather than a copy, so every swap, removal and add is visible to whoever passed it in.
 */
package au.com.jalletia.capture;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.jalletia.capture.Controllers.ModifyQualifyingQuestionsController;
import au.com.jalletia.capture.Interfaces.ItemTouchHelperAdapter;
import au.com.jalletia.capture.Interfaces.ItemTouchHelperViewHolder;
import au.com.jalletia.capture.Interfaces.OnStartDragListener;
import au.com.jalletia.capture.Models.QualifyingQuestionOption;
import au.com.jalletia.capture.Widgets.CoreEditMultichoiceFields;
import au.com.jalletia.capture.Widgets.FeedbackEdit.FeedbackEditItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModifyQualifyingQuestionAdapter extends RecyclerView.Adapter<ModifyQualifyingQuestionAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

    /**
     * The caller's list, changed in place by swaps, removals and adds; row positions are indexes
     * into it.
     */
    private final List<FeedbackEditItem> mItems;
    private final OnStartDragListener mDragStartListener;
    private ModifyQualifyingQuestionsController.QualifyingQuestionCallbackInterface qualifyingQuestionCallbackInterface;
    /**
     * Lets the static holders, which have no adapter reference, remove their own row from this
     * adapter.
     */
    private OnItemDismissedInterface itemDismissedInterface = position -> {
        ModifyQualifyingQuestionAdapter.this.onItemDismiss(position);
    };

    public ModifyQualifyingQuestionAdapter(Context context, List<FeedbackEditItem> items, OnStartDragListener dragListener,  ModifyQualifyingQuestionsController.QualifyingQuestionCallbackInterface qualifyingQuestionCallbackInterface) {
        mDragStartListener = dragListener;
        mItems = items;
        this.qualifyingQuestionCallbackInterface = qualifyingQuestionCallbackInterface;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case 2: // yes or no
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.core_edit_short_text, parent, false);
                ((TextView) v.findViewById(R.id.edit_question_type)).setText("Yes or No Answer");
                break;
            case 3: // long text
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.core_edit_short_text, parent, false);
                ((TextView) v.findViewById(R.id.edit_question_type)).setText("Long Response Field");
                break;
            case 4: // multichoice
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.core_edit_multichoice, parent, false);
                break;
            case 5: // short text
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.core_edit_short_text, parent, false);
                ((TextView) v.findViewById(R.id.edit_question_type)).setText("Short Response Field");
                break;
            case 11: // date
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.core_edit_short_text, parent, false);
                ((TextView) v.findViewById(R.id.edit_question_type)).setText("Date Picker");
                break;
            case 12: // single check
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.core_edit_short_text, parent, false);
                ((TextView) v.findViewById(R.id.edit_question_type)).setText("Single Checkbox");
                break;
            default: // rating
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.core_edit_short_text, parent, false);
                ((TextView) v.findViewById(R.id.edit_question_type)).setText("Star Rating");
                break;
        }
        return new ItemViewHolder(v, itemDismissedInterface);
    }

    /**
     * Holder most recently bound at the final position; it is not cleared when that holder is
     * later bound elsewhere.
     */
    public ItemViewHolder lastView;

    @Override
    public int getItemViewType(int position) {
        // Using the question type as the view type means RecyclerView only recycles holders
        // between rows of the same type, so a multichoice holder never gets a short-text item.
        return mItems.get(position).getQuestionType();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // With 5 items, binding position 4 stores this holder; addItem's full rebind moves it to
        // the new last row.
        if (position == getItemCount() - 1) {
            lastView = holder;
        }

        holder.editTitle.setText(mItems.get(position).getEditTitle());

        // Only ACTION_DOWN starts a drag, and returning false leaves the touch unconsumed for the
        // handle's other listeners.
        holder.handleView.setOnTouchListener((v, event) -> {
            if (MotionEventCompat.getActionMasked(event) ==
                    MotionEvent.ACTION_DOWN) {
                mDragStartListener.onStartDrag(holder);
            }
            return false;
        });

        holder.trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.onItemClear();
                // onItemClear has already removed the row, so the size passed is the count after
                // removal: 3 rows become 2.
                qualifyingQuestionCallbackInterface.itemDismissed(mItems.size());
            }
        });

        // A rebound holder drops the watcher of its previous bind, so each row keeps one.
        holder.editTitle.removeTextChangedListener(holder.titleWatcher);
        holder.titleWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Uses the holder's current adapter position rather than the bound one, so after a
                // drag the edit lands on the item now shown in this row.
                mItems.get(holder.getAdapterPosition()).setEditTitle(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        holder.editTitle.addTextChangedListener(holder.titleWatcher);

        // multichoice
        if (mItems.get(position).getQuestionType() == 4) {
            // Type 4 is the multichoice type, the only one whose layout has option fields to fill.
            holder.setupMultichoice(mItems.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swaps only the two positions, so order is kept when moves arrive one step at a time; a
        // single move from 0 to 3 would exchange items 0 and 3 and leave 1 and 2 where they are.
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }


    @Override
    public void onItemDismiss(int position) {
        // The item is removed before notifying so RecyclerView animates against the updated count;
        // List.remove throws for an index outside the list.
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    public void addItem(FeedbackEditItem item) {
        mItems.add(item);
        // A full rebind, rather than notifyItemInserted, also refreshes every row's watcher and
        // lastView.
        notifyDataSetChanged();
    }

    public List<FeedbackEditItem> getItems() {
        // Returns the live list, so callers read the current order and edited titles.
        return mItems;
    }

    /**
     * View holder with a "handle" view that initiates a drag event when touched.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        public final ImageView handleView;
        public final ImageView trash;
        public final EditText editTitle;
        /**
         * Only filled for type 4 rows through setupMultichoice.
         */
        public final CoreEditMultichoiceFields multichoiceFields;
        /**
         * Watcher from this holder's latest bind, kept so the next bind can detach it.
         */
        TextWatcher titleWatcher;
        OnItemDismissedInterface itemDismissedInterface;
        public ItemViewHolder(View itemView, OnItemDismissedInterface itemDismissedInterface) {
            super(itemView);
            handleView = itemView.findViewById(R.id.edit_handle);
            trash = itemView.findViewById(R.id.edit_trash);
            editTitle = itemView.findViewById(R.id.edit_title);
            multichoiceFields = itemView.findViewById(R.id.multichoice_fields);

            this.itemDismissedInterface = itemDismissedInterface;
        }

        public void setupMultichoice(FeedbackEditItem feedbackEditItem) {
            ArrayList<QualifyingQuestionOption> options = feedbackEditItem.getOptions();
            // Cleared first because holders are recycled and would otherwise keep the previous
            // item's options; null options leave the field empty.
            multichoiceFields.removeAllItems();
            multichoiceFields.setQuestion(feedbackEditItem.getQuestion());

            if (options != null) {
                for (int i = 0; i < options.size(); i++) {
                    multichoiceFields.addItem(options.get(i));
                }
            }
        }

        @Override
        public void onItemSelected() {
            // Highlights the row in light gray when the touch helper reports it selected.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // The keyboard is hidden first, since this row's EditText may have focus and the row
            // is about to be removed.
            EntegyTools.hideKeyboard(itemView.getContext(), itemView);

            // getAdapterPosition gives the row's current index, so removal stays correct after
            // earlier moves.
            itemDismissedInterface.onItemDismiss(getAdapterPosition());
        }
    }

    /**
     * Lets holders remove a row by position without knowing the adapter type.
     */
    private interface OnItemDismissedInterface {
        void onItemDismiss(Integer pos);
    }
}
