/*
 * Plays the sound_yo clip for a received message only when the ring stream volume is above zero.
 * The AudioManager sits in a static field that the constructor sets, so an instance must be
 * created before the static play method is called.
 */
package utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.touchyo.R;

/*
 * 播放item的提示音
 */
public class PlayItemSoundNotice {

    private static AudioManager am;
    /**
     * Holds only the latest player; each player also releases itself when its clip completes.
     */
    private static MediaPlayer mediaPlayer;

    public PlayItemSoundNotice(AudioManager am) {
        this.am = am;
    }

    /*
     * 播放 Item 接受到消息音效的大小
     */
    public static void playItemReceivedMessage() {

        if ((am.getStreamVolume(AudioManager.STREAM_RING)) > 0) {
            mediaPlayer = MediaPlayer.create(SystemUtils.getAppContext(),
                    R.raw.sound_yo);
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
