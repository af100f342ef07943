package com.testin.agent.d.b;

import com.testin.agent.crash.h;
import com.testin.agent.c.l;
import com.testin.agent.d.a_2;
import com.testin.agent.e.g;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton. The constructor sets up the cache folder paths.
 */
public final class a extends com.testin.agent.d.a.a {
    private static a b;

    String c;

    private String d_2;

    List e_3 = new ArrayList();

    private a() {
        e();
    }

    public static a a() {
        if (b == null) {
            b = new a();
        }
        return b;
    }


    synchronized void c(String filePath) {

        String pload = g.a(filePath);
        if (pload != null && pload.length() > 0) {
            // Tcache_ files already hold a ready payload and are sent as they are. Other files are
            // wrapped in a "subapm" record and deleted only if data.a accepts the content.
            if (filePath.contains("Tcache_")) {
                new com.testin.agent.d.a.d().a(a_2.c_3, pload, true);
                new File(filePath).delete();
            } else {
                l data = new l("subapm", System.currentTimeMillis());
                if (data.a(pload)) {
                    new com.testin.agent.d.a.d().a(a_2.c_3, data.a(), true);
                    new File(filePath).delete();
                }
            }
        }
    }

    synchronized boolean d(String content) {
        boolean ret = true;
        File saveFile = d();
        try {
            FileWriter writer = new FileWriter(d_2, true);
            writer.write(content);
            writer.close();
        } catch (IOException e) {
            com.testin.agent.a.d.a(e);
            return false;
        }
        //如果lastsave大于一定大小就发送一次文件
        if (saveFile.length() >= d.b) {
            b(saveFile.getAbsolutePath());
        }
        return ret;
    }

    private void e() {
        c = a_2.a + "/Testin";
        d_2 = c + "/Lastsave";
        // 若无缓存文件夹则创建
        File dir = new File(c);
        if (!dir.exists()) {
            // mkdir creates only the last level, so the folder a_2.a must already exist.
            dir.mkdir();
        }

        e.a().b();
    }

    public synchronized boolean a(String content) {
        boolean ret = true;
        // Each call writes a new file named by the current millisecond. Two calls in the same
        // millisecond append to the same file.
        String file = c + "/Tcache_"
                + System.currentTimeMillis();
        try {
            FileWriter writer = new FileWriter(file, true);
            writer.write(content);
            writer.close();
        } catch (IOException e) {
            ret = false;
            com.testin.agent.a.d.a(e);
        }
        return ret;
    }

    /**
     * A single worker, so uploads and the c() task run one at a time, in submission order.
     */
    public ExecutorService b() {
        if (a_4 == null) {
            a_4 = Executors.newFixedThreadPool(1);
        }
        return a_4;
    }

    public synchronized void b(String file) {

        /*******如果禁止了前后台就不上传************/
        if (!h.a.isReportOnBack() && !h.f_2) {
            return;
        }
        // When g.h() is false, the upload is skipped if report-only-Wi-Fi is set.
        if (!g.h()) {
            if (h.a.isReportOnlyWifi()) {
                return;
            }
        }
        // The Thread is handed over as a Runnable, so its run() executes on the pool's worker and
        // is not started as its own thread.
        Thread thread = new com.testin.agent.d.a.c().newThread(new b(this, file));
        if (b() != null) {
            b().execute(thread);
        }
    }

    public synchronized void c() {
        Thread thread = new com.testin.agent.d.a.c().newThread(new c(this));
        if (b() != null) {
            b().execute(thread);
        }
    }


    /**
     * Returns null when the file is missing and cannot be created.
     */
    public synchronized File d() {
        File lastFile = new File(d_2);
        if (!lastFile.exists()) {
            try {
                lastFile.createNewFile();
            } catch (IOException e) {
                com.testin.agent.a.d.a(e);
                lastFile = null;
            }
        }

        return lastFile;


    }


}
