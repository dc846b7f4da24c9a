/*
 * Feeds JSON responses to a DownloadAdapter and records what the adapter reports to its download
 * listener. A pending response is turned into a progress call from its bytes and total_bytes. A
 * success response is turned into a completion with the path found under the adapter's property
 * name. A failure is turned into an error with detail_code and description. Each call carries the
 * request id that came with the response.
 */
package com.belrazo.binder.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.protocol.JsonResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A property download reports progress while pending, then the local path held under the
 * property name, or the error.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadAdapterTest {

    @Test
    public void progressThenPathOfTheProperty() {
        Recorder listener = new Recorder();
        // The property name picks which key of the success data holds the local path.
        DownloadAdapter adapter = new DownloadAdapter("picture", listener);

        adapter.onResponse(new JsonResponse(
                "{\"code\":\"RESPONSE_PENDING\",\"data\":{\"bytes\":50,\"total_bytes\":200}}"), "r1");
        adapter.onResponse(new JsonResponse(
                "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"picture\":\"/cache/p.png\"}}"), "r1");

        assertEquals(2, listener.calls.size());
        // The listener receives total before progress, so bytes 50 of total_bytes 200 are recorded
        // as "200/50".
        assertEquals("progress r1 200/50", listener.calls.get(0));
        // The path is read from data.picture, the key matching the adapter's property name.
        assertEquals("complete r1 /cache/p.png", listener.calls.get(1));
    }

    @Test
    public void failureReportsTheErrorAndNoPath() {
        Recorder listener = new Recorder();
        new DownloadAdapter("picture", listener).onResponse(new JsonResponse(
                "{\"code\":\"RESPONSE_FAILED\",\"error\":{\"detail_code\":404,\"description\":\"gone\"}}"), "r2");

        assertEquals(1, listener.calls.size());
        // The error code comes from detail_code and the message from description; no completion
        // call is made.
        assertEquals("error r2 404 gone", listener.calls.get(0));
        assertNull(listener.path);
    }

    /**
     * Turns each listener call into one line of text in call order and keeps the last completed
     * path, so tests can check both the sequence and the absence of a path.
     */
    private static class Recorder implements EntityBase.OnDownloadListener {
        final List<String> calls = new ArrayList<>();
        String path;

        @Override
        public void onError(String requestId, int errorCode, String errorMsg) {
            calls.add("error " + requestId + " " + errorCode + " " + errorMsg);
        }

        @Override
        public void onComplete(String requestId, String path) {
            this.path = path;
            calls.add("complete " + requestId + " " + path);
        }

        @Override
        public void onProgressUpdate(String requestId, long total, long progress) {
            calls.add("progress " + requestId + " " + total + "/" + progress);
        }
    }
}
