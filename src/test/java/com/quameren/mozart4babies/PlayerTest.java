/*
 * Exercises the Player activity under Robolectric by driving it only through its own views and
 * dialogs, then checking the drawables shown, the state of its media player, the countdown clock
 * text and its ad objects. Each test builds a fresh activity from an intent, and every click or
 * list pick is followed by running the main looper, so posted work happens before the assertions.
 * Time moves only when idle is given a duration, which lets a test advance the countdown by exact
 * seconds or minutes. Private fields are read by name through reflection where no view shows the
 * state.
 */
package com.quameren.mozart4babies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Built fresh in each test by open, and kept so a test can destroy the activity and check what
     * Player does on leaving.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * The same activity cast to Player, set by open; it stays null until a test opens one.
     */
    private Player player;

    /**
     * Runs before each test and before any activity is built, so any media player an opened
     * activity creates already gets this length.
     */
    @Before
    public void decoder() {
        // The phone's media decoder: every raw track prepares at once and lasts an hour, longer than any run
        // here, since the host's player spins without end once a looping track reaches its end.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    /**
     * Builds whatever activity class the intent names, runs it through setup and casts it to
     * Player, which throws ClassCastException if the intent names another activity. Idling for
     * zero runs tasks already due without moving the clock.
     */
    private void open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        player = (Player) controller.get();
        idle(Duration.ZERO);
    }

    private void openTrack(int track, String title) throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), Player.class)
                .putExtra("iCancao", track).putExtra("nmCancao", title));
    }

    /**
     * Advances the main looper's fake clock by the given duration and runs every task due within
     * it; with zero it only drains tasks already due.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private MediaPlayer mediaPlayer() {
        // Reads the private field by name, so the name must match Player's field or the lookup
        // fails at run time.
        return ReflectionHelpers.getField(player, "mpRelax");
    }

    private int shownResId(int viewId) {
        // Maps the drawable an ImageView shows back to the resource id it was created from, so
        // tests can compare it with R.drawable ids.
        return shadowOf(((ImageView) player.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    private String clock() {
        return ((TextView) player.findViewById(R.id.txtRelogio)).getText().toString();
    }

    private void click(int viewId) {
        player.findViewById(viewId).performClick();
        idle(Duration.ZERO);
    }

    // Opens the length list with its button and picks a position, as the user does.
    private void chooseLength(int position) {
        click(R.id.btnTempo);
        // Takes the most recent dialog, which is the list the button click just showed.
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the row at position, passing the position again as the row id.
        list.getListView().performItemClick(null, position, position);
        idle(Duration.ZERO);
    }

    /**
     * Track 1 with list position 2, which the clock shows as 00:10:00, then play is pressed so the
     * countdown runs.
     */
    private void playTenMinuteSession() throws Exception {
        openTrack(1, "Canção 1");
        chooseLength(2);
        click(R.id.imgPlay);
    }

    @Test
    public void startOpensTrackOneFromTheLauncherIntent() throws Exception {
        // Resolves the package's launcher activity and opens it with no track extras; the
        // assertions expect track 1 as the default.
        open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.quameren.mozart4babies"));

        assertEquals(R.drawable.pic1, shownResId(R.id.imgFundo));
        assertEquals(R.drawable.bb1, shownResId(R.id.imgCentro));
        assertEquals(R.drawable.play, shownResId(R.id.imgPlay));
        assertEquals(R.raw.track1, shadowOf(mediaPlayer()).getSourceResId());
        assertTrue(mediaPlayer().isLooping());
        TextView help = player.findViewById(R.id.txtHelp);
        assertEquals(player.getString(R.string.letreiro), help.getText().toString());
        assertEquals(TextUtils.TruncateAt.MARQUEE, help.getEllipsize());
        assertTrue(help.isSelected());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.txtRelogio).getVisibility());
    }

    @Test
    public void chosenTrackShowsItsTitleCoverAndReusedBackground() throws Exception {
        openTrack(9, "Canção 9");

        assertEquals("Canção 9", ((TextView) player.findViewById(R.id.txtTitulo)).getText().toString());
        // Track 9 shows pic2 as background while its cover is bb9.
        assertEquals(R.drawable.pic2, shownResId(R.id.imgFundo));
        assertEquals(R.drawable.bb9, shownResId(R.id.imgCentro));
        assertEquals(R.raw.track9, shadowOf(mediaPlayer()).getSourceResId());
        assertTrue(mediaPlayer().isLooping());
    }

    @Test
    public void playButtonTogglesPlaybackPictureAndTimer() throws Exception {
        openTrack(1, "Canção 1");
        chooseLength(2);

        click(R.id.imgPlay);
        assertTrue(mediaPlayer().isPlaying());
        assertEquals(R.drawable.pause, shownResId(R.id.imgPlay));
        assertTrue(player.mTimerRunning);

        click(R.id.imgPlay);
        assertFalse(mediaPlayer().isPlaying());
        assertEquals(R.drawable.play, shownResId(R.id.imgPlay));
        assertFalse(player.mTimerRunning);
    }

    @Test
    public void volumeFollowsTheLogarithmicCurve() throws Exception {
        openTrack(1, "Canção 1");

        ((SeekBar) player.findViewById(R.id.seekBar)).setProgress(90);

        // Progress 90 must give a volume of exactly 0.5 on both channels, to within one millionth.
        assertEquals(0.5f, shadowOf(mediaPlayer()).getLeftVolume(), 1e-6f);
        assertEquals(0.5f, shadowOf(mediaPlayer()).getRightVolume(), 1e-6f);
    }

    @Test
    public void choosingALengthShowsTheClockAndHidesTheSpinner() throws Exception {
        openTrack(1, "Canção 1");

        chooseLength(2);

        assertEquals("00:10:00", clock());
        assertEquals(View.VISIBLE, player.findViewById(R.id.txtRelogio).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.spinnerTime).getVisibility());

        click(R.id.imgPlay);
        // After one minute of a ten-minute run, picking position 3 gives a clock starting 00:19
        // one second later, so the new length replaces the nine minutes left rather than adding to
        // them.
        idle(Duration.ofMinutes(1));
        chooseLength(3);
        idle(Duration.ofSeconds(1));
        assertEquals("00:19", clock().substring(0, 5));
    }

    @Test
    public void clockShowsHoursPastOneAndHidesWithoutALimit() throws Exception {
        openTrack(1, "Canção 1");

        // Position 8 is two hours, shown with an hours field of 02.
        chooseLength(8);
        assertEquals("02:00:00", clock());

        chooseLength(1);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.txtRelogio).getVisibility());
    }

    @Test
    public void lengthButtonOpensTheList() throws Exception {
        openTrack(1, "Canção 1");

        click(R.id.btnTempo);

        Dialog list = ShadowDialog.getLatestDialog();
        assertNotNull(list);
        assertTrue(list.isShowing());
    }

    @Test
    public void countdownTicksAndAtTheEndPausesAndShowsTheAd() throws Exception {
        playTenMinuteSession();

        idle(Duration.ofSeconds(1));
        assertEquals("00:09:59", clock());

        // Ten more minutes passes the end: the clock returns to the full length, and the
        // interstitial, loaded on create, is no longer loaded because it has been shown.
        idle(Duration.ofMinutes(10));
        assertFalse(mediaPlayer().isPlaying());
        assertEquals("00:10:00", clock());
        assertFalse(player.mTimerRunning);
        InterstitialAd interstitialAd = ReflectionHelpers.getField(player, "interstitialAd");
        assertFalse(interstitialAd.isLoaded());
    }

    @Test
    public void pauseAndPlayContinueFromTheSamePoint() throws Exception {
        playTenMinuteSession();
        idle(Duration.ofSeconds(3));

        click(R.id.imgPlay);
        // While paused a minute of idle leaves the clock still: ten minutes less the three seconds
        // played gives 09:57.
        idle(Duration.ofMinutes(1));
        assertEquals("00:09:57", clock());

        click(R.id.imgPlay);
        idle(Duration.ofSeconds(1));
        assertEquals("00:09:56", clock());
    }

    @Test
    public void pausingWithoutATimerOnlyPauses() throws Exception {
        openTrack(1, "Canção 1");

        click(R.id.imgPlay);
        click(R.id.imgPlay);

        assertFalse(mediaPlayer().isPlaying());
        assertEquals(R.drawable.play, shownResId(R.id.imgPlay));
    }

    @Test
    public void resetAfterTwoMinutesStopsTimerAndPlayback() throws Exception {
        playTenMinuteSession();
        // After three minutes reset stops the timer and playback and restores 00:10:00; the second
        // round checks that reset works again after playing on.
        idle(Duration.ofMinutes(3));

        click(R.id.btnZerar);

        assertFalse(player.mTimerRunning);
        assertEquals("00:10:00", clock());
        assertFalse(mediaPlayer().isPlaying());

        click(R.id.imgPlay);
        idle(Duration.ofMinutes(3));
        click(R.id.btnZerar);
        assertFalse(mediaPlayer().isPlaying());
    }

    @Test
    public void resetEarlierOrWithoutALimitChangesNothing() throws Exception {
        playTenMinuteSession();
        // At thirty seconds reset is ignored and the countdown keeps going.
        idle(Duration.ofSeconds(30));

        click(R.id.btnZerar);
        assertTrue(player.mTimerRunning);
        assertTrue(mediaPlayer().isPlaying());
        assertEquals("00:09:30", clock());

        // With position 0 chosen, reset after five more minutes still leaves playback on.
        chooseLength(0);
        idle(Duration.ofMinutes(5));
        click(R.id.btnZerar);
        assertTrue(mediaPlayer().isPlaying());
    }

    @Test
    public void leavingStopsAndReleasesThePlayer() throws Exception {
        playTenMinuteSession();
        MediaPlayer mediaPlayer = mediaPlayer();

        // Destroying the activity must release the player, leaving its shadow in the END state.
        controller.destroy();

        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
        // Idling ten minutes after destroy lets any remaining countdown task run, so the test
        // fails if one throws on the released player.
        idle(Duration.ofMinutes(10));
    }

    @Test
    public void adsAreRequestedOnCreate() throws Exception {
        openTrack(1, "Canção 1");

        // The banner view keeps the request it was given in loadedRequest, read here by
        // reflection.
        assertNotNull(ReflectionHelpers.getField(player.findViewById(R.id.adView), "loadedRequest"));
        InterstitialAd interstitialAd = ReflectionHelpers.getField(player, "interstitialAd");
        assertTrue(interstitialAd.isLoaded());
    }
}
