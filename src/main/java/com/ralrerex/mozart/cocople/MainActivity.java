/*
 * Starts crash reporting, starts the registration service when Play services are usable, sets the
 * default Realm configuration, and then runs LoadTask. LoadTask shows a loading dialog, fetches
 * Settings on a worker thread, and then either shows a network error or builds the tabbed screen.
 * That screen has a scaled logo, a header background, and a ViewPager fed by MyPagerAdaptor with
 * five icon tabs. Tapping the header phone asks for confirmation and then dials the Settings
 * number. If CALL_PHONE is missing, it requests the permission first and dials again after a
 * grant.
 */
package com.ralrerex.mozart.cocople;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ralrerex.mozart.cocople.dto.Settings;
import com.ralrerex.mozart.cocople.service.gcm.RegistrationIntentService;

import io.fabric.sdk.android.Fabric;
import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

import java.io.IOException;

public class MainActivity extends AppCompatActivity {
  private static final String TAG = "MainActivity";
  /**
   * Request code for the Play services error dialog; checkPlayServices is its only user.
   */
  private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
  /**
   * Request code for the CALL_PHONE prompt; onRequestPermissionsResult matches on it to retry
   * callPhone.
   */
  private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE_STATE = 1;

  /**
   * These drawable, string and view fields are filled by ButterKnife.bind in
   * LoadTask.onPostExecute, after setContentView, and are null until loading succeeds.
   */
  @BindDrawable(R.drawable.app_logo) Drawable appLogo;
  @BindDrawable(R.drawable.header_bg) Drawable headerBg;

  @BindDrawable(R.drawable.tab_top) Drawable tabTop;
  @BindDrawable(R.drawable.tab_recommend) Drawable tabRecommend;
  @BindDrawable(R.drawable.tab_ticket) Drawable tabTicket;
  @BindDrawable(R.drawable.tab_news) Drawable tabNews;
  @BindDrawable(R.drawable.tab_access) Drawable tabAccess;

  @BindString(R.string.app_name) String appName;

  @BindView(R.id.tool_bar_logo) ImageView logoImageView;

  @BindView(R.id.tool_bar) Toolbar toolbar;

  /**
   * Looked up by id in onPostExecute rather than bound, so tabLayout and viewPager also stay null
   * until loading succeeds.
   */
  private TabLayout tabLayout;

  ViewPager viewPager;

  /**
   * Application context; LoadTask reads resources from it on the worker thread.
   */
  private Context context;

  /**
   * Loading dialog shared by LoadTask: created in onPreExecute, dismissed on the error path and
   * again in onPostExecute.
   */
  private DialogFragment dialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Crash reporting starts first, ahead of the service, Realm and loading steps.
    Fabric.with(this, new Crashlytics());

    context = getApplicationContext();

    // The service starts only on a SUCCESS result; otherwise checkPlayServices has already shown a
    // fix-up dialog or finished the activity.
    if (checkPlayServices()) {
      Intent intent = new Intent(this, RegistrationIntentService.class);
      startService(intent);
    }

    this.checkRealm();
    // No layout is set here; the activity shows only the loading dialog until LoadTask sets the
    // layout after Settings has been fetched.
    new MainActivity.LoadTask().execute();
  }

  /**
   * Dials directly with ACTION_CALL. Without CALL_PHONE it only asks for the permission, and the
   * call happens when onRequestPermissionsResult calls back in after a grant.
   */
  private void callPhone() {
    Uri uri = Uri.parse("tel:" + Settings.getOurInstance().getTel());
    Intent callIntent = new Intent(Intent.ACTION_CALL, uri);

    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
      requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE_STATE);
    }
    else {
      this.startActivity(callIntent);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
    switch (requestCode) {
      case MY_PERMISSIONS_REQUEST_CALL_PHONE_STATE: {
        // An empty result array means the prompt was interrupted; a denial or interruption leaves
        // the call unmade with no message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          callPhone();
        }
        return;
      }
    }
  }

  @OnClick(R.id.header_phone)
  public void clickCallPhone(View view) {
    // Confirms first, since ACTION_CALL places the call without showing the dialler.
    new AlertDialog.Builder(this)
        .setTitle(appName)
        .setMessage("電話をかけますか？")
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            MainActivity.this.callPhone();
          }
        })
        .setNegativeButton("キャンセル", null)
        .show();
  }

  /**
   * Returns true only for ConnectionResult.SUCCESS. A user-resolvable problem shows Google's
   * fix-up dialog, and anything else finishes the activity. Both paths return false, and onCreate
   * still continues to the Realm and load steps.
   */
  private boolean checkPlayServices() {
    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
    int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
    if (resultCode != ConnectionResult.SUCCESS) {
      if (apiAvailability.isUserResolvableError(resultCode)) {
        apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
            .show();
      } else {
        Log.i(TAG, "This device is not supported.");
        finish();
      }
      return false;
    }
    return true;
  }

  /**
   * The schema version comes from the realm_schema_version integer resource; Realm calls migrate
   * when a stored database has an older version.
   */
  private void checkRealm() {
    RealmConfiguration config = new RealmConfiguration.Builder(this)
        .schemaVersion(this.getResources().getInteger(R.integer.realm_schema_version))
        .migration(new RealmMigration() {
          @Override
          public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
            RealmSchema schema = realm.getSchema();
//            schemaの変更があった場合のマイグレーションを記載する
            if (oldVersion == 0) {
              ++oldVersion;
            }
          }
        })
        .build();
    Realm.setDefaultConfiguration(config);
  }

  /**
   * Public and static so the fragment manager can recreate it after a configuration change; since
   * it cannot be cancelled, LoadTask must dismiss it.
   */
  public static class LoadingDialog extends DialogFragment {
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      ProgressDialog dialog = new ProgressDialog(this.getContext());

      // タイトルバーを表示しない
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

      // Dialog外をタッチしてもCancelしないようにする
      dialog.setCancelable(false);

      // タイトル
      dialog.setTitle("ローディング");

      // 内容
      dialog.setMessage("ローディング中です");

      // indeterminateがtrueだと、プログレスバーが回転する
      dialog.setIndeterminate(false);
      dialog.setProgress(0);
      return dialog;
    }
  }

  /**
   * Loads Settings off the UI thread and builds the tabbed screen once they are ready; as an inner
   * class it uses MainActivity's fields directly.
   */
  private class LoadTask extends AsyncTask<Void, Integer, Void> {

    @Override
    protected void onPreExecute() {

      // Runs on the UI thread before the background work; the dialog goes into the activity field
      // so the error path and onPostExecute can both dismiss it.
      dialog = new LoadingDialog();
      dialog.show(getSupportFragmentManager(), "dialog");

    }

    @Override
    protected Void doInBackground(Void... params) {
      try {
        synchronized(this) {
          Resources resources = MainActivity.this.context.getResources();
          // Settings.getOurInstance() is read after this by onPostExecute, callPhone and
          // MyPagerAdaptor.
          Settings.fetch(resources);
        }

      }catch (IOException e){
        e.printStackTrace();
        // Dialogs belong to the UI thread and need the activity's window.
        MainActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            dialog.dismiss();

            final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            AlertDialog alert = builder.create();
            alert.setTitle("通信エラー");
            alert.setMessage("ネットワーク通信ができません");
            alert.show();
          }
        });
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      // Runs on the UI thread after both success and failure, because doInBackground catches the
      // IOException and returns normally.
      dialog.dismiss();
      // Without Settings the pages have no top URL, so the screen stays with the error shown.
      if (Settings.getOurInstance() == null) {
        return;
      }
      // setContentView must come before ButterKnife.bind, since binding looks views up in the
      // inflated layout; the same call fills the drawable and string fields used below.
      MainActivity.this.setContentView(R.layout.activity_main);
      ButterKnife.bind(MainActivity.this);
      // The logo is rescaled to 150 px high, keeping its aspect ratio: a 600×200 bitmap gives
      // aspect 3.0 and width 450. The cast needs app_logo to be a bitmap drawable.
      Bitmap bitmap = ((BitmapDrawable)MainActivity.this.appLogo).getBitmap();

      final int nowHeight = bitmap.getHeight();
      final int nowWidth = bitmap.getWidth();
      final float aspect = (float) nowWidth / nowHeight;
      final int desiredHeight = 150;
      final int desiredWidth = (int)(desiredHeight * aspect);
      bitmap = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, false);
      MainActivity.this.logoImageView.setImageBitmap(bitmap);
      MainActivity.this.setSupportActionBar(MainActivity.this.toolbar);

      bitmap = ((BitmapDrawable)MainActivity.this.headerBg).getBitmap();
      // The header background is resized to 900 px wide, keeps its own height, and becomes the
      // toolbar background.
      bitmap = Bitmap.createScaledBitmap(bitmap, 900, bitmap.getHeight(), false);
      MainActivity.this.toolbar.setBackground(new BitmapDrawable(MainActivity.this.getResources(), bitmap));

      MainActivity.this.tabLayout = MainActivity.this.findViewById(R.id.tabs);
      MainActivity.this.viewPager = MainActivity.this.findViewById(R.id.view_pager);

      MyPagerAdaptor adaptor = new MyPagerAdaptor(MainActivity.this, MainActivity.this.viewPager);
      // setupWithViewPager comes before setAdapter; TabLayout builds its tabs from the adapter,
      // with getPageTitle text, when the adapter is attached.
      MainActivity.this.tabLayout.setupWithViewPager(MainActivity.this.viewPager);
      MainActivity.this.viewPager.setAdapter(adaptor);

      // Icons are set by index 0 to 4, matching MyPagerAdaptor's count of 5; with fewer pages
      // getTabAt would return null here.
      TabLayout.Tab tab = MainActivity.this.tabLayout.getTabAt(0);
      tab.setIcon(MainActivity.this.tabTop);
      tab = MainActivity.this.tabLayout.getTabAt(1);
      tab.setIcon(MainActivity.this.tabRecommend);
      tab = MainActivity.this.tabLayout.getTabAt(2);
      tab.setIcon(MainActivity.this.tabTicket);
      tab = MainActivity.this.tabLayout.getTabAt(3);
      tab.setIcon(MainActivity.this.tabNews);
      tab = MainActivity.this.tabLayout.getTabAt(4);
      tab.setIcon(MainActivity.this.tabAccess);

    }
  }
}
