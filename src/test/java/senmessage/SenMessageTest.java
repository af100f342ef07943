/*
 * Sends text, link and image messages through SenMessage from one user to another whose IM client
 * is open in the same process, then checks both sides. On the sender's side these are the codes
 * SenMessage posts to handler; on the receiver's, the messages B's registered handler collects.
 * openReceiver must run before sending so that B's client is live. Each test uses its own pair of
 * ids, and the handler's filter keeps a receiver's list to messages for its own client id.
 */
package senmessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Wait;

/**
 * Two users in one process against the replacement server: A sends through SenMessage, B's
 * client is open and its handler is registered with AVIMMessageManager, as MessageSerivce does.
 */
@RunWith(RobolectricTestRunner.class)
public class SenMessageTest {
    /** What SenMessage reports to its handler: 3 sent, 4 failed. */
    private final List<Integer> reports = new ArrayList<>();
    /** Messages reaching B's client. */
    private final List<AVIMTypedMessage> received = new ArrayList<>();
    /**
     * Bound to the main looper, so reports are added on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            reports.add(msg.what);
        }
    };

    private void openReceiver(final String clientId) throws Exception {
        // Registered before the client opens, so the handler is in place as soon as the client can
        // receive.
        AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class, new AVIMTypedMessageHandler<AVIMTypedMessage>() {
            @Override
            public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
                if (client.getClientId().equals(clientId)) {
                    received.add(message);
                }
            }
        });
        // Used only as a flag: the wait ends once done is called, whatever client or error it
        // carries.
        final List<AVIMClient> opened = new ArrayList<>();
        AVImClientManager.getInstance().open(clientId, new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                opened.add(client);
            }
        });
        Wait.until("the client to open", () -> !opened.isEmpty());
    }

    @Test
    public void hiReachesTheOtherUserWithItsAttributes() throws Exception {
        openReceiver("102");

        new SenMessage().sendMessageText("101", "102", "Ann", "http://pictures/101.png", handler);
        // The sent report and the arrival come by separate paths, so both lists are awaited.
        Wait.until("the message to arrive", () -> !reports.isEmpty() && !received.isEmpty());

        assertEquals(Integer.valueOf(3), reports.get(0));
        AVIMTextMessage hi = (AVIMTextMessage) received.get(0);
        assertEquals("Hi", hi.getText());
        assertEquals("101", hi.getFrom());
        // The text carries its kind, the sender's name and the sender's avatar as attributes
        // beside the body.
        assertEquals("Hi", hi.getAttrs().get("messageType"));
        assertEquals("Ann", hi.getAttrs().get("name"));
        assertEquals("http://pictures/101.png", hi.getAttrs().get("path"));
    }

    @Test
    public void aHiAndALinkSentBackToBackArriveEachAsSent() throws Exception {
        openReceiver("302");

        SenMessage sender = new SenMessage();
        sender.sendMessageText("301", "302", "Ann", "http://pictures/301.png", handler);
        sender.sendMessageContent("301", "302", "Ann", "http://pictures/301.png", "http://example.org/a", handler);
        Wait.until("both messages to arrive", () -> received.size() == 2);

        List<String> sent = new ArrayList<>();
        for (AVIMTypedMessage message : received) {
            sent.add(((AVIMTextMessage) message).getText() + " " + message.getAttrs().get("messageType"));
        }
        Collections.sort(sent);
        assertEquals(Arrays.asList("Hi Hi", "http://example.org/a Url"), sent);
    }

    @Test
    public void aPhotoDownloadsBackToTheSameBytes() throws Exception {
        byte[] photo = new byte[5000];
        // A fixed seed gives the same 5000 bytes every run; comparing the download against them
        // shows the file went up and came back byte for byte.
        new Random(7).nextBytes(photo);
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), photo);
        openReceiver("202");

        new SenMessage().sendMessageImage("201", "202", "Ann", "http://pictures/201.png", file, handler);
        Wait.until("the message to arrive", () -> !reports.isEmpty() && !received.isEmpty());

        assertEquals(Integer.valueOf(3), reports.get(0));
        try (InputStream in = new URL(((AVIMImageMessage) received.get(0)).getFileUrl()).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns no more bytes (-1 at the end of the stream).
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            assertArrayEquals(photo, out.toByteArray());
        }
    }
}
