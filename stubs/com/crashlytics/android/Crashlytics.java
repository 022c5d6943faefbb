// Stand-in for the Crashlytics kit: handed to Fabric.with, does nothing.
package com.crashlytics.android;

/**
 * Empty here; the kit has static log and logException methods.
 */
public class Crashlytics {
}
