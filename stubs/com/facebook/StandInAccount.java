package com.facebook;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Not an SDK class: the switch of the Facebook SDK stand-ins (AccessToken, LoginManager,
 * LoginButton, GraphRequest). It holds the account a sign-in completes with, as a test or the run
 * gives it: the user id, the fields the Graph API answers for /me, and the permissions the user
 * grants. Without an account a sign-in ends as cancelled, as when the user backs out of the
 * Facebook screen. Nothing here checks a password or skips a check the app makes.
 */
public final class StandInAccount {
    private static String userId;
    private static JSONObject me;
    private static Set<String> grants;
    private static int signIns;

    private StandInAccount() {
    }

    /**
     * @param grantedPermissions the permissions the user grants when asked; null grants all asked.
     */
    public static synchronized void set(String id, JSONObject meFields, Collection<String> grantedPermissions) {
        userId = id;
        me = meFields == null ? new JSONObject() : meFields;
        grants = grantedPermissions == null ? null : new LinkedHashSet<String>(grantedPermissions);
    }

    /** Removes the account and signs out. */
    public static synchronized void clear() {
        userId = null;
        me = null;
        grants = null;
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The user's answer to a sign-in that asks for these permissions: a new token, or null when no
     * account is given.
     */
    public static synchronized AccessToken signIn(Collection<String> requested) {
        if (userId == null) {
            return null;
        }
        Set<String> asked = new LinkedHashSet<String>();
        if (requested == null || requested.isEmpty()) {
            asked.add("public_profile");
        } else {
            asked.addAll(requested);
        }
        Set<String> granted = new LinkedHashSet<String>();
        Set<String> declined = new LinkedHashSet<String>();
        for (String permission : asked) {
            if (grants == null || grants.contains(permission)) {
                granted.add(permission);
            } else {
                declined.add(permission);
            }
        }
        signIns++;
        Date now = new Date();
        Date expires = new Date(now.getTime() + 60L * 24 * 60 * 60 * 1000);
        return new AccessToken("standin-" + userId + "-" + signIns, "standin-app", userId, granted, declined,
                AccessTokenSource.WEB_VIEW, expires, now);
    }

    /** The /me fields of the account the token belongs to, or null. */
    static synchronized JSONObject me(String tokenUserId) {
        return userId != null && userId.equals(tokenUserId) ? me : null;
    }
}
