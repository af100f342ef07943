// Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), which no registry serves: a small client
// of the replacement server's cloud side (see the README). Only the members the app calls.
package com.avos.avoscloud;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A file of a message: a local file not yet uploaded, or one stored on the server at its url.
 * toJson and fromJson are the stand-in's own, for the message classes.
 */
public class AVFile {

    private File localFile;
    private JsonObject stored;

    public AVFile(File localFile) {
        this.localFile = localFile;
    }

    private AVFile(JsonObject stored) {
        this.stored = stored;
    }

    /** The protocol's {"url","name","size"} of a received file. */
    public static AVFile fromJson(JsonObject stored) {
        return stored == null ? null : new AVFile(stored);
    }

    /** The protocol's file JSON; uploads the local file first, so call it off the main thread. */
    public JsonObject toJson() throws AVException {
        if (stored == null) {
            stored = CloudHttp.upload(localFile);
        }
        return stored;
    }

    /** The server url, or null before the upload. */
    public String getUrl() {
        return stored == null ? null : CloudHttp.string(stored, "url");
    }

    public void getDataInBackground(final GetDataCallback callback) {
        CloudHttp.POOL.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = null;
                AVException error = null;
                try {
                    data = stored != null ? CloudHttp.download(getUrl()) : Files.readAllBytes(localFile.toPath());
                } catch (AVException e) {
                    error = e;
                } catch (IOException e) {
                    error = new AVException("cannot read " + localFile, e);
                }
                final byte[] bytes = data;
                final AVException e = error;
                CloudHttp.onMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.done(bytes, e);
                    }
                });
            }
        });
    }
}
