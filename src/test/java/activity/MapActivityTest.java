/*
 * One test follows a location message from the friend's send, through my inbox, into MapActivity,
 * then answers it and closes the screen. Inbox and Friend stand for the two ends of the
 * conversation, and the intent that reading the message produces is what launches the map. A
 * simulated GPS fix gives me a position of my own that differs from the sender's. The threads seen
 * before launch are subtracted from those seen afterwards to find the one the activity starts, and
 * after destroy that thread and the activity's receivers have to be gone.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.touchyo.R;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import senmessage.SenMessage;

import testsupport.Friend;
import testsupport.Inbox;
import testsupport.Media;
import testsupport.Wait;

/**
 * A location read in the message box: the sender's marker on the map, answered with mine or by voice;
 * closing the map ends its recording animation thread and its GPS receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Test
    public void aLocationShowsTheSenderAndIsAnsweredWithMineAndByVoice() throws Exception {
        Inbox inbox = Inbox.signIn("13900009061");
        Friend friend = new Friend("13900009062");
        // The friend sends latitude 31.2 and longitude 121.5, which the camera checks below
        // expect.
        friend.send(h -> new SenMessage().sendMessageMap(friend.id, inbox.me, friend.name, friend.avatar, 31.2, 121.5, h));
        inbox.openBox(1);

        // Threads already running are recorded so the ones MapActivity starts can be told apart
        // later.
        Set<Thread> before = Wait.threadsIn(MapActivity.class);
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, inbox.read(0)).setup();
        MapActivity map = controller.get();
        MapView mapView = (MapView) map.findViewById(R.id.mapview);
        Location mine = new Location(LocationManager.GPS_PROVIDER);
        mine.setLatitude(30.25);
        mine.setLongitude(120.16);
        mine.setTime(System.currentTimeMillis());
        // My fix of 30.25, 120.16 goes in as a GPS update; idling the looper delivers it to the
        // activity's listener.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(mine);
        shadowOf(Looper.getMainLooper()).idle();
        // The camera is centred on the sender's point, not on my fix.
        LatLng shown = mapView.getMap().getCameraPosition().target;
        assertEquals(31.2, shown.latitude, 1e-9);
        assertEquals(121.5, shown.longitude, 1e-9);
        assertNotNull(mapView.findViewById(R.id.imageView_MapActivity_UserPic_view_show));

        map.findViewById(R.id.imageView_MapActivity_Map_view_show).performClick();
        // The map button answers with my own position, so the reply carries the simulated fix, not
        // the received one.
        AVIMLocationMessage reply = (AVIMLocationMessage) friend.awaitMessage(1);
        assertEquals(inbox.me, reply.getFrom());
        assertEquals(30.25, reply.getLocation().getLatitude(), 1e-9);
        assertEquals(120.16, reply.getLocation().getLongitude(), 1e-9);

        Media.holdToRecord(map.findViewById(R.id.imageView_MapActivity_Voice_view_show));
        assertEquals(inbox.me, ((AVIMAudioMessage) friend.awaitMessage(2)).getFrom());

        // After subtracting the earlier set, exactly one new thread is left: the one the recording
        // animation runs on.
        Set<Thread> animation = Wait.threadsIn(MapActivity.class);
        animation.removeAll(before);
        assertEquals(1, animation.size());
        controller.pause().stop().destroy();
        // Matching on the class-name prefix also catches inner and anonymous receiver classes of
        // MapActivity, whose names begin with the activity's name.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.getBroadcastReceiver().getClass().getName().startsWith(MapActivity.class.getName())));
        for (Thread thread : animation) {
            // The two-second join bounds the wait, so a thread that keeps running fails the
            // assertion instead of hanging the test.
            thread.join(2000);
            assertFalse(thread.isAlive());
        }
    }
}
