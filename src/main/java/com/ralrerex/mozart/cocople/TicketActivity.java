/*
 * Shows one ticket received as a serializable Intent extra and counts down to its expiry. onCreate
 * fills the text views and asks TicketService whether the ticket was already used; if so, the
 * screen switches to its used state. Otherwise, while expiry is still ahead, a Timer ticks each
 * second on its own thread and posts fresh countdown text through a main-thread Handler. The Timer
 * stops itself at expiry and is also cancelled by setUsed and onDestroy. The use button confirms,
 * records the use through TicketService, and switches to the used state.
 */
package com.ralrerex.mozart.cocople;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralrerex.mozart.cocople.dto.Ticket;
import com.ralrerex.mozart.cocople.service.TicketService;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TicketActivity extends AppCompatActivity {
  public static String TAG = "TicketActivity";
  public static String INTENT_EXTRA_PARAMS_KEY = "TICKET_PARAMS";

  private Ticket ticket;

  @BindView(R.id.ticket_title) TextView ticketTitle;
  @BindView(R.id.ticket_description) TextView ticketDescription;
  @BindView(R.id.ticket_expire_timer) TextView ticketExpireTimer;
  @BindView(R.id.ticket_use_condition) TextView ticketUseCondition;
  @BindView(R.id.use_button) Button ticketUseButton;

  /**
   * Null when the ticket is already used or expired, so every cancel site checks it first.
   */
  private Timer timer;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ticket);

    // Apply ButterKnife
    ButterKnife.bind(this);

    // チケットの情報を受け取る
    Intent i = getIntent();
    // Needs the extra set by MyPagerAdaptor; without it ticket is null and the calls below fail.
    this.ticket = (Ticket) i.getSerializableExtra(INTENT_EXTRA_PARAMS_KEY);

    Log.d(
      TAG,
      String.format(
        "get ticket: %d, %s, %s",
        ticket.getId(), ticket.getTitle(), ticket.getDescription())
    );
    ticketTitle.setText(ticket.getTitle());
    ticketDescription.setText(ticket.getDescription());
    ticketExpireTimer.setText(calcRemainTimeString(ticket.getExpire_at()));
    ticketUseCondition.setText(ticket.getUse_condition());

    if(checkAvailable()) {
      // Created on the main thread, so posted runnables run there; the Timer thread itself must
      // not touch views.
      final Handler uiThreadHandler = new Handler();
      if(ticket.getExpire_at().after(new Date())) {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
          @Override
          public void run() {
            uiThreadHandler.post(
              new Runnable() {
                @Override
                public void run() {
                  TicketActivity.this.ticketExpireTimer.setText(
                    TicketActivity.this.calcRemainTimeString(ticket.getExpire_at())
                  );
                }
              }
            );
            // Checked after posting, so the last tick still shows the expired text before the
            // timer stops.
            if(ticket.getExpire_at().before(new Date())) {
              timer.cancel();
            }
          }
        }, 0, 1000);
      }
    }
  }

  @Override
  protected void onDestroy() {
    if(timer != null) {
      timer.cancel();
    }
    super.onDestroy();
  }

  private String calcRemainTimeString(Date expireDate) {
    Date now = new Date();
    // Integer division drops the sub-second part, so 999 ms left already counts as expired.
    long remainSecond = (expireDate.getTime() - now.getTime()) / 1000;
    if(remainSecond <= 0) {
      return "有効期間終了";
    }

    final long ONE_DAY = 24L *3600L;

    // Example: 93784 s gives 1 day, then 7384 s left gives 2 hours, then 184 s left gives 3
    // minutes, and 93784 % 60 gives 4 seconds, shown as 1日 02:03:04.
    int remainDay = (int) (remainSecond / ONE_DAY);
    int remainHour = (int) ((remainSecond - remainDay * ONE_DAY) / 3600L);
    int remainMinute = (int) (remainSecond - remainDay * ONE_DAY - remainHour * 3600) / 60;
    int remainSeconds = (int) (remainSecond % 60L);

    return String.format(
        "有効期間終了まで %s %02d:%02d:%02d",
        (remainDay > 0) ? String.format("%d日", remainDay) : "",
        remainHour, remainMinute, remainSeconds);
  }

  private void setUsed() {
    if(timer != null) {
      // Cancelling first keeps later ticks from replacing the used text.
      timer.cancel();
    }
    ticketExpireTimer.setText("チケット使用済");
    ticketUseButton.setEnabled(false);
  }

  private boolean checkAvailable() {
    boolean ret = true;

    // useOrNot returning true means the ticket was used; no timer exists yet, so setUsed only
    // updates the views.
    if(TicketService.useOrNot(ticket.getId())) {
      setUsed();
      ret = false;
    }

    return ret;
  }

  @OnClick(R.id.use_button)
  public void confirmUseTicket(View view) {
    new AlertDialog.Builder(this)
      .setTitle(ticketTitle.getText())
      .setMessage("チケットを使用しますか？")
      .setPositiveButton("OK", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Records the use through TicketService, then disables the button so the ticket cannot
          // be confirmed again from this screen.
          TicketService.useTicket(TicketActivity.this.ticket);
          TicketActivity.this.setUsed();
        }
      })
      .setNegativeButton("キャンセル", null)
      .show();
  }
}
