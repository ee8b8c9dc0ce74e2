/*
 * Supplies the GrabWalletAPI for callers, always the instance returned by
 * ProdGrabWalletAPI.getInstance.
 */
package com.solrazo.passenger.rest.injection;

import com.solrazo.passenger.rest.GrabWalletAPI;
import com.solrazo.passenger.rest.ProdGrabWalletAPI;

public class GrabWalletInjection {

    public static synchronized GrabWalletAPI getAPI() {
        return ProdGrabWalletAPI.getInstance();
    }
}
