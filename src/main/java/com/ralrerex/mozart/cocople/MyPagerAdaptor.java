/*
 * Supplies the five pages of the main ViewPager. Positions 0, 1, 3 and 4 inflate a WebView page:
 * position 0 loads the top URL from Settings, and the others load paths under the site_url
 * resource. Position 2 inflates a ticket list that TicketService fills asynchronously, and tapping
 * an item opens TicketActivity. Each finished web page gets a style block that hides site
 * navigation. Links containing site_url stay in the WebView, and other links open in an external
 * app.
 */
package com.ralrerex.mozart.cocople;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrerex.mozart.cocople.dto.Settings;
import com.ralrerex.mozart.cocople.dto.Ticket;
import com.ralrerex.mozart.cocople.dto.Tickets;
import com.ralrerex.mozart.cocople.service.TicketService;

import java.util.ArrayList;
import java.util.List;

public class MyPagerAdaptor extends PagerAdapter {
  private static String TAG = "MyPagerAdaptor";
  private Context context;
  private Resources resources;
  private LayoutInflater layoutInflater;
  private ViewPager viewPager;
  private View nowView;
  /**
   * Reset to false by every instantiateItem and set true when a web page finishes or tickets
   * arrive. ViewPager also creates neighbouring pages ahead of time, so this tracks the most
   * recently created page, not necessarily the visible one.
   */
  private boolean loaded = false;

  private TicketListAdapter ticketListAdapter;

  /**
   * Inserted into a single-quoted JavaScript string in onPageFinished, so it must contain no
   * single quotes, backslashes or line breaks.
   */
  private static final String CSS = "#up-navigation { display: none;}"
      + " nav.navbar { display: none}"
      + " .animsition, .animsition-overlay {padding-top: 10px;}";

  public MyPagerAdaptor(Activity activity, ViewPager viewPager) {
    this.viewPager = viewPager;

    // Application context; activities started from it need FLAG_ACTIVITY_NEW_TASK, which both
    // launch sites set.
    context = activity.getApplicationContext();
    layoutInflater = activity.getLayoutInflater();
    resources = layoutInflater.getContext().getResources();
  }

  @Override
  public int getCount() {
    // Fixed page count; MainActivity sets icons on tabs 0 to 4, and getPageTitle covers the same
    // positions.
    return 5;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // instantiateItem returns the page view itself as the key, so identity comparison is enough.
    return view == object;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    loaded = false;
    String url = Settings.getOurInstance().getAuthored_index_url();
    final String siteUrl = resources.getString(R.string.site_url);
    // Inflated without a parent because container.addView attaches it at the end.
    View view = layoutInflater.inflate(R.layout.page, null);
    boolean webViewFlag = true;

    switch (position) {
      case 0:
        url = Settings.getOurInstance().getAuthored_index_url(); // トップ
        break;
      case 1:
        url = siteUrl + "/recommend-app/"; // おすすめ
        break;
      case 2:
        view = layoutInflater.inflate(R.layout.ticket_list, null); // チケット
        webViewFlag = false;
        break;
      case 3:
        url = siteUrl + "/blog-app/"; // お知らせ
        break;
      case 4:
        url = siteUrl + "/about-app/"; // アクセス
        break;
      default:
        // Reached only for a position outside 0 to 4, which getCount rules out.
        url = "http://app-site.example/contents/620";
    }

    nowView = view;
    if(webViewFlag) {
      WebView wv = view.findViewById(R.id.webview);
      // For web pages nowView is the WebView itself, not the inflated page around it; for the
      // ticket page it is the whole inflated layout.
      nowView = wv;
      wv.setWebViewClient(new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
          String script = "var style = document.createElement('style');"
              + "style.type = 'text/css';"
              + "var content = document.createTextNode('"
              + CSS
              + "');"
              + "style.appendChild(content);"
              + "document.body.appendChild(style);";
          // Adds the CSS as a style element at the end of body after every load, including pages
          // reached through in-site links.
          view.evaluateJavascript(script, null);
          MyPagerAdaptor.this.loaded = true;
          super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          // A plain substring test: any URL containing site_url anywhere, even in its query, loads
          // inside the WebView.
          if (url.contains(siteUrl)) {
            return false;
          } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            return true;
          }
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
          // Newer WebViews call this overload; it forwards to the string version so both follow
          // the same rule.
          return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

      });
      wv.setWebChromeClient(new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
          Log.d("Cocople", String.valueOf(consoleMessage.lineNumber()) + ":" + consoleMessage.sourceId() + ":" + consoleMessage.message());
          // Returning true marks the message as handled once it is logged.
          return true;
        }
      });
      // JavaScript must be on for the site's scripts and for the style injection in
      // onPageFinished.
      wv.getSettings().setJavaScriptEnabled(true);
      wv.getSettings().setAllowContentAccess(true);

      wv.loadUrl(url);
      wv.requestLayout();
    }
    else {
      final String apiUrl = resources.getString(R.string.mozart_api_url);
      final int applicationId = resources.getInteger(R.integer.application_id);
      // processFinish adds to the ticketListAdapter field as it stands when the response arrives;
      // that field is assigned just below, so the response must come after that assignment.
      TicketService.AsyncResponse response = new TicketService.AsyncResponse() {
        @Override
        public void processFinish(Tickets out) {
          Log.d(TAG, String.format("processFinish start: size %d", out.getTickets().size()));

          for(Ticket ticket: out.getTickets()) {
            Log.d(TAG, String.valueOf(ticket.getId()));
            Log.d(TAG, ticket.getTitle());
          }

          ticketListAdapter.addAll(out.getTickets());
          ticketListAdapter.notifyDataSetChanged();
          Log.d(TAG, String.format("processFinish end: total tickets size %d", ticketListAdapter.getCount()));

          MyPagerAdaptor.this.loaded = true;
        }
      };
      TicketService ticketService = new TicketService(apiUrl, applicationId, response);
      ticketService.execute();

      ListView listView = view.findViewById(R.id.ticket_list);
      // Adding the empty list leaves the adapter empty until processFinish adds the fetched
      // tickets.
      ticketListAdapter = new TicketListAdapter(context, R.layout.ticket_list_item);
      List<Ticket> emptyTicketList = new ArrayList<>();
      ticketListAdapter.addAll(emptyTicketList);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Each item is a whole Ticket passed as a serializable extra; TicketActivity reads it
          // back under the same key.
          Ticket ticket = (Ticket) parent.getItemAtPosition(position);
          Intent intent = new Intent(MyPagerAdaptor.this.context, TicketActivity.class);
          intent.putExtra(TicketActivity.INTENT_EXTRA_PARAMS_KEY, ticket);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          MyPagerAdaptor.this.context.startActivity(intent);
        }
      });
      listView.setAdapter(ticketListAdapter);
    }
    container.addView(view);
    return view;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    String title;
    switch (position) {
      case 0:
        title = "top";
        break;
      case 1:
        title = "おすすめ";
        break;
      case 2:
        title = "チケット";
        break;
      case 3:
        title = "お知らせ";
        break;
      case 4:
        title = "アクセス";
        break;
      default:
        title = "";
    }

    return title;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // Removes a page the ViewPager no longer keeps; a re-created ticket page fetches its tickets
    // again.
    container.removeView((View) object);
  }

  public View getNowView() {
    return nowView;
  }

  public boolean isLoaded() {
    return loaded;
  }
}
