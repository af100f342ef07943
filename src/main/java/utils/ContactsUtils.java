package utils;

import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import bolts.Task;

public class ContactsUtils {

    public interface Listener {
        /**
         * @param contactList phone number (digits and '+' only) to display name
         */
        void contacts(JSONObject contactList);
    }

    /**
     * Reads the phone book through the app context on a background thread and hands the result
     * to the listener on that thread. Needs READ_CONTACTS; without it the listener is not called.
     */
    public static void getMobileContacts(final Listener listener) {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws JSONException {
                JSONObject contacts = new JSONObject();
                Cursor cursor = SystemUtils.getAppContext().getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                        null, null, null);
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            String number = cursor.getString(0);
                            if (number != null) {
                                number = number.replaceAll("[^0-9+]", "");
                            }
                            if (number != null && number.length() > 0) {
                                contacts.put(number, cursor.getString(1));
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
                listener.contacts(contacts);
                return null;
            }
        });
    }
}
