/*
 * Builds the payment list rows in this order: an optional cash row, the primary cards, then, if
 * group cards exist, a header with the group's name and its cards, and last an optional add-card
 * row. The activity sets the lists and flags and then calls notify. getItemCount, getItemViewType
 * and onBindViewHolder all derive the rows from those same fields, so the fields must be updated
 * together before a redraw. While cash is shown, row 0 is cash, and selection indexes use the same
 * numbering as the presenter.
 */
package com.zalnonia.passenger.grabbiz.paymentMethod;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.CreditCard;

import java.util.List;

public class PaymentMethodAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes from getItemViewType; the cash row and the card rows share PRIMARY_CARD.
     */
    private static final int PRIMARY_CARD = 0;
    private static final int ADD_CARD = 1;
    private static final int GROUP_CARD_HEADER = 2;

    /**
     * Package-visible so the click listeners can forward to it.
     */
    SelectionListener listener;

    private boolean cardsEnabled;
    private boolean paymentEnabled;
    private boolean showAddCard;
    private boolean cashHidden;

    private List<CreditCard> primaryCards;
    private List<CreditCard> groupCards;
    private String headerTitle;

    /**
     * List position of the selected row; while cash is shown, 0 is the cash row.
     */
    private int selectedIndex;

    public PaymentMethodAdapter(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case PRIMARY_CARD: {
                View linearLayout = LayoutInflater.from(context).inflate(R.layout.card_payment_item, parent, false);
                CardHolder h = new CardHolder(linearLayout);
                viewHolder = h;
                // The listener holds the holder itself, so it reports whatever position and card
                // the holder is bound to at click time.
                h.itemView.setOnClickListener(new CardClickListener(this, h));
                break;
            }
            case ADD_CARD: {
                View linearLayout = LayoutInflater.from(context).inflate(R.layout.grabbiz_add_card_layout, parent, false);
                AddCardHolder h = new AddCardHolder(linearLayout);
                viewHolder = h;
                h.addCardButton.setOnClickListener(new AddCardClickListener(this));
                break;
            }
            case GROUP_CARD_HEADER: {
                View linearLayout = LayoutInflater.from(context).inflate(R.layout.company_name_header, parent, false);
                viewHolder = new CompanyHeaderHolder(linearLayout);
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int type = getItemViewType(position);

        switch (type) {
            case PRIMARY_CARD: {
                CardHolder h = (CardHolder) holder;
                bindCardIcon(h, position);
                // getSelectedIndex may move a cash selection to row 1 when cash is off.
                final int selected = getSelectedIndex();
                // While cash is hidden, no row is drawn as selected.
                h.itemView.setActivated(selected == position && !cashHidden);
                h.checkedLabel.setChecked(selected == position && !cashHidden);
                // Only position 0 can be dimmed, and only when cash is off and not hidden; with
                // cash hidden, position 0 is a card and stays enabled.
                setIconAlpha(h.iconView, position != 0 || paymentEnabled || cashHidden);
                setViewEnabled(h.itemView, (position != 0 || paymentEnabled || cashHidden));
                if (position == 0 && !cashHidden) {
                    h.checkedLabel.setText(R.string.payments_method_cash);
                } else {
                    if (!cashHidden) {
                        // Drops the cash row so the position counts within the card lists; with
                        // cash shown, list row 3 becomes primary card index 2.
                        position = position - 1;
                    }
                    if (position < primaryCards.size()) {
                        h.checkedLabel.setText(primaryCards.get(position).getHiddenRefNumber());
                        h.card = primaryCards.get(position);
                    } else {
                        // One more row is skipped for the group header. With cash shown and 2
                        // primary cards, list row 4 becomes 3, then 3 - 3 = 0, the first group
                        // card.
                        position = position - (primaryCards.size() + 1);
                        h.checkedLabel.setText(groupCards.get(position).getHiddenRefNumber());
                        h.card = groupCards.get(position);
                    }
                }
                break;
            }

            case ADD_CARD: {
                AddCardHolder h = (AddCardHolder) holder;
                // The unavailable label shows unless cards are enabled and cash is either enabled
                // or hidden.
                h.unavailableLabel.setVisibility(cardsEnabled && (paymentEnabled || cashHidden) ?
                        View.GONE : View.VISIBLE);
                break;
            }

            case GROUP_CARD_HEADER: {
                CompanyHeaderHolder h = (CompanyHeaderHolder) holder;
                h.titleView.setText(headerTitle);
                break;
            }
        }
    }

    /**
     * Direct children are disabled too so their own disabled styling shows; deeper descendants are
     * left alone.
     */
    private void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup content = (ViewGroup) view;
            final int n = content.getChildCount();
            for (int i = 0; i < n; i++) {
                View child = content.getChildAt(i);
                child.setEnabled(enabled);
            }
        }
    }

    private void setIconAlpha(ImageView view, boolean enabled) {
        if (Build.VERSION.SDK_INT >= 16) {
            // Both calls take 0 to 255: 255 draws the icon fully opaque and 128 about half, which
            // marks a disabled row.
            view.setImageAlpha(enabled ? 255 : 128);
        } else {
            view.setAlpha(enabled ? 255 : 128);
        }
    }

    @Override
    public int getItemCount() {
        // No rows are listed when both cash and cards are off.
        final boolean available = cardsEnabled || paymentEnabled;
        if (!available) {
            return 0;
        }

        int n = 1; // cash row
        // For example, cash shown, 2 primary cards, the add-card row and 3 group cards give 1 + 2
        // + 1 + (3 + 1) = 8 rows.
        n += (primaryCards != null && cardsEnabled) ? primaryCards.size() : 0;
        n += showAddCard ? 1 : 0;
        if (cardsEnabled && hasAdditionalCards()) {
            // The extra one is the group header row.
            n += groupCards.size() + 1;
        }

        if (cashHidden) {
            // Hidden cash removes the row counted above.
            --n;
        }

        return n;
    }

    @Override
    public int getItemViewType(int position) {
        // The last row is the add-card row when that row is shown, otherwise a card row. The
        // header follows the cash row, when shown, and the primary cards. primaryCards must be set
        // before this runs.
        if (position == getItemCount() - 1) {
            return showAddCard ? ADD_CARD : PRIMARY_CARD;
        } else if (position == primaryCards.size() + (cashHidden ? 0 : 1) && hasAdditionalCards()) {
            return GROUP_CARD_HEADER;
        }

        return PRIMARY_CARD;
    }

    private boolean hasAdditionalCards() {
        return groupCards != null && groupCards.size() > 0;
    }

    /**
     * Uses the same position mapping as onBindViewHolder. Card types are matched ignoring case,
     * and any unlisted type gets the generic card icon.
     */
    private void bindCardIcon(CardHolder h, int position) {
        if (position == 0 && !cashHidden) {
            h.iconView.setImageResource(R.drawable.ic_cash);
        } else {
            CreditCard card;
            if (!cashHidden) {
                position = position - 1;
            }

            if (position < primaryCards.size()) {
                card = primaryCards.get(position);
            } else {
                position = position - (primaryCards.size() + 1);
                card = groupCards.get(position);
            }

            String type = card.getType();
            // The raw type string is also the icon's accessibility description.
            h.iconView.setContentDescription(type);
            if ("visa".equalsIgnoreCase(type)) {
                h.iconView.setImageResource(R.drawable.visa);
            } else if ("mastercard".equalsIgnoreCase(type)) {
                h.iconView.setImageResource(R.drawable.master);
            } else if ("jcb".equalsIgnoreCase(type)) {
                h.iconView.setImageResource(R.drawable.jcb);
            } else if ("diners club".equalsIgnoreCase(type)) {
                h.iconView.setImageResource(R.drawable.dinersclub);
            } else if ("amex".equalsIgnoreCase(type)) {
                h.iconView.setImageResource(R.drawable.amex);
            } else if ("discover".equalsIgnoreCase(type)) {
                h.iconView.setImageResource(R.drawable.discover);
            } else {
                h.iconView.setImageResource(R.drawable.card);
            }
        }
    }

    public void setPrimaryCards(List<CreditCard> primaryCards) {
        this.primaryCards = primaryCards;
    }

    public void setGroupCards(List<CreditCard> groupCards, String name) {
        this.groupCards = groupCards;
        headerTitle = name;
    }

    public void setShowAddCard(boolean show) {
        showAddCard = show;
    }

    public void setCardsEnabled(boolean enabled) {
        cardsEnabled = enabled;
    }

    public void setPaymentEnabled(boolean enabled) {
        paymentEnabled = enabled;
    }

    public void setCashHidden(boolean cashHidden) {
        this.cashHidden = cashHidden;
    }
    public void setSelectedIndex(int index) {
        if (!paymentEnabled && index == 0) {
            // With cash shown, row 1 is the first card.
            this.selectedIndex = 1; // if cash disabled then user cannot choose it
        } else {
            this.selectedIndex = index;
        }
    }

    public int getSelectedIndex() {
        // The rule is applied again on read because paymentEnabled may have been switched off
        // after the index was set.
        if (!paymentEnabled && selectedIndex == 0) {
            setSelectedIndex(1);
            return selectedIndex;
        } else {
            return selectedIndex;
        }
    }

    /**
     * Implemented by the activity; the holder gives the row's adapter position and its bound card.
     */
    public interface SelectionListener {
        void onCardSelected(CardHolder holder, View row);

        void onAddCardClicked();
    }

    /**
     * card is filled on bind for card rows, and the debt flow reads it when the row is clicked.
     */
    public static class CardHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        AppCompatCheckedTextView checkedLabel;
        CreditCard card;

        public CardHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.method_img);
            checkedLabel = (AppCompatCheckedTextView) view.findViewById(R.id.payment_method);
        }
    }

    public static class AddCardHolder extends RecyclerView.ViewHolder {

        Button addCardButton;
        TextView unavailableLabel;

        public AddCardHolder(View view) {
            super(view);
            addCardButton = (Button) view.findViewById(R.id.payment_add_card_btn);
            unavailableLabel = (TextView) view.findViewById(R.id.tv_payment_method_unavailable);
        }
    }

    public static class CompanyHeaderHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public CompanyHeaderHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.company_name);
        }
    }
}
