/*
 * Checks sharing a link from the share screen to mutual friends. `friend` makes each mutual
 * friend, opens that friend's IM client and records what the client receives. The screen, opened
 * with a URI extra, lists the friends. Search narrows the list to two, select-all picks both, and
 * send must deliver the link once to each in one shared conversation while the third friend gets
 * nothing.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import activity.FriendsShareActivity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Friends;
import testsupport.Users;
import testsupport.Wait;

import type.MessageType;

/**
 * Sharing a link to friends, as the link viewer opens it: search, select, one group message.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsShareFragmentTest {
    /** The message each friend's client received, with the members of its conversation. */
    private final Map<String, AVIMTextMessage> received = new HashMap<>();
    /**
     * Both maps are filled from IM callbacks and keyed by user id; JUnit makes a new test
     * instance, so they start empty each run.
     */
    private final Map<String, String> members = new HashMap<>();

    /**
     * FOLLOW from the friend and FRIENDS_EACH from me make the pair mutual, so the friend appears
     * on the share screen. A handler is added for each friend, and each one keeps only messages
     * for its own client.
     */
    private String friend(long me, String phone, String nick) throws Exception {
        final String id = String.valueOf(Users.register(phone).userId);
        Friends.call(Api.USER_NICKNAME, "user_id", id, "nick_name", nick);
        Friends.call(Api.FRIENDS_FOLLOW, "from_userid", id, "to_userid", me);
        Friends.call(Api.FRIENDS_EACH, "from_userid", me, "to_userid", id);
        AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class, new AVIMTypedMessageHandler<AVIMTypedMessage>() {
            @Override
            public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
                if (client.getClientId().equals(id)) {
                    received.put(id, (AVIMTextMessage) message);
                    members.put(id, conversation.getMembers().toString());
                }
            }
        });
        AVIMClient.getInstance(id).open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
            }
        });
        // The id is returned as a string because IM client ids and the map keys are strings.
        return id;
    }

    @Test
    public void theLinkGoesAsOneGroupMessageToTheFriendsFoundAndSelected() throws Exception {
        long me = Users.register("13500006000").userId;
        String ann = friend(me, "13500006001", "Ann");
        String anna = friend(me, "13500006002", "Anna");
        String bob = friend(me, "13500006003", "Bob");
        // Signing in as me comes after the friends exist, so the screen's first load already sees
        // all three.
        Users.signIn("13500006000");

        Activity screen = Robolectric.buildActivity(FriendsShareActivity.class,
                new Intent().putExtra(MessageType.URI, "http://example.org/page")).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView_FriendsShareFragment_FriendsList_view_show);
        // Three children alone could be a stale layout, so Bob's row is awaited too.
        Wait.until("the friends", () -> list.getChildCount() == 3 && Friends.row(list, "Bob") != null);
        EditText search = (EditText) screen.findViewById(R.id.editText_Search_Content_view_show);
        // "Annx" matches neither nickname; "Ann" then matches both Ann and Anna, and not Bob.
        search.setText("Annx");
        Wait.until("no match", () -> list.getChildCount() == 0);
        search.setText("Ann");
        Wait.until("the search", () -> list.getChildCount() == 2);
        TextView all = (TextView) screen.findViewById(R.id.textView_Search_Event_Response_view_show);
        // Select-all picks every row shown and turns its label to the cancel text.
        all.performClick();
        assertEquals(screen.getString(R.string.cancel), all.getText().toString());

        screen.findViewById(R.id.linearLayout_FriendsShareFragment_send_view_show).performClick();
        // The screen finishes once it has sent, and both friends must have received the message by
        // then.
        Wait.until("the link to reach both", () -> received.size() == 2 && screen.isFinishing());
        for (String id : new String[]{ann, anna}) {
            assertEquals("http://example.org/page", received.get(id).getText());
            assertEquals(MessageType.URI, received.get(id).getAttrs().get(MessageType.Type));
            // Each receiver's conversation lists both friends, so the link went as one group
            // message rather than two separate ones.
            assertTrue(members.get(id), members.get(id).contains(ann) && members.get(id).contains(anna));
        }
        // Bob was filtered out before select-all, so he is never picked.
        assertNull(received.get(bob));
    }
}
