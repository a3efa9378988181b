/*
 * Binds the ticket screen's views onto a TicketActivity and sends the use button's clicks to its
 * confirmUseTicket method. The constructor finds each required view in the source view and assigns
 * it to the target's fields. It also keeps the button so that unbind can remove its listener
 * later. unbind must run after the constructor and only once, and it clears every field the
 * constructor set.
 */
package com.ralrerex.mozart.cocople;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TicketActivity_ViewBinding<T extends TicketActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the use button view so unbind can remove the click listener the constructor gave it.
   */
  private View view2131492989;

  @UiThread
  public TicketActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.ticketTitle = Utils.findRequiredViewAsType(source, R.id.ticket_title, "field 'ticketTitle'", TextView.class);
    target.ticketDescription = Utils.findRequiredViewAsType(source, R.id.ticket_description, "field 'ticketDescription'", TextView.class);
    target.ticketExpireTimer = Utils.findRequiredViewAsType(source, R.id.ticket_expire_timer, "field 'ticketExpireTimer'", TextView.class);
    target.ticketUseCondition = Utils.findRequiredViewAsType(source, R.id.ticket_use_condition, "field 'ticketUseCondition'", TextView.class);
    view = Utils.findRequiredView(source, R.id.use_button, "field 'ticketUseButton' and method 'confirmUseTicket'");
    target.ticketUseButton = Utils.castView(view, R.id.use_button, "field 'ticketUseButton'", Button.class);
    view2131492989 = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so rapid taps lead
    // to a single confirmUseTicket call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmUseTicket(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ticketTitle = null;
    target.ticketDescription = null;
    target.ticketExpireTimer = null;
    target.ticketUseCondition = null;
    target.ticketUseButton = null;

    view2131492989.setOnClickListener(null);
    view2131492989 = null;

    this.target = null;
  }
}
