/*
 * Callback that hands an Android Handler to the implementer through Uploadhandler.
 */
package interfacehandler;

import android.os.Handler;

public interface Handler_State {
public void Uploadhandler(Handler handler);
}
