/*
 * Clears AddressDao's cached address list when point-of-interest content changes, so the next
 * getAddresses call queries the provider again.
 */
package com.solrazo.passenger.db.dao;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

class AddressObserver extends ContentObserver {

    final AddressDao addressDao;

    AddressObserver(AddressDao addressDao, Handler handler) {
        super(handler);
        this.addressDao = addressDao;
    }

    /**
     * The base implementation forwards to onChange(boolean), so this form also ends up clearing
     * the cache.
     */
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
    }

    @Override
    public void onChange(boolean selfChange) {
        addressDao.cachedAddresses = null;
    }
}
