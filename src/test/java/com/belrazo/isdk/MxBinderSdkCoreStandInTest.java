package com.belrazo.isdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.isdk.impl.MxBinderSdkImpl;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * MxBinderSdk requests go through the project's MxBinderSdkImpl and MxBinderSdkCoreWrapper to the
 * core stand-in and come back with the stored data.
 */
@RunWith(RobolectricTestRunner.class)
public class MxBinderSdkCoreStandInTest {
    private MxBinderSdkImpl sdk;

    @Before
    public void setUp() {
        CoreStandIn.reset();
        CoreStandIn.setUser("ann@example.com", "secret");
        Context context = ApplicationProvider.getApplicationContext();
        BinderSdkConfig config = new BinderSdkConfig();
        config.cachePath = context.getCacheDir().getPath();
        sdk = new MxBinderSdkImpl();
        sdk.init(context, config);
        idle();
    }

    @After
    public void tearDown() {
        sdk.cleanup();
    }

    @Test
    public void signInConverseUploadAndCreateTodo() throws Exception {
        // The SDK is connected after init alone, before any sign-in.
        assertEquals(MxBinderSdk.ConnectionState.CONNECTED, sdk.getConnectionState());
        assertTrue(send(login("ann@example.com", "secret")).isRequestSuccess());
        assertEquals(MxBinderSdk.UserState.ONLINE, sdk.getUserState());
        // The user's id serves as the object id for the user's own properties, with an empty item
        // id reading from the object itself.
        String me = sdk.getUserId();
        assertEquals("ann@example.com", sdk.getPropertyStringValue(me, "", "email"));

        // The timeline subscription starts empty and hears of the new conversation.
        List<JsonResponse> timeline = subscribe(request("RETRIEVE_TIMELINE_V1", me));
        // Index 0 is the subscription's first answer, which lists no boards yet.
        assertEquals(0, timeline.get(0).getDatas().dataSizeWithKey("boards"));

        JsonRequest create = request("CREATE_CONVERSATION", null);
        create.addDataItem("emails", Arrays.asList("bob@example.com"));
        JsonResponse created = send(create);
        assertTrue(created.isRequestSuccess());
        String userBoard = created.getDatas().stringValueWithKey("id");
        // Creating the conversation pushes a second response to the timeline subscription,
        // carrying the new user board with operation ADD.
        JsonResponseData added = timeline.get(1).getDatas().datasWithKey("boards").get(0);
        assertEquals(userBoard, added.stringValueWithKey("id"));
        assertEquals("ADD", added.stringValueWithKey("operation"));

        // The conversation has two ids: the user board id returned by the create, and the binder
        // id read from that board's board_id; board properties are then read under the binder id.
        String binderId = sdk.getPropertyStringValue(me, userBoard, "board_id");
        assertEquals("bob", sdk.getPropertyStringValue(me, userBoard, "name"));
        assertTrue(sdk.getPropertyBoolValue(binderId, "", "isconversation"));
        // The conversation's users are its creator and the one invited address, so 2.
        assertEquals(2, sdk.getPropertyStringArrayValue(binderId, "", "users").size());
        JsonResponse listed = send(request("RETRIEVE_TIMELINE_V1", me));
        assertEquals(binderId, listed.getDatas().datasWithKey("boards").get(0).stringValueWithKey("real_board_id"));

        // A message posted through the binary path is read back from the board's feeds.
        JsonRequest post = request("CREATE_COMMENT", binderId);
        post.addDataItem("text", "Hello Bob");
        JsonResponse[] posted = new JsonResponse[1];
        // The comment is posted through sendBytesRequest; its callback fills posted[0] once idle()
        // has run.
        sdk.sendBytesRequest(post, (response, id) -> posted[0] = response);
        idle();
        String feedId = posted[0].getDatas().stringValueWithKey("feed_id");
        // The feeds subscription's first answer holds the board's feed ids in its "data" array.
        List<String> feeds = Arrays.asList(subscribe(request("RETRIEVE_BOARD_FEEDS_V1", binderId)).get(0)
                .stringArrayValueWithKey("data"));
        assertTrue(feeds.contains(feedId));
        // The feed points to its comment through board_comment, and the comment's text is read
        // under the comment's own id.
        String comment = sdk.getPropertyStringValue(binderId, feedId, "board_comment");
        assertEquals("Hello Bob", sdk.getPropertyStringValue(binderId, comment, "text"));
        assertEquals(102, sdk.getPropertyIntValue(binderId, feedId, "type"));

        // Upload: the feed and file ids are reserved at once, then the file is stored.
        JsonResponse ids = sdk.sendRequest(request("GET_UPLOAD_FEED_ID", binderId), null);
        File file = File.createTempFile("notes", ".txt");
        try (FileWriter w = new FileWriter(file)) {
            w.write("minutes");
        }
        JsonRequest upload = request("UPLOAD_ORIGINAL_FILE", binderId);
        upload.addDataItem("path", file.getPath());
        upload.addDataItem("name", "notes.txt");
        // Passing both reserved ids makes the stored file keep the reserved file id, as the check
        // below confirms.
        upload.addDataItem("upload_id", ids.getDatas().stringValueWithKey("upload_feed_id"));
        upload.addDataItem("upload_file_id", ids.getDatas().stringValueWithKey("upload_file_id"));
        String fileId = send(upload).getDatas().stringValueWithKey("file_id");
        assertEquals(ids.getDatas().stringValueWithKey("upload_file_id"), fileId);
        assertEquals("notes.txt", sdk.getPropertyStringValue(binderId, fileId, "name"));
        String resource = sdk.getPropertyStringValue(binderId, fileId, "original_resource");
        // 7 is the byte length of "minutes", the text written to the temp file.
        assertEquals(7, sdk.getPropertyLongValue(binderId, resource, "content_length"));
        // Listing the board's "files" returns the uploaded file and nothing else.
        assertEquals(Arrays.asList(fileId),
                Arrays.asList(send(request("RETRIEVE_LIST", binderId, "files")).stringArrayValueWithKey("data")));

        // A todo answers its id while pending and is then listed among the open todos.
        JsonRequest todo = request("CREATE_TODO", binderId);
        todo.addDataItem("name", "Send the minutes");
        JsonResponse pending = sdk.sendRequest(todo, null);
        assertTrue(pending.isRequestPending());
        String todoId = pending.getDatas().stringValueWithKey("todo_id");
        idle();
        JsonRequest open = request("RETRIEVE_LIST", binderId, "todos");
        open.addFilter("is_open");
        assertEquals(todoId, send(open).stringArrayValueWithKey("data")[0]);
        assertEquals("Send the minutes", sdk.getPropertyStringValue(binderId, todoId, "name"));
        assertFalse(sdk.getPropertyBoolValue(binderId, todoId, "is_completed"));
    }

    @Test
    public void signInAcceptsOnlyTheUserSetUp() {
        // A wrong password is refused with an error response, and the user state stays NONE.
        JsonResponse refused = send(login("ann@example.com", "wrong"));
        assertEquals(JsonResponse.ResponseCodeType.ERROR, refused.getCodeType());
        assertEquals(401, refused.getErrorCode());
        assertEquals(MxBinderSdk.UserState.NONE, sdk.getUserState());
        // Nothing is served before sign-in.
        assertEquals(2085, send(request("RETRIEVE_TIMELINE_V1", "")).getErrorCode());
    }

    @Test
    public void orgStaysUnpaidUnlessTheTestChangesIt() {
        send(login("ann@example.com", "secret"));
        // The user's organisation id comes from the user's user_group_id property.
        String org = sdk.getPropertyStringValue(sdk.getUserId(), "", "user_group_id");
        assertNotNull(org);
        assertEquals(0, sdk.getPropertyIntValue(org, "", "subscription_status"));
        CoreStandIn.setOrgValue("subscription_status", 100);
        assertEquals(100, sdk.getPropertyIntValue(org, "", "subscription_status"));
    }

    @Test
    public void requestsNoJobSendsAnswerAnError() {
        send(login("ann@example.com", "secret"));
        JsonResponse response = send(request("USER_SEND_ABOUT_BUSINESS_PRO_EMAIL", sdk.getUserId()));
        assertEquals(JsonResponse.ResponseCodeType.ERROR, response.getCodeType());
        assertEquals(400, response.getErrorCode());
    }

    private JsonResponse send(JsonRequest request) {
        // A one-element array lets the lambda store the response; out[0] stays null if no callback
        // ran during idle().
        JsonResponse[] out = new JsonResponse[1];
        sdk.sendRequest(request, (response, id) -> out[0] = response);
        idle();
        return out[0];
    }

    /** A long request as the interactors send it: its first answer, then every push. */
    private List<JsonResponse> subscribe(JsonRequest request) {
        final List<JsonResponse> responses = new ArrayList<>();
        // The listener is registered before the request is sent, so the first answer is not
        // missed.
        sdk.registerSubscribeListener(request.getRequestId(), new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                responses.add(response);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                responses.add(response);
            }
        });
        sdk.sendLongRequest(request);
        idle();
        return responses;
    }

    private static JsonRequest login(String email, String password) {
        // An email login carries no object id.
        JsonRequest req = request("LOGIN", null);
        req.addDataItem("type", "email");
        req.addDataItem("email", email);
        req.addDataItem("password", password);
        return req;
    }

    private static JsonRequest request(String type, String objectId) {
        JsonRequest req = new JsonRequest(type);
        // A random id keeps every request id unique, which matters because subscribe keys its
        // listener on it.
        req.setRequestId(UUID.randomUUID().toString());
        // A null object id leaves the request's object id unset.
        if (objectId != null) {
            req.setObjectId(objectId);
        }
        return req;
    }

    private static JsonRequest request(String type, String objectId, String property) {
        JsonRequest req = request(type, objectId);
        req.addDataItem("property", property);
        return req;
    }

    private static void idle() {
        // Runs everything queued on the main looper, so callbacks from the SDK have run before the
        // caller reads their results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
