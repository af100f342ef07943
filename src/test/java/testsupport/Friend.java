package testsupport;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The other user of a chat: registered on the replacement server, its IM client open in this
 * process, keeping what reaches it; it sends through the app's SenMessage (see send).
 */
public final class Friend {
    public final String id;
    public final String name = "Ann";
    public final String avatar;
    /** What reaches this user's client, oldest first. */
    public final List<AVIMTypedMessage> received = new ArrayList<>();

    public Friend(String phone) throws Exception {
        id = String.valueOf(Users.register(phone).userId);
        avatar = TestApplication.server().origin() + "/files/avatar-" + id + ".png";
        AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class, new AVIMTypedMessageHandler<AVIMTypedMessage>() {
            @Override
            public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
                if (client.getClientId().equals(id)) {
                    received.add(message);
                }
            }
        });
        final boolean[] open = new boolean[1];
        AVIMClient.getInstance(id).open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                open[0] = e == null;
            }
        });
        Wait.until("the friend's client to open", () -> open[0]);
    }

    /** Runs a SenMessage send given the handler it reports to, and waits until it reports "sent" (3). */
    public void send(Consumer<Handler> sending) throws Exception {
        final List<Integer> reports = new ArrayList<>();
        sending.accept(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reports.add(msg.what);
            }
        });
        Wait.until("the friend's message to be sent", () -> reports.contains(3));
    }

    /** Waits for the number-th message (from 1) to reach this user, and returns it. */
    public AVIMTypedMessage awaitMessage(int number) throws Exception {
        Wait.until("message " + number + " to reach the friend", () -> received.size() >= number);
        return received.get(number - 1);
    }
}
