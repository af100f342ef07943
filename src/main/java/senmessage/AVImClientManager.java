package senmessage;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

/**
 * 管理当前用户的IM客户端: open() opens the client of the given id, or hands back the one already
 * open, and getClient() returns the last client opened, for creating conversations and closing.
 */
public class AVImClientManager {

    private static final AVImClientManager sInstance = new AVImClientManager();

    private AVIMClient avimClient;

    public static AVImClientManager getInstance() {
        return sInstance;
    }

    public void open(String clientId, final AVIMClientCallback callback) {
        AVIMClient.getInstance(clientId).open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                if (e == null) {
                    avimClient = client;
                }
                callback.done(client, e);
            }
        });
    }

    public AVIMClient getClient() {
        return avimClient;
    }
}
