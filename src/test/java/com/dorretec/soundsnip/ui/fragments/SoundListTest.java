package com.dorretec.soundsnip.ui.fragments;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.Screens;
import com.dorretec.soundsnip.recording.SoundLoop;
import com.dorretec.soundsnip.storage.prefs.OnboardingPrefs;
import com.dorretec.soundsnip.ui.activities.MainContentActivity;
import com.dorretec.soundsnip.util.StorageUtils;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SoundListTest {
    private Application app;
    private File dir;
    private Activity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = StorageUtils.getExternalAudioDir(app);
        dir.mkdirs();
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        snip("old", noon.getTimeInMillis() - 2 * 86400000L, 65000);
        snip("mid", noon.getTimeInMillis() - 3600000L, 3000);
        snip("new", noon.getTimeInMillis(), 10000);
    }

    @After
    public void tearDown() throws InterruptedException {
        if (SoundLoop.getInstance().isRunning()) {
            SoundLoop.getInstance().requestStop();
            Thread.sleep(700);
        }
        OnboardingPrefs.setElementVisibleOnce(app, "SoundListExplanationView", false);
        OnboardingPrefs.setFeedbackDialogShown(app, false);
        GoogleAnalytics.getInstance(app).setAppOptOut(false);
    }

    private File snip(String name, long modified, int durationMs) throws Exception {
        File file = new File(dir, name + ".wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[44]);
        }
        file.setLastModified(modified);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(durationMs, 100));
        return file;
    }

    private void start(boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        }
        activity = Robolectric.setupActivity(MainContentActivity.class);
        list = (ListView) activity.findViewById(R.id.listView);
        idle(0);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 250) fail("timed out");
            Thread.sleep(20);
            idle(0);
        }
    }

    private View row(int i) {
        return list.getChildAt(i);
    }

    private String text(int row, int id) {
        return ((TextView) row(row).findViewById(id)).getText().toString();
    }

    private int icon(int row) {
        return shadowOf(((ImageButton) row(row).findViewById(R.id.playPauseButton)).getDrawable()).getCreatedFromResId();
    }

    private void click(int row, int id) {
        row(row).findViewById(id).performClick();
        idle(0);
    }

    private void popup(int row, int item) {
        click(row, R.id.moreActionsButton);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        idle(0);
    }

    private View controller() {
        return activity.findViewById(R.id.soundControllerView);
    }

    private String time() {
        return ((TextView) controller().findViewById(R.id.currentTime)).getText().toString();
    }

    @Test
    public void listsSnipsNewestFirstWithHeadersDurationsAndRefresh() throws Exception {
        start(true);
        assertEquals(3, list.getChildCount());
        assertEquals("new", text(0, R.id.titleSoundFile));
        assertEquals("mid", text(1, R.id.titleSoundFile));
        assertEquals("old", text(2, R.id.titleSoundFile));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.dateHeader).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.dateHeader).getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.dateHeader).getVisibility());
        await(() -> text(2, R.id.durationSoundFile).equals("01:05") && text(1, R.id.durationSoundFile).equals("00:03"));
        assertEquals("00:10", text(0, R.id.durationSoundFile));

        snip("newest", System.currentTimeMillis() + 86400000L, 1000);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(activity.getString(R.string.broadcastaction_soundfilesaved)));
        idle(0);
        assertEquals(4, list.getChildCount());
        assertEquals("newest", text(0, R.id.titleSoundFile));
    }

    @Test
    public void withoutPermissionExplainsThenAsksAndListsOnceGranted() {
        start(false);
        View explanation = activity.findViewById(R.id.view_explanations);
        assertEquals(View.VISIBLE, explanation.getVisibility());
        assertEquals(0, list.getChildCount());

        explanation.findViewById(R.id.button_hide).performClick();
        idle(0);
        assertEquals(View.GONE, explanation.getVisibility());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        idle(0);
        assertEquals(3, list.getChildCount());
    }

    @Test
    public void playsPausesResumesStopsAndSwitchesSnips() {
        start(true);
        click(0, R.id.playPauseButton);
        idle(100);
        assertEquals(View.VISIBLE, controller().getVisibility());
        assertEquals(View.VISIBLE, controller().findViewById(R.id.soundSeekBar).getVisibility());
        assertEquals(R.drawable.sound_item_pause, icon(0));

        idle(2500);
        controller().findViewById(R.id.pauseResumeButton).performClick();
        idle(3000);
        assertEquals(R.drawable.sound_item_play, icon(0));
        controller().findViewById(R.id.pauseResumeButton).performClick();
        idle(0);
        assertEquals("00:02", time());
        idle(1000);
        assertEquals("00:03", time());
        assertEquals(R.drawable.sound_item_pause, icon(0));

        controller().findViewById(R.id.stopButton).performClick();
        idle(0);
        assertEquals(View.GONE, controller().getVisibility());
        assertEquals(R.drawable.sound_item_play, icon(0));

        click(0, R.id.playPauseButton);
        idle(100);
        click(1, R.id.playPauseButton);
        idle(100);
        assertEquals(R.drawable.sound_item_play, icon(0));
        assertEquals(R.drawable.sound_item_pause, icon(1));
        idle(3000);
        assertEquals(View.GONE, controller().getVisibility());
        assertEquals(R.drawable.sound_item_play, icon(1));
    }

    @Test
    public void renamesKeepingDialogOpenOnTakenName() {
        start(true);
        click(0, R.id.renameButton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals("new", input.getText().toString());

        input.setText("mid");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.message_filename_exists)));

        input.setText("my:snip?");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        assertTrue(new File(dir, "mysnip.wav").exists());
        assertFalse(new File(dir, "new.wav").exists());
        assertEquals("mysnip", text(0, R.id.titleSoundFile));
    }

    @Test
    public void sharesOpensExternallyAndDeletes() throws Exception {
        start(true);
        click(1, R.id.shareButton);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(dir, "mid.wav")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        popup(2, R.id.externalPlayer);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/*", view.getType());
        assertEquals(Uri.fromFile(new File(dir, "old.wav")), view.getData());

        click(0, R.id.playPauseButton);
        idle(100);
        assertEquals(View.VISIBLE, controller().getVisibility());
        popup(0, R.id.delete);
        assertEquals(View.GONE, controller().getVisibility());
        assertEquals(2, list.getChildCount());
        assertEquals("mid", text(0, R.id.titleSoundFile));
        File deleted = new File(dir, "new.wav");
        await(() -> !deleted.exists());
    }

    private static long hits(String part) {
        return ShadowLog.getLogsForTag("GAv4").stream().filter(item -> item.msg.contains(part)).count();
    }

    private static AlertDialog answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void feedbackDialogsSendAnswersOnceAndCancelSendsNothing() {
        start(true);
        activity.findViewById(R.id.button_hide).performClick();
        idle(0);
        AlertDialog useCases = answer(AlertDialog.BUTTON_POSITIVE);
        useCases.getListView().performItemClick(null, 0, 0);
        useCases.getListView().performItemClick(null, 2, 0);
        AlertDialog text = answer(AlertDialog.BUTTON_POSITIVE);
        find(text.getWindow().getDecorView(), EditText.class).setText("handy");
        AlertDialog thanks = answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Screens.texts(thanks.getWindow().getDecorView()).contains(app.getString(R.string.dialog_confirm_message)));
        assertEquals(1, hits("&ea=feedback_usecase_replies, &el=music,"));
        assertEquals(1, hits("&ea=feedback_usecase_replies, &el=family,"));
        assertEquals(2, hits("&ea=feedback_usecase_replies"));
        assertEquals(1, hits("&ea=arbitrary_feedback_replies, &el=handy,"));
        assertEquals(1, hits("submitted_any_feedback"));

        Robolectric.setupActivity(MainContentActivity.class);
        idle(0);
        assertEquals(1, hits("saw_feedback_dialog"));
        assertEquals(thanks, ShadowAlertDialog.getLatestAlertDialog());

        OnboardingPrefs.setFeedbackDialogShown(app, false);
        GoogleAnalytics.getInstance(app).setAppOptOut(true);
        Robolectric.setupActivity(MainContentActivity.class);
        idle(0);
        assertEquals(thanks, ShadowAlertDialog.getLatestAlertDialog());

        GoogleAnalytics.getInstance(app).setAppOptOut(false);
        Robolectric.setupActivity(MainContentActivity.class);
        idle(0);
        assertEquals(2, hits("saw_feedback_dialog"));
        answer(AlertDialog.BUTTON_POSITIVE);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, hits("&ea=feedback_usecase_replies"));
        assertEquals(1, hits("submitted_any_feedback"));
    }

    @Test
    public void loopButtonShowsWhetherTheLoopRunsAndOpensTheLoopScreen() throws Exception {
        new Thread(() -> SoundLoop.getInstance().runLoop(1000, 3)).start();
        await(() -> SoundLoop.getInstance().isRunning());
        start(true);
        View button = activity.findViewById(R.id.button_startsoundloop);
        assertEquals(R.drawable.selector_button_switch_to_soundloop, shadowOf(button.getBackground()).getCreatedFromResId());

        SoundLoop.getInstance().requestStop();
        Thread.sleep(700);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(activity.getString(R.string.broadcastaction_soundloopservice_stopped)));
        idle(0);
        assertEquals(R.drawable.selector_button_start_soundloop, shadowOf(button.getBackground()).getCreatedFromResId());

        button.performClick();
        idle(0);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SoundLoopFragment);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
