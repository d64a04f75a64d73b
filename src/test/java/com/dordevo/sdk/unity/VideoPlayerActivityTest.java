/*
 * Drives VideoPlayerActivity under Robolectric the way the game does: a plain activity stands in
 * as Unity's current activity, play() starts the player from it, and the test opens the started
 * intent as a real activity. Settings live in static fields on VideoPlayerActivity, so each test
 * sets them before open() and tearDown resets them. Media events are played by hand. prepare()
 * fires the VideoView's prepared listener and buffered() fires the buffering listener, while the
 * main looper is advanced with idle() or idleFor(). Messages to Unity are read back as lines
 * printed to System.out, which setUp captures.
 */
package com.dordevo.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dordevo.frenbee.danceforyoutube.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;

/** The player as the game starts it: play() from Unity's activity, then the player that it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayerActivityTest {

    static final String URL = "https://videos.example/clip.mp4";
    /**
     * 125000 ms is 125 s, so the player should show the length as 2:05.
     */
    static final int CLIP_MS = 125000;

    /**
     * Icon files for the tests are written here and removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Activity game;
    ActivityController<VideoPlayerActivity> controller;
    VideoPlayerActivity player;
    /**
     * The dialog that was latest when the player was created, which is the loading dialog.
     */
    Dialog loadingDialog;
    /**
     * The prepared MediaPlayer handed to the prepared listener; buffered() later reads the
     * listener the activity set on it.
     */
    MediaPlayer mediaPlayer;
    /**
     * Collects every line printed while a test runs, so sent() sees all messages since setUp,
     * including those from earlier players in the same test.
     */
    final ByteArrayOutputStream messages = new ByteArrayOutputStream();
    PrintStream stdout;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // play() starts the player from UnityPlayer.currentActivity, so the plain activity is
        // where the started intent is looked up.
        UnityPlayer.currentActivity = game;
        // Messages to Unity are addressed to this object, which is why every expected message
        // names Receiver.
        VideoPlayerActivity.gameObjectName = "Receiver";
        stdout = System.out;
        // Autoflush makes each printed message reach the buffer at once, before an assertion reads
        // it.
        System.setOut(new PrintStream(messages, true));
    }

    @After
    public void tearDown() {
        // Output is restored first, so anything printed while the player is destroyed goes to the
        // console, not into this test's buffer.
        System.setOut(stdout);
        closePlayer();
        // The static settings outlive the activity, so they go back to their defaults here;
        // otherwise a like or share address from one test would leak into the next.
        VideoPlayerActivity.like = false;
        VideoPlayerActivity.likeCount = 0;
        VideoPlayerActivity.playbackCount = 0;
        VideoPlayerActivity.appName = "";
        VideoPlayerActivity.appIconPath = "";
        VideoPlayerActivity.userIconPath = "";
        VideoPlayerActivity.userButtonEnable = false;
        VideoPlayerActivity.loadingTitle = "";
        VideoPlayerActivity.timeoutMillSec = 15000;
        VideoPlayerActivity.faceBookText = "";
        VideoPlayerActivity.tweetUrl = "";
        VideoPlayerActivity.shareUrls = null;
        VideoPlayerActivity.gameObjectName = null;
    }

    /** Opens the player that play() started on the game's activity, as Android does. */
    void open(String[] shareUrls) {
        // Only one player runs at a time, so the polling thread of an earlier player ends before
        // the next starts.
        closePlayer();
        if (shareUrls == null) {
            VideoPlayerActivity.play(URL);
        } else {
            VideoPlayerActivity.play(URL, shareUrls);
        }
        // Runs whatever play() posted to the main thread, so the start request has been made
        // before it is fetched.
        idle();
        // getNextStartedActivity removes the intent from the queue, so sharedAddress() later sees
        // only the intents started after this point.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume, so the views, the loading dialog and the icons
        // exist when open() returns.
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup();
        player = controller.get();
        loadingDialog = ShadowDialog.getLatestDialog();
    }

    /** Ends the player, and with it the polling thread. */
    void closePlayer() {
        if (controller != null) {
            // The lifecycle is driven in order down to destroy, which is where the player stops
            // polling; the null guard makes a second call do nothing.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** The device's media pipeline: the clip is prepared. */
    void prepare() throws Exception {
        // MediaInfo gives the URL a length of CLIP_MS and no preparation delay, so the MediaPlayer
        // below prepares at once and reports that length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(URL);
        mediaPlayer.prepare();
        // The VideoView's shadow reports its own duration, so it is set to the same length the
        // player reads for the time label and seek bar.
        shadowOf(video()).setDuration(CLIP_MS);
        // Calls the listener the activity registered on the VideoView directly, standing in for
        // the device finishing preparation.
        shadowOf(video()).getOnPreparedListener().onPrepared(mediaPlayer);
        idle();
    }

    /** The device's media pipeline: the stream reports how much of it is buffered, to the listener set now. */
    void buffered(int percent) {
        MediaPlayer.OnBufferingUpdateListener listener =
                ReflectionHelpers.getField(mediaPlayer, "mOnBufferingUpdateListener");
        if (listener != null) {
            listener.onBufferingUpdate(mediaPlayer, percent);
        }
        idle();
    }

    static void idle() {
        // Runs every task already due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Moves the looper clock forward, so delayed posts such as the control hide timer and the
        // load timeout run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    <T extends View> T view(int id) {
        return player.findViewById(id);
    }

    VideoView video() {
        return view(R.id.videoView1);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    void tapVideo() {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) counts as a tap here; no ACTION_UP is sent.
        view(R.id.ViewTap).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The 500 ms let any show or hide of the controls finish before visibility is checked.
        idleFor(500);
    }

    String sent() {
        // trim drops the final line break, so one message compares as a single line and no message
        // as "".
        return messages.toString().trim();
    }

    String sharedAddress() {
        // Each call takes the next started intent, so it must follow the share click it checks.
        return shadowOf(game).getNextStartedActivity().getData().toString();
    }

    Bitmap shown(int id) {
        // Assumes the button holds a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) ((ImageButton) view(id)).getDrawable()).getBitmap();
    }

    String iconFile(int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the solid colour exactly, which the pixel assertions on the icons rely on.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void playOpensThePlayerWithLoadingDialogCountsAndIcons() throws Exception {
        VideoPlayerActivity.loadingTitle = "Dance";
        VideoPlayerActivity.likeCount = 7;
        VideoPlayerActivity.playbackCount = 321;
        VideoPlayerActivity.appName = "Game";
        VideoPlayerActivity.appIconPath = iconFile(100, 100, Color.BLUE);
        VideoPlayerActivity.userIconPath = iconFile(100, 60, Color.RED);
        open(null);

        assertTrue(loadingDialog.isShowing());
        assertEquals("Dance", shadowOf(loadingDialog).getTitle());
        assertEquals("Loading...", shadowOf((AlertDialog) loadingDialog).getMessage());
        assertEquals("7", text(R.id.textViewLikeCount));
        assertEquals("321", text(R.id.TextViewPlaybackCount));
        assertEquals("Game", text(R.id.textViewAppName));
        assertEquals(View.VISIBLE, view(R.id.textViewAppName).getVisibility());

        // The app icon in rounded corners of a tenth of its height: transparent in the corner only.
        Bitmap appIcon = shown(R.id.ImageButtonAppIcon);
        // Corners with a radius of a tenth of the height: at 100 px that is 10 px, so (0, 0) is
        // cut away while (5, 50) and (50, 0) lie on straight edges and stay blue.
        assertEquals(Color.TRANSPARENT, appIcon.getPixel(0, 0));
        assertEquals(Color.BLUE, appIcon.getPixel(5, 50));
        assertEquals(Color.BLUE, appIcon.getPixel(50, 0));
        // The user icon in the centred circle on its shorter side.
        Bitmap userIcon = shown(R.id.ImageButtonUser);
        // The 100 by 60 icon keeps its width; the circle has radius 30 around (50, 30). (15, 30)
        // is 35 px from the centre and (75, 55) about 35.4 px, so both fall outside.
        assertEquals(100, userIcon.getWidth());
        assertEquals(Color.RED, userIcon.getPixel(50, 30));
        assertEquals(Color.TRANSPARENT, userIcon.getPixel(15, 30));
        assertEquals(Color.TRANSPARENT, userIcon.getPixel(50 + 25, 30 + 25));
    }

    @Test
    public void emptyAppIconPathHidesAppNameAndIconAndUnreadableIconsShowNone() {
        open(null);

        assertEquals(View.GONE, view(R.id.textViewAppName).getVisibility());
        assertEquals(View.GONE, view(R.id.ImageButtonAppIcon).getVisibility());

        // A path to a file that does not exist still shows the app icon button with no picture,
        // and the player still opens with its loading dialog.
        VideoPlayerActivity.appIconPath = folder.getRoot() + "/missing.png";
        VideoPlayerActivity.userIconPath = folder.getRoot() + "/missing.png";
        open(null);
        assertEquals(View.VISIBLE, view(R.id.ImageButtonAppIcon).getVisibility());
        assertTrue(loadingDialog.isShowing());
    }

    @Test
    public void preparedClipPlaysWithTimesAndSeekBarThenHidesControls() throws Exception {
        open(null);
        prepare();

        assertFalse(loadingDialog.isShowing());
        assertTrue(video().isPlaying());
        assertEquals("2:05", text(R.id.TextViewTimeRight));
        SeekBar seekBar = view(R.id.seekBar);
        assertEquals(CLIP_MS, seekBar.getMax());

        video().seekTo(65000);
        // The position is picked up by the player's polling thread, which runs outside the looper,
        // so the test waits before running what it posted.
        Thread.sleep(200);
        idle();
        // 65000 ms is 65 s, shown as 1:05.
        assertEquals("1:05", text(R.id.TextViewTimeLeft));
        assertEquals(65000, seekBar.getProgress());

        // Still shown 2.5 s after preparation but hidden by 3.5 s, so the hide delay lies between
        // the two.
        idleFor(2500);
        assertEquals(View.VISIBLE, view(R.id.TopVideoUI).getVisibility());
        idleFor(1000);
        assertEquals(View.GONE, view(R.id.TopVideoUI).getVisibility());
        assertEquals(View.GONE, view(R.id.PlayerViewUI).getVisibility());
        assertEquals(View.GONE, view(R.id.BottomVideoUI).getVisibility());

        closePlayer();
        assertFalse("polling ends with the player", player.update);
    }

    @Test
    public void loadTimeoutClosesOnlyAnUnpreparedPlayer() throws Exception {
        VideoPlayerActivity.timeoutMillSec = 1000;
        open(null);
        prepare();
        idleFor(1500);
        // Once prepared, the timeout does nothing: the player stays open and no new alert replaces
        // the loading dialog as the latest.
        assertFalse(player.isFinishing());
        assertSame(loadingDialog, ShadowAlertDialog.getLatestAlertDialog());

        open(null);
        click(R.id.closeButton);
        // A player closed before the timeout does not raise the timeout alert later either.
        closePlayer();
        idleFor(1500);
        assertSame(loadingDialog, ShadowAlertDialog.getLatestAlertDialog());

        open(null);
        idleFor(1500);
        assertFalse(loadingDialog.isShowing());
        assertTrue(player.isFinishing());
        AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(timeout.isShowing());
        assertEquals("Time out", shadowOf(timeout).getMessage());
        // The timeout alert is built on the game's activity, since the player itself is finishing.
        assertSame(game, ((ContextThemeWrapper) timeout.getContext()).getBaseContext());
    }

    @Test
    public void playbackErrorClosesThePlayer() {
        open(null);
        shadowOf(video()).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);

        assertFalse(loadingDialog.isShowing());
        assertTrue(player.isFinishing());
    }

    @Test
    public void pauseAndPlayThenTheEndBringsBackPlayButtonAndControls() throws Exception {
        open(null);
        prepare();
        // Buffering reports follow preparation; the one after the pause checks that a report does
        // not resume playback or change the buttons.
        buffered(100);

        click(R.id.imageButtonPause);
        buffered(100);
        assertFalse(video().isPlaying());
        assertEquals(View.VISIBLE, view(R.id.imageButtonPlay).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.imageButtonPause).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ImageButtonPlayLarge).getVisibility());

        click(R.id.imageButtonPlay);
        assertTrue(video().isPlaying());
        assertEquals(View.VISIBLE, view(R.id.imageButtonPause).getVisibility());

        idleFor(3500);
        assertEquals(View.GONE, view(R.id.PlayerViewUI).getVisibility());
        // Completion is simulated at the end position with the video paused, as playback would
        // leave it.
        video().seekTo(CLIP_MS);
        video().pause();
        shadowOf(video()).getOnCompletionListener().onCompletion(new MediaPlayer());
        idleFor(500);
        assertEquals(View.VISIBLE, view(R.id.PlayerViewUI).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.imageButtonPlay).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ImageButtonPlayLarge).getVisibility());
    }

    @Test
    public void playAndLargePlayStartFromTheBeginningAtTheEnd() throws Exception {
        open(null);
        prepare();
        for (int button : new int[] {R.id.imageButtonPlay, R.id.ImageButtonPlayLarge}) {
            video().seekTo(30000);
            video().pause();
            click(button);
            // Play resumes from the paused position; only at the end position does it start again
            // from 0.
            assertEquals(30000, video().getCurrentPosition());

            video().seekTo(CLIP_MS);
            video().pause();
            click(button);
            assertEquals(0, video().getCurrentPosition());
            assertTrue(video().isPlaying());
        }
    }

    @Test
    public void seekBarSeeksTheVideo() throws Exception {
        open(null);
        prepare();
        SeekBar seekBar = view(R.id.seekBar);
        seekBar.setProgress(40000);
        // Setting the progress from code does not seek; the seek happens when tracking stops, with
        // the bar's current progress.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);

        assertEquals(40000, video().getCurrentPosition());
    }

    @Test
    public void tapOnTheVideoHidesAndShowsTheControls() throws Exception {
        open(null);
        prepare();

        tapVideo();
        // Controls are visible after preparation, so the first tap hides them and the second
        // brings them back at full opacity.
        assertEquals(View.GONE, view(R.id.TopVideoUI).getVisibility());
        tapVideo();
        assertEquals(View.VISIBLE, view(R.id.TopVideoUI).getVisibility());
        assertEquals(1f, view(R.id.BottomVideoUI).getAlpha(), 0f);
    }

    @Test
    public void likeAndUnlikeCountAndSwapTheHeart() {
        VideoPlayerActivity.likeCount = 4;
        open(null);

        click(R.id.ImageButtonLike);
        assertTrue(VideoPlayerActivity.like);
        assertEquals("5", text(R.id.textViewLikeCount));
        // The pixel at (4, 32) shows which of the two heart images is set.
        assertEquals(0xffd81b60, shown(R.id.ImageButtonLike).getPixel(4, 32));

        click(R.id.ImageButtonLike);
        assertFalse(VideoPlayerActivity.like);
        assertEquals("4", text(R.id.textViewLikeCount));
        assertEquals(0xff757575, shown(R.id.ImageButtonLike).getPixel(4, 32));
    }

    @Test
    public void unlikeNeverCountsBelowZero() {
        // With like set and likeCount at its default of 0, unliking would go to -1, but the count
        // stays at 0.
        VideoPlayerActivity.like = true;
        open(null);

        click(R.id.ImageButtonLike);
        assertEquals("0", text(R.id.textViewLikeCount));
        assertEquals(0, VideoPlayerActivity.likeCount);
    }

    @Test
    public void shareButtonsPostTheConfiguredTextsAndUrls() {
        VideoPlayerActivity.faceBookText = "Look & see";
        VideoPlayerActivity.tweetUrl = "https://game.example/?a=1";
        open(null);

        click(R.id.ImageButtonFacebook);
        // With no share URLs given, the default address is shared; the quote text is
        // percent-encoded, with a space as %20 and & as %26.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=https%3A%2F%2Fsdk-vendor.example%2F"
                + "&quote=Look%20%26%20see", sharedAddress());
        click(R.id.ImageButtonTwitter);
        // The tweet text is "tweet " followed by the encoded tweetUrl.
        assertEquals("https://twitter.com/intent/tweet?text=tweet%20https%3A%2F%2Fgame.example%2F%3Fa%3D1",
                sharedAddress());
        assertFalse(player.isFinishing());
    }

    @Test
    public void shareUrlsGivenToPlayWinUntilPlayIsCalledWithout() {
        // The first share URL goes to the first share button; the tweet joins all of them, each
        // after a space.
        open(new String[] {"https://a.example/", "https://b.example/"});
        click(R.id.ImageButtonFacebook);
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=https%3A%2F%2Fa.example%2F&quote=",
                sharedAddress());
        click(R.id.ImageButtonTwitter);
        assertEquals("https://twitter.com/intent/tweet?text=tweet%20https%3A%2F%2Fa.example%2F"
                + "%20https%3A%2F%2Fb.example%2F", sharedAddress());

        // play() without share URLs clears those from the previous call, so the tweet is just
        // "tweet ".
        open(null);
        click(R.id.ImageButtonTwitter);
        assertEquals("https://twitter.com/intent/tweet?text=tweet%20", sharedAddress());
    }

    @Test
    public void closeReportsTheChangedLikeThenFinish() {
        open(null);
        click(R.id.ImageButtonLike);
        click(R.id.closeButton);

        // The like state changed since opening, so that is reported before OnFinish.
        assertEquals("UnitySendMessage Receiver OnLikeStateChanged \"\"\n"
                + "UnitySendMessage Receiver OnFinish \"\"", sent());
        assertTrue(player.isFinishing());
    }

    @Test
    public void closeAfterALikeUndoneReportsOnlyFinish() {
        open(null);
        click(R.id.ImageButtonLike);
        click(R.id.ImageButtonLike);
        click(R.id.closeButton);

        // Liking twice returns to the starting state, so no like message is sent.
        assertEquals("UnitySendMessage Receiver OnFinish \"\"", sent());
    }

    @Test
    public void tapOnTheAppIconReportsAndCloses() throws Exception {
        // A non-empty icon path is needed for the app icon button to be shown at all.
        VideoPlayerActivity.appIconPath = iconFile(20, 20, Color.BLUE);
        open(null);
        click(R.id.ImageButtonAppIcon);

        assertEquals("UnitySendMessage Receiver OnTapAppButton \"\"", sent());
        assertTrue(player.isFinishing());
    }

    @Test
    public void userIconAnswersTapsOnlyWhenEnabled() throws Exception {
        VideoPlayerActivity.userIconPath = iconFile(20, 20, Color.RED);
        open(null);
        click(R.id.ImageButtonUser);
        // Destroying the first player in open() sends nothing either, so the buffer is still empty
        // when the second player is tapped.
        assertEquals("", sent());
        assertFalse(player.isFinishing());

        VideoPlayerActivity.userButtonEnable = true;
        open(null);
        click(R.id.ImageButtonUser);
        assertEquals("UnitySendMessage Receiver OnTapUserButton \"\"", sent());
        assertTrue(player.isFinishing());
    }
}
