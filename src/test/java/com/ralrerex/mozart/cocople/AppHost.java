/*
 * Drives the app end to end for someone watching stdout. It shares MainActivityTest's class rule,
 * so the local API server runs for this class as well. It then walks through launch, settings,
 * tabs, the top page and the ticket list, printing each in turn.
 */
package com.ralrerex.mozart.cocople;

import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.webkit.WebView;
import android.widget.ListView;

import com.ralrerex.mozart.cocople.dto.Settings;
import com.ralrerex.mozart.cocople.dto.Ticket;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command's host (not a test: run it with -Dtest=AppHost). It starts the stand-in API
 * server, launches MainActivity in Robolectric with the app's log on stdout, taps the ticket tab
 * as a user would, and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
  /**
   * This is the same rule object as MainActivityTest's, so starting and stopping go through that
   * class's shared server field.
   */
  @ClassRule
  public static final ExternalResource SERVER = MainActivityTest.SERVER;

  @Test
  public void run() throws Exception {
    // Sends the app's android.util.Log output to stdout, so its log lines interleave with the
    // prints below.
    ShadowLog.stream = System.out;
    MainActivity activity = MainActivityTest.launch();
    // Read only after launch has returned, at the point where MainActivityTest also expects the
    // tel to be loaded.
    Settings settings = Settings.getOurInstance();
    System.out.println("Settings: " + settings.getTitle() + ", tel " + settings.getTel()
        + ", top page " + settings.getAuthored_index_url());
    TabLayout tabs = activity.findViewById(R.id.tabs);
    for (int i = 0; i < tabs.getTabCount(); i++) {
      System.out.println("Tab " + i + ": " + tabs.getTabAt(i).getText());
    }
    // Child 0 of the pager is taken as the top page's WebView; the cast fails if the adapter
    // builds that page otherwise.
    WebView top = (WebView) activity.viewPager.getChildAt(0);
    System.out.println("Top page loads " + shadowOf(top).getLastLoadedUrl());

    // Waits up to about ten seconds for rows; on timeout the list can be empty, and then no ticket
    // rows print.
    ListView list = MainActivityTest.openTicketList(activity);
    for (int i = 0; i < list.getCount(); i++) {
      System.out.println("Ticket row: " + ((Ticket) list.getItemAtPosition(i)).getTitle());
    }
  }
}
