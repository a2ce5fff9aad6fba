/*
 * Tests ServerClient.requestJson against a TestServer with routes that return JSON, HTML, status
 * 500 and a report endpoint. Each request waits until its callback has added one entry to results,
 * so entries line up with requests. It also checks error reporting. The report base in
 * WeltarenConfig.errorReportServerResponse is empty at first, and while it is empty a 404 is not
 * reported. Once it is set, a 500 is not reported, but a 404 is sent to the report URL with its
 * code and the calling URL.
 */
package com.weltaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerClientTest {
    private TestServer server;
    private final List<Object> results = new ArrayList<Object>();
    private final ServerClient.JsonCallback callback = new ServerClient.JsonCallback() {
        @Override public void onSuccess(JSONObject result) { results.add(result); }
        @Override public void onError(Exception exception) { results.add(exception); }
    };

    @Before
    public void start() throws Exception {
        server = new TestServer();
        server.routes.put("/count", new Object[] {200, "application/json", "{\"count\":3}".getBytes()});
        server.routes.put("/html", new Object[] {200, "text/html", "<html></html>".getBytes()});
        server.routes.put("/boom", new Object[] {500, "application/json", "{}".getBytes()});
        server.routes.put("/report", new Object[] {200, "application/json", "{}".getBytes()});
    }

    @After
    public void stop() {
        server.stop();
        // Clearing the report base after each test keeps reporting off for later tests.
        WeltarenConfig.errorReportServerResponse = "";
    }

    private Object request(String path) throws Exception {
        // The expected size is taken before the request, so the wait targets this request's entry
        // and not an earlier one.
        final int expected = results.size() + 1;
        ServerClient.requestJson(server.url(path), callback);
        TestServer.waitFor(() -> results.size() == expected);
        return results.get(expected - 1);
    }

    @Test
    public void jsonAnswerReachesOnSuccess() throws Exception {
        assertEquals(3, ((JSONObject) request("/count")).getInt("count"));
    }

    @Test
    public void nonJsonBodyAndErrorStatusesReachOnError2AndOnlyUnexpectedCodesAreReported() throws Exception {
        // A 200 answer with an HTML body fails JSON parsing and arrives as a JSONException.
        assertTrue(request("/html") instanceof JSONException);
        // A failure before the config has arrived, as a failing config request is: base still "".
        assertEquals("CONNECTION_ERROR 404", ((Exception) request("/missing")).getMessage());
        WeltarenConfig.errorReportServerResponse = server.url("/report?");
        assertEquals("CONNECTION_ERROR 500", ((Exception) request("/boom")).getMessage());
        // With the report base now set, only this 404 produces a report: the 500 above did not,
        // because /report has exactly one hit.
        request("/missing");
        TestServer.waitFor(() -> server.hits("/report") == 1);
        // The report is the base followed by errorCode and the calling URL, encoded with
        // Uri.encode. It is the last request the server logged.
        assertEquals("/report?errorCode=404&callingUrl=" + android.net.Uri.encode(server.url("/missing")),
                server.requests.get(server.requests.size() - 1));
    }
}
