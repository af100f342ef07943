/*
 * Both constants hold the same intent action string, so either name matches.
 */
package utils;

public class YoActions {
    public final static String BROADCAST_RECEPTION = "com.ds.intent.action.PUSH_NOTIFICATION_OPEN";
    public final static String ACTION_PUSH_NOTIFICATION_OPEN = "com.ds.intent.action.PUSH_NOTIFICATION_OPEN";
}
