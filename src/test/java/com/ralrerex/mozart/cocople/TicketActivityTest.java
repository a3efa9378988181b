/*
 * Robolectric tests for the ticket screen, with the local API server up for the class through
 * MainActivityTest's rule. Tickets reach the screen either through the intent that the real ticket
 * list sends or through a Ticket built by hand and put in the intent extra. The tests check the
 * texts, the once-a-second countdown and that it stops when the screen is left, the remaining-time
 * format, and that using a ticket stores it in Realm so every later opening shows it as used.
 */
package com.ralrerex.mozart.cocople;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrerex.mozart.cocople.dto.Ticket;
import com.ralrerex.mozart.cocople.dto.realm.TicketModel;
import com.ralrerex.mozart.cocople.service.TicketService;

import io.realm.Realm;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TicketActivityTest {
  @ClassRule
  public static final ExternalResource SERVER = MainActivityTest.SERVER;

  /** Launches the app, opens the ticket tab and taps the first ticket: the intent that opens it. */
  private static Intent tapFirstTicket() throws InterruptedException {
    // Goes through the real launch and list, so the intent carries the Ticket exactly as the app
    // builds it.
    ListView list = MainActivityTest.openTicketList(MainActivityTest.launch());
    // Row 0 is the first ticket from the server, with id 11.
    list.performItemClick(list.getChildAt(0), 0, 0);
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  private static TicketActivity open(Intent intent) {
    // setup runs the screen up to visible, so the timer text is already filled in.
    return Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
  }

  private static String timerText(TicketActivity activity) {
    return ((TextView) activity.findViewById(R.id.ticket_expire_timer)).getText().toString();
  }

  @Test
  public void ticketScreenShowsTheTicketAndCountsDown() throws InterruptedException {
    ActivityController<TicketActivity> screen = Robolectric.buildActivity(TicketActivity.class, tapFirstTicket()).setup();
    TicketActivity activity = screen.get();
    assertEquals("ドリンク1杯無料", ((TextView) activity.findViewById(R.id.ticket_title)).getText().toString());
    assertEquals("お好きなドリンクを1杯サービスいたします。",
        ((TextView) activity.findViewById(R.id.ticket_description)).getText().toString());
    assertEquals("1会計につき1回限り", ((TextView) activity.findViewById(R.id.ticket_use_condition)).getText().toString());
    String before = timerText(activity);
    // Days, then hours, minutes and seconds with two digits each.
    assertTrue(before, before.matches("有効期間終了まで \\d+日 \\d\\d:\\d\\d:\\d\\d"));

    // Just over a second, so at least one tick is due before the idle runs it.
    Thread.sleep(1100);
    shadowOf(Looper.getMainLooper()).idle();
    assertNotEquals(before, timerText(activity));
    assertTrue(activity.findViewById(R.id.use_button).isEnabled());

    // Leaving the screen stops the countdown.
    screen.pause().stop().destroy();
    // This idle runs anything posted before destroy, so the text read next is final.
    shadowOf(Looper.getMainLooper()).idle();
    String left = timerText(activity);
    Thread.sleep(1100);
    shadowOf(Looper.getMainLooper()).idle();
    // The text is unchanged after a further second, so no tick ran after destroy.
    assertEquals(left, timerText(activity));
  }

  @Test
  public void remainingTimeText() throws InterruptedException {
    // The launch leaves the default Realm configured before TicketActivity is opened on its own.
    MainActivityTest.launch();
    // Offsets are in milliseconds from now. 90061900 is 1 day + 1 h + 1 min + 1 s + 900 ms and
    // shows as 1日 01:01:01, so the fraction is dropped, and the spare 900 ms absorbs the time that
    // passes before rendering. Under one day the day part is empty, which leaves two spaces. 400
    // ms already shows the end text, as a past date does.
    Object[][] cases = {
        {90061900L, "有効期間終了まで 1日 01:01:01"},
        {86399900L, "有効期間終了まで  23:59:59"},
        {59900L, "有効期間終了まで  00:00:59"},
        {400L, "有効期間終了"},
        {-60000L, "有効期間終了"},
    };
    for (Object[] each : cases) {
      // Each case gets a fresh ticket; only its expiry differs.
      Ticket ticket = new Ticket(40, "rule");
      ticket.setExpire_at(new Date(System.currentTimeMillis() + (Long) each[0]));
      Intent intent = new Intent().putExtra(TicketActivity.INTENT_EXTRA_PARAMS_KEY, ticket);
      assertEquals(each[1], timerText(open(intent)));
    }
  }

  @Test
  public void usingATicketStoresItAndShowsItUsedFromThenOn() throws InterruptedException {
    Intent intent = tapFirstTicket();
    TicketActivity activity = open(intent);
    Button useButton = activity.findViewById(R.id.use_button);

    useButton.performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("チケットを使用しますか？", shadowOf(dialog).getMessage());
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(useButton.isEnabled());
    // Cancelling stores nothing, so useOrNot(11) still reports the ticket as unused.
    assertFalse(TicketService.useOrNot(11));

    useButton.performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Confirming replaces the countdown with the used label at once and disables the button.
    assertEquals("チケット使用済", timerText(activity));
    assertFalse(useButton.isEnabled());
    // Realm.getDefaultInstance opens a new instance that reads the file again, so finding the row
    // here shows that it was committed.
    TicketModel stored = Realm.getDefaultInstance().where(TicketModel.class).equalTo("id", 11).findFirst();
    assertEquals("ドリンク1杯無料", stored.getTitle());
    assertNotNull(stored.getUseDate());
    assertNotNull(stored.getExpireDate());

    // A second screen for the same intent has to take the used state from storage, not from the
    // first screen.
    TicketActivity again = open(intent);
    assertEquals("チケット使用済", timerText(again));
    assertFalse(again.findViewById(R.id.use_button).isEnabled());
  }
}
