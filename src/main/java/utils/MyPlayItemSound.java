/*
 * Plays the sound_yo clip for a received message. The SoundFlag setting is checked first. When
 * that flag is off, the clip plays only if the cached ROLLBACK_MONITOR value equals
 * ConstantUtil.BACK.
 */
package utils;

import android.media.MediaPlayer;

import com.touchyo.R;

public class MyPlayItemSound {

    /**
     * Holds only the player from the latest showPlay call, and that is the one close releases.
     */
    private static MediaPlayer mediaPlayer;

    /*
     * 播放 Item 接受到消息音效的大小
     */
    public static void playItemReceivedMessage() {
        if (SoundFlag.getSoundFlag(SystemUtils.getAppContext())) {
            showPlay(true);
            return;
        }
        String sound = CacheManager.getInstance().getCachedData(CacheManager.Type.ROLLBACK_MONITOR);
        if (sound.equals(ConstantUtil.BACK)) {
            showPlay(true);
        } else {
            showPlay(false);
        }
    }

    public static void showPlay(boolean isSound) {
        if (isSound) {
            mediaPlayer = MediaPlayer.create(SystemUtils.getAppContext(), R.raw.sound_yo);
            // Each player releases itself when its clip ends, so overlapping plays do not keep
            // finished players alive.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.start();
        }
    }

    public static void close() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

}
