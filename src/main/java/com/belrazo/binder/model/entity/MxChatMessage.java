/*
 * MxChatMessage adapts a stored comment or file entry to the meeting SDK's ChatMessage interface.
 * Creation time and text come from properties, and the file name falls back to the first page's
 * name. The first page object is cached as long as its id stays the same. getSender sends a roster
 * lookup matching the message type and keeps the resulting SessionRoster in a field, which later
 * calls reuse while the roster id is unchanged.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.Participant;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.UUID;

public class MxChatMessage extends EntityBase implements ChatMessage {

    public static final int CHAT_MESSAGE_TYPE_COMMENTS = 1;
    public static final int CHAT_MESSAGE_TYPE_FILES = 2;

    /**
     * CHAT_MESSAGE_TYPE_COMMENTS selects the comment roster lookup in getSender. Every other
     * value, not only CHAT_MESSAGE_TYPE_FILES, takes the file path.
     */
    private int type;

    private Participant sender;
    /**
     * Cached by getFirstPage and replaced whenever the first_page id changes.
     */
    private BinderPage firstPage;

    public MxChatMessage(MxBinderSdk mxBinderSdk, String objectID, String ID, int type) {
        super(mxBinderSdk, objectID, ID);
        this.type = type;
    }

    @Override
    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public String getFileName() {
        // An empty name falls back to the first page's name. With no first page, the empty or null
        // name is returned as is.
        String name = super.getProperty("name");
        if (StringUtils.isEmpty(name)) {
            BinderPage page = getFirstPage();
            if (page != null) {
                name = page.getName();
            }
        }
        return name;
    }

    public BinderPage getFirstPage() {
        String pinId = super.getProperty("first_page");
        if (!StringUtils.isEmpty(pinId)) {
            // The cached page is reused while its id matches, so repeated calls return the same
            // BinderPage instance.
            if (firstPage == null || (!StringUtils.equals(pinId, firstPage.getId()))) {
                firstPage = new BinderPage();
                firstPage.setId(pinId);
                firstPage.setObjectId(mObjectId);
            }
        } else {
            // Clearing the cache here stops a removed first page from being returned later.
            firstPage = null;
        }

        return firstPage;
    }

    @Override
    public String getMessage() {
        // With no SDK set, the text is reported as empty and no property is read.
        if (mBinderSdk == null) {
            return "";
        }

        return super.getProperty("text");
    }

    @Override
    public Participant getSender() {
        if (type == CHAT_MESSAGE_TYPE_COMMENTS) {
            JsonRequest jsonRequest = new JsonRequest("GET_COMMENT_ROSTER");
            String requestId = UUID.randomUUID().toString();
            jsonRequest.setRequestId(requestId);
            jsonRequest.setObjectId(mObjectId);
            jsonRequest.addDataItem("comment_id", mId);

            // The listener updates sender. The method returns the field as it stands when
            // sendRequest returns, which can be the value left by an earlier lookup.
            mBinderSdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.isRequestSuccess()) {
                        JsonResponseData responseData = response.getDatas();
                        String rosterId = responseData.stringValueWithKey("roster_id");
                        // The cast holds because this class only ever assigns a SessionRoster to
                        // sender. An existing roster with the same id is kept rather than rebuilt.
                        if (sender == null || !StringUtils.equals(((SessionRoster) sender).getId(), rosterId)) {
                            sender = new SessionRoster(mBinderSdk, mObjectId, rosterId);
                        }

                    } else {
                        // A failed lookup clears the sender, so the next read returns null unless
                        // a later lookup succeeds.
                        sender = null;
                    }
                }
            });

            return sender;
        } else {
            // File messages use the same flow, with GET_FILE_ROSTER and a file_id item.
            JsonRequest jsonRequest = new JsonRequest("GET_FILE_ROSTER");
            String requestId = UUID.randomUUID().toString();
            jsonRequest.setRequestId(requestId);
            jsonRequest.setObjectId(mObjectId);
            jsonRequest.addDataItem("file_id", mId);

            mBinderSdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.isRequestSuccess()) {
                        JsonResponseData responseData = response.getDatas();
                        String rosterId = responseData.stringValueWithKey("roster_id");
                        if (sender == null || !StringUtils.equals(((SessionRoster) sender).getId(), rosterId)) {
                            sender = new SessionRoster(mBinderSdk, mObjectId, rosterId);
                        }
                    } else {
                        sender = null;
                    }
                }
            });

            return sender;
        }
    }

    public int getType() {
        return type;
    }
}
