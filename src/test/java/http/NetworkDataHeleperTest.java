/*
 * Drives NetworkDataHeleper's POST against a local HttpServer that records the form body it
 * receives and answers with whatever JSON the test has put in reply. post() sends a fixed user_id
 * and Chinese nick_name, then blocks until the callback Handler has copied a Message into
 * received. The tests then check the body and the what code: 1001 on success with obj, 1002 on
 * failure with the message. They also count Volley cache threads to check that the singleton
 * reuses one request queue. Each test must set reply before calling post(), since the server
 * handler reads it.
 */
package http;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Message;

import com.android.volley.CacheDispatcher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import interfaceaddress.POSTParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Wait;


@RunWith(RobolectricTestRunner.class)
public class NetworkDataHeleperTest {
    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile String requestBody;
    private volatile String reply;
    private Message received;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; post() reads it back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/user/modifyUserName.api", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requestBody = read(exchange.getRequestBody());
                byte[] bytes = reply.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postReachesTheServerAndComesBackAs1001WithObj() throws Exception {
        reply = "{\"code\":0,\"message\":\"\",\"obj\":{\"userInfo\":{\"nick_name\":\"李 雷\"}}}";

        post();

        // The expected body has a ver=1.0 pair ahead of the two params, the name in UTF-8 percent
        // escapes and its space as +.
        assertEquals("ver=1.0&user_id=42&nick_name=%E6%9D%8E+%E9%9B%B7", requestBody);
        assertEquals(1001, received.what);
        assertEquals("李 雷", ((JSONObject) received.obj).getJSONObject("userInfo").getString("nick_name"));
    }

    @Test
    public void nonZeroCodeComesBackAs1002WithTheMessage() throws Exception {
        reply = "{\"code\":1,\"message\":\"no such user\"}";

        post();

        assertEquals(1002, received.what);
        assertEquals("no such user", received.obj);
    }

    @Test
    public void requestsShareOneQueueSoItsThreadsStartOnce() throws Exception {
        reply = "{\"code\":0,\"message\":\"\",\"obj\":{}}";
        post();
        long queues = cacheDispatchers();

        // Cleared so that the wait in post() holds until the second reply, rather than ending at
        // once on the first reply's message.
        received = null;
        post();

        // An unchanged count means the second post started no new queue; a new queue would add one
        // cache thread.
        assertEquals(queues, cacheDispatchers());
    }

    /** Live cache threads: one for each Volley request queue started. */
    private static long cacheDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CacheDispatcher).count();
    }

    private void post() throws Exception {
        POSTParams params = (POSTParams) new POSTParams().put("user_id", 42L).put("nick_name", "李 雷");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/user/modifyUserName.api";
        NetworkDataHeleper.getInstance().open(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A copy, because the looper may recycle msg once handleMessage returns.
                received = Message.obtain(msg);
            }
        });
        Wait.until("the reply", () -> received != null);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toString("UTF-8");
    }
}
