// Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk), which no registry serves:
// progress of BDAutoUpdateSDK.cpUpdateDownload, reported on the main thread.
package com.baidu.autoupdatesdk;

public interface CPUpdateDownloadCallback {

    void onStart();

    /** percent 0..100 (-1 while the size is unknown), bytes received and the file size (-1 if unknown). */
    void onPercent(int percent, long rcvLen, long fileSize);

    void onDownloadComplete(String path);

    void onFail(Throwable error, String content);

    /** A download stopped before its end; this stand-in cannot stop one, so it never calls this. */
    void onStop();
}
