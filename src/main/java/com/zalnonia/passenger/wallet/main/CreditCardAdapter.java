/*
 * Draws the cards as one RecyclerView that mixes company-name header rows with card rows, so every
 * row position goes through a header map. headers is keyed by adapter row, and
 * cardToAdapterPosition and adapterToCardPosition convert between rows and indexes into cards, the
 * list the presenter owns and edits. Each card holder gets three listener objects that report row
 * taps, delete taps and switch changes, together with the holder, to one OnCardActionListener. At
 * most one selected row shows card details, and a registered HeaderShiftObserver moves header
 * positions when a single card is removed.
 */
package com.zalnonia.passenger.wallet.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.CreditCard;

import java.util.Arrays;
import java.util.List;

public class CreditCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = CreditCardListActivity.class.getSimpleName();

    private List<CreditCard> cards;
    private Context context;
    private final LayoutInflater inflater;
    /**
     * Package-visible so the three listener classes can read it when an event fires; while it is
     * null, events are dropped.
     */
    OnCardActionListener cardClickListener;
    /**
     * Adapter row of the expanded card, or -1 when none is expanded.
     */
    private int selectedPosition;
    /**
     * Keyed by adapter row; SparseArray keeps its keys ascending, which the early-stopping scans
     * in both position converters depend on.
     */
    SparseArray<SectionHeader> headers = new SparseArray<>();

    /**
     * cardPosition is the index in cards of the first card under this header; adapterPosition is
     * its row, assigned by setHeaders.
     */
    public static class SectionHeader {
        CharSequence title;
        int cardPosition;
        int adapterPosition;

        public SectionHeader(int cardPosition, CharSequence title) {
            this.cardPosition = cardPosition;
            this.title = title;
        }

        public CharSequence getTitle() {
            return title;
        }
    }

    public interface OnCardActionListener {
        void onCardAction(CardViewHolder cardViewHolder, View view);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView headerTitle;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerTitle = (TextView) itemView.findViewById(R.id.company_name);
        }
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView cardLogo;
        TextView primaryTag;
        TextView cardNumberHeader;
        TextView cardNumberText;
        TextView cardExpiryHeader;
        TextView cardExpiryText;
        TextView deleteButton;
        View divider;
        TextView setPrimaryText;
        SwitchCompat primarySwitch;
        CompoundButton.OnCheckedChangeListener checkedListener;

        public CardViewHolder(View itemView) {
            super(itemView);
            cardLogo = (ImageView) itemView.findViewById(R.id.card_img);
            primaryTag = (TextView) itemView.findViewById(R.id.primary_card_tag);
            cardNumberHeader = (TextView) itemView.findViewById(R.id.card_num_header);
            cardNumberText = (TextView) itemView.findViewById(R.id.card_num_textview);
            cardExpiryHeader = (TextView) itemView.findViewById(R.id.card_expiry_header);
            cardExpiryText = (TextView) itemView.findViewById(R.id.card_expiry_textview);
            deleteButton = (TextView) itemView.findViewById(R.id.delete_card);
            divider = itemView.findViewById(R.id.vertical_divider);
            setPrimaryText = (TextView) itemView.findViewById(R.id.set_primary_textview);
            primarySwitch = (SwitchCompat) itemView.findViewById(R.id.primary_card_switch);
        }

        public void showDetails() {
            cardNumberText.setVisibility(View.VISIBLE);
            cardExpiryHeader.setVisibility(View.VISIBLE);
            cardExpiryText.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            setPrimaryText.setVisibility(View.VISIBLE);
            primarySwitch.setVisibility(View.VISIBLE);
        }

        public void hideDetails() {
            cardNumberText.setVisibility(View.GONE);
            cardExpiryHeader.setVisibility(View.GONE);
            cardExpiryText.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            setPrimaryText.setVisibility(View.GONE);
            primarySwitch.setVisibility(View.GONE);
        }

        public void setCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
            checkedListener = listener;
        }

        /**
         * Detaching first stops setChecked during binding from firing PrimarySwitchListener, which
         * would otherwise report a primary change for every bound row whose switch state differs.
         */
        public void setPrimary(boolean primary) {
            detachCheckedListener();
            primarySwitch.setChecked(primary);
            attachCheckedListener();
        }

        private void attachCheckedListener() {
            primarySwitch.setOnCheckedChangeListener(checkedListener);
        }

        private void detachCheckedListener() {
            primarySwitch.setOnCheckedChangeListener(null);
        }
    }

    public CreditCardAdapter(Context context, OnCardActionListener cardClickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.cardClickListener = cardClickListener;
        this.selectedPosition = -1;

        // Lets a single-card removal reported through notifyItemRemoved update the card and row
        // positions stored in headers.
        registerAdapterDataObserver(new HeaderShiftObserver(this));

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any view type other than 0 or 1 yields null; getItemViewType returns only those two.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 0:
                View companyNameHeader = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.company_name_header, viewGroup, false);
                viewHolder = new HeaderViewHolder(companyNameHeader);
                break;

            case 1:
                View cardBankItem = inflater.inflate(R.layout.credit_card_item, viewGroup, false);
                final CardViewHolder cardViewHolder = new CardViewHolder(cardBankItem);
                // Listeners are made once per holder and read the holder when they fire, so a
                // recycled holder needs no rewiring in onBindViewHolder.
                cardViewHolder.itemView.setOnClickListener(new CardItemClickListener(this, cardViewHolder));
                cardViewHolder.deleteButton.setOnClickListener(new DeleteClickListener(this, cardViewHolder));
                cardViewHolder.setCheckedListener(new PrimarySwitchListener(this, cardViewHolder));

                viewHolder = cardViewHolder;
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.headerTitle.setText(headers.get(position).getTitle());
                break;


            case 1:
                CardViewHolder creditCardViewHolder = (CardViewHolder) holder;

                // Card rows are shifted by the header rows above them; for example, with headers
                // at rows 2 and 6, row 7 reads cards[5].
                CreditCard creditCard = cards.get(adapterToCardPosition(position));

                boolean isPrimary = creditCard.isPrimary();
                boolean isSelected = isSelected(position);

                //If selected, show all
                //If not selected, show selective content
                creditCardViewHolder.primaryTag.setVisibility(isPrimary ? View.VISIBLE : View.INVISIBLE);
                creditCardViewHolder.primaryTag.setText(creditCard.getUserGroupID() == 0 ? R.string.primary_card : R.string.company_primary_card);
                creditCardViewHolder.setPrimaryText.setText(context.getString(isPrimary ? R.string.your_primary : R.string.set_as_primary));
                // Goes through setPrimary so that binding does not fire the switch listener.
                creditCardViewHolder.setPrimary(isPrimary);
                setCardLogo(creditCardViewHolder, adapterToCardPosition(position));

                if (isSelected) {
                    creditCardViewHolder.showDetails();
                    creditCardViewHolder.cardNumberHeader.setText(context.getString(R.string.card_number));
                    creditCardViewHolder.cardNumberText.setText(creditCard.getHiddenRefNumber());
                    creditCardViewHolder.cardExpiryText.setText(creditCard.getExpiryDate());
                    // Even when expanded, the switch is hidden for the primary card, so a primary
                    // card cannot be switched off from its own row.
                    creditCardViewHolder.primarySwitch.setVisibility(isPrimary ? View.INVISIBLE : View.VISIBLE);
                } else {
                    creditCardViewHolder.hideDetails();
                    // Collapsed rows show the card's hidden ref number in the header field in
                    // place of the label.
                    creditCardViewHolder.cardNumberHeader.setText(creditCard.getHiddenRefNumber());
                }
                break;
        }

    }

    /**
     * Sorts the headers by card position, then gives each one the row equal to its card position
     * plus the count of headers before it; card positions 5 and 2 give rows 2 and 6. The old map
     * is discarded, and adapterPosition on the passed objects is overwritten.
     */
    public void setHeaders(List<SectionHeader> headersList) {
        headers.clear();
        SectionHeader[] sortedHeaders = headersList.toArray(new SectionHeader[headersList.size()]);
        Arrays.sort(sortedHeaders, new SectionHeaderComparator(this));
        int delta = 0;
        for (SectionHeader header : sortedHeaders) {
            header.adapterPosition = header.cardPosition + delta;
            headers.append(header.adapterPosition, header);
            ++delta;
        }
    }

    private void setCardLogo(CardViewHolder holder, int pos) {
        String type = cards.get(pos).getType();
        // Matching ignores case; a null or unknown type falls through to the generic card image,
        // since equalsIgnoreCase returns false for null.
        if (("visa").equalsIgnoreCase(type)) {
            holder.cardLogo.setImageResource(R.drawable.visa);
        } else if (("mastercard").equalsIgnoreCase(type)) {
            holder.cardLogo.setImageResource(R.drawable.master);
        } else if (("jcb").equalsIgnoreCase(type)) {
            holder.cardLogo.setImageResource(R.drawable.jcb);
        } else if (("diners club").equalsIgnoreCase(type)) {
            holder.cardLogo.setImageResource(R.drawable.dinersclub);
        } else if (("amex").equalsIgnoreCase(type)) {
            holder.cardLogo.setImageResource(R.drawable.amex);
        } else if (("discover").equalsIgnoreCase(type)) {
            holder.cardLogo.setImageResource(R.drawable.discover);
        } else {
            holder.cardLogo.setImageResource(R.drawable.card);
        }
    }

    @Override
    public int getItemCount() {
        // Rows are cards plus header rows, and a null list counts as zero cards.
        return (cards == null ? 0 : cards.size()) + headers.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? 0 : 1;
    }

    public void setCards(List<CreditCard> cards) {
        clearSelection();
        this.cards = cards;
    }

    boolean isSelected(int position) {
        return getSelectedPosition() == position;
    }

    int getSelectedPosition() {
        return selectedPosition;
    }

    void clearSelection() {
        selectedPosition = -1;
    }

    void toggleSelection(int position) {
        // Selecting the expanded row again collapses it, and any other row replaces the selection,
        // so at most one row is expanded.
        selectedPosition = isSelected(position) ? -1 : position;
    }

    final boolean isHeader(int adapterPosition) {
        return headers.get(adapterPosition) != null;
    }

    /**
     * Adds one for each header whose first card is at or before this card, stopping at the first
     * header past it; with headers at card positions 2 and 5, card 2 is row 3 and card 5 is row 7.
     */
    public int cardToAdapterPosition(int cardPosition) {
        int offset = 0;
        //linear scan over the headers
        for (int i = 0; i < headers.size() && headers.valueAt(i).cardPosition <= cardPosition; ++i) {
            ++offset;
        }
        return cardPosition + offset;
    }

    /**
     * Header rows map to -1; any other row loses one for each header row at or above it, so with
     * headers at rows 2 and 6, row 4 is card 3 and row 7 is card 5.
     */
    public int adapterToCardPosition(int adapterPosition) {
        if (isHeader(adapterPosition)) {
            return -1;
        } else {
            int offset = 0;
            //linear scan over the headers
            for (int i = 0; i < headers.size() && headers.valueAt(i).adapterPosition <= adapterPosition; ++i) {
                --offset;
            }
            return adapterPosition + offset;
        }
    }
}
