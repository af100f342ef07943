/*
 * Stores and reads one boolean under MessageType.REDISTERED in the private "userType" preferences,
 * defaulting to false; SystemUtils.setAppContext must run first.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import type.MessageType;

public class UserType {
    private static SharedPreferences sharedPreferences;

    public static void setUserType(boolean type){
        sharedPreferences=SystemUtils.getAppContext().getSharedPreferences("userType",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean(MessageType.REDISTERED,type);
        // commit writes synchronously, so a getUserType call that follows sees the new value.
        editor.commit();
    }

    public static boolean getUserType(){
        sharedPreferences=SystemUtils.getAppContext().getSharedPreferences("userType",Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(MessageType.REDISTERED,false);
    }
}
