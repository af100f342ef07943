// Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), which no registry serves: a small client
// of the replacement server's cloud side (see the README). Only the members the app calls.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/** An image whose file is uploaded when the message is sent. */
public class AVIMImageMessage extends AVIMTypedMessage {

    private AVFile file;

    public AVIMImageMessage() {
        super(AVIMMessageType.IMAGE_MESSAGE_TYPE);
    }

    public AVIMImageMessage(File localFile) throws IOException {
        this();
        if (!localFile.isFile()) {
            throw new FileNotFoundException(localFile.getPath());
        }
        file = new AVFile(localFile);
    }

    /** The image's url on the server, once sent or as received. */
    public String getFileUrl() {
        return file == null ? null : file.getUrl();
    }

    @Override
    protected void writeContent(JsonObject json) throws AVException {
        json.add("file", file.toJson());
    }

    @Override
    protected void readContent(JsonObject json) {
        file = AVFile.fromJson(json.getAsJsonObject("file"));
    }
}
