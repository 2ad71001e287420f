package app.net;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.device.AppConfig;
import app.http.HttpClient;
import app.http.callback.StringCallback;
import app.http.util.OkLog;
import okhttp3.Call;
import okhttp3.Response;
import stub.store.AppRun;
import stub.store.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    StoreServer server;
    final String appKey = ApiClient.key;

    @After
    public void tearDown() {
        ApiClient.key = appKey;
        server.stop();
    }

    /** What the callback of one list (or update) request got: "ok:" and the body, or the code. */
    static String call(boolean update, long waitMillis) throws Exception {
        final BlockingQueue<String> answer = new ArrayBlockingQueue<>(2);
        ApiClient.Callback callback = new ApiClient.Callback() {
            @Override
            public void onSuccess(String result) {
                answer.add("ok:" + result);
            }

            @Override
            public void onFailure(String msg) {
                answer.add(msg);
            }
        };
        if (update) {
            ApiClient.checkUpdate(callback);
        } else {
            ApiClient.fetchAppList(callback);
        }
        return answer.poll(waitMillis, TimeUnit.MILLISECONDS);
    }

    static int closedPort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    @Test
    public void listAndUpdateAreSentEncryptedAndAnsweredDecrypted() throws Exception {
        server = AppRun.startServer("127.0.0.1");
        JSONArray list = new JSONArray(call(false, 10000).substring(3));
        assertEquals(5, list.length());
        assertEquals(ApiClient.timestamp, server.lastHeaders.getFirst("utctime"));
        assertEquals(AppConfig.DeviceInfo.MAC_LAN, server.lastHeaders.getFirst("mac"));
        assertEquals(AppConfig.DeviceInfo.MODEL, server.lastHeaders.getFirst("model"));
        assertEquals("2", new JSONObject(call(true, 10000).substring(3)).getString("version"));
    }

    @Test
    public void failuresReportTheirCodes() throws Exception {
        server = AppRun.startServer("127.0.0.1");
        ApiClient.key = "NOT_THE_KEY";
        assertEquals("444", call(false, 10000));
        assertTrue(AppConfig.PLAY_DOMAIN.isEmpty());
        ApiClient.key = appKey;

        AppConfig.appList = server.base() + "/missing/applist";
        AppConfig.update = server.base() + "/missing/appnewest";
        assertEquals("Code:805", call(false, 10000));
        assertEquals("127.0.0.1", AppConfig.PLAY_DOMAIN.get("127.0.0.1"));
        assertEquals("Code:992", call(true, 10000));

        AppConfig.appList = "http://127.0.0.1:" + closedPort() + "/api/applist";
        AppConfig.update = "http://127.0.0.1:" + closedPort() + "/api/appnewest";
        assertEquals("Code:801", call(false, 10000));
        assertEquals("Code:991", call(true, 10000));

        AppConfig.appList = "ftp://127.0.0.1/api/applist";
        assertNull(call(false, 500));
    }

    @Test
    public void retryConnectsToAddressFromDnsOverHttps() throws Exception {
        server = AppRun.startServer("127.0.0.2");
        server.names.put("localhost", "127.0.0.2");
        AppConfig.appList = "http://localhost:" + server.http.getAddress().getPort() + "/api/applist";
        assertTrue(call(false, 10000).startsWith("ok:["));
        assertEquals("127.0.0.2", AppConfig.PLAY_DOMAIN.get("localhost"));

        AppConfig.PLAY_DOMAIN.clear();
        server.names.put("localhost", null);
        assertEquals("Code:708", call(false, 10000));

        server.names.put("store.invalid", "127.0.0.2");
        AppConfig.appList = "http://store.invalid:" + server.http.getAddress().getPort() + "/api/applist";
        assertTrue(call(false, 10000).startsWith("ok:["));
    }

    @Test
    public void httpClientGetSendsDefaultHeadersAndHandsOnBody() throws Exception {
        server = AppRun.startServer("127.0.0.1");
        final BlockingQueue<String> answer = new ArrayBlockingQueue<>(2);
        StringCallback callback = new StringCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                answer.add(body);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                answer.add("error " + (response == null ? "none" : response.code()));
            }
        };
        HttpClient.get(server.base() + "/resolve?name=localhost").enqueue(callback);
        assertEquals("127.0.0.1", new JSONObject(answer.poll(10, TimeUnit.SECONDS)).getJSONArray("Answer").getJSONObject(0).getString("data"));
        assertEquals(AppConfig.DeviceInfo.MAC_LAN, server.lastHeaders.getFirst("mac"));
        assertTrue(server.lastHeaders.getFirst("User-Agent").startsWith("Mozilla/5.0"));

        HttpClient.get(server.base() + "/missing").enqueue(callback);
        assertEquals("error 404", answer.poll(10, TimeUnit.SECONDS));
        HttpClient.get("http://127.0.0.1:" + closedPort() + "/").enqueue(callback);
        assertEquals("error none", answer.poll(10, TimeUnit.SECONDS));

        HttpClient.getInstance().setLogTag("NetworkTest");
        assertEquals("NetworkTest", OkLog.tag);
        assertTrue(OkLog.loggable);
    }
}
