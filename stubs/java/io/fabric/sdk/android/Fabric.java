// Stand-in for the Fabric SDK (not served): starting it with its kits reports nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
  /**
   * Ignores the context and the kits; the real Fabric.with initializes each kit.
   */
  public static Fabric with(Context context, Kit... kits) {
    return new Fabric();
  }
}
