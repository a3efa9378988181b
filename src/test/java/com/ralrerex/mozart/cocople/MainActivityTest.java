package com.ralrerex.mozart.cocople;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.ralrerex.mozart.cocople.dto.Settings;
import com.ralrerex.mozart.cocople.service.gcm.RegistrationIntentService;
import com.ralrerex.mozart.cocople.stub.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private static ApiServer server;

  @BeforeClass
  public static void startServer() throws IOException {
    server = ApiServer.start();
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  /** Launches MainActivity as Android does and waits until LoadTask has built its tabs. */
  static MainActivity launch() throws InterruptedException {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    idleUntil(() -> activity.viewPager != null);
    return activity;
  }

  /** Runs the main looper until the background work that it waits for has come back. */
  static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void launchLoadsSettingsAndBuildsFiveTabs() throws InterruptedException {
    MainActivity activity = launch();

    assertEquals("0312345678", Settings.getOurInstance().getTel());
    assertEquals(150, ((BitmapDrawable) activity.logoImageView.getDrawable()).getBitmap().getHeight());
    assertEquals(450, ((BitmapDrawable) activity.logoImageView.getDrawable()).getBitmap().getWidth());
    assertNotNull(activity.getSupportActionBar());
    TabLayout tabs = activity.findViewById(R.id.tabs);
    String[] titles = {"top", "おすすめ", "チケット", "お知らせ", "アクセス"};
    assertEquals(titles.length, tabs.getTabCount());
    for (int i = 0; i < titles.length; i++) {
      assertEquals(titles[i], tabs.getTabAt(i).getText());
      assertNotNull(tabs.getTabAt(i).getIcon());
    }
  }

  @Test
  public void pushRegistrationObtainsAToken() throws InterruptedException {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationIntentService.class);
    Robolectric.buildService(RegistrationIntentService.class, intent).create().startCommand(0, 1);

    idleUntil(() -> !ShadowLog.getLogsForTag("RegIntentService").isEmpty());
    assertEquals(1, ShadowLog.getLogsForTag("RegIntentService").size());
    String message = ShadowLog.getLogsForTag("RegIntentService").get(0).msg;
    assertTrue(message, message.matches("GCM Registration Token: [0-9a-f-]{36}:0:GCM"));
  }
}
