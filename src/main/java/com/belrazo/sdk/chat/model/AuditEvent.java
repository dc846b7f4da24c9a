/*
 * Every field is final and set only by the constructor; there are no checks, so nulls pass
 * straight through to the getters.
 */
package com.belrazo.sdk.chat.model;

import java.util.Map;

/**
 * One audit event of the linked user's org: who (org and user), where (chat and feed), what
 * (action ID) and any extra details.
 */
public class AuditEvent {
    private final String orgId;
    private final String userId;
    private final String chatId;
    /**
     * feedId is a long here, while FeedData keeps a feed ID as a String.
     */
    private final long feedId;
    private final int actionId;
    /**
     * The map is stored by reference, not copied, so later changes by whoever built it show
     * through getExtraInfo.
     */
    private final Map<String, String> extraInfo;

    public AuditEvent(String orgId, String userId, String chatId, long feedId, int actionId,
                      Map<String, String> extraInfo) {
        this.orgId = orgId;
        this.userId = userId;
        this.chatId = chatId;
        this.feedId = feedId;
        this.actionId = actionId;
        this.extraInfo = extraInfo;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getUserId() {
        return userId;
    }

    public String getChatId() {
        return chatId;
    }

    public long getFeedId() {
        return feedId;
    }

    public int getActionId() {
        return actionId;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }
}
