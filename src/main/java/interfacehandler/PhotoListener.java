/*
 * Callback that receives the picked image as a File once picking is done.
 */
package interfacehandler;

import java.io.File;

public interface PhotoListener {
    void onPickedDone(File image);
}
