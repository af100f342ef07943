/*
 * Callback that receives one typed instant message from the messaging library.
 */
package interfacehandler;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

public interface MessageHandlerListener {
    void MessageHandler(AVIMTypedMessage msg);
}
