/*
 * Wires a MainActivity to its layout. The constructor looks up the toolbar and logo in source,
 * failing if either is absent, routes header_phone clicks to clickCallPhone, and loads the
 * drawables and app name with the context's theme. unbind releases the view fields and the click
 * listener, while the resource fields keep their values. A second unbind throws, because target is
 * cleared by the first.
 */
package com.ralrerex.mozart.cocople;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the header_phone listener.
   */
  private View view2131492992;

  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
    target.logoImageView = Utils.findRequiredViewAsType(source, R.id.tool_bar_logo, "field 'logoImageView'", ImageView.class);
    view2131492992 = Utils.findRequiredView(source, R.id.header_phone, "method 'clickCallPhone'");
    // The debouncing listener drops taps that arrive before the previous one is handled, so a
    // quick double tap opens one confirmation dialog.
    view2131492992.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCallPhone(p0);
      }
    });

    Context context = source.getContext();
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    target.appLogo = Utils.getDrawable(res, theme, R.drawable.app_logo);
    target.headerBg = Utils.getDrawable(res, theme, R.drawable.header_bg);
    target.tabTop = Utils.getDrawable(res, theme, R.drawable.tab_top);
    target.tabRecommend = Utils.getDrawable(res, theme, R.drawable.tab_recommend);
    target.tabTicket = Utils.getDrawable(res, theme, R.drawable.tab_ticket);
    target.tabNews = Utils.getDrawable(res, theme, R.drawable.tab_news);
    target.tabAccess = Utils.getDrawable(res, theme, R.drawable.tab_access);
    target.appName = res.getString(R.string.app_name);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.logoImageView = null;

    view2131492992.setOnClickListener(null);
    view2131492992 = null;

    this.target = null;
  }
}
