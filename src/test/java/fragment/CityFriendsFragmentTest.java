/*
 * Checks the nearby-users screen against a user whose position is stored on the server and whose
 * IM client is open to catch what it receives. The screen is opened, a simulated network fix is
 * delivered, and the test waits for the user's row. It then checks the distance shown, that the
 * fix reached the server as my position, and that tapping the row sends "Hi" from me.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import activity.CityFriendsActivity;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.touchyo.R;

import interfaceaddress.InterfaceAddress.Api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import testsupport.Friends;
import testsupport.Users;
import testsupport.Wait;

/**
 * Users nearby, as the side menu opens them: for a user with no stored position, the device's fix
 * is where distances are measured from and goes to the server, and a Hi reaches the user greeted.
 */
@RunWith(RobolectricTestRunner.class)
public class CityFriendsFragmentTest {

    @Test
    public void nearbyUsersShowWithTheirDistanceAndAHiReachesTheOneGreeted() throws Exception {
        long me = Users.signIn("13500005000").userId;
        final String near = String.valueOf(Users.register("13500005001").userId);
        // Same longitude as the fix, 0.0216° of latitude to the north: about 0.0216 × 111 km ≈ 2.4
        // km, the distance the row must show.
        Friends.call(Api.UPDATA_USER_POSITION, "user_id", near, "latitude", 47.3916, "longitude", 8.54);
        final List<AVIMTypedMessage> received = new ArrayList<>();
        // The handler is registered for every typed message, so it keeps only those delivered to
        // the nearby user's client.
        AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class, new AVIMTypedMessageHandler<AVIMTypedMessage>() {
            @Override
            public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
                if (client.getClientId().equals(near)) {
                    received.add(message);
                }
            }
        });
        // The client must be open to receive the Hi; the callback ignores the outcome, and the
        // later wait catches a failure.
        AVIMClient.getInstance(near).open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
            }
        });

        Activity screen = Robolectric.buildActivity(CityFriendsActivity.class).setup().get();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(47.37);
        fix.setLongitude(8.54);
        // The shadow hands the fix to the location listeners the screen registered during setup.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        // Runs main-looper work posted within the next 100 ms, so the screen can act on the fix.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView_CityFriendsFragment_view_show);
        Wait.until("the users nearby", () -> Friends.row(list, "13500005001") != null);
        View row = Friends.row(list, "13500005001");
        assertEquals("2.4 km", ((TextView) row.findViewById(R.id.textView_item_CityFriendsFragment_Distance_view_show))
                .getText().toString());
        // The search is made from the nearby user's side, around the simulated fix with a tiny
        // radius. Its only hit must be me, so the screen must have sent the device fix to the
        // server as my position.
        Wait.until("my position from the device", () -> {
            JSONArray seen = Friends.call(Api.FRIENDS_NEARBY, "user_id", near, "latitude", 47.37,
                    "longitude", 8.54, "distance", 0.01).getJSONArray("obj");
            return seen.length() == 1 && seen.getJSONObject(0).getLong("user_id") == me;
        });

        // The row's title changes to the success text once the Hi is sent, and the message arrives
        // as text from my user id.
        row.performClick();
        Wait.until("the Hi", () -> received.size() == 1);
        assertEquals("Hi", ((AVIMTextMessage) received.get(0)).getText());
        assertEquals(String.valueOf(me), received.get(0).getFrom());
        assertEquals(screen.getString(R.string.succeed_to_say_hi), ((TextView) row.findViewById(
                R.id.textView_item_CityFriendsFragment_Title_view_show)).getText().toString());
    }
}
