package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's AccessToken (the SDK needs the Facebook app or site to sign in):
 * the token of the signed-in account, kept in memory. The stand-in login sets it; a test may set
 * one itself through setCurrentAccessToken.
 */
public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final Date expires;

    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions,
                       Collection<String> declinedPermissions, AccessTokenSource accessTokenSource,
                       Date expirationTime, Date lastRefreshTime) {
        // Unlike the SDK, token, app id and user id go unchecked for null or empty, and app id,
        // source and refresh time are dropped.
        this.token = accessToken;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(
                permissions == null ? new HashSet<String>() : new HashSet<String>(permissions));
        this.declinedPermissions = Collections.unmodifiableSet(
                declinedPermissions == null ? new HashSet<String>() : new HashSet<String>(declinedPermissions));
        this.expires = expirationTime == null ? new Date(Long.MAX_VALUE) : expirationTime;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        // Memory only; the SDK also caches the token and broadcasts the change.
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    public Date getExpires() {
        return expires;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + " permissions:" + permissions + "}";
    }
}
