/*
 * Hosts the support screen. start() launches it with a booking id extra, and onCreate reads that
 * id back and adds a SupportFragment built from it, tagged with the activity's class name. The
 * toolbar becomes the action bar, with the support title and an up arrow.
 */
package com.zalnonia.passenger.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.grabbike.passenger.R;
import com.zalnonia.passenger.BaseActivity;

public class SupportActivity extends BaseActivity
{
    /**
     * Starts the support screen for the given booking.
     */
    public static void start(Activity activity, String bookingId)
    {
        Intent intent = new Intent(activity, SupportActivity.class);
        intent.putExtra(SupportFragment.EXTRA_BOOKING_ID, bookingId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        setupToolbar();

        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // the earlier fragment, and adding again would stack a second copy.
        if (savedInstanceState == null)
        {
            String bookingId = null;
            if (getIntent() != null)
            {
                bookingId = getIntent().getStringExtra(SupportFragment.EXTRA_BOOKING_ID);
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.support_ll_main,
                    SupportFragment.newInstance(bookingId), getClass().getSimpleName());
            transaction.commit();
        }
    }

    @Override
    protected String getScreenName()
    {
        return "SUPPORT";
    }

    @Override
    protected Object createEventSubscriber()
    {
        return null;    // no Event Subscriber
    }

    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.support_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the title and up arrow are set only when it
        // exists.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(getString(R.string.menu_support));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
