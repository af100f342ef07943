// Stand-in for Mob SMSSDK (cn.smssdk), a sign-in service no registry serves: the receiver of
// SMSSDK's results.
package cn.smssdk;

/**
 * Registered with SMSSDK.registerEventHandler. afterEvent is called on SMSSDK's worker thread
 * with one of SMSSDK's EVENT_ and RESULT_ values; data is the server's reply object on success
 * and the Throwable on error.
 */
public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
