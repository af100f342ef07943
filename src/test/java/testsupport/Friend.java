package testsupport;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import bean.UserProfile;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import senmessage.SenMessage;

/**
 * The other user of a chat: registered on the replacement server, its IM client open in this
 * process, keeping what reaches it; it sends through the app's SenMessage (see send).
 */
public final class Friend {
    public final String id;
    public final String name = "Ann";
    public final String avatar;
    /** What reaches this user's client, oldest first. */
    public final List<AVIMTypedMessage> received;

    public Friend(String phone) throws Exception {
        UserProfile user = Users.register(phone);
        id = String.valueOf(user.userId);
        avatar = user.getAvatarUrl();
        received = MainScreen.inbox(id);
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

    /** Sends a voice message of a one-second recording to the user, as send does. */
    public void sendVoice(String to) throws Exception {
        File recording = File.createTempFile("voice", ".amr");
        Files.write(recording.toPath(), Media.amr(1));
        send(h -> new SenMessage().sendMessageAudio(id, to, name, avatar, recording.getPath(), h));
    }

    /** Waits for the number-th message (from 1) to reach this user, and returns it. */
    public AVIMTypedMessage awaitMessage(int number) throws Exception {
        Wait.until("message " + number + " to reach the friend", () -> received.size() >= number);
        return received.get(number - 1);
    }
}
