package testsupport;

import activity.MainActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import bean.UserProfile;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.touchyo.R;

import interfaceaddress.InterfaceAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import type.MessageType;
import type.Parameter;

/**
 * The main screen of a signed-in user with friends made on the server, and a friend's side of the
 * IM: what reaches its client.
 */
public final class MainScreen {
    private MainScreen() {
    }

    /** Registers the phone's user, who asks to follow me; I accept: we are friends. */
    public static UserProfile friendOf(UserProfile me, String phone) throws Exception {
        UserProfile friend = Users.register(phone);
        Friends.call(InterfaceAddress.Api.FRIENDS_FOLLOW, Parameter.FROM_USERID, friend.userId, Parameter.TO_USERID, me.userId);
        Friends.call(InterfaceAddress.Api.FRIENDS_EACH, Parameter.FROM_USERID, me.userId, Parameter.TO_USERID, friend.userId);
        return friend;
    }

    /** MainActivity as the splash and the login start it, MessageSerivce bound. */
    public static ActivityController<MainActivity> launch() {
        TestApplication.hostMessageService();
        return Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MessageType.MESSAGE_LIST, false)).setup();
    }

    /** Waits for the friend list to show a row with the text, and returns the row. */
    public static View row(Activity main, String text) throws Exception {
        final View[] found = new View[1];
        Wait.until("a row " + text, () -> (found[0] = find(main, text)) != null);
        return found[0];
    }

    /** The friend list's row showing the text, or null. */
    public static View find(Activity main, String text) {
        return Friends.row((RecyclerView) main.findViewById(R.id.recyclerView_MainFragment_List_View_show), text);
    }

    /** Draws the screen frame by frame for half a second, as a display does while views animate. */
    public static void frames(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Opens the user's IM client, as its own phone would; the list gets what reaches it. */
    public static List<AVIMTypedMessage> inbox(final String clientId) throws Exception {
        final List<AVIMTypedMessage> received = new ArrayList<>();
        AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class, new AVIMTypedMessageHandler<AVIMTypedMessage>() {
            @Override
            public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
                if (client.getClientId().equals(clientId)) {
                    received.add(message);
                }
            }
        });
        final boolean[] open = new boolean[1];
        AVIMClient.getInstance(clientId).open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                open[0] = e == null;
            }
        });
        Wait.until("the client of " + clientId + " to open", () -> open[0]);
        return received;
    }
}
