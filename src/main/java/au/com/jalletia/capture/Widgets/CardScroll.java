/*
 * Lays out cards in a row inside a horizontal scroller, wrapped in a vertical ScrollView, all
 * inflated from one layout. addCard appends each card to the container, and cardItems records it
 * and hands it its index for CardBase's margin. An optional see-more card, followed by a 16 dp
 * spacer, can be added at the end; at most one exists at a time. Its click listener is kept in a
 * field, so it can be set before or after that card exists. showNoData puts an image into the same
 * container.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.R;

import java.util.ArrayList;

public class CardScroll extends ScrollView {


    private LinearLayout container;
    private HorizontalScrollView scroller;
    /**
     * Only regular cards go in this list. The see-more card, its spacer and no-data images are not
     * tracked, so cardCount excludes them.
     */
    public ArrayList<CardBase> cardItems = new ArrayList<>();

    private CardBase seeMoreCard;
    private LinearLayout seeMoreMargin;
    private OnClickListener seeMoreOnClickListener;


    public CardScroll(Context context) {
        super(context);
        initView(context);
    }

    public CardScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CardScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /** Adds a card item to the object
     *
     * @param card
     */
    public void addCard(CardBase card) {
        // addView appends, so a card added while a see-more card is present lands after it and its
        // spacer.
        container.addView(card);
        // The index is the list size before adding, so the first card gets 0 and the second gets
        // 1.
        card.cardIndex = cardItems.size();
        cardItems.add(card);
    }

    /** Removes all card items from the object
     *
     */
    public void removeAllCards() {
        for (int i = 0; i < cardItems.size(); i++) {
            // Only tracked cards are removed; the see-more card, its spacer and any no-data images
            // stay in the container.
            container.removeView(cardItems.get(i));
        }
        // A fresh list makes the next addCard start again at index 0.
        cardItems = new ArrayList<>();
    }

    /** Returns the total current card items
     *
     * @return
     */
    public int cardCount() {
        return cardItems.size();
    }

    /** Adds a see more card at the end of the card list
     *
     */
    public void addSeeMoreCard() {
        // While a see-more card exists, further calls do nothing until removeSeeMoreCard clears
        // the field.
        if (seeMoreCard == null) {
            seeMoreCard = new SeeMoreCard(getContext());
            container.addView(seeMoreCard);
            seeMoreMargin = new LinearLayout(getContext());
            // The spacer is 16 dp wide and fills the container's height, adding end padding after
            // the card.
            seeMoreMargin.setLayoutParams(new LinearLayout.LayoutParams(EntegyTools.dpToPx(getContext(), 16), LinearLayout.LayoutParams.MATCH_PARENT));
            container.addView(seeMoreMargin);

            // A listener registered earlier through onSeeMoreClick is applied here.
            if (seeMoreOnClickListener != null) {
                seeMoreCard.setOnClickListener(seeMoreOnClickListener);
            }
        }
    }
    public void addSeeMoreCard(CardBase seeMoreCard) {
        // If a see-more card already exists, the card passed in is ignored and never added.
        if (this.seeMoreCard == null) {
            this.seeMoreCard = seeMoreCard;
            container.addView(this.seeMoreCard);
            seeMoreMargin = new LinearLayout(getContext());
            seeMoreMargin.setLayoutParams(new LinearLayout.LayoutParams(EntegyTools.dpToPx(getContext(), 16), LinearLayout.LayoutParams.MATCH_PARENT));
            container.addView(seeMoreMargin);

            if (seeMoreOnClickListener != null) {
                this.seeMoreCard.setOnClickListener(seeMoreOnClickListener);
            }
        }
    }
    /** Removes the see more card (if exists)
     *
     */
    public void removeSeeMoreCard() {
        if (seeMoreCard != null) {
            container.removeView(seeMoreCard);
            container.removeView(seeMoreMargin);
            // Clearing both fields lets addSeeMoreCard run again.
            seeMoreCard = null;
            seeMoreMargin = null;
        }
    }



    /** See more onclick listener
     *
     * @param onClickListener on click listener for the see more card
     */
    public void onSeeMoreClick(OnClickListener onClickListener) {
        // The listener is stored so that a see-more card added later also receives it.
        seeMoreOnClickListener = onClickListener;
        if (seeMoreCard != null) {
            seeMoreCard.setOnClickListener(seeMoreOnClickListener);
        }
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.card_scroll_layout, this);

        container = findViewById(R.id.card__scroll_container);
        scroller = findViewById(R.id.scroll_view_scroller);

        // Both scroll bars of the horizontal scroller are hidden.
        scroller.setHorizontalScrollBarEnabled(false);
        scroller.setVerticalScrollBarEnabled(false);
    }


    /**
     * Each call adds another image, and removeAllCards does not remove them.
     */
    public void showNoData(){

        ImageView noLeads = new ImageView(this.getContext());
        ViewGroup.LayoutParams params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);


        noLeads.setLayoutParams(params);
        noLeads.setImageDrawable(getResources().getDrawable(R.drawable.capture_dashboard_no_leads));

        container.addView(noLeads);






    }


}
