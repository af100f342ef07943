/*
 * EventBus payload wrapping one received typed IM message.
 */
package senmessage;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

  public  class ImTypeMessageEvent {
        public AVIMTypedMessage avimMessage;
    }
