/*
 * Static helpers for the friend screens' tests. phoneBook swaps the rows that a PhoneBook provider
 * serves for the contacts authority. call posts to the server through NetworkDataHeleper and
 * insists on a 1001 reply; status runs the accurate search through SubmitRequester and reads the
 * first result's status. row and holds look through a RecyclerView's attached rows for an exact
 * text.
 */
package testsupport;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bean.CheckFriends;

import com.lidroid.xutils.http.RequestParams;

import http.NetworkDataHeleper;
import http.SubmitRequester;

import interfaceaddress.InterfaceAddress;
import interfaceaddress.POSTParams;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import type.Parameter;

/**
 * What the friend screens' tests share: the device's phone book (the host's contacts provider),
 * calls to the server as another user through the app's request class, and finding a list row.
 */
public final class Friends {
    /**
     * Shared by every PhoneBook instance; it stays empty until phoneBook replaces it, so until
     * then the provider returns no rows.
     */
    private static String[][] book = new String[0][];

    private Friends() {
    }

    /** Fills the device's phone book with {number, name} pairs. */
    public static void phoneBook(String[]... contacts) {
        book = contacts;
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /** Posts the api with key/value pairs through NetworkDataHeleper; the reply must be a success. */
    public static JSONObject call(InterfaceAddress.Api api, Object... keyValues) throws Exception {
        POSTParams params = new POSTParams();
        // keyValues alternate key then value. Keys must be Strings, and each value goes through
        // String.valueOf, so 42L is sent as "42"; an odd count fails on the missing last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        }
        // A one-element array lets the anonymous Handler hand the copied reply back to this
        // method.
        final Message[] reply = new Message[1];
        NetworkDataHeleper.getInstance().open(InterfaceAddress.returnUrl(api), params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = Message.obtain(msg);
            }
        });
        Wait.until("the reply to " + api, () -> reply[0] != null);
        // On failure the assertion message is the reply's obj, for example the server's message
        // for a 1002.
        assertEquals(String.valueOf(reply[0].obj), 1001, reply[0].what);
        return (JSONObject) reply[0].obj;
    }

    /** The status (bean.CheckFriends, "0".."4") the user sees for that phone number, by the search call. */
    public static String status(long seenBy, String phone) throws Exception {
        RequestParams params = new RequestParams();
        params.addBodyParameter(Parameter.MOBILE, phone);
        // ZONE is sent as "86_" followed by the viewer's id, for example "86_42".
        params.addBodyParameter(Parameter.ZONE, "86_" + seenBy);
        final String[] reply = new String[1];
        new SubmitRequester().submitNetworkResponse(params, InterfaceAddress.returnUrl(InterfaceAddress.Api.ACCURATE_SEARCH),
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // 1002 carries the JSON text and 1003 maps to an empty string; any other
                        // code leaves reply null, and the wait goes on.
                        reply[0] = msg.what == 1002 ? (String) msg.obj : msg.what == 1003 ? "" : null;
                    }
                });
        Wait.until("the search reply", () -> reply[0] != null);
        return new CheckFriends().fromJson(reply[0]).get(0).status;
    }

    /** The shown row of the list holding a text view with this text, or null. */
    public static View row(RecyclerView list, String text) {
        // Only the rows the list currently holds as children are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Searches depth first. A TextView matches only on exactly equal text, and views that are
     * neither a TextView nor a ViewGroup never match.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The phone book: Phone rows with NUMBER and DISPLAY_NAME. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every contact becomes one row in the requested projection, whatever the uri,
            // selection or order. The NUMBER column gets contact[0] and every other column gets
            // contact[1]; for example, {"138", "Ann"} with NUMBER and DISPLAY_NAME gives 138, Ann.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] contact : book) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[i]) ? contact[0] : contact[1];
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not served: insert returns null, and delete and update report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
