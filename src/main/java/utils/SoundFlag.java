/*
 * Keeps two on/off flags, each in its own private preferences file, "soundflag" and
 * "Positionflag", both under the MessageType.SOUNDFLAG key. Both read as true until something is
 * stored, and every write uses commit, so the value is stored on return.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import type.MessageType;

/*
 * 声音控制
 */
public class SoundFlag {

    public static void setSoundFlag(Context context, boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences(
                "soundflag",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(MessageType.SOUNDFLAG, flag);
        editor.commit();
    }

    public static boolean getSoundFlag(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "soundflag",
                Context.MODE_PRIVATE);
        // MyPlayItemSound plays its clip whenever this is true, without checking its cached value.
        return preferences.getBoolean(MessageType.SOUNDFLAG, true);
    }

    public static void setPositionFlag(Context context, boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences(
                "Positionflag",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Uses the same key as the sound flag but a different file, so the two values never
        // overwrite each other.
        editor.putBoolean(MessageType.SOUNDFLAG, flag);
        editor.commit();
    }

    public static boolean getPositionFlag(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "Positionflag",
                Context.MODE_PRIVATE);
        return preferences.getBoolean(MessageType.SOUNDFLAG, true);
    }

}
