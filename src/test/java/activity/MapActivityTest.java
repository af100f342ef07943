package activity;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import senmessage.SenMessage;

import testsupport.Friend;
import testsupport.Inbox;
import testsupport.Media;

/** A location read in the message box: the sender's marker on the map, answered with mine or by voice. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Test
    public void aLocationShowsTheSenderAndIsAnsweredWithMineAndByVoice() throws Exception {
        Inbox inbox = Inbox.signIn("13900009061");
        Friend friend = new Friend("13900009062");
        friend.send(h -> new SenMessage().sendMessageMap(friend.id, inbox.me, friend.name, friend.avatar, 31.2, 121.5, h));
        inbox.openBox(1);

        MapActivity map = Robolectric.buildActivity(MapActivity.class, inbox.read(0)).setup().get();
        MapView mapView = (MapView) map.findViewById(R.id.mapview);
        Location mine = new Location(LocationManager.GPS_PROVIDER);
        mine.setLatitude(30.25);
        mine.setLongitude(120.16);
        mine.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(mine);
        shadowOf(Looper.getMainLooper()).idle();
        LatLng shown = mapView.getMap().getCameraPosition().target;
        assertEquals(31.2, shown.latitude, 1e-9);
        assertEquals(121.5, shown.longitude, 1e-9);
        assertNotNull(mapView.findViewById(R.id.imageView_MapActivity_UserPic_view_show));

        map.findViewById(R.id.imageView_MapActivity_Map_view_show).performClick();
        AVIMLocationMessage reply = (AVIMLocationMessage) friend.awaitMessage(1);
        assertEquals(inbox.me, reply.getFrom());
        assertEquals(30.25, reply.getLocation().getLatitude(), 1e-9);
        assertEquals(120.16, reply.getLocation().getLongitude(), 1e-9);

        Media.holdToRecord(map.findViewById(R.id.imageView_MapActivity_Voice_view_show));
        assertEquals(inbox.me, ((AVIMAudioMessage) friend.awaitMessage(2)).getFrom());
    }
}
