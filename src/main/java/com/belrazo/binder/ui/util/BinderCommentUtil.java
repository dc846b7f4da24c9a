/*
 * Static helpers for binder comments. They check pin and link-preview permissions, extract comment
 * text without returning null, collect the distinct commenters of a list, and test an edit or
 * delete time window. The permission checks follow the same pattern as BinderCapabilityHelper but
 * work from the bare objects. Unlike that class's canPin, sign request binders are not excluded
 * here.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BinderCommentUtil {

    /**
     * A null binder is logged and refused. A pin edit type of 0 lets anyone pin. Otherwise only
     * internal users may.
     */
    public static boolean canPin(BinderObject item) {
        if (item == null) {
            Log.w("BinderCommentUtil", "canPin: invalid binder object!");
            return false;
        }
        if (BinderUtil.isSocialConversation(item) || item.isACD()) {
            return false;
        }
        if (item.getPinEditType() == 0) {
            return true;
        }

        return MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser();
    }

    public static boolean canRemoveLinkPreview(BinderComment item) {
        if (item == null || StringUtils.isEmpty(item.getURLPreview())) {
            return false;
        }

        if (item.getCommenter().isMyself()) {
            return true;
        }

        return MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser();
    }

    /**
     * Prefers rich text and falls back to plain text. The result is never null, but item must be
     * non-null.
     */
    public static String getComment(BinderComment item) {

        String text;
        if (!TextUtils.isEmpty(item.getRichText())) {
            text = item.getRichText();
        } else {
            text = item.getText();
        }
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        return text;
    }

    /**
     * Keeps commenters in order of first appearance. For example, comments by A, B and A give [A,
     * B]. A null list gives an empty list. Null commenters are never treated as duplicates, so
     * each one is added.
     */
    public static List<BinderMember> getCommenters(List<BinderComment> comments) {
        List<BinderMember> commenters = new ArrayList<>();
        if (comments != null) {
            for (BinderComment comment : comments) {
                BinderMember commenter = comment.getCommenter();
                if (!isMemberContains(commenters, commenter)) {
                    commenters.add(commenter);
                }
            }
        }
        return commenters;
    }

    public static String getNormalComment(BinderComment item) {
        String text = item.getText();
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        return text;
    }

    /**
     * Any comment with media counts as audio here.
     */
    public static boolean isAudioComment(BinderComment comment){
        return comment != null && comment.hasMedia();
    }

    /**
     * A limit of -1 means no limit. Otherwise the absolute gap between server time and creation
     * time must be at most the limit. For example, with limit 900, creation time 1000 and server
     * time 1800, the gap of 800 passes. Math.abs also accepts a creation time that is ahead of the
     * server clock.
     */
    public static boolean isEditOrDeleteTimeValid(BinderComment comment, long editOrDeleteTimeLimit) {
        if (comment == null) {
            return false;
        }
        long currentTime = MyProfileInteractorImpl.getInstance().getCurrentUser().getServerTime();
        long commentTime = comment.getCreatedTime();
        return (editOrDeleteTimeLimit == -1 || Math.abs(currentTime - commentTime) <= editOrDeleteTimeLimit);
    }

    public static boolean isMemberContains(List<BinderMember> members, BinderMember newMember) {
        if (members == null || newMember == null) {
            return false;
        }
        for (BinderMember member : members) {
            // Members match by reference or by equal user ids. TextUtils.equals treats two null
            // ids as equal. Null entries in the list are skipped.
            if (member == newMember || (member != null && TextUtils.equals(member.getUserId(), newMember.getUserId()))) {
                return true;
            }
        }
        return false;
    }
}
