package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.core.ACLManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

public final class BinderCapabilityHelper {
    private final BinderObject binder;
    private final ACLManager aclManager;
    /**
     * Wraps the chat configuration. A null configuration allows every chat-level action.
     */
    private final ChatConfigCapabilities chatConfigPolicy;

    /**
     * When false, role checks are skipped and isOwnerOrDelegate is forced to true.
     */
    private final boolean checkMembership;
    private final boolean isOwnerOrDelegate;
    private final boolean canWrite;
    private final boolean deactivated;
    private final boolean socialConversation;
    private final boolean anonymous;

    public BinderCapabilityHelper(BinderObject binder, boolean checkMembership){
        this.binder = binder;
        this.checkMembership = checkMembership;

        aclManager = MEPCoreManager.getInstance().getACLManager();

        // Reuses the ChatController registered under this binder's id and the key
        // "ChatController". The registered object must be a ChatControllerImpl for the cast. When
        // none is registered, a new controller with a default ChatConfig is built, so the policy
        // falls back to that default configuration.
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getObjectId(), "ChatController");
        if (chatController == null) {
            chatController = new ChatControllerImpl(new ChatImpl(binder.getUserBinder()));
            chatController.setChatConfig(new ChatConfig());
        }
        chatConfigPolicy = new ChatConfigCapabilities(chatController.getChatConfig());

        this.canWrite = BinderUtil.canWrite(binder);
        this.deactivated = BinderUtil.isDeactivated(binder);
        this.socialConversation = BinderUtil.isSocialConversation(binder);
        this.anonymous = binder.isAnonymousBinder();
        if(checkMembership) {
            BinderMember me = binder.getMyselfInBinder();
            if (me != null) {
                isOwnerOrDelegate = me.isDelegate() || me.isOwner();
            } else {
                // Falls back to the user's team membership when the user is not a direct binder
                // member. When checkMembership is true, the user must be found in one of the two,
                // because the team result is dereferenced without a check.
                me = binder.getMyselfInTeam();
                isOwnerOrDelegate = me.isDelegate() || me.isOwner();
            }
        }else{
            isOwnerOrDelegate = true;
        }
    }

    // sign request binder whose routing status is 40 or 30
    private boolean isSrInRouting(){
        // Only canDeleteFile uses this, to block file deletion while a sign request is in routing.
        return (binder.isSR()
                && (binder.getRoutingStatus() == 40L
                || binder.getRoutingStatus() == 30L));
    }

    public boolean canAddTodo(){
        return aclManager.showToDo()
                && Flaggr.getInstance().isEnabled(R.bool.enable_todo)
                && canCreateAction();
    }

    public boolean canBookmark(){
        return Flaggr.getInstance().isEnabled(R.bool.enable_bookmark);
    }

    public boolean canCopyAddress(){
        return !socialConversation && !binder.isSR();
    }

    public boolean canCopyMessage(){
        return chatConfigPolicy.isCopyMessageAllowed();
    }

    public boolean canCopyTo(){
        return !socialConversation
                && aclManager.canShareInternally();
    }

    public boolean canCreateAcknowledgement(){
        return aclManager.canCreateAcknowledgement()
                && canCreateAction();
    }

    /**
     * Any one of these conditions blocks the action: an inbox without a guest, an inactivated
     * inbox, no write access, a social conversation, an ACD binder or a sign request binder. For
     * example, a writable sign request binder fails at the last check.
     */
    public boolean canCreateAction(){
        return !BinderUtil.isInboxWithoutGuest(binder)
                && !BinderUtil.isInboxInactivated(binder)
                && canWrite
                && !socialConversation
                && !binder.isACD()
                && !binder.isSR();
    }

    public boolean canCreateApproval(){
        return aclManager.canCreateApproval()
                && canCreateAction();
    }

    public boolean canCreateFileRequest(){
        return aclManager.canCreateFileRequest()
                && canCreateAction();
    }

    public boolean canDelete(){
        return canWrite
                && !socialConversation
                && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content);
    }

    /**
     * Stricter than canDelete: it adds the role check and the routing check. An owner with write
     * access and the flag enabled still gets false on a sign request binder whose routing status
     * is 30.
     */
    public boolean canDeleteFile(){
        return canWrite
                && !socialConversation
                && (!checkMembership || isOwnerOrDelegate)
                && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)
                && !isSrInRouting();
    }

    public boolean canDeleteFolder(){
        return canWrite
                && !socialConversation
                && (!checkMembership
                        || isOwnerOrDelegate);
    }

    public boolean canDeleteSignature(){
        return canWrite
                && !socialConversation
                && (!checkMembership
                        || isOwnerOrDelegate);
    }

    /**
     * Downloading needs no write access. It depends only on the ACL and the chat policy.
     */
    public boolean canDownload(){
        return aclManager.canDownloadFile()
                && chatConfigPolicy.isDownloadAllowed();
    }

    /**
     * Same as canDownload, but anonymous binders are excluded.
     */
    public boolean canDownloadSignature(){
        return !anonymous
                && aclManager.canDownloadFile()
                && chatConfigPolicy.isDownloadAllowed();
    }

    public boolean canEdit(){
        return canWrite
                && !socialConversation;
    }

    public boolean canFavorite(){
        return !socialConversation
                && chatConfigPolicy.isFavoriteAllowed()
                && Flaggr.getInstance().isEnabled(R.bool.enable_favorite);
    }

    public boolean canForwardMessage(){
        return !socialConversation
                && aclManager.canSendChatMessage()
                && chatConfigPolicy.isForwardAllowed();
    }

    public boolean canMoveTo(){
        return canWrite
                && !socialConversation
                && (!checkMembership
                        || isOwnerOrDelegate)
                // not allow move into 'Sign Request' binder
                && !binder.isSR();
    }

    /**
     * Write access is not consulted. A pin edit type of 0 lets any user pin. Any other value
     * limits pinning to internal users.
     */
    public boolean canPin(){
        if (socialConversation
                || binder.isACD()
                || binder.isSR()){
            return false;
        }

        if (binder.getPinEditType() == 0) {
            return true;
        }

        return MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser();
    }

    public boolean canRearrange(){
        return canWrite
                && !socialConversation
                // not allow rearrange inside 'Sign Request' binder
                && !binder.isSR();
    }

    /**
     * Returns false for a null comment or one without a link preview. The commenter may remove
     * their own preview. Otherwise only internal users may.
     */
    public boolean canRemoveLinkPreview(BinderComment comment){
        if (comment == null
                || TextUtils.isEmpty(comment.getURLPreview())){
            return false;
        }

        if (comment.getCommenter().isMyself()){
            return true;
        }

        return MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser();
    }

    public boolean canRename(){
        return canWrite
                && !socialConversation;
    }

    /**
     * Replying needs no write access, but a deactivated binder blocks it, even though edits are
     * gated only by canWrite.
     */
    public boolean canReply(){
        return !socialConversation
                && !deactivated
                && aclManager.canSendChatMessage();
    }

    public boolean canReplyComment(){
        return !socialConversation
                && !deactivated
                && aclManager.canSendChatMessage()
                && Flaggr.getInstance().isEnabled(R.bool.enable_work_flow);
    }

    public boolean canReplySignature(){
        return !socialConversation
                && !deactivated
                && aclManager.canSendChatMessage()
                && Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_sign_file);
    }

    public boolean canRotate(){
        return canWrite
                && !socialConversation;
    }

    public boolean canShare(){
        return canWrite
                && !socialConversation
                && aclManager.canDownloadFile()
                && chatConfigPolicy.isShareFileAllowed()
                && chatConfigPolicy.isDownloadAllowed();
    }

    /**
     * Unlike canShare, this also requires the meet-link ACL and does not check the chat policy's
     * download flag.
     */
    public boolean canShareMeet(){
        return canWrite
                && !socialConversation
                && aclManager.canDownloadFile()
                && aclManager.showMeetLink()
                && chatConfigPolicy.isShareFileAllowed();
    }

    public boolean canShareSignature(){
        return canWrite
                && !socialConversation
                && !anonymous
                && aclManager.canDownloadFile()
                && chatConfigPolicy.isShareFileAllowed()
                && chatConfigPolicy.isDownloadAllowed();
    }

    /**
     * Social conversations are not excluded here.
     */
    public boolean canViewOriginalImage(){
        return canWrite
                && Flaggr.getInstance().isEnabled(R.bool.enable_annotation_when_view_original)
                && !binder.isSR();
    }


    /**
     * Internal users can always edit. Other users can edit only a non-null item whose editable
     * editor type is 0, so a null item yields false for them.
     */
    public boolean hasTodoEditableControl(BinderTodo item) {
        if (MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
            return true;
        }

        return item != null && item.getEditableEditorType() == 0;
    }

    private static class ChatConfigCapabilities {
        private final ChatConfig config;

        ChatConfigCapabilities(ChatConfig chatConfig) {
            this.config = chatConfig;
        }

        boolean isCopyMessageAllowed() {
            return config == null || config.isCopyMessageEnabled();
        }

        boolean isDownloadAllowed() {
            return config == null || config.isDownloadEnabled();
        }

        boolean isFavoriteAllowed() {
            return config == null || config.isFavoriteEnabled();
        }

        boolean isForwardAllowed() {
            return config == null || config.isForwardMessageEnabled();
        }

        boolean isShareFileAllowed() {
            return config == null || config.isShareFileEnabled();
        }
    }
}
