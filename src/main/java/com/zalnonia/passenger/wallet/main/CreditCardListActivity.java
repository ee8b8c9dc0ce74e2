/*
 * Hosts the wallet card screen and serves both as the View2 the presenter drives and as the
 * adapter's card action listener. Taps arrive in onCardAction with a holder: switch and delete
 * taps are converted from adapter row to card index before they reach the presenter, while row
 * taps only expand or collapse details. The presenter edits the list the adapter shares and then
 * calls back here to notify the adapter. The presenter is registered with EventBus from onStart to
 * onStop, and the wallet reloads on every onResume.
 */
package com.zalnonia.passenger.wallet.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.CreditCard;
import com.solrazo.passenger.model.TagType;
import com.solrazo.passenger.preferences.EventBus;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.cashless.CashlessManager;
import com.zalnonia.passenger.cashless.PaymentWebviewActivity;
import com.zalnonia.passenger.grabbiz.TagRepositoryImpl;
import com.zalnonia.passenger.wallet.add.AddCardActivity;
import com.zalnonia.passenger.widget.ListDivider;

import java.util.ArrayList;
import java.util.List;

public class CreditCardListActivity extends BaseActivity implements View.OnClickListener, CardListContract.View2, CreditCardAdapter.OnCardActionListener {
    public static final String TAG = CreditCardListActivity.class.getSimpleName();

    private RecyclerView cardList;
    private FloatingActionButton addCardFab;
    CardListContract.Presenter presenter;
    private RecyclerView.ItemAnimator itemAnimator;
    private CreditCardAdapter adapter;
    private Button addNewCardButton;
    private View noCardImage;
    private TextView noCardText;
    /**
     * Provider index set by the presenter; a value of 2 hides the add-card button in showCards.
     */
    private int paymentId;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, CreditCardListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_list);
        setToolbar((Toolbar) findViewById(R.id.credit_card_list_toolbar));
        setHomeAsUpEnabled(true);
        setActionBarTitle(getString(R.string.grab_pay));

        presenter = new CardListPresenterImpl(this, new TagRepositoryImpl(this));

        cardList = (RecyclerView) findViewById(R.id.credit_card_recycler_view);
        addCardFab = (FloatingActionButton) findViewById(R.id.add_card_fab);
        addCardFab.setOnClickListener(this);
        itemAnimator = cardList.getItemAnimator();
        addNewCardButton = (Button) findViewById(R.id.add_new_card_btn);
        noCardImage = findViewById(R.id.no_card_img);
        noCardText = (TextView) findViewById(R.id.no_card_text);
        addNewCardButton.setOnClickListener(this);

        adapter = new CreditCardAdapter(this, this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        cardList.setLayoutManager(layoutManager);
        cardList.setAdapter(adapter);
        cardList.setHasFixedSize(false);
        ListDivider cardDivider = new ListDivider(this, null, true,
                true);
        cardList.addItemDecoration(cardDivider);
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("payment_id", paymentId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected Object createEventSubscriber() {
        return null;
    }

    @Override
    public void onClick(View v) {
        if (!isActivityAlive() || v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.add_new_card_btn:
            case R.id.add_card_fab:
                presenter.addCard();
                break;
        }

    }

    @Override
    public void onCardAction(CreditCardAdapter.CardViewHolder holder, View view) {
        if (!isActivityAlive() || holder == null || view == null) {
            return;
        }

        // This is the adapter row, which counts header rows, while the presenter calls take card
        // indexes, hence the conversions below.
        int position = holder.getAdapterPosition();
        switch (view.getId()) {
            case R.id.primary_card_switch:
                int cardPosition = adapter.adapterToCardPosition(position);
                presenter.setPrimaryCard(cardPosition);
                break;

            case R.id.delete_card:
                cardPosition = adapter.adapterToCardPosition(position);
                presenter.deleteCard(cardPosition);
                break;

            case R.id.card_item_view:
                if (adapter.isSelected(position)) {
                    deselectCard(position);
                } else {
                    selectCard(position);
                }
        }


    }

    @Override
    public void openAddCardOrPayment(int provider, List<CreditCard> cards) {
        switch (provider) {
            case 2://cybersource
                PaymentWebviewActivity.start(this);
                break;

            // Any other index, -1 included, opens the add-card screen with the provider index and
            // the given cards.
            default:
                AddCardActivity.start(this, provider, cards);
                break;
        }
    }

    @Override
    public void hideContent() {
        if (isActivityAlive()) {
            cardList.setVisibility(View.GONE);
            addCardFab.setVisibility(View.GONE);
            addNewCardButton.setVisibility(View.GONE);
            noCardImage.setVisibility(View.GONE);
            noCardText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showEmptyState() {
        if (isActivityAlive()) {
            adapter.setCards(null);
            findViewById(R.id.card_list_layout).setBackgroundResource(R.color.light_grey_rebranding);

            cardList.setVisibility(View.GONE);
            addCardFab.setVisibility(View.GONE);
            addNewCardButton.setVisibility(View.VISIBLE);
            noCardImage.setVisibility(View.VISIBLE);
            noCardText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showCards(List<CreditCard> cards, List<TagType> tagTypes) {
        if (!isActivityAlive()) {
            return;
        }

        // derive section headers
        int companyId = 0;
        List<CreditCardAdapter.SectionHeader> headers = new ArrayList<>();
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).getUserGroupID() != companyId && tagTypes != null) {
                for (TagType tag : tagTypes) {
                    if (cards.get(i).getUserGroupID() == tag.getId()) {
                        headers.add(new CreditCardAdapter.SectionHeader(i, tag.getDisplayName()));
                        companyId = tag.getId();
                    }
                }
            }
        }

        // set data
        adapter.setCards(cards);
        adapter.setHeaders(headers);
        // A full refresh, since header rows may have moved along with the cards.
        adapter.notifyDataSetChanged();

        findViewById(R.id.card_list_layout).setBackgroundResource(R.color.pale_grey_rebranding);
        cardList.setVisibility(View.VISIBLE);
        addCardFab.setVisibility(2 == getPaymentId() ? View.GONE : View.VISIBLE);
        addNewCardButton.setVisibility(View.GONE);
        noCardImage.setVisibility(View.GONE);
        noCardText.setVisibility(View.GONE);
    }

    public void selectCard(int position) {
        if (!isActivityAlive()) {
            return;
        }
        int previousSelection = adapter.getSelectedPosition();
        // Collapses the previous row first (deselectCard ignores -1), so the cleared selection
        // lets toggleSelection select the new row.
        deselectCard(previousSelection);

        adapter.toggleSelection(position);
        adapter.notifyItemChanged(position);
    }

    public void deselectCard(int position) {
        if (!isActivityAlive()) {
            return;
        }

        if (position != -1) {
            adapter.clearSelection();
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void removeCardAt(int cardPosition) {
        if (!isActivityAlive()) {
            return;
        }

        adapter.clearSelection();
        // notifyItemRemoved reaches HeaderShiftObserver, which shifts headers for a single
        // removal, and notifyDataSetChanged then rebinds every row against the list the presenter
        // has already shortened.
        adapter.notifyItemRemoved(cardPosition);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void moveCardToTop(int cardPosition) {
        if (!isActivityAlive()) {
            return;
        }

        adapter.clearSelection();
        // Rebinds the rows from the top through the card's row so primary tags and switches show
        // the new flags; card 3 below one header is row 4, so rows 0 to 4 change.
        adapter.notifyItemRangeChanged(0, adapter.cardToAdapterPosition(cardPosition) + 1);
        // isRunning with a listener calls it once current animations finish, or at once if none
        // are running; only then does MoveCardCallback have the presenter reorder the list.
        itemAnimator.isRunning(new MoveCardCallback(this, cardPosition));
    }

    @Override
    public void notifyCardMoved(int cardId, int delta) {
        if (!isActivityAlive()) {
            return;
        }

        // The target row is delta rows above; card 4 with a header at card 2 is row 5 and moves to
        // row 3 for delta 2. The move stays within one group, so no header row lies between.
        int fromAdapterPos = adapter.cardToAdapterPosition(cardId);
        adapter.notifyItemMoved(fromAdapterPos, fromAdapterPos - delta);
    }

    @Override
    public void setLoading(boolean loading) {
        dismissProgressDialog();

        if (loading) {
            showProgressDialog(getString(R.string.customer_support_loading), false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration happens before onResume starts the load, and it is undone in onStop.
        EventBus.register(presenter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.unregister(presenter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the add-card or payment screen reloads the list.
        presenter.loadWalletInfo();
    }

    @Override
    public void finish() {
        closePaymentSession();
        super.finish();
    }

    private void closePaymentSession() {
        CashlessManager.getInstance().reset();
        CashlessManager.getInstance().fetchPassengerFeatures();
    }

    @Override
    public void setPaymentId(int paymentId) {
        this.paymentId = paymentId;
    }

    public int getPaymentId() {
        return paymentId;
    }
}
