package com.dordevo.sdk.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: does the game's part (Unity's activity, the settings, play()) with Robolectric as the Android host,
 * and prints what the player shows once its clip is prepared. Run with: mvn -B test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    static final String VIDEO_URL = "https://videos.example/dance.mp4";

    @Test
    public void playFromTheGame() throws Exception {
        // The game: its activity and the fields its C# side sets before calling play().
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayerActivity.gameObjectName = "VideoPlayerReceiver";
        VideoPlayerActivity.appName = "Dance for you";
        VideoPlayerActivity.likeCount = 42;
        VideoPlayerActivity.playbackCount = 1234;
        VideoPlayerActivity.faceBookText = "Look at this dance";
        VideoPlayerActivity.tweetText = "Look at this dance #dance";
        VideoPlayerActivity.play(VIDEO_URL);
        shadowOf(Looper.getMainLooper()).idle();

        // Android opens the activity that play() started.
        Intent started = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        ActivityController<VideoPlayerActivity> controller =
                Robolectric.buildActivity(VideoPlayerActivity.class, started).setup();
        VideoPlayerActivity player = controller.get();

        // The device's media pipeline: the clip, 125000 ms long, is prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO_URL), new ShadowMediaPlayer.MediaInfo(125000, 0));
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(VIDEO_URL);
        mediaPlayer.prepare();
        VideoView videoView = player.findViewById(com.dordevo.frenbee.danceforyoutube.R.id.videoView1);
        shadowOf(videoView).getOnPreparedListener().onPrepared(mediaPlayer);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("App name:       " + text(player, com.dordevo.frenbee.danceforyoutube.R.id.textViewAppName));
        System.out.println("Total time:     " + text(player, com.dordevo.frenbee.danceforyoutube.R.id.TextViewTimeRight));
        System.out.println("Likes:          " + text(player, com.dordevo.frenbee.danceforyoutube.R.id.textViewLikeCount));
        System.out.println("Playbacks:      " + text(player, com.dordevo.frenbee.danceforyoutube.R.id.TextViewPlaybackCount));
        System.out.println("Playing:        " + videoView.isPlaying());

        controller.pause().stop().destroy();
    }

    static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
