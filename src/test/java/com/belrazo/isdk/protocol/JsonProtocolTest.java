/*
 * Builds a request with JsonRequest, parses its text as the core would, and feeds a hand-made
 * reply into JsonResponse to check that the request id and the data survive the round trip.
 * Replies built from a bare numeric code and replies with unknown or error codes are then checked
 * for their code type and done, pending and success flags. CoreRequestResult is checked to map the
 * core's numeric return codes onto CoreRetCode.
 */
package com.belrazo.isdk.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.isdk.core.MxBinderSdkCore.CoreRequestResult;
import com.belrazo.isdk.core.MxBinderSdkCore.CoreRetCode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * A request as the core reads it and the reply it writes back, and the core's return codes.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonProtocolTest {

    @Test
    public void requestBodyRoundTripsThroughAResponse() throws Exception {
        JsonRequest req = new JsonRequest(JsonDefines.MX_API_ACD_SR_LIST_REQUESTS);
        req.setRequestId("req-1");
        req.setObjectId("board-7");
        // The reply only echoes this data, so the value comes back under "size", the key this
        // constant names.
        req.addDataItem(JsonDefines.MX_API_ACD_SR_REQUEST_PARAM_SIZE, 20);
        req.addDataItem("user_ids", Arrays.asList("u1", "u2"));
        req.addDataItem("filter", Collections.singletonMap("status", "open"));
        // The subscribe flag is written into the body's "options" object as "is_subscribe", not
        // into "data".
        req.setSubscribe(true);

        // What the core receives.
        JSONObject body = new JSONObject(req.toString());
        assertEquals("ACD_SR_LIST_REQUESTS", body.getString("type"));
        assertEquals("board-7", body.getString("object_id"));
        assertTrue(body.getJSONObject("options").getBoolean("is_subscribe"));

        // The core answers with the request's id and echoes the data.
        JSONObject reply = new JSONObject();
        reply.put("code", "RESPONSE_SUCCESS");
        // Copying the request's own id into the reply is what lets getRequestId match the
        // request's id.
        reply.put("request_id", body.getString("request_id"));
        reply.put("data", body.getJSONObject("data"));
        JsonResponse resp = new JsonResponse(reply.toString());

        // A success code counts as both done and successful.
        assertTrue(resp.isRequestDone());
        assertTrue(resp.isRequestSuccess());
        assertEquals(req.getRequestId(), resp.getRequestId());
        JsonResponseData data = resp.getDatas();
        assertEquals(20, data.intValueWithKey("size"));
        assertEquals(Arrays.asList("u1", "u2"), data.stringArrayValueWithKey("user_ids"));
        // A nested map comes back as its own data object, reached with dataWithKey; a list reads
        // back as a string list.
        assertEquals("open", data.dataWithKey("filter").stringValueWithKey("status"));
    }

    @Test
    public void emptyReplyTakesItsCodeFromTheNumber() {
        // With a numeric code and an empty or null body, the code alone decides the pending and
        // success flags.
        assertTrue(new JsonResponse(JsonResponse.RESPONSE_CODE_PENDING, "").isRequestPending());
        assertTrue(new JsonResponse(JsonResponse.RESPONSE_CODE_SUCCESS, null).isRequestSuccess());

        JsonResponse none = new JsonResponse(JsonResponse.RESPONSE_CODE_NONE, "");
        // The NONE number gives the ERROR type, which is done but not successful.
        assertEquals(JsonResponse.ResponseCodeType.ERROR, none.getCodeType());
        assertTrue(none.isRequestDone());
        assertFalse(none.isRequestSuccess());
    }

    @Test
    public void errorReplyCarriesDetailCodeAndDescription() {
        JsonResponse resp = new JsonResponse(
                "{\"code\":\"RESPONSE_FAILED\",\"error\":{\"detail_code\":3000,\"description\":\"no access\"},\"state\":3}");
        assertTrue(resp.isRequestDone());
        assertEquals(3000, resp.getErrorCode());
        assertEquals("no access", resp.getErrorDescription());
        // The reply's numeric state 3 is read back as the string "3".
        assertEquals("3", resp.getState());

        JsonResponse unknown = new JsonResponse("{\"code\":\"SOMETHING_ELSE\"}");
        // A code string the parser does not know gives NONE, which is neither done nor pending;
        // with no "data" key, getDatas is null.
        assertEquals(JsonResponse.ResponseCodeType.NONE, unknown.getCodeType());
        assertFalse(unknown.isRequestDone());
        assertFalse(unknown.isRequestPending());
        assertNull(unknown.getDatas());
    }

    @Test
    public void coreReturnCodesMapToTheirConstants() {
        // 10000, 10001 and 10002 are the only numbers with a constant of their own; the body plays
        // no part in the mapping.
        assertEquals(CoreRetCode.RET_DONE, new CoreRequestResult(10000, "{}").getCode());
        assertEquals(CoreRetCode.RET_PENDING, new CoreRequestResult(10001, null).getCode());
        assertEquals(CoreRetCode.RET_ERROR, new CoreRequestResult(10002, null).getCode());
        // Anything else, 0 included, is invalid.
        assertEquals(CoreRetCode.RET_INVALID, new CoreRequestResult(0, null).getCode());
        assertEquals(CoreRetCode.RET_INVALID, new CoreRequestResult(42, null).getCode());
        assertEquals(-1, CoreRetCode.RET_INVALID.getValue());
    }
}
