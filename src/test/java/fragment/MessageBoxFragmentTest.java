/*
 * Tests the message box opened from the main screen's badge. Each test signs in through Inbox, has
 * a friend send messages, then opens the box on that many rows. A row's kind is read from its
 * icon's resource id, and the count from the box's size label. The tests cover order, swiping a
 * row aside to delete it, reading rows, a voice row on a recycled view, clearing after a confirm
 * popup, and closing with the badge kept.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.touchyo.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import senmessage.SenMessage;

import testsupport.Friend;
import testsupport.Inbox;
import testsupport.Wait;

/** The message box opened from the badge, over a Hi, a link and a location a friend sent in that order. */
@RunWith(RobolectricTestRunner.class)
public class MessageBoxFragmentTest {
    private Inbox inbox;
    private RecyclerView box;

    /**
     * Sends in the order Hi, link, location, so the newest is the location.
     */
    private void openBoxOfThree(String myPhone, String friendPhone) throws Exception {
        inbox = Inbox.signIn(myPhone);
        Friend friend = new Friend(friendPhone);
        friend.send(h -> new SenMessage().sendMessageText(friend.id, inbox.me, friend.name, friend.avatar, h));
        friend.send(h -> new SenMessage().sendMessageContent(friend.id, inbox.me, friend.name, friend.avatar, "http://example.org/", h));
        friend.send(h -> new SenMessage().sendMessageMap(friend.id, inbox.me, friend.name, friend.avatar, 31.2, 121.5, h));
        // `openBox` is given three, the number of messages sent here.
        box = inbox.openBox(3);
    }

    /**
     * Returns the drawable resource id of the message icon in the given visible row.
     */
    private int kind(int row) {
        ImageView icon = (ImageView) box.getChildAt(row).findViewById(R.id.imageView_item_MessageIcon_view_show);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * The count is a text label on the main screen, so it is compared as a string.
     */
    private String size() {
        return ((TextView) inbox.main.findViewById(R.id.textView_MessageBoxFragment_size_view)).getText().toString();
    }

    @Test
    public void listsTheMessagesNewestFirstByKind() throws Exception {
        openBoxOfThree("13900009011", "13900009012");

        // Newest first: the location is at the top, then the link, then the Hi last.
        assertEquals("3", size());
        assertEquals(R.mipmap.map_message, kind(0));
        assertEquals(R.mipmap.connect_message, kind(1));
        assertEquals(R.mipmap.hi_message, kind(2));
    }

    @Test
    public void aRowSwipedAsideIsDeleted() throws Exception {
        openBoxOfThree("13900009013", "13900009014");
        View row = box.getChildAt(1);
        // One time base for all events, with event times 50 ms apart, makes a gesture the row
        // reads as a swipe.
        long t = SystemClock.uptimeMillis();
        // A drag from x = 300 to x = 20 at a fixed y: 280 px to the left, finished at ACTION_UP.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 20, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 20, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 20, 20, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 20, 20, 0));
        // A negative translation of the read layer shows the row slid aside, exposing its delete
        // control.
        assertTrue(row.findViewById(R.id.linearLayout_item_MessageRead_view_show).getTranslationX() < 0);

        // Deleting the middle (link) row leaves the location and the Hi, in that order.
        row.findViewById(R.id.linearLayout_item_Delete_view_show).performClick();
        Wait.until("the row to go", () -> box.getChildCount() == 2);

        assertEquals("2", size());
        assertEquals(R.mipmap.map_message, kind(0));
        assertEquals(R.mipmap.hi_message, kind(1));
    }

    @Test
    public void rowsReadInQuickSuccessionAreTheOnesRemoved() throws Exception {
        openBoxOfThree("13900009015", "13900009016");

        // Both reads happen before the main looper runs, so index 0 still means the location row
        // as shown. Once idle, the Hi and the location are gone and only the link is left.
        inbox.read(2);
        inbox.read(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1", size());
        assertEquals(R.mipmap.connect_message, kind(0));
    }

    @Test
    public void aVoiceRowOnARecycledRowOpensNothingFromItsBody() throws Exception {
        inbox = Inbox.signIn("13900009021");
        Friend friend = new Friend("13900009022");
        // The voice message is sent first, so it is the oldest and ends up the only row left.
        friend.sendVoice(inbox.me);
        friend.send(h -> new SenMessage().sendMessageText(friend.id, inbox.me, friend.name, friend.avatar, h));
        friend.send(h -> new SenMessage().sendMessageMap(friend.id, inbox.me, friend.name, friend.avatar, 31.2, 121.5, h));
        box = inbox.openBox(3);

        for (int read = 0; read < 2; read++) { // the location, then the Hi: each opens and leaves the box
            assertNotNull(inbox.read(0));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // rows move up, the read row's view is recycled
        }
        assertEquals(1, box.getChildCount());
        // Null means reading the row's body opened nothing.
        assertNull(inbox.read(0)); // the voice row opens from its voice frame only
    }

    @Test
    public void clearingAllAsksFirstThenEmptiesAndClosesTheBox() throws Exception {
        openBoxOfThree("13900009017", "13900009018");
        View clear = inbox.main.findViewById(R.id.imageView_MessageBoxFragment_DeleteMessage_view_show);

        // The first tap only shows a confirm popup; cancel closes it and leaves all three rows.
        clear.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.linearLayout_MessageBoxFragment_cancel_view_show).performClick();
        assertFalse(popup.isShowing());
        assertEquals(3, box.getChildCount());

        clear.performClick();
        // Confirming empties the box and closes it; after idling, the list is gone and the badge
        // is hidden.
        popup.getContentView().findViewById(R.id.linearLayout_MessageBoxFragment_exit_view_show).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(inbox.list());
        assertEquals(View.GONE, inbox.badge().getVisibility());
    }

    @Test
    public void closingKeepsTheMessagesOnTheBadge() throws Exception {
        openBoxOfThree("13900009019", "13900009020");

        // Closing without clearing keeps the messages, so the badge must come back showing three.
        inbox.main.findViewById(R.id.imageView_MessageBoxFragment_DimssMessage_view_show).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(inbox.list());
        inbox.awaitBadge(3);
    }
}
