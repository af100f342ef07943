/*
 * Stores string data in a private SharedPreferences file, under one key per Type. It posts a
 * CacheChangedEvent through EventDispatcher whenever a key is written or the store is cleared. The
 * single instance is built when the class is first used, so SystemUtils must already supply the
 * app context by then.
 */
package utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class CacheManager {

    private static final CacheManager sInstance = new CacheManager();

    private static final String PRE_NAME = "__session_data";

    private final SharedPreferences mSharedPreferences;

    public static CacheManager getInstance() {
        return sInstance;
    }

    private CacheManager() {
        super();

        mSharedPreferences = SystemUtils.getAppContext().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
    }

    public String getCachedData(Type type) {
        // A key that was never written, or that clear has wiped, reads as "".
        return mSharedPreferences.getString(type.toString(), "");
    }

    @SuppressLint("CommitPrefEdits")
    public void cacheData(Type type, String data) {
        // Null data is ignored: nothing is written and no event fires.
        if (data != null) {
            Editor editor = mSharedPreferences.edit();
            editor.putString(type.toString(), data);
            EditorUtils.fastCommit(editor);

            notifyChanges(type);
        }
    }

    public void clear() {
        mSharedPreferences.edit().clear().apply();

        // clear cannot tell which keys held data, so it posts one event for every Type.
        for (Type type : Type.values()) {
            notifyChanges(type);
        }
    }

    private void notifyChanges(Type type) {
        EventDispatcher.post(new CacheChangedEvent(type));
    }

    public enum Type {
        READ_MESSAGE_SIZE("read_message_size"), ROLLBACK_MONITOR(
                "rollback_monitor"), FRIENDS_LIST("friends_list"),

        COLLECTIONLIST("collectionlist"), ADDFRIENDS_NOTICE("addfriends_notice"),

        MESSAGE_SIZE("message_size"), CONNECT("connect_http"), CONTACTS("contacts"),

        COOKIE("cookie"), GEO_LOCATION("geo_location"), USER_PROFILE("user_profile");

        private final String key;

        private Type(String key) {
            this.key = key;
        }

        /**
         * The key is the preference name on disk; for example, COOKIE stores under "cookie".
         * Changing a key string leaves data stored earlier unreadable.
         */
        @Override
        public String toString() {
            return key;
        }

    }

    public static class CacheChangedEvent {

        public final Type type;

        public CacheChangedEvent(Type type) {
            super();
            this.type = type;
        }

    }
}
