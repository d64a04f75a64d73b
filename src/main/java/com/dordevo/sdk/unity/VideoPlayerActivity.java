/*
 * Plays a single video URL in a full-screen activity opened from Unity, with a loading dialog,
 * overlay controls that fade in and out, a seek bar, like and share buttons, and optional app and
 * user icon buttons. Unity code sets the public static fields and then calls play, which stores
 * the URL and starts the activity; onCreate reads those statics to build and wire the views. One
 * Handler carries a prepare timeout and the delayed auto-hide tasks. After preparation, a
 * background loop posts position updates to the UI thread until the update flag is cleared.
 * Results go back to Unity as UnitySendMessage calls addressed to gameObjectName.
 */
package com.dordevo.sdk.unity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

public class VideoPlayerActivity extends Activity {

    /**
     * Written by play and read in onCreate, so it must be set before the activity is created.
     */
    private static String videoUrl;
    /**
     * Static so the prepared, error and timeout callbacks can dismiss it; a new one is created in
     * each onCreate.
     */
    private static ProgressDialog progressDialog;

    /**
     * Receiver of every UnitySendMessage call here: OnFinish, OnLikeStateChanged, OnTapAppButton
     * and OnTapUserButton.
     */
    public static String gameObjectName;
    public static String closeText = "close";
    public static String loadingTitle = "";
    public static String loadingText = "Loading...";
    public static String userIconPath = "";
    public static String appIconPath = "";
    public static String faceBookText = "";
    public static String faceBookUrl = "https://sdk-vendor.example/";
    public static String tweetUrl = "";
    public static String tweetText = "tweet";
    public static String appName = "";
    /**
     * The user icon gets a click handler only when this is true and userIconPath is non-empty.
     */
    public static boolean userButtonEnable = false;
    public static String timeOutText = "Time out";
    /**
     * Delay in milliseconds before an unprepared video is abandoned; 15000 is 15 seconds.
     */
    public static int timeoutMillSec = 15000;

    /**
     * Shown once in onCreate; the like button changes likeCount by one per tap and never lets it
     * go below zero.
     */
    public static int likeCount = 0;             // いいね数
    public static int playbackCount = 0;         // 再生数
    /**
     * Static, so the state outlives the activity; onCreate copies it into initLike so the close
     * button can tell whether it changed.
     */
    public static boolean like = false;
    /**
     * When non-null, both share buttons pass this array instead of faceBookUrl or tweetUrl.
     */
    static String shareUrls[];

    Bitmap likeIcon;
    Bitmap likeActIcon;
    Bitmap bmpIconHeart;
    Bitmap bmpIconHeartAct;
    Bitmap viewIcon;
    ImageButton likeButton;
    ImageButton closeButton;
    ImageView imageView;
    ImageView imageLike;
    ImageView imageLikeAct;
    ImageButton playButton;
    ImageButton pauseButton;
    ImageButton playLargeButton;

    /**
     * Loop flag of the position-update thread; it is set on the UI thread and polled by the
     * background thread.
     */
    boolean update;
    /**
     * Cleared by HideUI at once, not when its fade ends, so a second tap during the fade-out
     * counts as showing the UI.
     */
    boolean uiShown = true;

    // 動画 再生部
    VideoView videoView;

    //テキスト系
    TextView text;
    TextView textTimeRight;
    TextView textTimeLeft;
    TextView textLikeCount;
    SeekBar seekBar;

    SurfaceView sur_View;

    boolean initLike = false;

    LinearLayout playerUI;

    FrameLayout topVideoUI;

    FrameLayout bottomVideoUI;

    Handler delayHideUiHandler;

    // The token of the auto-hide timers on delayHideUiHandler, so they can be cleared apart from the timeout.
    static final Object HIDE_UI = new Object();

    DisplayMetrics dm;

    /**
     * 動画を再生する(外部向けメソッド) Unity側から呼び出す
     */
    public static void play(String argURL) {
        // Clearing shareUrls keeps an array from an earlier two-argument call from reaching the
        // share buttons.
        videoUrl = argURL;
        shareUrls = null;
        // The start is posted to the Unity activity's UI thread, and the activity is created from
        // the application context of that activity.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Intent videoPlayerIntent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), VideoPlayerActivity.class);
                UnityPlayer.currentActivity.startActivity(videoPlayerIntent);
            }
        });
    }
    /**
     * Same as the one-argument play, but the share buttons then use _shareUrls.
     */
    public static void play(String argURL, String[] _shareUrls) {
        videoUrl = argURL;
        shareUrls = _shareUrls;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Intent videoPlayerIntent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), VideoPlayerActivity.class);
                UnityPlayer.currentActivity.startActivity(videoPlayerIntent);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Only clears the flag; the update loop exits at its next check, after at most one 33 ms
        // sleep.
        StopUpdateThread();
        // A null token removes every pending task, including the prepare timeout, so it cannot
        // finish or show a dialog after destruction.
        delayHideUiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Set in onPrepared; the timeout task acts only while this is still false.
     */
    boolean prepared;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Snapshot of the like state at opening, compared on close to decide whether
        // OnLikeStateChanged is sent.
        initLike = like;

        LayoutInflater inflater = getLayoutInflater();
        Resources resources = getResources();
        String package_name = this.getPackageName();
        // Layout and view ids are looked up by name in the app's own package resources.
        int id_videoplayer = resources.getIdentifier("aui_videoplayer","layout", package_name);
        View layout = inflater.inflate(id_videoplayer, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // The inflated layout is added to the content frame at full width and height.
        addContentView(layout, layoutParams);

        // プログレスバー
        progressDialog = new ProgressDialog(this,
                DialogManager.dialogTheme);
        progressDialog.setTitle(loadingTitle);
        progressDialog.setMessage(loadingText);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The spinner stays up until onPrepared, onError or the timeout dismisses it.
        progressDialog.show();

        closeButton = (ImageButton) this.findViewById(resources.getIdentifier("closeButton", "id", package_name));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the update loop first keeps it from posting more position updates while
                // the activity finishes.
                update = false;
                // Of the buttons here, only close reports a like change; it is sent before
                // OnFinish.
                if (initLike != like) {
                    UnityPlayer.UnitySendMessage(gameObjectName, "OnLikeStateChanged", "");
                }
                UnityPlayer.UnitySendMessage(gameObjectName, "OnFinish", "");
                finish();
            }
        });

        Resources res = getApplicationContext()
                .getResources();
        TextView textViewAppName = (TextView) this.findViewById(resources.getIdentifier("textViewAppName", "id", package_name));
        textViewAppName.setText(appName);

        ImageButton appButton = (ImageButton) this.findViewById(resources.getIdentifier("ImageButtonAppIcon", "id", package_name));
        // Without an app icon path, both the icon and the app name are hidden.
        if(appIconPath != null && appIconPath.length() != 0) {
            appButton.setVisibility(View.VISIBLE);
            Bitmap appIcon = BitmapFactory.decodeFile(appIconPath);
            if (appIcon != null) {
                // The corner radius is a tenth of the height, so a 200 px tall icon gets 20 px
                // corners; a file that fails to decode stays null.
                appIcon = ImageHelper.getRoundedCornerBitmap(appIcon, appIcon.getHeight() / 10);
            }
            appButton.setImageBitmap(appIcon);
            appButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UnityPlayer.UnitySendMessage(gameObjectName, "OnTapAppButton", "");
                    finish();
                }
            });
        }else{
            textViewAppName.setVisibility(View.GONE);
            appButton.setVisibility(View.GONE);
        }

        // 投稿ユーザーアイコン
        if( userIconPath != null && userIconPath.length() != 0 ){
            // The user button is left as laid out when userIconPath is empty.
            Bitmap userIcon = ImageHelper.getCircledBitmap(BitmapFactory.decodeFile(userIconPath));
            ImageButton userButton = (ImageButton) this.findViewById(resources.getIdentifier("ImageButtonUser", "id", package_name));
            userButton.setImageBitmap(userIcon);
            if(userButtonEnable){
                userButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UnityPlayer.UnitySendMessage(gameObjectName, "OnTapUserButton", "");
                        finish();
                    }
                });
            }
        }

        textLikeCount = (TextView) this.findViewById(resources.getIdentifier("textViewLikeCount", "id", package_name));
        // String concatenation turns the int into text, for example 3 becomes "3".
        textLikeCount.setText("" + likeCount);

        TextView textPlaybackCount = (TextView) this.findViewById(resources.getIdentifier("TextViewPlaybackCount", "id", package_name));
        textPlaybackCount.setText("" + playbackCount);

        textTimeRight = (TextView) this.findViewById(resources.getIdentifier("TextViewTimeRight", "id", package_name));
        textTimeLeft = (TextView) this.findViewById(resources.getIdentifier("TextViewTimeLeft", "id", package_name));

        // 動画プレイヤーの初期化
        videoView = (VideoView) this.findViewById(resources.getIdentifier("videoView1", "id", package_name));
        // Setting the URI starts asynchronous preparation; onPrepared below fires when it is
        // ready.
        videoView.setVideoURI(Uri.parse(videoUrl));

        // This one handler carries both the prepare timeout and the auto-hide timers. Showing the UI
        // by touch clears only the auto-hide timers; closing the player clears both.
        delayHideUiHandler = new Handler();

        prepared = false;

        // 一定時間内に準備が完了しなければタイムアウト
        delayHideUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After preparation this task does nothing, so it is not removed from the handler
                // when playback starts.
                if(prepared == false){
                    progressDialog.dismiss();
                    DialogManager.ShowSubmitDialog(timeOutText);
                    finish();
                }
            }
        }, timeoutMillSec);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // Marks preparation done so the pending timeout task becomes a no-op.
                prepared = true;

                //キャッシュが出来たと判断
                VideoPlayerActivity.progressDialog.dismiss();
                // 動画再生
                videoView.start();
                // 一定時間操作しなければUIを隠す
                DelayHideUI();

                // バッファリングが完了したら再生する
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer player, int percent) {
                        // A full buffer restarts playback once, and the buttons are resynced since
                        // start may change isPlaying. Later reports leave a pause by the user alone.
                        if (percent == 100) {
                            // Removing the listener before starting makes this block run at most
                            // once per prepared player.
                            player.setOnBufferingUpdateListener(null);
                            videoView.start();
                            // ボタンの表示を切り替える
                            syncPlayButton();
                        }
                    }
                });

                // 動画の長さ
                int dTimeMilli = mp.getDuration();
                // All the arithmetic is integer. For example, 125000 ms gives minute 2 and second 5,
                // shown as "2:05".
                int minute = dTimeMilli / 1000 / 60;
                int second = dTimeMilli / 1000 % 60;

                String playerText = String.format("%d", minute) + ":" + String.format("%02d", second);
                textTimeRight.setText(playerText);
                // The seek bar works in milliseconds, so its progress goes to seekTo without
                // conversion.
                seekBar.setMax(dTimeMilli);
                seekBar.setProgress(mp.getCurrentPosition());

                // ボタンの表示を切り替える
                syncPlayButton();

                // Started only after preparation, when getCurrentPosition and the seek bar maximum
                // are valid.
                StartUpdateThread();
            }
        });

        topVideoUI = (FrameLayout)findViewById( resources.getIdentifier("TopVideoUI", "id", package_name));
        bottomVideoUI = (FrameLayout)findViewById( resources.getIdentifier("BottomVideoUI", "id", package_name));
        playerUI = (LinearLayout)findViewById( resources.getIdentifier("PlayerViewUI", "id", package_name));

        // 再生終了時に呼ばれるメソッド
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // 再生ボタンをつける。
                playButton.setVisibility(View.VISIBLE);
                // syncPlayButton below also fades in the large play button, since playback has
                // stopped.
                pauseButton.setVisibility(View.INVISIBLE);

                // UIの再表示
                if (!uiShown) {
                    // Brings the controls back after completion so the user can replay or close.
                    ShowUI();
                }
                syncPlayButton();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Any error closes the player; what and extra are not inspected.
                VideoPlayerActivity.progressDialog.dismiss();
                finish();
                return false;
            }
        });

        // 動画の上をタッチしたら
        View view = findViewById(resources.getIdentifier("ViewTap", "id", package_name));
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The flag flips before the branch, so each touch event received alternates
                // between showing and hiding.
                uiShown = !uiShown;
                // UIの表示フラグを逆転
                if (uiShown) {
                    // UIを出す場合
                    delayHideUiHandler.removeCallbacksAndMessages(HIDE_UI);
                    ShowUI();
                } else {
                    HideUI();
                }
                return false;
            }
        });

        // facebookボタン
        ImageButton faceBookButton = (ImageButton) this.findViewById(resources.getIdentifier("ImageButtonFacebook", "id", package_name));
        faceBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An array given to play takes precedence over the single configured URL.
                if(shareUrls != null) {
                    SocialShare.ShareFacebook(faceBookText, shareUrls);
                }else{
                    SocialShare.ShareFacebook(faceBookText, faceBookUrl);
                }
            }
        });

        // ツイッター
        ImageButton twiterButton = (ImageButton) this.findViewById(resources.getIdentifier("ImageButtonTwitter", "id", package_name));
        twiterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareUrls != null) {
                    SocialShare.ShareTwitter(tweetText, shareUrls);
                }else{
                    SocialShare.ShareTwitter(tweetText, tweetUrl);
                }
            }
        });

        // いいねボタン
        likeButton = (ImageButton) this.findViewById(resources.getIdentifier("ImageButtonLike", "id", package_name));

        // ハートアイコン画像リソース取得
        int icon_heart_id = res.getIdentifier("icon_heart", "drawable", getPackageName());
        int icon_heart_act_id = res.getIdentifier("icon_heart_act", "drawable", getPackageName());

        // getIdentifier returns 0 when no drawable has that name, so the bitmap stays null and
        // SetLikeButton keeps the image in the layout.
        if (icon_heart_id != 0) {
            bmpIconHeart = BitmapFactory.decodeResource(getResources(),icon_heart_id);
        }
        if (icon_heart_act_id != 0) {
            bmpIconHeartAct =  BitmapFactory.decodeResource(getResources(),icon_heart_act_id);
        }

        // Shows the heart that matches the like state carried over from earlier instances.
        SetLikeButton();
        likeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // いいね状態を反転
                like = !like;

                // Each tap flips the state and moves the count by one, for example 5 becomes 6 on
                // like and 5 again on unlike.
                if (like) {
                    likeCount++;
                } else {
                    likeCount--;
                    // Clamps at zero so unliking at a count of 0 shows 0, not -1.
                    if (likeCount < 0) {
                        likeCount = 0;
                    }
                }
                textLikeCount.setText("" + likeCount);
                SetLikeButton();
            }
        });

        // シークバー
        seekBar = (SeekBar) this.findViewById(resources.getIdentifier("seekBar", "id", package_name));
        // シークバーが変更された時呼ばれる。
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the user releases the thumb, not while dragging.
                videoView.seekTo(seekBar.getProgress());
                // ボタンの表示を切り替える
                syncPlayButton();
            }
        });

        playButton = (ImageButton) this.findViewById(resources.getIdentifier("imageButtonPlay", "id", package_name));
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 以下、再生ボタンが押された時の処理
                // ストリームの最後まで再生したか判定
                if (videoView.getCurrentPosition() >= videoView.getDuration()) {
                    videoView.seekTo(0);
                }
                videoView.start();

                // ボタンの表示を切り替える
                syncPlayButton();
                // Playing schedules an auto-hide; pausing does not, so the controls stay up while
                // paused.
                DelayHideUI();
            }
        });

        // 一時停止ボタン
        pauseButton = (ImageButton) this.findViewById(resources.getIdentifier("imageButtonPause", "id", package_name));
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The large play button reappears through syncPlayButton because isPlaying is now
                // false.
                videoView.pause();
                // ボタンの表示を切り替える
                syncPlayButton();
            }
        });

        playLargeButton = (ImageButton) this.findViewById(resources.getIdentifier("ImageButtonPlayLarge", "id", package_name));
        playLargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 以下、再生ボタンが押された時の処理
                // ストリームの最後まで再生したか判定
                if (videoView.getCurrentPosition() >= videoView.getDuration()) {
                    videoView.seekTo(0);
                }
                videoView.start();
                // ボタンの表示を切り替える
                syncPlayButton();
                DelayHideUI();
            }
        });
    }

    /**
     * 一定時間経った後に消す
     */
    void DelayHideUI() {
        // Tagged with HIDE_UI so a tap can cancel it without the timeout; earlier hides still
        // pending stay queued and each can fire.
        delayHideUiHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                // UIが出てたら消す。
                if (uiShown) {
                    HideUI();
                }
            }
        }, HIDE_UI, SystemClock.uptimeMillis() + 3000);
    }

    /**
     * 再生ボタンと一時停止ボタンの表示を切り替える
     */
    void syncPlayButton() {
        // ボタンの表示を切り替える
        if (!videoView.isPlaying()) {
            // 停止した時の処理
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.INVISIBLE);

            // isShown is false when the button or an ancestor is not visible, so a fade-in starts
            // only when it was hidden.
            if (!playLargeButton.isShown()) {
                playLargeButton.setVisibility(View.VISIBLE);
                // Clearing the listener keeps an earlier fade-out's end callback from setting the
                // button INVISIBLE when this fade ends.
                playLargeButton.animate().setDuration(300).alpha(1.0f).setListener(null);
            }
        } else {
            // 再生した時の処理
            playButton.setVisibility(View.INVISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
            // Fades out only a visible button; the end callback then makes it INVISIBLE so it
            // stops taking taps.
            if (playLargeButton.isShown()) {
                playLargeButton.animate().setDuration(300).alpha(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        playLargeButton.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }

    /**
     * シークバー等の現在値を表示するスレッドを開始する
     */
    void StartUpdateThread() {
        // Set before the thread starts so the first loop check already sees true.
        update = true;
        // アップデート用スレッド
        new Thread(new Runnable() {
            // This field initializer runs on the thread that builds the Runnable, the UI thread in
            // onPrepared, so posts run on the main looper.
            final Handler uiHandler = new Handler();

            @Override
            public void run() {
                // 各切り替えタイミングで切れるようにする。
                while (update) {
                    try {
                        // Views are only touched inside the posted task, on the UI thread; the
                        // background thread just paces it.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                int msec = videoView.getCurrentPosition();
                                // For example, 65000 ms gives minute 1 and second 5, shown as
                                // "1:05".
                                int minute = msec / 1000 / 60;
                                int second = msec / 1000 % 60;
                                String playerText = String.format("%d", minute) + ":" + String.format("%02d", second);
                                textTimeLeft.setText(playerText);
                                seekBar.setProgress(msec);
                            }
                        });

                        // About 30 updates per second.
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        // An interrupt is logged and the loop continues while update stays true.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     *  シークバー等の現在値を表示するスレッドを停止する
     */
    void StopUpdateThread(){
        // Tasks already posted to the UI thread still run after this.
        update = false;
    }

    /**
     * いいねボタンの更新
     */
    void SetLikeButton(){
        // A null bitmap means that drawable was not found, so the current image is kept.
        if (like) {
            if (bmpIconHeartAct != null) {
                likeButton.setImageBitmap(bmpIconHeartAct);
            }
        }else{
            if (bmpIconHeart != null) {
                likeButton.setImageBitmap(bmpIconHeart);
            }
        }
    }

    /**
     * アプリのUIを隠す
     */
    void HideUI() {
        // Forcing VISIBLE and full alpha first makes each fade start from a known state even if an
        // earlier animation was cut off.
        topVideoUI.setVisibility(View.VISIBLE);
        topVideoUI.setAlpha(1.0f);
        // Setting GONE at the end of the fade lets the video area receive taps where the bar was.
        topVideoUI.animate().setDuration(300).alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                topVideoUI.setVisibility(View.GONE);
            }
        });
        bottomVideoUI.setVisibility(View.VISIBLE);
        bottomVideoUI.setAlpha(1.0f);
        bottomVideoUI.animate().setDuration(300).alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bottomVideoUI.setVisibility(View.GONE);
            }
        });
        playerUI.setVisibility(View.VISIBLE);
        playerUI.setAlpha(1.0f);
        playerUI.animate().setDuration(300).alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                playerUI.setVisibility(View.GONE);
            }
        });
        // Only a visible large button is faded; a hidden one is left as it is.
        if (playLargeButton.isShown()) {
            playLargeButton.animate().setDuration(300).alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    playLargeButton.setVisibility(View.INVISIBLE);
                }
            });
        }
        // Set at once, so ShowUI and the auto-hide check see the new state before the fade
        // finishes.
        uiShown = false;
    }

    /**
     * アプリのUIを表示する
     */
    void ShowUI() {
        // Each panel starts at zero alpha and fades to full.
        topVideoUI.setVisibility(View.VISIBLE);
        topVideoUI.setAlpha(0.0f);
        // The null listener keeps HideUI's end callback from setting the panel GONE when this
        // fade-in ends.
        topVideoUI.animate().setDuration(300).alpha(1).setListener(null);

        bottomVideoUI.setVisibility(View.VISIBLE);
        bottomVideoUI.setAlpha(0.0f);
        bottomVideoUI.animate().setDuration(300).alpha(1).setListener(null);

        playerUI.setVisibility(View.VISIBLE);
        playerUI.setAlpha(0.0f);
        playerUI.animate().setDuration(300).alpha(1).setListener(null);
        uiShown = true;

        // 動画再生中の場合中央に大きな再生ボタンは必要ない
        if (videoView.isPlaying()) {
            // While playing, the large button is hidden at once without a fade.
            playLargeButton.setVisibility(View.INVISIBLE);
        } else {
            // When stopped or paused, the large button fades in along with the panels.
            playLargeButton.setVisibility(View.VISIBLE);
            playLargeButton.setAlpha(0.0f);
            playLargeButton.animate().setDuration(300).alpha(1).setListener(null);
        }
    }
}
