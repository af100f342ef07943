/*
 * Stores and reads a user id string in the private "system_id" preferences under
 * MessageType.POSITION_KEY, the same key name that MessagePosition uses in a separate file.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import type.MessageType;

/**
 * 系统ID保存
 */
public class StorageSystemUserId {

    /**
     * 获取登陆后的userID系统
     */
    public static String getSystemUserId() {
        SharedPreferences preferences = SystemUtils.getAppContext().getSharedPreferences(
                "system_id",
                Context.MODE_PRIVATE);
        // Returns null until an id has been saved, and reads through the SystemUtils app context
        // rather than a caller's context.
        return preferences.getString(MessageType.POSITION_KEY, null);
    }

    /**
     * 保存userID系统
     */
    public static void setSystemUserId(Context context, String positon) {
        SharedPreferences preferences = context.getSharedPreferences(
                "system_id",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(MessageType.POSITION_KEY, positon);
        // commit writes synchronously before returning.
        editor.commit();
    }

}
