package com.ralrerex.mozart.cocople;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.ralrerex.mozart.cocople.stub.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    assertEquals("0312345678", com.ralrerex.mozart.cocople.dto.Settings.getOurInstance().getTel());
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
}
