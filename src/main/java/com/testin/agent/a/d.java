package com.testin.agent.a;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.TestinUncaughtExceptionHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton crash handler. It keeps whatever default handler existed when it was first built.
 */
public class d implements Thread.UncaughtExceptionHandler {

    private static d b;

    private Thread.UncaughtExceptionHandler c_3;

    public static TestinUncaughtExceptionHandler a_4;

    Context d_2;

    boolean e = false;
    boolean f = false;

    private d(Context context) {
        this.d_2 = context;
        c_3 = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Only the first call's context is kept; later calls return the same instance.
     */
    public static d a(Context context) {
        if (b == null)
            b = new d(context);
        return b;
    }

    static void access$4200(d handler, com.testin.agent.b.a r) {
        handler.a(r);
    }

    private void a(com.testin.agent.b.a r) {

        final com.testin.agent.c.m load = new com.testin.agent.c.m();
        com.testin.agent.b.c store = new com.testin.agent.b.c(d_2);
        com.testin.agent.c.m pload = store.b();

        // When this check fails, r goes to e.a.a instead of the network, and e is still set so
        // waiters stop.
        if (com.testin.agent.e.c.a(d_2) && (com.testin.agent.e.g.h() || !h.a.isReportOnlyWifi())) {
            // Types other than 10 and 11 leave load with nothing set but still send it.
            switch (Integer.valueOf(r.c())) {
                case 10:
                    load.a("submit");
                    load.b(com.testin.agent.e.a.a(r));
                    break;
                case 11:
                    load.a("exception");
                    load.b(com.testin.agent.e.a.b(r));
                    break;
            }

            JSONArray ay = new JSONArray();
            ay.put(load.a());
            // A previously stored payload from store.b() is sent in the same batch.
            if (pload != null)
                ay.put(pload.a());

            try {
                com.testin.agent.e.g.a((Long) null);
                int timeout = com.testin.agent.e.d.f(d_2);
                String retTxt = k.a(com.testin.agent.e.c.a("/cpi/crash"), ay.toString(), "submore", timeout);
                if (TextUtils.isEmpty(retTxt)) {
                    com.testin.agent.e.a.a(d_2, r);
                    return;
                }
                JSONObject obj = new JSONObject(retTxt);
                // When en is 0, the stored payload is cleared with store.a(-1). Any other value
                // keeps r locally and calls store.b(-1).
                switch (obj.getInt("en")) {
                    case 0:
                        if (pload != null)
                            store.a(-1);
                        break;
                    default:
                        com.testin.agent.e.a.a(d_2, r);
                        if (pload != null)
                            store.b(-1);
                        break;
                }
            } catch (Exception e) {
                com.testin.agent.e.a.a(d_2, r);
                a(e);
            } finally {
                // Runs even after the early return, so the wait loop in a(int, String, String)
                // always ends.
                this.e = true;
            }
        } else {
            com.testin.agent.e.a.a(d_2, r);
            e = true;
        }
    }

    /**
     * Static and swallows every exception, so catch blocks can call it without risk of a second
     * throw.
     */
    public static void a(Exception e) {
        try {
            if (com.testin.agent.e.g.h() || !h.a.isReportOnlyWifi()) {
                JSONObject obj = new JSONObject();
                obj.put("et", com.testin.agent.e.g.a(e));
                String data = obj.toString();

                if (com.testin.agent.e.c.a(h.b)){
                    k.a(com.testin.agent.e.c.a("/cpi/crash"), data, "sdkcatch", 30000);
                }
            }
        } catch (Exception e1) {
        }
    }

    public void a(int type, String content, String crash) {
        if(d_2 == null){
            a(new Exception("mContext is null"));
            return;
        }

        com.testin.agent.e.g.a((Long) null);

        // Busy-waits, checking e every millisecond, until the report thread sets it. Nothing here
        // resets e, so later calls return at once.
        new e(this, type, content, crash).start();

        // wait until the report thread has finished
        while (!e) {
            try {
                Thread.sleep(1);
            } catch (Exception ex) {
                a(ex);
            }
        }
    }

    /**
     * Non-blocking variant that returns immediately. It is skipped while f is set.
     */
    public void b(int type, String content, String crash) {
        if (d_2 != null && !f) {
            com.testin.agent.e.g.a((Long) null);

            new f(this, type, content, crash).start();
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        // If a report already finished, the process is killed instead of reporting again.
        if (this.e) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            // save exception
            a(0, com.testin.agent.e.g.a(e), "");
        }

        // a_4 takes precedence, after a 2 s pause. The previous default handler runs only when a_4
        // is null.
        if (a_4 != null) {
            try {
                Thread.sleep(2 * 1000);
            } catch (Exception ex) {
                a(ex);
            }

            a_4.testinUncaughtException();
        } else if (c_3 != null)
            c_3.uncaughtException(t, e);
    }
}
