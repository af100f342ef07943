/*
 * Process-wide store for app settings in the private "user_settings" preferences, with booleans
 * kept as int 1 or 0. init must run first, because every getter and setter uses the preferences
 * and the default Bundle it creates. Each setter reads the old value, writes through
 * EditorUtils.fastCommit, and posts a SettingChangedEvent through EventDispatcher only when the
 * value differs. The version helpers compare the stored VERSION_CODE with the installed package
 * version to detect a first start or an upgrade.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class SettingsManager {

    public static class Setting {
        public static final String VERSION_CODE = "version_code";
        public static final String HELP_CLICKED = "help_shown"; // boolean
        public static final String SHUFFLING = "shuffling"; // boolean



    }

    /**
     * Created eagerly when the class loads, so getInstance always returns this one object.
     */
    private static SettingsManager sInstance = new SettingsManager();

    public static SettingsManager getInstance() {
        return sInstance;
    }

    private SharedPreferences mUserSettings;
    private Bundle mDefaultSettings;

    public void init(Context context) {
        mUserSettings = context.getSharedPreferences("user_settings", Context.MODE_PRIVATE);

        mDefaultSettings = new Bundle();
        // Only VERSION_CODE gets an explicit default; any other key falls back to 0, or to "" for
        // strings.
        mDefaultSettings.putInt(Setting.VERSION_CODE, 0);
    }

    public boolean contains(String key) {
        return mUserSettings.contains(key);
    }

    public boolean getBoolean(String key) {
        // A key that was never set reads as 0 and therefore as false.
        return getInt(key) != 0;
    }

    public void setBoolean(String key, boolean value) {
        setInt(key, value ? 1 : 0);
    }

    public int getInt(String key) {
        int defValue = mDefaultSettings.getInt(key, 0);
        return mUserSettings.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        int oldValue = getInt(key);
        SharedPreferences.Editor editor = mUserSettings.edit();
        editor.putInt(key, value);
        EditorUtils.fastCommit(editor);

        if (value != oldValue) {
            EventDispatcher.post(new SettingChangedEvent(key));
        }
    }

    public long getLong(String key) {
        long defValue = mDefaultSettings.getLong(key, 0);
        return mUserSettings.getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        long oldValue = getLong(key);
        SharedPreferences.Editor editor = mUserSettings.edit();
        editor.putLong(key, value);
        EditorUtils.fastCommit(editor);

        if (value != oldValue) {
            EventDispatcher.post(new SettingChangedEvent(key));
        }
    }

    public String getString(String key) {
        String defValue = mDefaultSettings.getString(key);
        if (defValue == null) {
            defValue = "";
        }
        return mUserSettings.getString(key, defValue);
    }

    public void setString(String key, String value) {
        String oldValue = getString(key);
        SharedPreferences.Editor editor = mUserSettings.edit();
        editor.putString(key, value);
        EditorUtils.fastCommit(editor);

        // Posts when null is written over a non-null old value, or when a non-null value differs
        // from the old one by equals.
        if (value == null && value != oldValue || value != null && !value.equals(oldValue)) {
            EventDispatcher.post(new SettingChangedEvent(key));
        }
    }

    public int getVersionCode() {
        return getInt(Setting.VERSION_CODE);
    }

    public int getVersionCode(String key) {
        // Reads any int key, so isFirstStart(key) is true while that key is unset or 0.
        return getInt(key);
    }

    public boolean isFirstStart() {
        // 0 is the default, so this stays true until completeVersionChange stores a real version
        // code.
        return getVersionCode() == 0;
    }

    public boolean isFirstStart(String key) {
        return getVersionCode(key) == 0;
    }

    public boolean isUpgrading() {
        int currentVersionCode = SystemUtils.getPackageInfo(SystemUtils.getActivity()).versionCode;
        // Example: a stored 0 with installed version 12 makes this true, like isFirstStart. Once
        // completeVersionChange stores 12, both are false until the installed version changes.
        return currentVersionCode != getVersionCode();
    }

    public void completeVersionChange(Context context) {
        setInt(Setting.VERSION_CODE, SystemUtils.getPackageInfo(context).versionCode);
    }


    public void completeVersion(Context context, boolean version) {
        // Stores the flag under SHUFFLING as 1 or 0, which getconpleteVersion reads back.
        setBoolean(Setting.SHUFFLING, version);
    }

    public boolean getconpleteVersion() {
        return getBoolean(Setting.SHUFFLING);
    }



}
