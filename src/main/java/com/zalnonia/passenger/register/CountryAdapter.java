/*
 * Builds one shared list of every region the phone-number library supports and shows each one as
 * "Name (CODE)" with a flag icon, for both the closed spinner row and the drop-down rows. The
 * static block fills COUNTRIES once when the class loads, and every adapter instance is backed by
 * that same list. getView and getDropDownView inflate the row layout only when no recycled view is
 * given, then both pass through bindView. findPosition searches the items by exact ISO code first,
 * then by name prefix.
 */
package com.zalnonia.passenger.register;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.preferences.Logger;
import com.zalnonia.passenger.utils.PhoneNumberHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * An adapter to display the list of countries.
 * 
 */
public class CountryAdapter extends ArrayAdapter<CountryItem> {
    
    private static final String TAG = CountryAdapter.class.getSimpleName();

    /** A collection of all the countries. */
    public static final List<CountryItem> COUNTRIES = new ArrayList<CountryItem>();
    
    static {

        // A null region set leaves COUNTRIES empty, so the adapter simply shows no rows.
        Set<String> regions = PhoneNumberHelper.getPhoneNumberUtil().getSupportedRegions();
        String[] countries = (regions != null) ? regions.toArray(new String[0]) : null;
        if (countries != null && countries.length > 0) {
            for (String isoCode : countries) {
                if (!TextUtils.isEmpty(isoCode)) {
                    // The name comes from the device's default locale, so under an English locale
                    // "DE" becomes "Germany"; row order can change with the locale.
                    String countryName = new Locale("", isoCode).getDisplayCountry();
                    COUNTRIES.add(new CountryItem(countryName, isoCode));
                }
            }
            // Sorted by CountryItem's own ordering; the positions used by getView and by callers
            // that index COUNTRIES directly refer to this sorted order.
            Collections.sort(COUNTRIES);
        }
    }
    
    
    public CountryAdapter(Context context) {
        super(context, R.layout.view_register_country_spinner_row, COUNTRIES);
    }

    
    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads the row from the static COUNTRIES list rather than through getItem, so a position
        // is an index into that shared list.
        return bindView(COUNTRIES.get(position), (convertView == null) ? ((LayoutInflater) super.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_register_country_spinner_row, null) : convertView);
    }
    
    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(COUNTRIES.get(position), (convertView == null) ? ((LayoutInflater) super.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_register_country_spinner_row, null) : convertView);
    }
    
    
    /**
     * Fills the row's text and sets the flag as its left compound drawable, reusing whatever view
     * was passed in.
     */
    private View bindView(CountryItem item, View view) {
        final String countryDisplay = item.getName() + " (" + item.getCode() + ")";
        TextView countryText = (TextView) view.findViewById(R.id.country);
        countryText.setText(countryDisplay);
        final Context ctx = getContext();
        // Locale.US keeps the lowercasing the same on every device, so "US" always becomes
        // "flag_us".
        final String drawableIdentifier = ("flag_" + item.getCode()).toLowerCase(Locale.US);
        
        try {
            //Set Country Flag
            int flag_icon = getContext().getResources().getIdentifier(drawableIdentifier, "drawable", ctx.getPackageName());
            Drawable drawable = getContext().getResources().getDrawable(flag_icon);
            countryText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } catch (Resources.NotFoundException e) {
            Logger.debug(TAG, "Resource: " + drawableIdentifier + " is not found");
            
            //Set Country Flag
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.flag_not_found);
            countryText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        
        
        return view;
    }
    
    /**
     * Find the country position in the list by the search text.
     * 
     * @param search
     * @return the country position.
     */
    public int findPosition(String search) {

        // Returns the first row whose code equals the text (ignoring case), else the first whose
        // name starts with it. A result of 0 means no match, empty text, or a match on the first row.
        int pos = 0;
        // Null or empty text skips both passes and returns 0.
        if (!TextUtils.isEmpty(search)) {
            int count = getCount();
            for (int idx = 0; idx < count; idx++) {
                // The exact-code pass runs over all rows first, so "de" picks the row coded DE
                // even when a row such as "Denmark" comes earlier and its name starts with "De".
                if (search.equalsIgnoreCase(getItem(idx).getCode())) {
                    return idx;
                }
            }
            for (int idx = 0; idx < count; idx++) {
                CountryItem country = getItem(idx);
                String name = country.getName();
                // Second pass: the first row whose display name begins with the text, ignoring
                // case; for example "ger" stops at "Germany".
                if (search.equalsIgnoreCase(country.getCode()) || StringUtils.startsWithIgnoreCase(name, search)) {
                    pos = idx;
                    break;
                }
            }
        }
        return pos;
    }
}
