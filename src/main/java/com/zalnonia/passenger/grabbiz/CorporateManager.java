/*
 * Process-wide holder of the passenger's corporate list, the corporate tagged on bookings and an
 * in-memory Concur flag. The single instance registers itself with the Otto event bus when it is
 * created. fetchCorporates issues the API request, onGetCorporates takes CorporateResponse events
 * from the bus, and the @Produce method hands the latest response to new subscribers. saveState
 * and restoreState copy the same state through a Bundle, and clear resets it along with the tagged
 * corporate id stored in preferences.
 */
package com.zalnonia.passenger.grabbiz;

import android.content.Context;
import android.os.Bundle;

import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.rest.PassengerAPI;
import com.solrazo.passenger.rest.model.gw.Corporate;
import com.solrazo.passenger.rest.model.gw.CorporateResponse;
import com.solrazo.passenger.PassengerApplication2;

import java.util.ArrayList;

public class CorporateManager
{
    /**
     * These are the Bundle keys used by saveState and restoreState; BUNDLE_DEBUG holds
     * concurEnabled.
     */
    private static final String BUNDLE_LIST_CORPORATE = "CashlessManager.listCorporate";
    private static final String BUNDLE_TAGGED_CORPORATE = "CashlessManager.taggedCorporate";
    private static final String BUNDLE_DEBUG = "CashlessManager.DEBUG";

    /**
     * The instance is created eagerly when the class initializes, so the bus registration in the
     * constructor happens once.
     */
    private static CorporateManager sInstance = new CorporateManager();
    private Corporate taggedCorporate;
    private CorporateResponse corporateResponse;
    private boolean concurEnabled = false;

    public static CorporateManager getInstance()
    {
        return sInstance;
    }

    private CorporateManager()
    {
        EventBus.register(this);
    }

    public void fetchCorporates()
    {
        PassengerAPI.getInstance().getPassengerCorporates();
    }

    public boolean isConcurEnabled()
    {
        return concurEnabled;
    }

    public void setConcurEnabled(boolean enabled)
    {
        concurEnabled = enabled;
    }

    public String getTaggedCorporateId()
    {
        return taggedCorporate == null ? null : taggedCorporate.getId();
    }

    public void clear(Context context)
    {
        corporateResponse = null;
        taggedCorporate = null;
        PreferenceHelper.setTaggedCorporateId(context, null);
    }

    @com.squareup.otto.Produce
    public CorporateResponse getCorporateResponses()
    {
        return corporateResponse;
    }

    public void saveState(Bundle outState)
    {
        outState.putBoolean(BUNDLE_DEBUG, concurEnabled);
        outState.putParcelable(BUNDLE_TAGGED_CORPORATE, taggedCorporate);
        // The raw cast needs getCorporateList to hold an ArrayList, because putParcelableArrayList
        // only accepts that type; with no response, null is stored under the key.
        ArrayList<Corporate> corporates = corporateResponse == null ? null : (ArrayList) corporateResponse.getCorporateList();
        outState.putParcelableArrayList(BUNDLE_LIST_CORPORATE, corporates);
    }

    public void restoreState(Bundle inState)
    {
        if (inState != null)
        {
            if (inState.containsKey(BUNDLE_DEBUG))
            {
                concurEnabled = inState.getBoolean(BUNDLE_DEBUG);
            }
            if (inState.containsKey(BUNDLE_TAGGED_CORPORATE))
            {
                taggedCorporate = inState.getParcelable(BUNDLE_TAGGED_CORPORATE);
            }
            // Only the list is restored, so a response created here carries nothing but the
            // corporates. Keys missing from the bundle leave the current values untouched.
            if (inState.containsKey(BUNDLE_LIST_CORPORATE))
            {
                ArrayList<Corporate> corporates = inState.getParcelableArrayList(BUNDLE_LIST_CORPORATE);
                if (corporateResponse == null)
                {
                    corporateResponse = new CorporateResponse();
                }
                corporateResponse.setCorporateList(corporates);
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onGetCorporates(CorporateResponse response)
    {
        // Null or failed responses are ignored, which keeps the previous list and tagged
        // corporate. The tagged corporate is looked up by the id saved in preferences, which clear
        // resets to null.
        if (response != null && response.isSuccess())
        {
            corporateResponse = response;
            taggedCorporate = response.getTaggedCorporateById(PreferenceHelper.getTaggedCorporateId(PassengerApplication2.getInstance()));
        }
    }
}
