// Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk), which no registry serves:
// downloads the update package named by an AppUpdateInfo.
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BDAutoUpdateSDK {

    /**
     * Downloads info's URL on a worker thread into the app's external downloads folder (its files
     * folder when there is none), reporting onStart, onPercent as the percentage grows, then
     * onDownloadComplete with the file's path or onFail, all on the main thread.
     */
    public static void cpUpdateDownload(Context context, final AppUpdateInfo info, final CPUpdateDownloadCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        final File folder = dir != null ? dir : context.getFilesDir();
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = download(info.getAppUrl(), folder, main, callback);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDownloadComplete(file.getAbsolutePath());
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(e, e.getMessage());
                        }
                    });
                }
            }
        }, "BDAutoUpdateSDK").start();
    }

    private static File download(String url, File folder, Handler main, final CPUpdateDownloadCallback callback)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status >= 300) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            String name = Uri.parse(url).getLastPathSegment();
            File file = new File(folder, name == null || name.isEmpty() ? "update.apk" : name);
            folder.mkdirs();
            final long size = connection.getContentLengthLong();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long received = 0;
                int reported = -2;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    received += n;
                    final int percent = size > 0 ? (int) (received * 100 / size) : -1;
                    if (percent != reported) {
                        reported = percent;
                        final long got = received;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onPercent(percent, got, size);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return file;
        } finally {
            connection.disconnect();
        }
    }
}
