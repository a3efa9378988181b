// Stand-in for the GCM client's InstanceID (play-services-gcm is not served). No push service is
// reached: the instance id is made once per app and kept, and a token names it with its sender.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
  private final String id;

  private InstanceID(String id) {
    this.id = id;
  }

  public static InstanceID getInstance(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.iid", 0);
    String id = prefs.getString("id", null);
    if (id == null) {
      id = UUID.randomUUID().toString();
      prefs.edit().putString("id", id).apply();
    }
    return new InstanceID(id);
  }

  public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
    // Ignores extras and never throws, whereas the real getToken makes a blocking network request
    // and throws IOException when it fails.
    return id + ":" + authorizedEntity + ":" + scope;
  }
}
