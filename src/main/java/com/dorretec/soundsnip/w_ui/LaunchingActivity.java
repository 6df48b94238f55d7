/*
 * Starts a sync with SyncService whenever the activity starts and again each time a snip finishes
 * writing, and shows how many snips are still pending in a status row. Local broadcasts from the
 * sync side drive that row, but only between onStart and onStop, since the receiver is registered
 * and unregistered there. The row's views come from the WatchViewStub once its layout inflates,
 * and updateStatus does nothing before then. When a sync succeeds and no snips remain, a
 * confirmation screen is shown.
 */
package com.dorretec.soundsnip.w_ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.w_sync.SyncService;
import com.dorretec.soundsnip.w_sync.SyncStatus;
import com.dorretec.soundsnip.w_ui.pager.ScreenPagerAdapter;

/**
 * Main wearable activity: hosts the view pager and shows the sync progress of recorded snips.
 */
public class LaunchingActivity extends FragmentActivity {

  BroadcastReceiver syncReceiver;
  LinearLayout statusLayout;
  TextView statusText;

  /**
   * All three are requested together on every onStart, before sync is started.
   */
  private static final String[] permissions = {
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE,
  };
  
  /**
   * The service gets the invoke-sync action. This is called from onStart and once for each
   * finished snip, so a running service can get repeated requests.
   */
  private void startSync() {
    Intent syncIntent = new Intent(this, SyncService.class)
        .setAction(getString(R.string.intent_action_invoke_sync));
    startService(syncIntent);
  }
  
  /**
   * Uses the wearable support library's ConfirmationActivity with its success animation. The
   * receiver calls this only after a success that leaves zero pending snips.
   */
  private void showSyncSuccess() {
    Intent intent = new Intent(this, ConfirmationActivity.class);
    intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,
        ConfirmationActivity.SUCCESS_ANIMATION);
    intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE,
        getString(R.string.notification_text_sync_success));
    startActivity(intent);
  }

  public void updateStatus(int pendingSnips) {
    // Before the stub has inflated there is no status row yet; onLayoutInflated shows the count.
    if (statusLayout == null) {
      return;
    }
    // For example, 3 pending gives the plural string formatted with 3 and a visible row, while 0
    // or any negative count hides the row.
    if (pendingSnips > 0) {
      statusText.setText(getResources()
          .getQuantityString(R.plurals.number_snipssyncing, pendingSnips, pendingSnips));
      statusLayout.setVisibility(View.VISIBLE);
    } else {
      statusLayout.setVisibility(View.GONE);
    }
  }
  
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sound_loop);

    // Set adapter for the viewPager containing UI Views and Fragments
    final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
    stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
      @Override
      public void onLayoutInflated(WatchViewStub stub) {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new ScreenPagerAdapter(getSupportFragmentManager()));
        
        // 'stub' reference to the now inflated view
        statusLayout = (LinearLayout) stub.findViewById(R.id.info_syncstatus);
        statusText = (TextView) stub.findViewById(R.id.textview_syncstatus);
        // statusLayout and statusText are assigned only here, once the stub has inflated. An
        // earlier updateStatus call does nothing.
        updateStatus(SyncStatus.getPendingCount(LaunchingActivity.this));
      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Check if we are allowed to record audio.
    ActivityCompat.requestPermissions(this, permissions, 42);

    IntentFilter filter = new IntentFilter();
    filter.addAction(getString(R.string.intent_writing_audio_finished));
    filter.addAction(getString(R.string.intent_sync_started));
    filter.addAction(getString(R.string.intent_sync_succeeded));
    filter.addAction(getString(R.string.intent_sync_failed));
    syncReceiver = new SyncStatusReceiver();
    // LocalBroadcastManager delivers only broadcasts sent within this app's process.
    LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, filter);
    
    startSync();
  }
  
  @Override
  protected void onStop() {
    // Removes the receiver created in the matching onStart. A new one is made on each start, so
    // the register and unregister calls stay paired.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
    super.onStop();
  }

  /**
   * The action checks are separate ifs, not else-ifs, so one broadcast can run several branches. A
   * writing-finished broadcast first refreshes the count and then starts a sync.
   */
  private class SyncStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      
      if (action.equals(getString(R.string.intent_sync_started))
          || action.equals(getString(R.string.intent_writing_audio_finished))) {
        updateStatus(SyncStatus.getPendingCount(LaunchingActivity.this));
      }
      // Each written snip is handed on to sync at once.
      if (action.equals(getString(R.string.intent_writing_audio_finished))) {
        startSync();
      }
      if (action.equals(getString(R.string.intent_sync_failed))) {
        // A failure hides the row whatever the pending count is. A later sync-started or
        // writing-finished broadcast shows it again.
        updateStatus(0);
        Toast.makeText(getApplicationContext(),
            getString(R.string.toast_sync_error), Toast.LENGTH_SHORT)
            .show();
      }
      if (action.equals(getString(R.string.intent_sync_succeeded))) {
        int pendingCount = SyncStatus.getPendingCount(LaunchingActivity.this);
        if (pendingCount == 0) {
          showSyncSuccess();
        }
        // The confirmation is started first, and then the count of 0 hides the row.
        updateStatus(pendingCount);
      }
    }
  }

}
