/*
 * Saves a message box position string in the private "message" preferences under
 * MessageType.POSITION_KEY, replacing any earlier value.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import type.MessageType;

/**
 * 消息框位置存储
 */
public class MessagePosition {

    public static void setMessagePosition(Context context, String position) {
        SharedPreferences preferences = context.getSharedPreferences("message",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(MessageType.POSITION_KEY, position);
        // commit writes synchronously, so the value is stored when this returns.
        editor.commit();
    }

}
