/*
 * Exercises a friend's row on the main screen against live messaging. open signs the user in,
 * collects what the friend's client receives, launches the main screen and finds the row and its
 * title. After each gesture, sent checks the title's sending text and waits for the done text
 * together with the message count. It then checks the message mark and, one second later, that the
 * title is the friend's name again. Tap sends Hi, double tap sends a simulated location,
 * press-and-hold sends voice, and a left swipe opens a photo picker whose result sends an image.
 */
package adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.MainActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import bean.UserProfile;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.touchyo.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.MainScreen;
import testsupport.Users;
import testsupport.Wait;

import utils.ConstantUtil;

/** A friend's row on the main screen: tap, double tap, press-hold and swipe each send the friend a message. */
@RunWith(RobolectricTestRunner.class)
public class FriendsListAdapterTest {
    private MainActivity main;
    private View row;
    private TextView title;
    /**
     * The friend's phone, which the row shows as its title when no send is under way.
     */
    private String friend;
    /**
     * Messages the friend's client receives, growing as they arrive; sent uses its size as a
     * running count across gestures.
     */
    private List<AVIMTypedMessage> friendGets;

    private void open(String me, String friend) throws Exception {
        this.friend = friend;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage
        UserProfile user = Users.signIn(me);
        // friendOf looks up the friend's profile by phone; the inbox is keyed by that user id as a
        // string.
        friendGets = MainScreen.inbox(String.valueOf(MainScreen.friendOf(user, friend).userId));
        main = MainScreen.launch().get();
        row = MainScreen.row(main, friend);
        title = (TextView) row.findViewById(R.id.textView_item_FriendsListAdapter_title_view_show);
    }

    private View container() {
        return row.findViewById(R.id.relativeLayout_item_FriendsListAdapter_container_view_show);
    }

    /**
     * Builds one MotionEvent at the current uptime, with the same down and event time and
     * metaState 0, and dispatches it straight to the view, so each call is one step of a gesture.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Sees the row say what is being sent, then that it went, and the friend get it. */
    private AVIMTypedMessage sent(String sending, String done, int count) throws Exception {
        assertEquals(sending, title.getText().toString());
        // Both conditions must hold together, so the title reaching the done text before the
        // message lands does not end the wait.
        Wait.until(done, () -> done.equals(title.getText().toString()) && friendGets.size() == count);
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageView_item_FriendsListAdapter_MessageMark_view_show).getVisibility());
        // A second of looper time lets the row's delayed reset of its title run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(friend, title.getText().toString()); // back to the name
        // count runs from 1 across the test, so the latest message is at count - 1; for example,
        // the third gesture passes 3 and reads index 2.
        return friendGets.get(count - 1);
    }

    @Test
    public void tapDoubleTapHoldAndSwipeEachReachTheFriend() throws Exception {
        open("13800000201", "13800000202");

        container().performClick();
        // Idling 300 ms lets the single tap's delayed handling run; the two taps of the double tap
        // below have no gap between them.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("Hi", ((AVIMTextMessage) sent("Saying Hi…", "Hi sent!", 1)).getText());

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        // The fix is fed to the shadow LocationManager before the double tap, so the location
        // message carries these coordinates; the longitude is checked within 1e-9.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        container().performClick();
        container().performClick();
        AVIMLocationMessage where = (AVIMLocationMessage) sent("Sending location…", "Location sent!", 2);
        assertEquals(121.47, where.getLocation().getLongitude(), 1e-9);

        container().performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Slide up to cancel", title.getText().toString());
        // Robolectric's MediaRecorder writes nothing: the host's microphone fills the file it was given.
        String recording = ((FriendsListAdapter) ((RecyclerView) row.getParent()).getAdapter()).getRecordingFile();
        // The file name is taken from the adapter's current recording, so the bytes are written to
        // the file the voice send uses.
        Files.write(new File(ConstantUtil.getAudioPath(), recording).toPath(), new byte[]{35, 33, 65, 77, 82, 10, 1, 2});
        Thread.sleep(1100); // held over a second
        // Releasing at y = 30 keeps the finger on the row, so the recording is sent rather than
        // cancelled.
        touch(container(), MotionEvent.ACTION_UP, 40, 30);
        ShadowLooper.idleMainLooper();
        assertTrue(sent("Sending voice…", "Voice message sent", 3) instanceof AVIMAudioMessage);

        View swipe = row.findViewById(R.id.swipe_item_container);
        // Moving from x = 300 to 150 in two steps drags 150 px to the left, which must open the
        // photo picker on release.
        touch(swipe, MotionEvent.ACTION_DOWN, 300, 30);
        touch(swipe, MotionEvent.ACTION_MOVE, 250, 30);
        touch(swipe, MotionEvent.ACTION_MOVE, 150, 30);
        touch(swipe, MotionEvent.ACTION_UP, 150, 30);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4, 5});
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The picker result is delivered as if the temporary photo had been chosen, under the
        // SELECTED_PHOTOS key.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));
        ShadowLooper.idleMainLooper();
        assertTrue(sent("Sending photo…", "Photo sent!", 4) instanceof AVIMImageMessage);
    }

    @Test
    public void offlineTheHiFails() throws Exception {
        open("13800000211", "13800000212");
        // Clearing the active network info makes the device look offline to the app.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        container().performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("Saying Hi…", title.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One second after the sending text the title shows the failure, and one second later it
        // returns to the name.
        assertEquals("Sending failed", title.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(friend, title.getText().toString());
        assertTrue(friendGets.isEmpty());
    }

    @Test
    public void nothingGoesWithoutAFixOrWhenTheVoiceIsSlidAwayOrTooShort() throws Exception {
        open("13800000221", "13800000222");

        // No location has been simulated in this test, so the double tap can only toast the
        // failure.
        container().performClick();
        container().performClick();
        assertEquals("Could not get your location", toast());

        container().performLongClick();
        ShadowLooper.idleMainLooper();
        touch(container(), MotionEvent.ACTION_MOVE, 40, -30); // up off the row
        ShadowLooper.idleMainLooper();
        // Sliding off the row cancels the recording, and the title goes straight back to the name.
        assertEquals("Recording cancelled", toast());
        assertEquals(friend, title.getText().toString());

        container().performLongClick();
        // Released right after the long press, with none of the second's wait the first test used,
        // so the recording is too short.
        touch(container(), MotionEvent.ACTION_UP, 40, 30);
        ShadowLooper.idleMainLooper();
        assertEquals("Recording too short", toast());
        // Two more seconds pass so that a late send would still be caught by the empty-inbox
        // check.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(friendGets.isEmpty());
    }

    /**
     * Reads the message from the custom toast view's own TextView, since the toast text is found
     * there.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView_MyToast_content_view)).getText().toString();
    }
}
