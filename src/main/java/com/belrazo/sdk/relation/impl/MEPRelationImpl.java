/*
 * Parcelable relation that pairs a RelationUser with a MEPChat, either of which may be null.
 * equals and hashCode key on the user when one is present and fall back to the chat otherwise.
 * contentEquals needs both fields set on this side. Fields go into and come out of a Parcel in
 * user-then-chat order.
 */
package com.belrazo.sdk.relation.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.mepsdk.data.MEPChat;
import com.belrazo.sdk.common.model.RelationUser;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.relation.model.MEPRelation;

import java.util.Objects;

public class MEPRelationImpl implements MEPRelation {
    private RelationUser user;
    private MEPChat chat;

    public MEPRelationImpl() {

    }

    @Override
    public RelationUser getUser() {
        return user;
    }

    @Override
    public MEPChat getChat() {
        return chat;
    }

    public void setChat(MEPChat chat) {
        this.chat = chat;
    }

    public void setUser(RelationUser user) {
        this.user = user;
    }

    @Override
    public boolean contentEquals(MEPRelation other) {
        boolean isUserEquals, isChatEquals;
        // Only the type of other is checked here; its fields are read through the MEPRelation
        // getters.
        if (other instanceof MEPRelationImpl) {
            // A null user or chat on this side yields false even when the other side's field is
            // also null. So a relation missing either part never content-equals anything, itself
            // included.
            isUserEquals = user != null && user.contentEquals(other.getUser());
            isChatEquals = chat != null && chat.contentEquals(other.getChat());
            return isUserEquals && isChatEquals;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MEPRelationImpl that = (MEPRelationImpl) o;
        // If either side has a user, only the users are compared and the chats are ignored, so the
        // same user with different chats counts as equal. Chats decide only when both users are
        // null.
        return (user != null || that.user != null) ? Objects.equals(user, that.user)
                : Objects.equals(chat, that.chat);
    }

    @Override
    public int hashCode() {
        // Follows the branches of equals: with a user, equal relations share the user's hash, and
        // with no user, the chat's hash is used.
        return user != null ? Objects.hashCode(user) : Objects.hashCode(chat);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor, which reads the user first and then the
        // chat.
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.chat, flags);
    }

    MEPRelationImpl(Parcel in) {
        this.user = in.readParcelable(User.class.getClassLoader());
        this.chat = in.readParcelable(MEPChat.class.getClassLoader());
    }

    public static final Parcelable.Creator<MEPRelationImpl> CREATOR = new Parcelable.Creator<MEPRelationImpl>() {
        @Override
        public MEPRelationImpl createFromParcel(Parcel source) {
            return new MEPRelationImpl(source);
        }

        @Override
        public MEPRelationImpl[] newArray(int size) {
            return new MEPRelationImpl[size];
        }
    };

    @Override
    public String toString() {
        return "MEPRelationImpl{" +
                "mUser=" + user +
                ", mChat=" + chat +
                '}';
    }
}
