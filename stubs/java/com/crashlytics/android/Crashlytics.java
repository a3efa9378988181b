// Stand-in for the Crashlytics kit (not served): crash reporting that sends nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty here; the real Crashlytics class also offers static reporting calls such as logException.
 */
public class Crashlytics extends Kit {
}
