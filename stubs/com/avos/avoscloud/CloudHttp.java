// Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), which no registry serves: a small client
// of the replacement server's cloud side (see the README). Only the members the app calls.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in's own plumbing (not an SDK class): HTTP to the replacement server at the origin in
 * the system property touchyo.server, read at each call, and the threads the SDK calls run on.
 */
public final class CloudHttp {

    /** Integers in attributes come back as Long, other numbers as Double. */
    public static final Gson GSON = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    /** How often the message and push pollers ask the server. */
    public static final long POLL_INTERVAL_MS = 500;
    /** IM commands run one after another, in the order they were called, like on one connection. */
    public static final ExecutorService IM = Executors.newSingleThreadExecutor(CloudHttp::daemon);
    /** Files and installations. */
    public static final ExecutorService POOL = Executors.newCachedThreadPool(CloudHttp::daemon);

    private CloudHttp() {
    }

    public static Thread daemon(Runnable r) {
        Thread thread = new Thread(r, "leancloud-stand-in");
        thread.setDaemon(true);
        return thread;
    }

    /** Runs r on the main thread, where the SDK calls back. */
    public static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** POSTs a JSON body to origin + path and returns the envelope's obj, or throws its message. */
    public static JsonElement post(String path, JsonObject body) throws AVException {
        return call(path, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** Uploads a file; returns {"url","name","size"}. */
    public static JsonObject upload(File file) throws AVException {
        try {
            return call("/cloud/files?name=" + URLEncoder.encode(file.getName(), "UTF-8"),
                    "application/octet-stream", Files.readAllBytes(file.toPath())).getAsJsonObject();
        } catch (IOException e) {
            throw new AVException("cannot read " + file, e);
        }
    }

    public static byte[] download(String url) throws AVException {
        try {
            HttpURLConnection connection = open(url);
            return read(connection);
        } catch (IOException e) {
            throw new AVException("cannot download " + url, e);
        }
    }

    private static JsonElement call(String path, String type, byte[] body) throws AVException {
        String url = System.getProperty("touchyo.server") + path;
        JsonObject envelope;
        try {
            HttpURLConnection connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            envelope = JsonParser.parseString(new String(read(connection), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw new AVException("cannot reach " + url, e);
        }
        if (envelope.get("code").getAsInt() != 0) {
            throw new AVException(envelope.get("message").getAsString(), null);
        }
        return envelope.get("obj");
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection;
    }

    private static byte[] read(HttpURLConnection connection) throws IOException {
        if (connection.getResponseCode() >= 300) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** A string member of o, or null when absent or JSON null. */
    public static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
