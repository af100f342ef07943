// Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), which no registry serves: a small client
// of the replacement server's cloud side (see the README). Only the members the app calls.
package com.avos.avoscloud.im.v2.messages;

import android.media.MediaMetadataRetriever;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

/** A recording whose file is uploaded when the message is sent, with its length in seconds. */
public class AVIMAudioMessage extends AVIMTypedMessage {

    /** Bytes after the header byte of an AMR-NB frame, by frame type. */
    private static final int[] AMR_FRAME_BYTES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

    private AVFile file;
    private double duration;

    public AVIMAudioMessage() {
        super(AVIMMessageType.AUDIO_MESSAGE_TYPE);
    }

    public AVIMAudioMessage(String localPath) throws IOException {
        this();
        File localFile = new File(localPath);
        if (!localFile.isFile()) {
            throw new FileNotFoundException(localPath);
        }
        file = new AVFile(localFile);
        duration = duration(localFile);
    }

    public AVFile getAVFile() {
        return file;
    }

    public double getDuration() {
        return duration;
    }

    @Override
    protected void writeContent(JsonObject json) throws AVException {
        json.add("file", file.toJson());
        json.addProperty("duration", duration);
    }

    @Override
    protected void readContent(JsonObject json) {
        file = AVFile.fromJson(json.getAsJsonObject("file"));
        JsonElement seconds = json.get("duration");
        duration = seconds == null || seconds.isJsonNull() ? 0 : seconds.getAsDouble();
    }

    /**
     * The media framework's length of the file; where it has none (as under Robolectric), the
     * length of an AMR-NB file (what the app records) by its 20 ms frames; else 0.
     */
    private static double duration(File localFile) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(localFile.getPath());
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (millis != null) {
                return Long.parseLong(millis) / 1000.0;
            }
        } catch (RuntimeException e) {
            // not a format the media framework reads
        } finally {
            retriever.release();
        }
        byte[] bytes = Files.readAllBytes(localFile.toPath());
        String header = "#!AMR\n";
        if (bytes.length < header.length() || !new String(bytes, 0, header.length(), "US-ASCII").equals(header)) {
            return 0;
        }
        int frames = 0;
        for (int i = header.length(); i < bytes.length; i += 1 + AMR_FRAME_BYTES[(bytes[i] >> 3) & 0x0F]) {
            frames++;
        }
        return frames * 0.02;
    }
}
