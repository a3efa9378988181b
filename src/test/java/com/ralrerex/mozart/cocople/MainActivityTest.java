/*
 * Robolectric tests for MainActivity, the ticket list and push registration, each run against the
 * local API server that the class rule starts once for the whole class. The helpers launch the
 * activity, tap the ticket tab and pump the main looper until background work has come back,
 * because results from worker threads only reach the views once the looper runs them. Tests then
 * read views, shadows, dialogs and logs directly, including package fields such as viewPager and
 * logoImageView. The network-error test stops the shared server and restarts it in finally, so the
 * tests after it still find a server up.
 */
package com.ralrerex.mozart.cocople;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.ralrerex.mozart.cocople.dto.Settings;
import com.ralrerex.mozart.cocople.dto.Ticket;
import com.ralrerex.mozart.cocople.dto.Tickets;
import com.ralrerex.mozart.cocople.service.TicketService;
import com.ralrerex.mozart.cocople.service.gcm.RegistrationIntentService;
import com.ralrerex.mozart.cocople.stub.ApiServer;

import io.realm.Realm;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * Static so the class rule and the network-error test share one instance; that test replaces it
   * when it restarts the server.
   */
  private static ApiServer server;

  /** The stand-in API server, up while a test class runs. */
  @ClassRule
  public static final ExternalResource SERVER = new ExternalResource() {
    @Override
    protected void before() throws IOException {
      // Binds ApiServer.PORT; starting a second server while one already holds the port throws an
      // IOException.
      server = ApiServer.start();
    }

    @Override
    protected void after() {
      // Stops with no delay whichever instance server holds at the end, including one restarted by
      // the error test.
      server.stop();
    }
  };

  /** Launches MainActivity as Android does and waits until LoadTask has built its tabs. */
  static MainActivity launch() throws InterruptedException {
    // setup drives the activity through create, start and resume to a visible state before
    // returning.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // viewPager stays null until the settings answer has been handled (it is still null in the
    // no-server test), so a non-null value marks the end of loading.
    idleUntil(() -> activity.viewPager != null);
    return activity;
  }

  /** Taps the ticket tab and waits for the list that the tickets API answers. */
  static ListView openTicketList(MainActivity activity) throws InterruptedException {
    ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
    // Runs whatever the tab selection posted, so the ticket page is in place before the list is
    // looked up.
    shadowOf(Looper.getMainLooper()).idle();
    ListView list = activity.findViewById(R.id.ticket_list);
    // Waits for at least one row; the list is returned even if none arrived, so the caller's
    // assertions are what fail.
    idleUntil(() -> list.getCount() > 0);
    return list;
  }

  /** Runs the main looper until the background work that it waits for has come back. */
  static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
    // At most 1000 rounds of a 10 ms sleep followed by a looper idle, about ten seconds in all. It
    // returns silently on timeout, which is why callers assert afterwards. The sleep gives worker
    // threads time to post their results before idle runs them.
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void launchLoadsSettingsAndBuildsFiveTabs() throws InterruptedException {
    MainActivity activity = launch();

    // Play Services is missing here, as on a phone without it: no push registration starts.
    assertNull(shadowOf(activity).getNextStartedService());
    // The number comes from the settings that the local server returns for the app's panorama id.
    assertEquals("0312345678", Settings.getOurInstance().getTel());
    // Realm.getVersion returns the configured schema version, so this checks that the app
    // configured version 1.
    assertEquals(1, Realm.getDefaultInstance().getVersion());
    // The logo bitmap is expected to be 450 wide by 150 high.
    assertEquals(150, ((BitmapDrawable) activity.logoImageView.getDrawable()).getBitmap().getHeight());
    assertEquals(450, ((BitmapDrawable) activity.logoImageView.getDrawable()).getBitmap().getWidth());
    assertNotNull(activity.getSupportActionBar());
    TabLayout tabs = activity.findViewById(R.id.tabs);
    // Titles are given in tab order, and every tab must also carry an icon.
    String[] titles = {"top", "おすすめ", "チケット", "お知らせ", "アクセス"};
    assertEquals(titles.length, tabs.getTabCount());
    for (int i = 0; i < titles.length; i++) {
      assertEquals(titles[i], tabs.getTabAt(i).getText());
      assertNotNull(tabs.getTabAt(i).getIcon());
    }
  }

  @Test
  public void withoutTheServerTheAppShowsTheNetworkErrorAndKeepsRunning() throws Exception {
    // With the server stopped, every request to the API port is refused; finally starts a new one
    // for the tests that follow.
    server.stop();
    try {
      // Clears the static Settings.ourInstance by reflection, so settings cached by an earlier
      // test can't be reused and the activity has to go to the network.
      Field cached = Settings.class.getDeclaredField("ourInstance");
      cached.setAccessible(true);
      cached.set(null, null);
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      // The title is checked too, since getLatestAlertDialog may return some other dialog.
      idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
          && "通信エラー".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
      // A short extra wait and idle, so work still in flight has settled before the dialog is
      // read.
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
      AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals("ネットワーク通信ができません", shadowOf(error).getMessage());
      assertTrue(error.isShowing());
      // Loading stopped at the error, so the pager was never set up.
      assertNull(activity.viewPager);

      // The callback fails the test if it ever runs, so a refused connection must end the task
      // without delivering an answer.
      TicketService tickets = new TicketService("http://localhost:" + ApiServer.PORT + "/", 1, out -> fail());
      tickets.execute();
      // idleUntil also returns on timeout, so the assertion below is what catches a task that
      // never finishes.
      idleUntil(() -> tickets.getStatus() == AsyncTask.Status.FINISHED);
      assertEquals(AsyncTask.Status.FINISHED, tickets.getStatus());
    } finally {
      // Runs even when an assertion fails, so later tests in the class still have a server.
      server = ApiServer.start();
    }
  }

  @Test
  public void pushRegistrationObtainsAToken() throws InterruptedException {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationIntentService.class);
    // Starts the service as Android would: create, then onStartCommand with start id 1, which
    // hands the intent to the worker thread.
    Robolectric.buildService(RegistrationIntentService.class, intent).create().startCommand(0, 1);

    idleUntil(() -> !ShadowLog.getLogsForTag("RegIntentService").isEmpty());
    // Exactly one line is expected, so the failure message, logged under the same tag, must not
    // appear.
    assertEquals(1, ShadowLog.getLogsForTag("RegIntentService").size());
    String message = ShadowLog.getLogsForTag("RegIntentService").get(0).msg;
    // The InstanceID on the test classpath builds the token as id:sender:scope from a random
    // 36-character UUID, so the middle part must be 0, which is the sender id string these tests
    // see.
    assertTrue(message, message.matches("GCM Registration Token: [0-9a-f-]{36}:0:GCM"));
  }

  /** Taps header_phone and answers the dialog with the given button. */
  private static void answerCallDialog(MainActivity activity, int button) {
    activity.findViewById(R.id.header_phone).performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Cocople", shadowOf(dialog).getTitle());
    assertEquals("電話をかけますか？", shadowOf(dialog).getMessage());
    // Each call opens a new dialog, so the latest dialog is the one that was just shown.
    dialog.getButton(button).performClick();
    // Runs what the click posted, such as starting the call or requesting the permission.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void callTheShopWithPermission() throws InterruptedException {
    // Granted before launch, so a positive answer goes straight to ACTION_CALL without asking for
    // the permission.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.CALL_PHONE);
    MainActivity activity = launch();

    answerCallDialog(activity, AlertDialog.BUTTON_NEGATIVE);
    // Cancelling must start nothing.
    assertNull(shadowOf(activity).getNextStartedActivity());

    answerCallDialog(activity, AlertDialog.BUTTON_POSITIVE);
    Intent call = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CALL, call.getAction());
    // The number dialed is the tel from the server's settings.
    assertEquals(Uri.parse("tel:0312345678"), call.getData());
  }

  @Test
  public void callTheShopAsksForThePermissionFirst() throws InterruptedException {
    MainActivity activity = launch();
    answerCallDialog(activity, AlertDialog.BUTTON_POSITIVE);
    // Robolectric records requestPermissions as a started activity with this action.
    assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertEquals(Arrays.asList(permission.CALL_PHONE), Arrays.asList(request.requestedPermissions));

    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_DENIED});
    // A denied result starts no call.
    assertNull(shadowOf(activity).getNextStartedActivity());

    // The app-level grant comes first, so any permission check the activity repeats when handling
    // the result also passes.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.CALL_PHONE);
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED});
    assertEquals(Uri.parse("tel:0312345678"), shadowOf(activity).getNextStartedActivity().getData());
  }

  @Test
  public void webTabsLoadTheSitePagesAndKeepItsLinks() throws InterruptedException {
    MainActivity activity = launch();
    MyPagerAdaptor adaptor = (MyPagerAdaptor) activity.viewPager.getAdapter();
    WebView top = (WebView) activity.viewPager.getChildAt(0);
    WebViewClient client = shadowOf(top).getWebViewClient();
    // The adaptor reports loaded only after a page has finished.
    assertFalse(adaptor.isLoaded());
    // Robolectric's WebView never loads pages, so onPageFinished is called by hand; that also runs
    // the injected script that hides #up-navigation.
    client.onPageFinished(top, shadowOf(top).getLastLoadedUrl());
    assertTrue(adaptor.isLoaded());
    assertTrue(shadowOf(top).getLastEvaluatedJavascript().contains("#up-navigation { display: none;}"));

    Set<String> loaded = new HashSet<>();
    // Visits all five pages so the pager builds each one; it keeps only pages near the current one
    // as children, so URLs are collected on every visit. Four URLs are expected because the ticket
    // page is not a WebView.
    for (int page = 0; page < 5; page++) {
      activity.viewPager.setCurrentItem(page, false);
      shadowOf(Looper.getMainLooper()).idle();
      for (int i = 0; i < activity.viewPager.getChildCount(); i++) {
        if (activity.viewPager.getChildAt(i) instanceof WebView) {
          WebView webView = (WebView) activity.viewPager.getChildAt(i);
          assertTrue(webView.getSettings().getJavaScriptEnabled());
          loaded.add(shadowOf(webView).getLastLoadedUrl());
        }
      }
    }
    assertEquals(new HashSet<>(Arrays.asList("http://app-site.example/contents/620",
        "http://app-site.example/recommend-app/", "http://app-site.example/blog-app/",
        "http://app-site.example/about-app/")), loaded);

    shadowOf(top).getWebChromeClient().onConsoleMessage(
        new ConsoleMessage("hello", "page.js", 7, ConsoleMessage.MessageLevel.LOG));
    // Console messages are logged under the Cocople tag as line:source:message.
    assertEquals("7:page.js:hello", ShadowLog.getLogsForTag("Cocople").get(0).msg);

    // A link within the site stays in the WebView (false) and starts nothing, while a link
    // elsewhere (the request overload) opens a viewer as a new task (true).
    assertFalse(client.shouldOverrideUrlLoading(top, "http://app-site.example/blog-app/2"));
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    assertTrue(client.shouldOverrideUrlLoading(top, request("https://maps.example/shop")));
    Intent outside = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, outside.getAction());
    assertEquals(Uri.parse("https://maps.example/shop"), outside.getData());
    // Exactly FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from the
    // application context, as this one is.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, outside.getFlags());
  }

  /**
   * A minimal WebResourceRequest for the request-based shouldOverrideUrlLoading overload; only
   * getUrl carries data, and the headers are null.
   */
  private static WebResourceRequest request(String url) {
    return new WebResourceRequest() {
      public Uri getUrl() { return Uri.parse(url); }
      public boolean isForMainFrame() { return true; }
      public boolean isRedirect() { return false; }
      public boolean hasGesture() { return true; }
      public String getMethod() { return "GET"; }
      public Map<String, String> getRequestHeaders() { return null; }
    };
  }

  @Test
  public void ticketListShowsTheAvailableTicketsAndOpensOne() throws InterruptedException {
    ListView list = openTicketList(launch());
    // Only the two unexpired tickets of the app's application come back from the server.
    assertEquals(2, list.getCount());
    assertEquals("ドリンク1杯無料", ((Ticket) list.getItemAtPosition(0)).getTitle());
    assertEquals("デザート10%オフ", ((Ticket) list.getItemAtPosition(1)).getTitle());
    assertTrue(list.getAdapter().isEnabled(1));

    // Clicking row 1 opens TicketActivity with that row's Ticket as a serializable extra; id 12
    // comes from the server data.
    list.performItemClick(list.getChildAt(1), 1, 1);
    Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(TicketActivity.class.getName(), open.getComponent().getClassName());
    assertEquals(12, ((Ticket) open.getSerializableExtra(TicketActivity.INTENT_EXTRA_PARAMS_KEY)).getId());
  }

  @Test
  public void anApplicationWithoutTicketsGetsTheDisabledNoneRow() throws InterruptedException {
    Tickets[] answer = new Tickets[1];
    // Application 99 has no tickets on the server, yet the answer holds one placeholder ticket
    // carrying the none text.
    new TicketService("http://localhost:" + ApiServer.PORT + "/", 99, tickets -> answer[0] = tickets).execute();
    idleUntil(() -> answer[0] != null);
    assertEquals(1, answer[0].getTickets().size());
    assertEquals("現在利用できるチケットはございません", answer[0].getTickets().get(0).getTitle());

    TicketListAdapter adapter = new TicketListAdapter(RuntimeEnvironment.getApplication(), R.layout.ticket_list_item);
    adapter.addAll(answer[0].getTickets());
    // A fresh adapter holding only the placeholder must not let row 0 be clicked.
    assertFalse(adapter.isEnabled(0));
  }
}
