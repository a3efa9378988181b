/*
 * Obtains a push registration token scoped to this app's sender id and writes it to the log, doing
 * nothing else with it.
 */
package com.ralrerex.mozart.cocople.service.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.ralrerex.mozart.cocople.R;

import java.io.IOException;

/**
 * Registers the device for push messages on a worker thread and logs the token it obtains.
 */
public class RegistrationIntentService extends IntentService {
  private static final String TAG = "RegIntentService";

  public RegistrationIntentService() {
    // IntentService runs onHandleIntent on its own worker thread, one intent at a time, so the
    // blocking getToken call stays off the main thread; TAG also names that thread.
    super(TAG);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    try {
      InstanceID instanceID = InstanceID.getInstance(this);
      // The sender id comes from resources, and the null extras pass no options.
      String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
          GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
      Log.i(TAG, "GCM Registration Token: " + token);
    } catch (IOException e) {
      // A failure is only logged at debug level under the same tag; nothing is retried or stored.
      Log.d(TAG, "Failed to complete token refresh", e);
    }
  }
}
