package testsupport;

import java.io.IOException;

import server.ReplacementServer;
import zalmetec.MainApplication;

/**
 * The app's own Application for the tests (robolectric.properties), with the replacement server
 * started in-process first and the app pointed at it, as the README's -Dtouchyo.server does.
 */
public class TestApplication extends MainApplication {
    private static ReplacementServer server;

    @Override
    public void onCreate() {
        server();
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
}
