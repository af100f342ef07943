/*
 * Both tests open a photo message the way the message box does: photoRead makes a real PNG, has
 * the friend send it and returns the intent my inbox starts for it. network gives the shadow
 * connectivity manager, and each test sets Wi-Fi or no network before the viewer is built. The
 * online test waits for the download, double-taps to zoom, long-presses to save, then replies with
 * a greeting and a voice clip that the friend has to receive in order. The offline test checks for
 * the retry frame and that the fragment's one extra thread ends when the activity is destroyed.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.touchyo.R;

import fragment.MessagePhotoViewFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import senmessage.SenMessage;

import testsupport.Friend;
import testsupport.Inbox;
import testsupport.Media;
import testsupport.Wait;

import utils.ConstantUtil;

/** A photo read in the message box, on a phone connected by Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class MessagePhotoViewActivityTest {

    /** The friend's photo, read in my box: what the box starts for it. */
    private static Intent photoRead(Inbox inbox, Friend friend) throws Exception {
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 64 by 48 PNG is written so the viewer has bytes it can decode and display.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        friend.send(h -> new SenMessage().sendMessageImage(friend.id, inbox.me, friend.name, friend.avatar, photo, h));
        inbox.openBox(1);
        // Index 0 is the photo just sent, read from the box opened for one message.
        return inbox.read(0);
    }

    private static ShadowConnectivityManager network() {
        return shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    @Test
    public void aPhotoLoadsZoomsIsSavedAndAnsweredWithHiAndVoice() throws Exception {
        Inbox inbox = Inbox.signIn("13900009041");
        Friend friend = new Friend("13900009042");
        // A connected Wi-Fi network is in place before the viewer starts.
        network().setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MessagePhotoViewActivity viewer = Robolectric.buildActivity(MessagePhotoViewActivity.class,
                photoRead(inbox, friend)).setup().get();
        ImageView image = (ImageView) viewer.findViewById(R.id.imageView_MessagePhotoViewFragment_PhotoView_show);
        TextView progress = (TextView) viewer.findViewById(R.id.textView_MessagePhotoViewFragment_DownloadSpeedProgress_view_show);
        // The photo counts as loaded only when the image is set and the download-progress label is
        // gone.
        Wait.until("the photo", () -> image.getDrawable() != null && progress.getVisibility() == View.GONE);

        long t = SystemClock.uptimeMillis();
        // Two taps in a row: down at t, up at t+60, down at t+120 and up at t+180 ms, all at point
        // 160,200, close enough to form a double tap.
        int[] taps = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < taps.length; i++) {
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i, taps[i], 160, 200, 0));
        }
        Wait.until("the zoom", () -> {
            // Each poll advances the main looper 20 ms so the zoom can step forward; a scale-x
            // entry above 1 means the image is enlarged.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            float[] m = new float[9];
            image.getImageMatrix().getValues(m);
            return m[Matrix.MSCALE_X] > 1;
        });

        long press = SystemClock.uptimeMillis();
        // A down with no up, held for a second of looper time, is a long press, which has to show
        // the popup.
        image.dispatchTouchEvent(MotionEvent.obtain(press, press, MotionEvent.ACTION_DOWN, 160, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.textView_MessagePhotoViewFragment_Local_view_show).performClick();
        // Saving locally writes exactly one non-empty file under the avatars path.
        File[] saved = new File(ConstantUtil.getAvatarsPath()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        TextView prompt = (TextView) viewer.findViewById(R.id.textView_MessagePhotoViewFragment_Prompt_view_show);
        assertEquals(viewer.getString(R.string.Preservationsuccess), prompt.getText().toString());

        viewer.findViewById(R.id.imageView_MessagePhotoViewFragment_SendHi_view_show).performClick();
        // The greeting button is the friend's first message, a text of "Hi".
        assertEquals("Hi", ((AVIMTextMessage) friend.awaitMessage(1)).getText());

        Media.holdToRecord(viewer.findViewById(R.id.imageView_MessagePhotoViewFragment_SendVioce_view_show));
        // The held recording arrives second, as an audio message from me.
        AVIMAudioMessage voice = (AVIMAudioMessage) friend.awaitMessage(2);
        assertEquals(inbox.me, voice.getFrom());
    }

    @Test
    public void offlineItOffersARetryAndClosesWithItsRecordingThread() throws Exception {
        Inbox inbox = Inbox.signIn("13900009043");
        // The photo is sent while the default network is still in place; only afterwards is
        // connectivity removed, so only the viewer starts offline.
        Intent read = photoRead(inbox, new Friend("13900009044"));
        network().setActiveNetworkInfo(null);
        Set<Thread> before = Wait.threadsIn(MessagePhotoViewFragment.class);
        ActivityController<MessagePhotoViewActivity> viewer = Robolectric.buildActivity(MessagePhotoViewActivity.class, read).setup();
        // Offline, the network frame is shown instead of the download.
        assertEquals(View.VISIBLE, viewer.get().findViewById(R.id.frameLayout_Netwrok_view_show).getVisibility());
        Set<Thread> animation = Wait.threadsIn(MessagePhotoViewFragment.class);
        animation.removeAll(before);
        // Exactly one thread belonging to the fragment appears when the viewer starts.
        assertEquals(1, animation.size());

        viewer.pause().stop().destroy();
        for (Thread thread : animation) {
            thread.join(2000);
            assertFalse(thread.isAlive());
        }
    }
}
