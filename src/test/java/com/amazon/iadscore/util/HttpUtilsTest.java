/*
 * Runs callGetJson against a local mock server in three cases. A 200 answer is parsed into a JSON
 * tree, a 404 answer gives null, and a URL whose server has been closed also gives null. The
 * client is kept as a field so the test can read its connection pool after the failed call.
 */
package com.amazon.iadscore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Job 14: a GET answered with JSON, against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Built on the client above, so the pool the test reads is the one these calls used.
     */
    private final HttpUtils httpUtils = new HttpUtils(client);

    @Test
    public void successfulAnswerIsParsedAndAFailedOneIsNull() throws Exception {
        String refusedUrl;
        try (MockWebServer server = new MockWebServer()) {
            // The server answers requests in the order answers were enqueued: the first GET gets
            // this body, the second gets the 404.
            server.enqueue(new MockResponse().setBody("{\"featureEnabled\":true,\"ttl\":[1,2]}"));
            server.enqueue(new MockResponse().setResponseCode(404).setBody("{}"));
            // Port 0 lets the system pick any free port on the loopback address.
            server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);

            assertEquals(JsonParser.parseString("{\"featureEnabled\":true,\"ttl\":[1,2]}"),
                    httpUtils.callGetJson(server.url("/runtime_config.json").toString()));
            assertNull(httpUtils.callGetJson(server.url("/missing.json").toString()));
            // The failed answer is closed, so its connection is free again.
            assertEquals(1, client.connectionPool().idleConnectionCount());
            // Saved so the same URL can be tried once the try block has closed the server and
            // nothing listens there.
            refusedUrl = server.url("/runtime_config.json").toString();
        }
        assertNull(httpUtils.callGetJson(refusedUrl));
    }
}
