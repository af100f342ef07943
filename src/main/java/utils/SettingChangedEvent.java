/*
 * Carries the key of a setting whose stored value changed.
 */
package utils;

public class SettingChangedEvent {

    public final String key;

    SettingChangedEvent(String key) {
        this.key = key;
    }

}
