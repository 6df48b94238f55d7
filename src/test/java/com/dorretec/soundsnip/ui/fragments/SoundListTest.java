/*
 * Drives the sound list in MainContentActivity through Robolectric with a paused main looper.
 * setUp writes three empty wav files with chosen timestamps and registers their durations with
 * ShadowMediaPlayer. Each test then calls start, and helpers read list rows, click views and
 * advance the looper clock so that posted and delayed work runs. The onboarding prefs, the
 * analytics opt-out and the SoundLoop singleton outlive a single test, so setUp and tearDown reset
 * them.
 */
package com.dorretec.soundsnip.ui.fragments;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.*;
import android.support.v4.content.LocalBroadcastManager;
import android.view.*;
import android.widget.*;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.Screens;
import com.dorretec.soundsnip.recording.SoundLoop;
import com.dorretec.soundsnip.storage.prefs.OnboardingPrefs;
import com.dorretec.soundsnip.ui.activities.MainContentActivity;
import com.dorretec.soundsnip.util.StorageUtils;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SoundListTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private File dir;
    private Activity activity;
    private ActivityController<MainContentActivity> controller;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Each test starts with the explanation view unseen and the feedback dialog not yet shown.
        resetPrefs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = StorageUtils.getExternalAudioDir(app);
        dir.mkdirs();
        // The times are built from noon today so that "mid", one hour earlier, falls on the same
        // day as "new", while "old" is two days back. That is why the date header is expected on
        // rows 0 and 2 only.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        snip("old", noon.getTimeInMillis() - 2 * 86400000L, 65000);
        snip("mid", noon.getTimeInMillis() - 3600000L, 3000);
        snip("new", noon.getTimeInMillis(), 10000);
    }

    @After
    public void tearDown() throws InterruptedException {
        resetPrefs();
        // The loop singleton's worker is shared across tests, so it is stopped and given 700 ms to
        // end before the next test.
        if (SoundLoop.getInstance().isRunning()) {
            SoundLoop.getInstance().requestStop();
            Thread.sleep(700);
        }
    }

    private void resetPrefs() {
        OnboardingPrefs.setElementVisibleOnce(app, "SoundListExplanationView", false);
        OnboardingPrefs.setFeedbackDialogShown(app, false);
        // The feedback test opts out of analytics, so the opt-out is cleared here.
        GoogleAnalytics.getInstance(app).setAppOptOut(false);
    }

    private void snip(String name, long modified, int durationMs) throws Exception {
        File file = new File(dir, name + ".wav");
        file.createNewFile();
        file.setLastModified(modified);
        // ShadowMediaPlayer needs media info for each data source. The second argument is a 100 ms
        // preparation delay, which is why play clicks idle for 100 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 100));
    }

    private void start(boolean granted) {
        // Granting the permission before setup lets the list load without a permission request.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainContentActivity.class).setup();
        activity = controller.get();
        list = (ListView) activity.findViewById(R.id.listView);
        idle(0);
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that falls due,
     * including delayed ones.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Waits for background work such as duration loading by polling up to 250 × 20 ms = 5 s. It
     * drains the main looper on each pass so that posted results reach the views.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 250);
            Thread.sleep(20);
            idle(0);
        }
    }

    /**
     * Rows are ListView children, so a row index means a visible position, which covers all three
     * snips here.
     */
    private View view(int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    private String text(int row, int id) {
        return ((TextView) view(row, id)).getText().toString();
    }

    /**
     * Joins one text per row with spaces, so an empty list gives "".
     */
    private String titles(int id) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) texts.append(text(i, id)).append(' ');
        return texts.toString().trim();
    }

    /**
     * Gives the resource id the button's drawable was created from, so it can be compared with
     * R.drawable ids.
     */
    private int icon(int row) {
        return shadowOf(((ImageButton) view(row, R.id.playPauseButton)).getDrawable()).getCreatedFromResId();
    }

    private void click(View view, long ms) {
        view.performClick();
        idle(ms);
    }

    /**
     * Opens the row's overflow menu and invokes its click listener directly for the item with the
     * given id.
     */
    private void popup(int row, int item) {
        click(view(row, R.id.moreActionsButton), 0);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        idle(0);
    }

    private View controller(int id) {
        return activity.findViewById(id);
    }

    private void broadcast(int action) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(app.getString(action)));
        idle(0);
    }

    @Test
    public void explainsAsksAndListsSnipsNewestFirstWithHeadersAndDurations() throws Exception {
        // Without the permission the explanation shows and the list stays empty. Hiding the
        // explanation triggers the request with code 1.
        start(false);
        View explanation = activity.findViewById(R.id.view_explanations);
        assertEquals(View.VISIBLE, explanation.getVisibility());
        assertEquals("", titles(R.id.titleSoundFile));
        click(activity.findViewById(R.id.button_hide), 0);
        assertEquals(View.GONE, explanation.getVisibility());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // 0 is PackageManager.PERMISSION_GRANTED. The result callback alone is enough to fill the
        // list.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {0});
        idle(0);
        assertEquals("new mid old", titles(R.id.titleSoundFile));
        assertEquals(View.VISIBLE, view(0, R.id.dateHeader).getVisibility());
        assertEquals(View.GONE, view(1, R.id.dateHeader).getVisibility());
        assertEquals(View.VISIBLE, view(2, R.id.dateHeader).getVisibility());
        // Durations fill in asynchronously: 10000, 3000 and 65000 ms give 00:10, 00:03 and 01:05.
        await(() -> titles(R.id.durationSoundFile).equals("00:10 00:03 01:05"));

        // Dated a day ahead, so it sorts first once the saved broadcast makes the list reload.
        snip("newest", System.currentTimeMillis() + 86400000L, 1000);
        broadcast(R.string.broadcastaction_soundfilesaved);
        assertEquals("newest new mid old", titles(R.id.titleSoundFile));
    }

    @Test
    public void playsPausesResumesStopsAndSwitchesSnips() {
        start(true);
        View loopButton = activity.findViewById(R.id.button_startsoundloop);
        // Before playback the loop button sits below the first row. Once the controller appears,
        // the loop button must end above it.
        assertTrue(loopButton.getTop() > list.getChildAt(0).getBottom());
        click(view(0, R.id.playPauseButton), 100);
        assertEquals(View.VISIBLE, controller(R.id.soundSeekBar).getVisibility());
        assertTrue(loopButton.getBottom() <= controller(R.id.soundControllerView).getTop());
        assertEquals(R.drawable.sound_item_pause, icon(0));
        idle(2500);
        // While paused, 3 s pass and the time must not advance. After resuming, one more second
        // moves it from 00:02 to 00:03.
        click(controller(R.id.pauseResumeButton), 3000);
        assertEquals(R.drawable.sound_item_play, icon(0));
        click(controller(R.id.pauseResumeButton), 0);
        assertEquals("00:02", ((TextView) controller(R.id.currentTime)).getText().toString());
        idle(1000);
        assertEquals("00:03", ((TextView) controller(R.id.currentTime)).getText().toString());
        assertEquals(R.drawable.sound_item_pause, icon(0));

        click(controller(R.id.stopButton), 0);
        assertEquals(View.GONE, controller(R.id.soundControllerView).getVisibility());
        assertEquals(R.drawable.sound_item_play, icon(0));

        // Stopping discards the position, so playing again starts at 00:00.
        click(view(0, R.id.playPauseButton), 1100);
        click(controller(R.id.pauseResumeButton), 0);
        click(controller(R.id.stopButton), 0);
        click(view(0, R.id.playPauseButton), 100);
        assertEquals("00:00", ((TextView) controller(R.id.currentTime)).getText().toString());
        // Starting row 1 switches row 0 back to the play icon.
        click(view(1, R.id.playPauseButton), 100);
        assertEquals(R.drawable.sound_item_play, icon(0));
        assertEquals(R.drawable.sound_item_pause, icon(1));
        // "mid" lasts 3 s, so 3.5 s lets it finish. Completion hides the controller just as stop
        // does.
        idle(3500);
        assertEquals(View.GONE, controller(R.id.soundControllerView).getVisibility());
        assertEquals(R.drawable.sound_item_play, icon(1));
    }

    @Test
    public void renamesKeepingDialogOpenOnTakenName() {
        start(true);
        click(view(0, R.id.renameButton), 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = find(dialog.getWindow().getDecorView());
        // The rename field is prefilled with the name without its extension.
        assertEquals("new", input.getText().toString());
        input.setText("mid");
        // A name already taken keeps the dialog open and shows the exists message inside it.
        click(dialog.getButton(BUTTON_POSITIVE), 0);
        assertTrue(dialog.isShowing());
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.message_filename_exists)));

        // The ':' and '?' are stripped, giving mysnip.wav on disk. The renamed entry stays in
        // first place.
        input.setText("my:snip?");
        click(dialog.getButton(BUTTON_POSITIVE), 0);
        assertFalse(dialog.isShowing());
        assertTrue(new File(dir, "mysnip.wav").exists());
        assertFalse(new File(dir, "new.wav").exists());
        assertEquals("mysnip mid old", titles(R.id.titleSoundFile));
    }

    @Test
    public void sharesOpensExternallyAndDeletes() throws Exception {
        start(true);
        click(view(1, R.id.shareButton), 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser and its wrapped send intent are checked together by concatenating their
        // actions.
        assertEquals(Intent.ACTION_CHOOSER + Intent.ACTION_SEND, chooser.getAction() + send.getAction());
        assertEquals(Uri.fromFile(new File(dir, "mid.wav")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        popup(2, R.id.externalPlayer);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + "audio/*", view.getAction() + view.getType());
        assertEquals(Uri.fromFile(new File(dir, "old.wav")), view.getData());

        // Deleting the snip that is playing must also hide the controller. The row goes at once,
        // but the file's removal is awaited.
        click(view(0, R.id.playPauseButton), 100);
        popup(0, R.id.delete);
        assertEquals(View.GONE, controller(R.id.soundControllerView).getVisibility());
        assertEquals("mid old", titles(R.id.titleSoundFile));
        await(() -> !new File(dir, "new.wav").exists());
    }

    /**
     * Analytics hits are observed only through their log lines under the GAv4 tag. This counts the
     * lines that contain part.
     */
    private static long hits(String part) {
        return ShadowLog.getLogsForTag("GAv4").stream().filter(item -> item.msg.contains(part)).count();
    }

    /**
     * Clicks a button on the newest dialog and returns whichever dialog is newest afterwards,
     * which is the next one in the chain.
     */
    private static AlertDialog answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void feedbackDialogsSendAnswersOnceAndCancelSendsNothing() {
        start(true);
        // Hiding the explanation for the first time is what opens the feedback dialog.
        click(activity.findViewById(R.id.button_hide), 0);
        AlertDialog useCases = answer(BUTTON_POSITIVE);
        // Two use cases are picked. The later hit counts expect them to be reported as music and
        // family.
        useCases.getListView().performItemClick(null, 0, 0);
        useCases.getListView().performItemClick(null, 2, 0);
        answer(BUTTON_POSITIVE);
        // The free-text dialog must survive recreation of the activity, because it is looked up as
        // the latest dialog afterwards.
        controller.recreate();
        idle(0);
        find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).setText("handy");
        AlertDialog thanks = answer(BUTTON_POSITIVE);
        assertTrue(Screens.texts(thanks.getWindow().getDecorView()).contains(app.getString(R.string.dialog_confirm_message)));
        // The use-case event is counted twice, once per pick. Together with the one free-text
        // reply that makes three labelled replies, plus one submitted event.
        assertEquals(2, hits("&ea=feedback_usecase_replies"));
        assertEquals(3, hits("usecase_replies, &el=music,") + hits("usecase_replies, &el=family,") + hits("arbitrary_feedback_replies, &el=handy,"));
        assertEquals(1, hits("submitted_any_feedback"));

        // Once the dialog has been shown, a new activity shows none. Even with the shown flag
        // reset, the opt-out still suppresses it, so the latest dialog is still the thanks dialog.
        Robolectric.setupActivity(MainContentActivity.class);
        OnboardingPrefs.setFeedbackDialogShown(app, false);
        GoogleAnalytics.getInstance(app).setAppOptOut(true);
        Robolectric.setupActivity(MainContentActivity.class);
        idle(0);
        assertEquals(thanks, ShadowAlertDialog.getLatestAlertDialog());

        GoogleAnalytics.getInstance(app).setAppOptOut(false);
        Robolectric.setupActivity(MainContentActivity.class);
        idle(0);
        // With analytics allowed again the dialog shows a second time. Accepting it and then
        // cancelling the use-case step must send no more replies.
        assertEquals(2, hits("saw_feedback_dialog"));
        answer(BUTTON_POSITIVE);
        answer(BUTTON_NEGATIVE);
        assertEquals(2, hits("&ea=feedback_usecase_replies"));
        assertEquals(1, hits("submitted_any_feedback"));
    }

    @Test
    public void loopButtonShowsWhetherTheLoopRunsAndOpensTheLoopScreen() throws Exception {
        // The loop runs on its own thread, and the test waits until it reports running before the
        // activity starts.
        new Thread(() -> SoundLoop.getInstance().runLoop(1000, 3)).start();
        await(() -> SoundLoop.getInstance().isRunning());
        start(true);
        View button = activity.findViewById(R.id.button_startsoundloop);
        assertEquals(R.drawable.selector_button_switch_to_soundloop, shadowOf(button.getBackground()).getCreatedFromResId());

        // The test stops the loop and sends the stopped broadcast by hand. The button background
        // then switches to the start selector, and clicking the button opens SoundLoopFragment.
        SoundLoop.getInstance().requestStop();
        Thread.sleep(700);
        broadcast(R.string.broadcastaction_soundloopservice_stopped);
        assertEquals(R.drawable.selector_button_start_soundloop, shadowOf(button.getBackground()).getCreatedFromResId());
        click(button, 0);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SoundLoopFragment);
    }

    /**
     * Depth-first search that returns the first EditText under view, or null when there is none.
     */
    private static EditText find(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
