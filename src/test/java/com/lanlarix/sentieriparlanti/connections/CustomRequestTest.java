/*
 * Serves a JDK HttpServer on loopback under /srvr/200/. Its handler records each request's path,
 * Content-Type and decoded body. It answers cACFUa.sp with a JSON object and any other path with a
 * JSON array, both containing non-ASCII text. The test queues a CustomRequest and a
 * CustomArrayRequest through AppController's queue and runs the main looper until both replies or
 * an error arrive. It then checks the form encoding sent and that non-ASCII text survives in both
 * directions.
 */
package com.lanlarix.sentieriparlanti.connections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanlarix.sentieriparlanti.TestCatalog;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomRequestTest {

    private HttpServer server;
    /**
     * The handler appends from the server's threads while the test reads from its own thread,
     * hence a thread-safe list.
     */
    private final List<String> receivedForms = new CopyOnWriteArrayList<String>();
    private JSONObject catalogListReply;
    private String elementsReply;
    private VolleyError error;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/srvr/200/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Each entry is "path content-type body". The body bytes are read as UTF-8 and
                // then URL-decoded, so the expected strings can be written in plain text.
                receivedForms.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                        + " " + URLDecoder.decode(new String(TestCatalog.bytes(exchange.getRequestBody()), "UTF-8"), "UTF-8"));
                // The reply is chosen by the path's ending, so each request type gets the shape
                // its class parses.
                String reply = exchange.getRequestURI().getPath().endsWith("cACFUa.sp")
                        ? "{\"summary\":{\"seq\":5},\"elements\":[{\"key\":\"mas_1\",\"last_update\":150}],\"note\":\"Città\"}"
                        : "[{\"key\":\"mas_1\",\"last_update\":150,\"name\":\"Civetta – Moiazza\"}]";
                byte[] body = reply.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json"); // no charset: UTF-8 is expected
                // The length sent is the UTF-8 byte count, not the string length. Characters such
                // as à and the dash take more than one byte.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Stops without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void formPostsReachTheServerAndTheirRepliesAreDelivered() throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/srvr/200/";
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                error = volleyError;
            }
        };
        Map<String, String> checkParams = new HashMap<String, String>();
        // A non-ASCII value checks that the form is encoded as UTF-8.
        checkParams.put("p", "Città");
        AppController.getInstance().addToRequestQueue(new CustomRequest(Request.Method.POST, base + "cACFUa.sp?v=1.0", checkParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        catalogListReply = response;
                    }
                }, errorListener), "connectAndCheckForUpdate");
        Map<String, String> syncParams = new HashMap<String, String>();
        syncParams.put("rej", "[\"mas_1\"]");
        AppController.getInstance().addToRequestQueue(new CustomArrayRequest(Request.Method.POST, base + "gRETS.sp", syncParams,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        elementsReply = response;
                    }
                }, errorListener), "getRootElementsToSync");

        long deadline = System.currentTimeMillis() + 10000;
        // The wait ends with both replies, at the first error, or after 10 seconds.
        while ((catalogListReply == null || elementsReply == null) && error == null && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle(); // Volley delivers on the main looper
            Thread.sleep(10);
        }

        assertNull(error);
        // The expected entry shows the form content type with charset UTF-8, and a body that ends
        // with an ampersand after the single parameter.
        assertTrue(receivedForms.toString(), receivedForms.contains("/srvr/200/cACFUa.sp application/x-www-form-urlencoded; charset=UTF-8 p=Città&"));
        assertTrue(receivedForms.contains("/srvr/200/gRETS.sp application/x-www-form-urlencoded; charset=UTF-8 rej=[\"mas_1\"]&"));
        // Finding Città intact shows the JSON reply was decoded as UTF-8 even though no charset
        // was sent.
        assertEquals("Città", catalogListReply.getString("note"));
        AppController.getInstance().setCatalogListFromJson(catalogListReply);
        // The seq of 5 comes from the reply's summary, as parsed into catalogList.
        assertEquals(5, AppController.getInstance().catalogList.getSummary().getSeq());
        // The array reply is delivered as the raw string, with the dash unchanged.
        assertEquals("[{\"key\":\"mas_1\",\"last_update\":150,\"name\":\"Civetta – Moiazza\"}]", elementsReply);
    }
}
