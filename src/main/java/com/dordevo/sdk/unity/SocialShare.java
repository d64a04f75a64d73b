package com.dordevo.sdk.unity;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

public class SocialShare {

    /**
     * Facebookのシェアページを開く
     */
    public static void ShareFacebook(String text, String url) {
        open("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(url) + "&quote=" + Uri.encode(text));
    }

    /** A Facebook share carries one link: the list's first. */
    public static void ShareFacebook(String text, String[] urls) {
        ShareFacebook(text, urls[0]);
    }

    /**
     * Twitterの投稿ページを開く。本文の後にURLを空白区切りで続ける
     */
    public static void ShareTwitter(String text, String[] urls) {
        StringBuilder tweet = new StringBuilder(text);
        for (String url : urls) {
            tweet.append(' ').append(url);
        }
        open("https://twitter.com/intent/tweet?text=" + Uri.encode(tweet.toString()));
    }

    public static void ShareTwitter(String text, String url) {
        ShareTwitter(text, new String[]{url});
    }

    /** Opened from the game's activity, so the player stays open below the share page. */
    private static void open(String address) {
        UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
    }
}
