/*
 * Shows one candidate booking in a list row and, on request, a dialog explaining its bonus.
 * Holders are reused across positions, so bindCandidate resets every optional part of the row
 * before filling it. It then picks one of three fare or distance panels from the display mode
 * passed by the adapter. The holder keeps its view's Context, which showBonusDialog needs to be an
 * Activity, and remembers the last dialog it opened.
 */
package com.zalnonia.passenger.hitch.candidate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.preferences.DateFormatter;
import com.solrazo.passenger.preferences.ImageLoader;
import com.solrazo.passenger.rest.model.hitch.HitchGetCandidatesResponse;
import com.makeramen.roundedimageview.RoundedImageView;

import java.math.BigDecimal;
import java.util.Calendar;

public class CandidateViewHolder extends RecyclerView.ViewHolder {

    private TextView bonusView;
    private TextView timeView;
    private TextView pickUpView;
    private TextView dropOffView;
    private TextView bestMatchCurrencyView;
    private TextView bestMatchAmountView;
    private TextView bestMatchDistanceView;
    private TextView nearbyDistanceView;
    private TextView nearbyDistanceUnitsView;
    private TextView priceCurrencyView;
    private TextView priceAmountView;
    private TextView statusView;
    private RoundedImageView headerImage;
    private LinearLayout bestMatchLayout;
    private LinearLayout nearbyLayout;
    private LinearLayout priceLayout;

    private Context context;
    /**
     * Last bonus dialog shown from this row, kept so that a new one replaces it instead of
     * stacking on top.
     */
    private AlertDialog dialog;

    public CandidateViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();

        bonusView               = (TextView) itemView.findViewById(R.id.tv_hitch_candidate_list_item_bonus);
        timeView                = (TextView) itemView.findViewById(R.id.tv_hitch_candidate_list_item_time);
        pickUpView              = (TextView) itemView.findViewById(R.id.tv_hitch_candidate_list_item_pick_up);
        dropOffView             = (TextView) itemView.findViewById(R.id.tv_hitch_candidate_list_item_drop_off);
        bestMatchCurrencyView   = (TextView) itemView.findViewById(R.id.tv_hitch_candidate_list_item_best_match_currency);
        bestMatchAmountView     = (TextView) itemView.findViewById(R.id.tv_hitch_candidate_list_item_best_match_amount);
        bestMatchDistanceView   = (TextView) itemView.findViewById(R.id.tv_hitch_candidate_list_item_best_match_distance);
        nearbyDistanceView      = (TextView) itemView.findViewById(R.id.tv_hitch_candidate_list_item_nearby_distance);
        nearbyDistanceUnitsView = (TextView) itemView.findViewById(R.id.tv_hitch_candidate_list_item_nearby_distance_units);
        priceCurrencyView       = (TextView) itemView.findViewById(R.id.tv_hitch_candidate_list_item_price_currency);
        priceAmountView         = (TextView) itemView.findViewById(R.id.tv_hitch_candidate_list_item_price_amount);
        statusView              = (TextView) itemView.findViewById(R.id.tv_hitch_candidate_list_item_status);

        headerImage             = (RoundedImageView) itemView.findViewById(R.id.iv_hitch_candidate_list_item_header);

        bestMatchLayout         = (LinearLayout) itemView.findViewById(R.id.ll_hitch_candidate_list_item_best_match);
        nearbyLayout            = (LinearLayout) itemView.findViewById(R.id.ll_hitch_candidate_list_item_nearby);
        priceLayout             = (LinearLayout) itemView.findViewById(R.id.ll_hitch_candidate_list_item_price);
    }

    public final void bindCandidate(HitchGetCandidatesResponse.HitchCandidate candidate, String displayMode) {
        // A null candidate or booking leaves the row exactly as its previous binding left it.
        if (candidate == null) {
            return;
        }

        final HitchBooking booking = candidate.getBooking();
        if (booking == null) {
            return;
        }

        // Both views are hidden first so that a recycled row doesn't keep a bonus or status label
        // from an earlier booking.
        bonusView.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        final HitchGetCandidatesResponse.HitchBonus bonus = candidate.getBonus();
        // The bonus appears only when one exists, its amount is positive and the booking is not
        // the current one. Current bookings show the status label instead.
        if (null != bonus && bonus.getAmount() > 0 && !booking.isCurrent()) {
            bonusView.setVisibility(View.VISIBLE);
            // Rounded half up to one decimal, then trailing zeros dropped: 2.34 shows as 2.3, 5.0
            // as 5, and 10.0 as 10 rather than 1E+1, because toPlainString avoids exponent
            // notation.
            String scaled = new BigDecimal(bonus.getAmount()).setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
            bonusView.setText("+ " + bonus.getCurrency() + " " + scaled);
            bonusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showBonusDialog(bonus);
                }
            });
        }

        if (booking.isCurrent()) {
            statusView.setVisibility(View.VISIBLE);
        }

        Calendar calendar = Calendar.getInstance();
        // Pick-up time is in seconds. The long literal keeps the multiplication to milliseconds in
        // long arithmetic.
        calendar.setTimeInMillis(booking.getPickUpTime() * 1000L);
        timeView.setText(DateFormatter.formatTime(calendar).toUpperCase());

        PointOfInterest pickUpPoi = booking.getPickUp();
        // A missing point gives an empty address instead of keeping an old row's text.
        pickUpView.setText(pickUpPoi == null ? "" : pickUpPoi.getAddress());

        PointOfInterest dropOffPoi = booking.getDropOff();
        dropOffView.setText(dropOffPoi == null ? "" : dropOffPoi.getAddress());

        // The placeholder is shown in the header while the avatar loads.
        ImageLoader.getPicasso(context)
                .load(booking.getPassengerAvatar())
                .placeholder(R.drawable.ic_default_driver)
                .into(headerImage);

        // All three panels start hidden and the switch reveals one. A mode other than the three
        // cases leaves every panel hidden, and a null mode throws NullPointerException from the
        // string switch.
        bestMatchLayout.setVisibility(View.GONE);
        nearbyLayout.setVisibility(View.GONE);
        priceLayout.setVisibility(View.GONE);

        // Pick-up distance is divided by 1000 and rounded half up to one decimal, so 1260 becomes
        // 1.3. The text is then the plus-minus symbol followed by 1.3.
        final double distance = booking.getPickUpDistance() / 1000.0;
        final BigDecimal resultDistance = new BigDecimal(distance).setScale(1, BigDecimal.ROUND_HALF_UP);
        final String distanceSymbol = context.getString(R.string.hitch_plus_minus);
        final String distanceText = distanceSymbol + resultDistance;
        // Driver income always carries two decimals, so 12.5 shows as 12.50 and 7 as 7.00.
        final String priceText = String.valueOf(new BigDecimal(booking.getDriverIncome()).setScale(2, BigDecimal.ROUND_HALF_UP));

        switch (displayMode) {
            // Match and price modes show the same fare text and currency symbol; match also adds
            // the distance. Nearby mode shows only the distance with its units.
            case "match":
                bestMatchLayout.setVisibility(View.VISIBLE);
                bestMatchAmountView.setText(priceText);
                bestMatchCurrencyView.setText(booking.getBookingCurrencySymbol());
                bestMatchDistanceView.setText(distanceText);
                break;
            case "nearby":
                nearbyLayout.setVisibility(View.VISIBLE);
                nearbyDistanceView.setText(distanceText);
                nearbyDistanceUnitsView.setText(context.getString(R.string.distance_measure).toUpperCase());
                break;
            case "price":
                priceLayout.setVisibility(View.VISIBLE);
                priceAmountView.setText(priceText);
                priceCurrencyView.setText(booking.getBookingCurrencySymbol());
                break;
        }

    }

    private void showBonusDialog(HitchGetCandidatesResponse.HitchBonus bonus) {
        // Inflating the dialog layout needs an Activity, so with any other context nothing is
        // shown.
        if (bonus == null) {
            return;
        }

        if (null == context || !(context instanceof Activity)) {
            return;
        }

        Activity activity = (Activity) context;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_hitch_booking_bonus, null);

        TextView titleView       = (TextView) dialogView.findViewById(R.id.tv_hitch_booking_bonus_title);
        TextView explanationView = (TextView) dialogView.findViewById(R.id.tv_hitch_booking_bonus_content);

        // Uses the same rounding as the row's bonus label, so the title and the label match.
        String scaled = new BigDecimal(bonus.getAmount()).setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
        titleView.setText("+ " + bonus.getCurrency() + " " + scaled);
        explanationView.setText(bonus.getComment());

        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);

        // Dismissing the earlier dialog first keeps at most one bonus dialog open per row.
        if (null != dialog) {
            dialog.dismiss();
        }

        dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(true);

        // A transparent window background lets the inflated layout's own shape show without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

}
