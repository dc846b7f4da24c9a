/*
 * Cover view that draws either a user's avatar or a chat's cover by casting the SDK model to its
 * implementation class and passing the unwrapped object to the cover view helper.
 */
package com.belrazo.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.belrazo.mepsdk.data.MEPChat;
import com.belrazo.mepsdk.impl.MEPChatImpl;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;

public class ChatCoverView extends MXCoverView {

    public ChatCoverView(Context context) {
        super(context);
    }

    public ChatCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Requires a UserImpl; any other User implementation throws ClassCastException at the cast.
     */
    public void render(User user) {
        MXCoverViewHelper.loadAvatar(this, ((UserImpl) user).getUserObject(), false);
    }

    /**
     * Requires an MEPChatImpl; its user binder, not the chat itself, is what the helper loads.
     */
    public void render(MEPChat chat) {
        MXCoverViewHelper.loadCover(this, ((MEPChatImpl) chat).getUserBinder());
    }
}
