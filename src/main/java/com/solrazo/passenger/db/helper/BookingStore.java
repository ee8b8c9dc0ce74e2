/*
 * Keeps the passenger's current taxi type, pick-up and drop-off as JSON strings in the key-value
 * cache under three fixed keys, and reads them back by the same keys.
 */
package com.solrazo.passenger.db.helper;

import android.text.TextUtils;
import android.util.Pair;

import com.solrazo.passenger.db.dao.CacheDao;
import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.model.TaxiType;

public final class BookingStore {

    /**
     * A null argument is ignored, so it never replaces or clears a stored value; clearTaxiType is
     * the way to remove it.
     */
    public static void setTaxiType(TaxiType taxiType){
        if(taxiType != null)
            CacheDao.getInstance().insert2(new Pair("taxi_type", taxiType.toJsonString()));
    }

    public static TaxiType getTaxiType(){
        Pair<String, String> pair = CacheDao.getInstance().findByKey("taxi_type");
        // Yields null when the key has no entry or an empty value, so callers must handle a
        // missing selection.
        return pair != null && !TextUtils.isEmpty(pair.second) ? TaxiType.fromJsonString(pair.second) : null;
    }

    public static PointOfInterest getPickUp(){
        Pair<String, String> pair = CacheDao.getInstance().findByKey("pick_up");
        return pair != null && !TextUtils.isEmpty(pair.second) ? PointOfInterest.fromJsonString(pair.second) : null;
    }

    public static void setPickUp(PointOfInterest pointOfInterest){
        if(pointOfInterest != null)
            CacheDao.getInstance().insert2(new Pair("pick_up", pointOfInterest.toJsonString()));
    }

    /**
     * Same rules as getPickUp: null when absent or empty.
     */
    public static PointOfInterest getDropOff(){
        Pair<String, String> pair = CacheDao.getInstance().findByKey("drop_off");
        return pair != null && !TextUtils.isEmpty(pair.second) ? PointOfInterest.fromJsonString(pair.second) : null;
    }

    public static void setDropOff(PointOfInterest pointOfInterest){
        if(pointOfInterest != null)
            CacheDao.getInstance().insert2(new Pair("drop_off", pointOfInterest.toJsonString()));
    }

    /**
     * Removes by the same key the setter writes, so a later getPickUp returns null.
     */
    public static void clearPickUp(){
        CacheDao.getInstance().deleteById("pick_up");
    }

    public static void clearDropOff(){
        CacheDao.getInstance().deleteById("drop_off");
    }

    public static void clearTaxiType(){
        CacheDao.getInstance().deleteById("taxi_type");
    }
}
