package com.apptimize;

/**
 * Stand-in for the Apptimize SDK's ApptimizeTest (the A/B-testing SDK is not served): a code
 * test whose baseline() runs, plus variation methods the SDK would pick by name.
 */
public abstract class ApptimizeTest {
    public abstract void baseline();
}
