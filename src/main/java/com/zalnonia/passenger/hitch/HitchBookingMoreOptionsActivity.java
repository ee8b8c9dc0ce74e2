/*
 * Screen where the user picks a same-gender preference and a passenger count, prefilled from the
 * launching intent's extras and sent back as an activity result. onCreate inflates the layout,
 * sets up the toolbar, finds the checkbox and spinner, and wires the two row layouts and the save
 * button to onClick. Tapping a row forwards the click to its checkbox or spinner, and saving
 * builds the result and finishes. Passenger count is one-based in extras but zero-based as a
 * spinner position, so it is converted in both directions.
 */
package com.zalnonia.passenger.hitch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.grabbike.passenger.R;
import com.zalnonia.passenger.BaseActivity;

public class HitchBookingMoreOptionsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = HitchBookingMoreOptionsActivity.class.getSimpleName();

    private CheckBox sameGenderCheckBox;
    private Spinner passengerCountSpinner;

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.activity_hitch_booking_more_options);
        setupToolbar();

        sameGenderCheckBox = (CheckBox) findViewById(R.id.hitch_same_gender_checkbox);
        passengerCountSpinner = (Spinner) findViewById(R.id.hitch_passenger_count_spinner);

        findViewById(R.id.hitch_same_gender_layout).setOnClickListener(this);
        findViewById(R.id.hitch_passenger_count_layout).setOnClickListener(this);
        findViewById(R.id.hitch_save_button).setOnClickListener(this);

        Intent intent = getIntent();
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                // Each extra is applied only if present, so the layout's defaults stay otherwise.
                if(bundle.containsKey("extra_same_gender")) {
                    sameGenderCheckBox.setChecked(bundle.getBoolean("extra_same_gender"));
                }

                if(bundle.containsKey("extra_passenger_count")) {
                    // Converts the one-based count to a spinner position, so a count of 3 selects
                    // position 2. A count of 0, or one past the last item, falls back to position
                    // 0.
                    int passengerCount = bundle.getInt("extra_passenger_count",1) - 1;
                    if(passengerCount < 0 || passengerCount >= passengerCountSpinner.getCount()) {
                        passengerCount = 0;
                    }
                    passengerCountSpinner.setSelection(passengerCount);
                }
            }
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.actionbar_hitch_booking_more_options);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(null != actionBar) {
            actionBar.setTitle(getString(R.string.hitch_otb_more_options));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected Object createEventSubscriber() {
        return null;
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public void onClick(View pView) {
        // Clicks are ignored while isActivityAlive reports false.
        if(isActivityAlive()) {
            switch (pView.getId()) {
                case R.id.hitch_same_gender_layout:
                    sameGenderCheckBox.performClick();
                    break;
                case R.id.hitch_passenger_count_layout:
                    passengerCountSpinner.performClick();
                    break;
                case R.id.hitch_save_button:
                    returnResult();
                    break;
            }
        }
    }

    private void returnResult() {
        if(sameGenderCheckBox != null && passengerCountSpinner != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Result keys lack the extra_ prefix used for input, so the caller must read
            // same_gender and passenger_count.
            bundle.putBoolean("same_gender", sameGenderCheckBox.isChecked());
            // Turns the zero-based position back into a one-based count, so position 2 returns 3.
            bundle.putInt("passenger_count", passengerCountSpinner.getSelectedItemPosition() + 1);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();

        }
    }
}
