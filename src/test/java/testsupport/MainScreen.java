package testsupport;

import activity.MainActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import bean.UserProfile;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.touchyo.R;

import http.NetworkDataHeleper;

import interfaceaddress.InterfaceAddress;
import interfaceaddress.POSTParams;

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
        call(InterfaceAddress.Api.FRIENDS_FOLLOW, friend.userId, me.userId);
        call(InterfaceAddress.Api.FRIENDS_EACH, me.userId, friend.userId);
        return friend;
    }

    /** A follow-type call from one user to another through the app's NetworkDataHeleper. */
    public static void call(InterfaceAddress.Api api, long from, long to) throws Exception {
        final boolean[] done = new boolean[1];
        POSTParams params = new POSTParams();
        params.put(Parameter.FROM_USERID, from);
        params.put(Parameter.TO_USERID, to);
        NetworkDataHeleper.getInstance().open(InterfaceAddress.returnUrl(api), params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                done[0] = msg.what == 1001;
            }
        });
        Wait.until(api + " to succeed", () -> done[0]);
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

    /** The list's row with the text, or null. */
    public static View find(Activity main, String text) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView_MainFragment_List_View_show);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.textView_item_FriendsListAdapter_title_view_show);
            if (title != null && text.equals(title.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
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
