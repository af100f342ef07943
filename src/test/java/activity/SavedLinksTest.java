/*
 * Each test seeds links on the server with save, opens the screen through open, then reads rows
 * with row and title after letting the main looper run. open sets the fields the other helpers
 * read, so it has to run first. shows waits until the adapter's count and the number of laid-out
 * rows both match, and onServer counts the links the server still holds. pullDown calls the
 * screen's refresh listener directly, as the main-screen test does, and is used after a link is
 * saved behind the screen's back.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import bean.UserProfile;

import com.touchyo.R;

import interfaceaddress.InterfaceAddress;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.Friends;
import testsupport.Toasts;
import testsupport.Users;
import testsupport.Wait;

import type.MessageType;
import type.Parameter;

/**
 * The saved links screen against links saved on the server through the app's own insertLink call
 * (Api.COLLECTION), as the link viewer saves them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // a screen tall enough to show every row
public class SavedLinksTest {
    /**
     * These three are set by open; the other helpers rely on them.
     */
    private UserProfile me;
    private MyCollectionActivity screen;
    private RecyclerView list;

    private void save(String title, String context) throws Exception {
        Friends.call(InterfaceAddress.Api.COLLECTION, Parameter.USERID, me.userId, Parameter.HTTP_URI,
                "http://news.example/" + title.replace(' ', '-'), Parameter.OBJECTID, "", "urlTitle", title,
                "urlContext", context, "urlImage", "");
    }

    private void open(String phone, String... titles) throws Exception {
        me = Users.signIn(phone);
        for (String title : titles) {
            // The context is the lower-cased title after "About", so "Tide tables" gets "About
            // tide tables".
            save(title, "About " + title.toLowerCase());
        }
        screen = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        // The looper has to run first so the screen's delayed first request and layout happen
        // before the list is looked up.
        later();
        list = (RecyclerView) screen.findViewById(R.id.recyclerView_MyCollectionFragment_view_show);
        shows(titles.length);
    }

    private void shows(int rows) throws Exception {
        // The adapter count alone can match before layout; requiring as many child views means
        // every row is actually on screen.
        Wait.until(rows + " saved links", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                && list.getChildCount() == rows);
    }

    /** Lets the main thread's clock run: layout passes, animations, the screen's delayed first ask. */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private View row(int position, int view) {
        later();
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which
        // would end in a NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(view);
    }

    private String title(int position) {
        String source = screen.getString(R.string.colletion_content);
        // The label starts with the colletion_content text, and cutting that many characters
        // leaves just the title.
        return ((TextView) row(position, R.id.textView_CollectionFragment_from_view)).getText().toString().substring(source.length());
    }

    private int onServer() throws Exception {
        // The server's count is the length of the list array in its reply.
        return Friends.call(InterfaceAddress.Api.COLLECTION_API, Parameter.USERID, me.userId).getJSONArray("list").length();
    }

    /**
     * A pull down on the list: what SwipeRefreshLayout does once the pull is let go and its spinner
     * has come in (the spinner's animation does not run here), call the listener the screen set.
     */
    private void pullDown() throws Exception {
        // mListener is a private field, so reflection needs access to reach the listener the
        // screen set.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(
                R.id.swipeRefreshLayout_CollectionFragment_Layout_view_show))).onRefresh();
    }

    @Test
    public void listNewestFirstSearchPullToRefreshAndOpen() throws Exception {
        open("13600000041", "Harbour news", "Tide tables", "Boat sale");
        // The saves went Harbour news, Tide tables, Boat sale, so newest first puts Boat sale at 0
        // and Harbour news at 2.
        assertEquals("Boat sale", title(0));
        assertEquals("Harbour news", title(2));

        EditText search = (EditText) screen.findViewById(R.id.editText_CollectionFragment_Input_show);
        // "tide" finds one row; "boats" is in neither "Boat sale" nor "About boat sale", so no row
        // is left; clearing the text brings back all three.
        search.setText("tide");
        shows(1);
        assertEquals("Tide tables", title(0));
        search.setText("boat");
        shows(1);
        assertEquals("Boat sale", title(0));
        search.setText("boats");
        shows(0);
        search.setText("");
        shows(3);

        // This link is saved after the screen loaded, so only the pull can show it, and as the
        // newest it comes first.
        save("Storm warning", "Wind from the west");
        pullDown();
        shows(4);
        assertEquals("Storm warning", title(0));

        row(0, R.id.linearLayout_CollectionFragment_item_Onclick_view_show).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://news.example/Storm-warning", page.getStringExtra(MessageType.CONTENT_UTL));
    }

    @Test
    public void deleteOneBySwipeAndSeveralInEditMode() throws Exception {
        open("13600000042", "One", "Two", "Three", "Four");
        // Newest first the rows are Four, Three, Two, One, so the delete button on row 1 removes
        // Three.
        row(1, R.id.linearLayout_CollectionAdapter_delete_view_show).performClick();
        shows(3);
        assertEquals(screen.getString(R.string.delete_ok), Toasts.latest());
        assertEquals(3, onServer());

        TextView edit = (TextView) screen.findViewById(R.id.textView_main_submit);
        edit.performClick();
        // Entering edit mode turns the button into Cancel; once rows are picked it reads Delete,
        // and after the deletion it goes back to the edit title.
        assertEquals(screen.getString(R.string.cancel), edit.getText().toString());
        // In edit mode rows 0 and 2 are now Four and One; deleting them leaves only Two.
        row(0, R.id.linearLayout_CollectionFragment_item_Onclick_view_show).performClick();
        row(2, R.id.linearLayout_CollectionFragment_item_Onclick_view_show).performClick();
        assertEquals(screen.getString(R.string.Delete), edit.getText().toString());
        edit.performClick();
        shows(1);
        assertEquals("Two", title(0));
        assertEquals(1, onServer());
        assertEquals(screen.getString(R.string.collection_fragment_title_edit), edit.getText().toString());
    }
}
