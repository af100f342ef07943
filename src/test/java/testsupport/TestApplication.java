package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;

import java.io.IOException;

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
        super.onCreate();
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
