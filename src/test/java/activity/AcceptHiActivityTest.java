/*
 * Drives a received Hi end to end: a friend sends a text, the signed-in user opens the box and
 * reads it, and AcceptHiActivity is built from the intent the inbox started. The three buttons are
 * then tried in turn: a Hi text reply with its sent mark, a held voice recording, and cancel,
 * which finishes the activity.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.touchyo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import senmessage.SenMessage;

import testsupport.Friend;
import testsupport.Inbox;
import testsupport.Media;
import testsupport.Wait;

/** A Hi read in the message box: reply Hi, reply by voice, or cancel. */
@RunWith(RobolectricTestRunner.class)
public class AcceptHiActivityTest {

    @Test
    public void aHiIsAnsweredWithHiThenByVoiceThenClosed() throws Exception {
        Inbox inbox = Inbox.signIn("13900009021");
        Friend friend = new Friend("13900009022");
        friend.send(h -> new SenMessage().sendMessageText(friend.id, inbox.me, friend.name, friend.avatar, h));
        inbox.openBox(1);

        Intent opened = inbox.read(0);
        assertEquals(AcceptHiActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(friend.id, opened.getStringExtra("userId"));
        AcceptHiActivity hi = Robolectric.buildActivity(AcceptHiActivity.class, opened).setup().get();

        hi.findViewById(R.id.textView_AcceptHiFragment_Send_Hi_view_show).performClick();
        // The cast makes the test fail unless the first reply is a text message.
        AVIMTextMessage reply = (AVIMTextMessage) friend.awaitMessage(1);
        assertEquals("Hi", reply.getText());
        assertEquals(inbox.me, reply.getFrom());
        // The mark appears only after the send completes, so the test polls for it instead of
        // asserting at once.
        Wait.until("the sent mark", () -> hi.findViewById(R.id.imageView_AcceptHiFragment_State_Mark_view_show)
                .getVisibility() == View.VISIBLE);

        Media.holdToRecord(hi.findViewById(R.id.textView_AcceptHiFragment_Send_Voice_view_show));
        AVIMAudioMessage voice = (AVIMAudioMessage) friend.awaitMessage(2);
        assertEquals(inbox.me, voice.getFrom());
        // The held recording must report a duration of 2.0 seconds, give or take 0.01.
        assertEquals(2.0, voice.getDuration(), 0.01);

        hi.findViewById(R.id.textView_AcceptHiFragment_Cancel_Message_view_show).performClick();
        assertTrue(hi.isFinishing());
    }
}
