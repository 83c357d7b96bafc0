/*
 * Tests HTTPRfidAPIClient against local HTTP servers: the test call, the request that rfidRead
 * sends, the error text from getExceptionString, the status bits of RFIDResult as Gson reads them,
 * and how APIClient rebuilds its cached client. Both callback methods store into one
 * AtomicReference, and the tests poll it through Host.waitFor, which also runs the main looper.
 * Every test starts from Host.newProcess, so the static client, URL and key of APIClient are
 * cleared between tests.
 */
package com.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.http.result.RFIDResult;
import com.obvira.rfid.Host;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;
import standin.ClientInfoServer;

/** The client of the client-info server and the rules the scan rests on. */
@RunWith(RobolectricTestRunner.class)
public class HTTPRfidAPIClientTest {
    /**
     * Holds either an RFIDResult or a Throwable, whichever callback fires. A test that casts it to
     * RFIDResult fails with a ClassCastException if onFailure ran instead.
     */
    private final AtomicReference<Object> answer = new AtomicReference<>();
    private final HTTPRfidAPIClient.ApiCallback callback = new HTTPRfidAPIClient.ApiCallback() {
        @Override
        public void onResponse(RFIDResult result) {
            answer.set(result);
        }

        @Override
        public void onFailure(Throwable error) {
            answer.set(error);
        }
    };

    @Before
    public void newProcess() {
        Host.newProcess();
    }

    @Test
    public void testReadsTheEmptyTidLikeAnyRead() throws Exception {
        // The server and the client use the same key, so the answer depends on the tid alone.
        try (ClientInfoServer server = Host.startServer("k1")) {
            new HTTPRfidAPIClient("http://127.0.0.1:" + server.getPort(), "k1", "AA:BB").test(callback);
            // The test expects the answer to arrive through onResponse as a not-found tid, not
            // through onFailure.
            Host.waitFor(() -> answer.get() != null);
            RFIDResult result = (RFIDResult) answer.get();
            assertFalse(result.isSuccess());
            assertTrue(result.isBadTid());
            assertEquals(RFIDResult.StatusError.TidNotFound, result.getStatusError());
        }
    }

    @Test
    public void readSendsTheTidAndTheClientHeaders() throws Exception {
        AtomicReference<Headers> headers = new AtomicReference<>();
        AtomicReference<String> query = new AtomicReference<>();
        // Port 0 lets the system pick a free loopback port, and backlog 0 takes the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The base URL below ends in /rfid, so this context only matches if the client appends
        // GetClientInfo to the base path.
        server.createContext("/rfid/GetClientInfo", exchange -> {
            headers.set(exchange.getRequestHeaders());
            query.set(exchange.getRequestURI().getQuery());
            byte[] body = "{\"Status\":0,\"Data\":{\"Name\":\"Jonas Lind\"}}".getBytes(StandardCharsets.UTF_8);
            // The body length is sent up front, so the reply is not chunked.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            new HTTPRfidAPIClient("http://127.0.0.1:" + server.getAddress().getPort() + "/rfid", "k2", "01:02:03:04:05:06")
                    .rfidRead("E280", callback);
            Host.waitFor(() -> answer.get() != null);
        } finally {
            // Stopping in finally frees the port even when waitFor fails. The asserts afterwards
            // read only the values the handler captured.
            server.stop(0);
        }
        assertEquals("Jonas Lind", ((RFIDResult) answer.get()).data.name);
        // The query must hold just the tid parameter, with no other parameters added.
        assertEquals("tid=E280", query.get());
        assertEquals("RFIDAndroid", headers.get().getFirst("User-Agent"));
        assertEquals("k2", headers.get().getFirst("Api-Key"));
        assertEquals("01:02:03:04:05:06", headers.get().getFirst("MacAddress"));
    }

    @Test
    public void exceptionStrings() {
        // getExceptionString turns a connect failure into a no-network text and a socket timeout
        // into a not-responding text.
        assertEquals("Connection is not possible, there is no network",
                HTTPRfidAPIClient.getExceptionString(new ConnectException("refused")));
        assertEquals("The server is not responding", HTTPRfidAPIClient.getExceptionString(new SocketTimeoutException()));
        // For an HttpException the code is looked up in HttpStatusCode, so 503 gives its
        // description.
        assertEquals("Service Unavailable", HTTPRfidAPIClient.getExceptionString(
                new HttpException(Response.error(503, ResponseBody.create(null, "")))));
        // 418 is not in HttpStatusCode, so the lookup falls back to Unknown and its description.
        assertEquals("Unknown HTTP status", HTTPRfidAPIClient.getExceptionString(
                new HttpException(Response.error(418, ResponseBody.create(null, "")))));
        // A leading java.io.IOException: prefix is cut from the message, a message without it is
        // kept as it is, and a missing message gives the simple class name.
        assertEquals("reset", HTTPRfidAPIClient.getExceptionString(new IOException("java.io.IOException: reset")));
        assertEquals("no route", HTTPRfidAPIClient.getExceptionString(new IOException("no route")));
        assertEquals("IOException", HTTPRfidAPIClient.getExceptionString(new IOException()));
    }

    @Test
    public void statusBits() {
        Gson gson = new Gson();
        // Gson fills the result from the Status field of the JSON, and 0 reads as success with no
        // errors.
        RFIDResult ok = gson.fromJson("{\"Status\":0}", RFIDResult.class);
        assertTrue(ok.isSuccess());
        assertFalse(ok.hasErrors());
        // Status 13 is a key error, not a tid error, and it also counts for hasErrors.
        RFIDResult badKey = gson.fromJson("{\"Status\":13,\"StatusMsg\":\"no\"}", RFIDResult.class);
        assertFalse(badKey.isSuccess());
        assertTrue(badKey.isBadKey());
        assertFalse(badKey.isBadTid());
        assertTrue(badKey.hasErrors());
        assertEquals(RFIDResult.StatusError.KeyRejected, badKey.getStatusError());
        assertEquals(RFIDResult.StatusError.TidExists, gson.fromJson("{\"Status\":33}", RFIDResult.class).getStatusError());
        // A status that maps to no named error gives StatusError.None.
        assertEquals(RFIDResult.StatusError.None, gson.fromJson("{\"Status\":249}", RFIDResult.class).getStatusError());
    }

    @Test
    public void clientIsBuiltAgainWhenTheUrlOrKeyChanges() {
        // The supplier gives the MAC address that the client sends in its MacAddress header.
        APIClient.initialize(() -> "AA:BB");
        APIClient.setParam(APIClient.Params.ApiUrl, "http://127.0.0.1:1/");
        APIClient.setParam(APIClient.Params.ApiKey, "k");
        // Port 1 on loopback makes the call fail, but the test only looks at the static client
        // that this call builds.
        APIClient.rfidRead("E280", callback);
        HTTPRfidAPIClient first = ReflectionHelpers.getStaticField(APIClient.class, "client");
        // Changing only the letter case of the scheme, and setting the same key again, must not
        // count as a change, so the same client stays cached.
        APIClient.setParam(APIClient.Params.ApiUrl, "HTTP://127.0.0.1:1/");
        APIClient.setParam(APIClient.Params.ApiKey, "k");
        assertSame(first, ReflectionHelpers.getStaticField(APIClient.class, "client"));

        // A different port counts as a change: the old client is closed and the field is cleared
        // until the next rfidRead builds a new one.
        APIClient.setParam(APIClient.Params.ApiUrl, "http://127.0.0.1:2/");
        assertTrue(first.isClosed());
        assertNull(ReflectionHelpers.getStaticField(APIClient.class, "client"));
        APIClient.rfidRead("E280", callback);
        HTTPRfidAPIClient second = ReflectionHelpers.getStaticField(APIClient.class, "client");
        assertNotSame(first, second);

        // Changing the key alone also closes the cached client.
        APIClient.setParam(APIClient.Params.ApiKey, "k2");
        assertTrue(second.isClosed());
        APIClient.cancel();
    }
}
