package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;

import http.NetworkDataHeleper;

import java.io.IOException;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;
import service.MessageSerivce;
import zalmetec.MainApplication;

/**
 * The app's own Application for the tests (robolectric.properties), with the replacement server
 * started in-process first and the app pointed at it, as the README's -Dtouchyo.server does (when
 * -Dtouchyo.server is given, the app uses that server instead).
 */
public class TestApplication extends MainApplication {
    private static ReplacementServer server;

    @Override
    public void onCreate() {
        if (System.getProperty("touchyo.server") == null) {
            server();
        }
        newProcess();
        super.onCreate();
    }

    /**
     * Each test is a new process, so the app's one request queue starts anew: a queue kept from an
     * earlier test holds back requests for a URL whose reply that test's main looper never ran.
     */
    private static void newProcess() {
        try {
            Field shared = NetworkDataHeleper.class.getDeclaredField("networkDataHeleper");
            shared.setAccessible(true);
            shared.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized ReplacementServer server() {
        if (server == null) {
            try {
                server = ReplacementServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("touchyo.server", server.origin());
        }
        return server;
    }

    /**
     * The host's part of MainFragment's bindService: Robolectric starts no service on a bind, so
     * this creates MessageSerivce and hands its binder to the connection.
     */
    public static void hostMessageService() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, MessageSerivce.class),
                Robolectric.buildService(MessageSerivce.class).create().get().onBind(null));
    }
}
