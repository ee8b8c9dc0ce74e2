package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessTokenSource: where a token came from.
 */
public enum AccessTokenSource {
    NONE,
    WEB_VIEW,
    TEST_USER
}
