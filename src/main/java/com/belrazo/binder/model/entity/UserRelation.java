/*
 * A user in a relation, adding relation-specific properties such as status, update time,
 * invitation codes, chat fields and an order number. Each getter reads its property on every call,
 * with nothing cached.
 */
package com.belrazo.binder.model.entity;

public final class UserRelation extends UserObject {
    public UserRelation(String id, String objectId) {
        super(id, objectId);
    }

    public int getStatus() {
        return getPropertyIntValue("relation_status");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public String getInvitationCode() {
        return getProperty("invitation_code");
    }

    public String getLineInvitationCode() {
        return getProperty("line_invitation_code");
    }

    public String getWhatsAppChatStatus() {
        return getProperty("whatsapp_chat_status");
    }

    public String getWhatsAppChatId() {
        return getProperty("whatsapp_chat_id");
    }

    public int getOrderNumber() {
        try {
            // Integer.parseInt throws NumberFormatException on null as well as on malformed text,
            // so a missing or bad value like "abc" yields Integer.MAX_VALUE.
            return Integer.parseInt(super.getProperty("order_number"));
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public String toString() {
        return "UserRelation{" +
            "mItemId='" + mId + '\'' +
            ", mUserId='" + getUserId() + '\'' +
            ", mStatus='" + getStatus() + '\'' +
            '}';
    }
}
