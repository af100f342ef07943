/*
 * Covers a voice message opened from the message box. Opening the friend's voice note must
 * download one file into the audio folder with the expected bytes. The fragment's head then plays
 * and pauses it through players recorded in Media.players, and the channel control switches
 * between earpiece and speaker. A held send-voice control records a reply that reaches the friend,
 * and pausing and resuming the activity removes and restores its sensor listeners. The second test
 * recreates the activity and checks that neither the fragment nor the message box comes back.
 */
package fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.touchyo.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import senmessage.SenMessage;

import testsupport.Friend;
import testsupport.Inbox;
import testsupport.Media;
import testsupport.Wait;

import utils.ConstantUtil;

/** A voice message opened from the message box: played and paused, on speaker or earpiece, answered by voice. */
@RunWith(RobolectricTestRunner.class)
public class AcceptMessageFragmentTest {

    @Test
    public void aVoiceMessageIsDownloadedPlayedAndAnsweredByVoice() throws Exception {
        Inbox inbox = Inbox.signIn("13900009051");
        Friend friend = new Friend("13900009052");
        friend.sendVoice(inbox.me);
        inbox.openBox(1).getChildAt(0).findViewById(R.id.relativeLayout_item_MessageFrame_background_view_show).performClick();
        File audio = new File(ConstantUtil.getAudioPath());
        // listFiles returns null when the folder does not exist, so that case is ruled out before
        // the count is read.
        Wait.until("the download", () -> audio.listFiles() != null && audio.listFiles().length == 1);
        // The downloaded file must equal Media.amr(1) byte for byte.
        assertArrayEquals(Media.amr(1), Files.readAllBytes(audio.listFiles()[0].toPath()));

        // Cleared so that index 0 is the player created by the next tap.
        Media.players.clear();
        View head = inbox.main.findViewById(R.id.imageView_AcceptMessageFragment_UserHead_view_show);
        head.performClick();
        assertTrue(Media.players.get(0).isPlaying());
        head.performClick();
        assertFalse(Media.players.get(0).isPlaying());

        AudioManager audioManager = (AudioManager) inbox.main.getSystemService(Context.AUDIO_SERVICE);
        View channel = inbox.main.findViewById(R.id.imageView_AcceptMessageFragment_Channel_view_show);
        channel.performClick();
        // MODE_IN_CALL with the speaker off means playback through the earpiece; a second tap must
        // restore MODE_NORMAL with the speaker on.
        assertEquals(AudioManager.MODE_IN_CALL, audioManager.getMode());
        assertFalse(audioManager.isSpeakerphoneOn());
        channel.performClick();
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        assertTrue(audioManager.isSpeakerphoneOn());

        Media.holdToRecord(inbox.main.findViewById(R.id.textView_AcceptMessageFragment_Send_Voice_view_show));
        // awaitMessage(1) waits for the friend's first received message, which must be the reply
        // from this user.
        AVIMAudioMessage voice = (AVIMAudioMessage) friend.awaitMessage(1);
        assertEquals(inbox.me, voice.getFrom());

        head.performClick(); // played again, by a new player
        MediaPlayer again = Media.players.get(Media.players.size() - 1);
        // END is the state a player reaches once released, so the first player must be released
        // when a new one takes over.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(Media.players.get(0)).getState());
        head.performClick();
        SensorManager sensors = (SensorManager) inbox.main.getSystemService(Context.SENSOR_SERVICE);
        inbox.controller.pause();
        // Pausing must unregister every sensor listener, and resuming must register them again.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        inbox.controller.resume();
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        inbox.main.findViewById(R.id.textView_AcceptMessageFragment_Cancel_Message_view_show).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the message must release the second player as well.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(again).getState());
    }

    @Test
    public void turningThePhoneClosesTheVoiceMessageAndTheBoxWhoseMessagesAreLost() throws Exception {
        Inbox inbox = Inbox.signIn("13900009053");
        Friend friend = new Friend("13900009054");
        // A text message goes first, so the box holds two messages, hence openBox(2).
        friend.send(h -> new SenMessage().sendMessageText(friend.id, inbox.me, friend.name, friend.avatar, h));
        friend.sendVoice(inbox.me);
        inbox.openBox(2).getChildAt(0).findViewById(R.id.relativeLayout_item_MessageFrame_background_view_show).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate simulates a configuration change such as turning the phone; afterwards, the
        // absence of both views shows that neither the voice fragment nor the box was restored.
        inbox.controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(inbox.controller.get().findViewById(R.id.imageView_AcceptMessageFragment_UserHead_view_show));
        assertNull(inbox.controller.get().findViewById(R.id.recyclerView_MessageBoxFragment_MessageList_view_show));
    }
}
