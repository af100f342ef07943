package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.robolectric.shadows.ShadowMediaPlayer;

import utils.ConstantUtil;

/**
 * The host's part of sound: Robolectric's players play only what the test describes, and its
 * recorder writes no file.
 */
public final class Media {
    private Media() {
    }

    /** The players made since playable(), oldest first. */
    public static final List<MediaPlayer> players = new ArrayList<>();

    /**
     * Every data source plays for a second (ShadowMediaPlayer needs the info from the test), and
     * a call in a wrong state is an error event as on a device, not an exception: set once the
     * player is made, as Robolectric's own MediaPlayer.create needs the lenient default.
     */
    public static void playable() {
        players.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            new Handler(Looper.getMainLooper()).post(
                    () -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        });
    }

    /** An AMR-NB recording (12.2 kbit/s frames, 20 ms each) of the given length. */
    public static byte[] amr(int seconds) {
        byte[] bytes = new byte[6 + seconds * 50 * 32];
        System.arraycopy("#!AMR\n".getBytes(), 0, bytes, 0, 6);
        for (int i = 6; i < bytes.length; i += 32) {
            bytes[i] = 0x3C;
        }
        return bytes;
    }

    /**
     * Holds the app's hold-to-talk button (VoiceMessageHelper) for about two seconds, then lets go.
     * Meanwhile, as the host's part, it writes a recording into the file the recorder was pointed
     * at: the .amr the app names for the time in its audio folder, the newest there (new and
     * empty, or, made in the same second as a downloaded message, that file).
     */
    public static void holdToRecord(View button) throws Exception {
        long down = SystemClock.uptimeMillis();
        long pressed = System.currentTimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 100, 0));
        File folder = new File(ConstantUtil.getAudioPath());
        Wait.until("the recorder to start", () -> newest(folder) != null
                && (newest(folder).length() == 0 || System.currentTimeMillis() - pressed > 1000));
        Files.write(newest(folder).toPath(), amr(2));
        Thread.sleep(1200);
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File newest(File folder) {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".amr"));
        return files == null || files.length == 0 ? null : Collections.max(Arrays.asList(files),
                Comparator.comparingLong(File::lastModified).thenComparing(f -> f.length() == 0));
    }
}
