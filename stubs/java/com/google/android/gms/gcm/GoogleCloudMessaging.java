// Stand-in for the GCM client (play-services-gcm is not served): only the member the app uses.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
  public static final String INSTANCE_ID_SCOPE = "GCM";
}
