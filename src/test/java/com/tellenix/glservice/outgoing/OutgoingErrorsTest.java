/*
 * Runs BinaryRestTemplate against queued MockWebServer answers, and once against a port where
 * nothing listens, checking which answers come back as bytes, null or which error key. It then
 * reports sync errors to the two throttles and checks which instances each one still lets sync.
 */
package com.tellenix.glservice.outgoing;

import com.tellenix.glservice.MetricsUtil;
import com.tellenix.glservice.exceptions.GlServiceException;
import com.tellenix.glservice.interfaces.configuration.ServiceConfiguration;
import com.tellenix.glservice.sync.DataCenterSyncThrottle;
import com.tellenix.glservice.sync.UllsSyncThrottle;
import com.tellenix.lm.SharedConstants.BackOfficeServerError;
import com.tellenix.lm.SharedConstants.PropStatusCode;
import com.tellenix.lm.binary.ErrorRecord;

import io.micrometer.core.instrument.simple.SimpleMeterRegistry;
import java.net.ServerSocket;
import java.util.HashMap;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The answers BinaryRestTemplate turns into bytes or errors, and how the throttles take sync errors. */
class OutgoingErrorsTest {

    /**
     * No Spring context runs here, so the configuration and environment fields are set by
     * reflection. Only after that is init called, since it runs once those fields are in place.
     */
    private static BinaryRestTemplate template() {
        BinaryRestTemplate template = new BinaryRestTemplate();
        ReflectionTestUtils.setField(template, "configuration", Mockito.mock(ServiceConfiguration.class));
        ReflectionTestUtils.setField(template, "env", new StandardEnvironment());
        ReflectionTestUtils.invokeMethod(template, "init");
        return template;
    }

    @Test
    void answersOfTheBackOffice() throws Exception {
        BinaryRestTemplate template = template();
        try (MockWebServer server = new MockWebServer()) {
            // The answers are consumed in order. The first postMessage follows the 302 and
            // receives the 200 body {1, 2}. The second gets the 204 and returns null. The third
            // gets the 500 and throws. The 204 queued later answers the put.
            server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/moved"));
            server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[]{1, 2})));
            server.enqueue(new MockResponse().setResponseCode(204));
            server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
            String url = server.url("/request").toString();
            assertArrayEquals(new byte[]{1, 2}, template.postMessage(new byte[]{9}, url, new HashMap<>()));
            // The first request taken is the original POST. The next one has to be the POST
            // repeated to the redirect target.
            server.takeRequest();
            assertEquals("POST /moved HTTP/1.1", server.takeRequest().getRequestLine(), "a redirected POST is posted again");
            assertNull(template.postMessage(new byte[]{9}, url, new HashMap<>()));
            GlServiceException error = assertThrows(GlServiceException.class,
                    () -> template.postMessage(new byte[]{9}, url, new HashMap<>()));
            // An HTTP error status gives the key glsErr.httpStatus.
            assertEquals("glsErr.httpStatus", error.getKey());
            server.enqueue(new MockResponse().setResponseCode(204));
            template.put(url, new byte[]{9});
        }
        // Takes a free port and closes it again, so the connection is refused. That failure gives
        // the key glsErr.httpFailure rather than a status error.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        GlServiceException error = assertThrows(GlServiceException.class,
                () -> template.postMessage(new byte[]{9}, "http://localhost:" + port + "/request", new HashMap<>()));
        assertEquals("glsErr.httpFailure", error.getKey());
    }

    @Test
    void throttles() {
        DataCenterSyncThrottle throttle = new DataCenterSyncThrottle();
        throttle.setMetricsUtil(new MetricsUtil(new SimpleMeterRegistry()));
        ErrorRecord hostid = new ErrorRecord();
        hostid.setError(PropStatusCode.INVALID_HOSTID.getId());
        // An invalid host id and an unknown server instance each hold the instance back after a
        // single error. unblock lets A sync again.
        throttle.onSyncError("A", hostid);
        throttle.onSyncError("B", new ErrorRecord(BackOfficeServerError.UNKNOWN_SERVER_INSTANCE));
        assertFalse(throttle.isSyncAllowed("A"));
        assertFalse(throttle.isSyncAllowed("B"));
        throttle.unblock("A");
        assertTrue(throttle.isSyncAllowed("A"));
        // any other error holds an instance back from its tenth on
        throttle.onSyncError("C", new ErrorRecord());
        assertTrue(throttle.isSyncAllowed("C"));
        // With the first error already counted, these nine make ten, and from there C may no
        // longer sync.
        for (int i = 0; i < 9; i++) {
            throttle.onSyncError("C", new ErrorRecord());
        }
        assertFalse(throttle.isSyncAllowed("C"));
        // The local throttle is given no metrics and still takes the error. It keeps letting A
        // sync.
        UllsSyncThrottle lls = new UllsSyncThrottle();
        lls.onSyncError("A", hostid);
        assertTrue(lls.isSyncAllowed("A"), "a locally deployed server is never held back");
    }
}
