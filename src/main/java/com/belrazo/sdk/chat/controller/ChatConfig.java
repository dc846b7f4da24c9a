package com.belrazo.sdk.chat.controller;

import android.util.Log;
import android.view.View;

import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.impl.ChatConfigHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Per-chat UI options kept in plain fields with fixed defaults. Three readers do not simply return
 * a field: isCopyMessageEnabled and isForwardMessageEnabled also consult user, flag and org state,
 * and isDownloadEnabled has no field here. setMapType does not write to this object at all.
 */
public class ChatConfig {

    /**
     * Invalid color value. We won't change anything unless it is valid.
     */
    public static final int INVALID_COLOR = 0;

    /**
     * Null until setExtraAddFileEntries is called, and the getter returns it as is. The setter
     * keeps the caller's list reference, so later changes the caller makes to that list show up
     * here.
     */
    private List<AddFileEntry> extraAddFileEntries;
    /**
     * Most features start enabled. Location, emoji, read receipt and favorite start disabled.
     */
    private boolean mImportFromOtherChatEnabled = true;
    private boolean mTabsEnabled = true;
    private boolean mChatCreationFeedEnabled = true;
    private boolean mVoiceMessageEnabled = true;
    /**
     * Every color starts at INVALID_COLOR. Because that is 0, the same int as Color.TRANSPARENT, a
     * fully transparent color cannot be told apart from "not set".
     */
    private int mChatActorNameTextColor = INVALID_COLOR;
    private int mChatBackgroundColor = INVALID_COLOR;
    private int mIncomingChatMessageBackgroundColor = INVALID_COLOR;
    private int mIncomingChatMessageTextColor = INVALID_COLOR;
    private int mOutgoingChatMessageBackgroundColor = INVALID_COLOR;
    private int mOutgoingChatMessageTextColor = INVALID_COLOR;
    private boolean mLocationEnabled = false;
    private InputLayout mInputLayout = InputLayout.STYLE_DEFAULT;
    private int mSystemMessageTextColor = INVALID_COLOR;
    private boolean mEmojiEnabled = false;
    private boolean mReadReceiptEnabled = false;
    /**
     * The three expire times start at -1 and their setters store any int unchecked, including 0
     * and negatives. The Javadoc gives milliseconds, so an int caps them at 2,147,483,647 ms,
     * about 24.8 days.
     */
    private int mModifyExpireTime = -1;
    private boolean mShareFileEnabled = true;
    private boolean mAddFileEnabled = true;
    private boolean mAnnotationEnabled = true;
    /**
     * The default is ALL (-1), which has every bit set and so allows every tool flag.
     */
    private int mAnnotationToolsConfig = AnnotationToolConfig.ALL;
    private boolean mMessageFeedMenuEnabled = true;
    private boolean mESignEnabled = true;
    private int mFileDeleteExpireTime = -1;
    private boolean mFavoriteEnabled = false;
    private boolean mPositionCommentEnabled = true;
    private int mDeleteExpireTime = -1;
    private boolean mTodoEnabled = true;
    private int mTabBackgroundColor = INVALID_COLOR;
    private int mTabForegroundColor = INVALID_COLOR;
    private boolean mForwardMessageEnabled = true;
    private boolean mCopyMessageEnabled = true;

    public ChatConfig() {
    }

    public int getAnnotationToolsConfig() {
        return mAnnotationToolsConfig;
    }

    public int getChatActorNameTextColor() {
        return mChatActorNameTextColor;
    }

    public int getChatBackgroundColor() {
        return mChatBackgroundColor;
    }

    public int getDeleteExpireTime() {
        return mDeleteExpireTime;
    }

    public List<AddFileEntry> getExtraAddFileEntries() {
        return extraAddFileEntries;
    }

    public int getFileDeleteExpireTime() {
        return mFileDeleteExpireTime;
    }

    public int getIncomingChatMessageBackgroundColor() {
        return mIncomingChatMessageBackgroundColor;
    }

    public int getIncomingChatMessageTextColor() {
        return mIncomingChatMessageTextColor;
    }

    public InputLayout getInputLayout() {
        return mInputLayout;
    }

    public int getModifyExpireTime() {
        return mModifyExpireTime;
    }

    public int getOutgoingChatMessageBackgroundColor() {
        return mOutgoingChatMessageBackgroundColor;
    }

    public int getOutgoingChatMessageTextColor() {
        return mOutgoingChatMessageTextColor;
    }

    public int getSystemMessageTextColor() {
        return mSystemMessageTextColor;
    }

    public int getTabBackgoundColor() {
        return mTabBackgroundColor;
    }

    public int getTabForegroundColor() {
        return mTabForegroundColor;
    }

    public boolean isAddFileEnabled() {
        return mAddFileEnabled;
    }

    public boolean isAnnotationEnabled() {
        return mAnnotationEnabled;
    }

    public boolean isChatCreationFeedEnabled() {
        return mChatCreationFeedEnabled;
    }

    public boolean isCopyMessageEnabled() {
        // For internal users the local setting is ANDed with a feature flag.
        // setCopyMessageEnabled(true) can therefore still read back false.
        if(MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
            return Flaggr.getInstance().isEnabled(R.bool.enable_copy_msg_for_internal_user) && mCopyMessageEnabled;
        }
        return mCopyMessageEnabled;
    }

    /**
     * Not stored per config: this reads the global MXUIFeatureConfig on every call, so there is no
     * matching setter in this class.
     */
    public boolean isDownloadEnabled() {
        return MXUIFeatureConfig.isDownloadEnabled();
    }

    public boolean isESignEnabled() {
        return mESignEnabled;
    }

    public boolean isEmojiEnabled() {
        return mEmojiEnabled;
    }

    public boolean isFavoriteEnabled() {
        return mFavoriteEnabled;
    }

    /**
     * The checks run in a fixed order. An org that disables copy-to wins over everything, the
     * internal-user flag comes next, and only then the local field. A null group object skips the
     * org check.
     */
    public boolean isForwardMessageEnabled() {
        GroupObject groupObject = MEPCoreManager.getInstance().getGroupManager().getGroupObject();
        // if org level forward message is disabled, then enable forward should return false
        if (groupObject != null && !groupObject.isCopyToEnabled()) {
            Log.w("ChatConfig", "isForwardMessageEnabled: disabled in org level");
            return false;
        }
        // check internal user about forward message is enabled or not
        if (MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
            return Flaggr.getInstance().isEnabled(R.bool.enable_forward_msg_for_internal_user) && mForwardMessageEnabled;
        }

        // check for normal case, forward is enabled or disabled
        return mForwardMessageEnabled;
    }

    public boolean isImportFromOtherChatEnabled() {
        return mImportFromOtherChatEnabled;
    }

    public boolean isLocationEnabled() {
        return mLocationEnabled;
    }

    public boolean isMessageFeedMenuEnabled() {
        return mMessageFeedMenuEnabled;
    }

    public boolean isPositionCommentEnabled() {
        return mPositionCommentEnabled;
    }

    public boolean isReadReceiptEnabled() {
        return mReadReceiptEnabled;
    }

    public boolean isShareFileEnabled() {
        return mShareFileEnabled;
    }

    public boolean isTabsEnabled() {
        return mTabsEnabled;
    }

    public boolean isTodoEnabled() {
        return mTodoEnabled;
    }

    public boolean isVoiceMessageEnabled() {
        return mVoiceMessageEnabled;
    }

    /**
     * Configure the Add File menu or not
     *
     * @param enabled true, enable the Add File menu
     */
    public void setAddFileEnabled(boolean enabled) {
        this.mAddFileEnabled = enabled;
    }

    /**
     * Configure annotation or not
     *
     * @param enabled true,enable annotation
     */
    public void setAnnotationEnabled(boolean enabled) {
        this.mAnnotationEnabled = enabled;
    }

    /**
     * A bit mask of AnnotationToolConfig values joined with |, for example PEN | TEXT = 2 | 4 = 6.
     * NONE (0) allows no tool. The value is stored unchecked.
     */
    public void setAnnotationToolsConfig(int config) {
        this.mAnnotationToolsConfig = config;
    }

    public void setChatActorNameTextColor(int color) {
        this.mChatActorNameTextColor = color;
    }

    public void setChatBackgroundColor(int color) {
        this.mChatBackgroundColor = color;
    }

    /**
     * Configure the chat creation feed
     *
     * @param enabled true, enable chat creation feed
     */
    public void setChatCreationFeedEnabled(boolean enabled) {
        this.mChatCreationFeedEnabled = enabled;
    }

    /**
     * Configure the copy message menu
     *
     * @param isEnabled true,enable the copy message menu
     */
    public void setCopyMessageEnabled(boolean isEnabled) {
        mCopyMessageEnabled = isEnabled;
    }

    /**
     * set the auto deletion time of chat, whenever new message is added, this time will be added
     * to it
     *
     * @param expireTime in milli seconds
     */
    public void setDeleteExpireTime(int expireTime) {
        this.mDeleteExpireTime = expireTime;
    }

    public void setESignEnabled(boolean enabled) {
        this.mESignEnabled = enabled;
    }

    /**
     * Configure emoji or not
     *
     * @param enable the switcher for emoji, true, emoji will be shown
     */
    public void setEmojiEnabled(boolean enable) {
        this.mEmojiEnabled = enable;
    }

    /**
     * Add plugin to the add files entry list
     *
     * @param extraEntries the entry list
     */
    public void setExtraAddFileEntries(ArrayList<AddFileEntry> extraEntries) {
        // Stores the reference itself, and null is accepted.
        this.extraAddFileEntries = extraEntries;
    }

    /**
     * Configure the Favorite menu. It is disabled by default
     *
     * @param enabled true, Favorite menu will be shown
     */
    public void setFavoriteEnabled(boolean enabled) {
        this.mFavoriteEnabled = enabled;
    }

    /**
     * set the auto deletion time of files, whenever new file is added, this time will be added
     * to it
     *
     * @param expireTime in milli seconds
     */
    public void setFileDeleteExpireTime(int expireTime) {
        this.mFileDeleteExpireTime = expireTime;
    }

    /**
     * Configure the forward feature in chat message
     * @param isEnabled true, enable the forward feature.
     */
    public void setForwardMessageEnabled(boolean isEnabled) {
        mForwardMessageEnabled = isEnabled;
    }

    /**
     * Set import message? It is enabled by default.
     *
     * @param enabled true: Move/Copy menu will be shown on the message pop-up menu.
     */
    public void setImportFromOtherChatEnabled(boolean enabled) {
        mImportFromOtherChatEnabled = enabled;
    }

    public void setIncomingChatMessageBackgroundColor(int color) {
        this.mIncomingChatMessageBackgroundColor = color;
    }

    public void setIncomingChatMessageTextColor(int color) {
        this.mIncomingChatMessageTextColor = color;
    }

    /**
     * Set the message input layout. {@link InputLayout#STYLE_DEFAULT} is the default one.
     *
     * @param style message input layout
     */
    public void setInputLayout(InputLayout style) {
        // Pass a non-null style, because toString calls name() on it.
        this.mInputLayout = style;
    }

    /**
     * Configure location or not
     *
     * @param enable the switcher for location
     */
    public void setLocationEnabled(boolean enable) {
        this.mLocationEnabled = enable;
    }

    /**
     * Set the MapType global.
     *
     * @param type {@link MapType#GOOGLE_MAP} shows Google map;
     * {@link MapType#TENCENT_MAP} shows Tencent map;
     */
    public void setMapType(MapType type) {
        // Applied through a new ChatConfigHelper on each call rather than kept in this object. It
        // is therefore not part of this config's state or its toString.
        new ChatConfigHelper().setMapType(type);
    }

    /**
     * Configure the Feed Menu in the Chat window
     */
    public void setMessageFeedMenuEnabled(boolean enabled) {
        this.mMessageFeedMenuEnabled = enabled;
    }

    /**
     * Set the expiration time of modification of actor/file/page comment
     *
     * @param expireTime in milli second
     */
    public void setModifyExpireTime(int expireTime) {
        this.mModifyExpireTime = expireTime;
    }

    public void setOutgoingChatMessageBackgroundColor(int color) {
        this.mOutgoingChatMessageBackgroundColor = color;
    }

    public void setOutgoingChatMessageTextColor(int color) {
        this.mOutgoingChatMessageTextColor = color;
    }

    /**
     * Configure whether to Enable adding comments when annotating. It is enabled by default.
     *
     * @param enabled true, a dialog will be shown to allow user to enter comment text after adding
     *                an annotation
     */
    public void setPositionCommentEnabled(boolean enabled) {
        this.mPositionCommentEnabled = enabled;
    }

    /**
     * Configure read receipt or not, true, enable read receipt. false, disable read receipt
     *
     * @param enable read receipt or not
     */
    public void setReadReceiptEnabled(boolean enable) {
        this.mReadReceiptEnabled = enable;
    }

    /**
     * Configure the Share Files. It is enabled by default.
     *
     * @param enabled true: Share Files menu will be shown
     */
    public void setShareFileEnabled(boolean enabled) {
        mShareFileEnabled = enabled;
    }

    /**
     * Configure the system message text color
     *
     * @param color int value
     */
    public void setSystemMessageTextColor(int color) {
        this.mSystemMessageTextColor = color;
    }

    public void setTabBackgoundColor(int color) {
        this.mTabBackgroundColor = color;
    }

    public void setTabForegroundColor(int color) {
        this.mTabForegroundColor = color;
    }

    /**
     * Configure whether to show Tabs. True by default.
     *
     * @param enabled true,enable tabs
     */
    public void setTabsEnabled(boolean enabled) {
        this.mTabsEnabled = enabled;
    }

    /**
     * Configure the My Todos menu. It is enabled by default.
     *
     * @param enabled true, the "My Todos" menu will be shown.
     */
    public void setTodoEnabled(boolean enabled) {
        mTodoEnabled = enabled;
    }

    /**
     * configure the voice message or not, true enable voice message, false disable voice message
     *
     * @param enabled voice message enable status
     */
    public void setVoiceMessageEnabled(boolean enabled) {
        mVoiceMessageEnabled = enabled;
    }

    /**
     * The MapType which is used to show in the map view.
     */
    public enum MapType {
        /**
         * Uses Google map.
         */
        GOOGLE_MAP,
        /**
         * Uses Tencent map.
         */
        TENCENT_MAP
    }

    @Override
    public String toString() {
        return "ChatConfig{" +
                ", mImportFromOtherChatEnabled=" + mImportFromOtherChatEnabled +
                ", mTabsEnabled=" + mTabsEnabled +
                ", mChatCreationFeedEnabled=" + mChatCreationFeedEnabled +
                ", mVoiceMessageEnabled=" + mVoiceMessageEnabled +
                ", mChatActorNameTextColor=" + mChatActorNameTextColor +
                ", mChatBackgroundColor=" + mChatBackgroundColor +
                ", mIncomingChatMessageBackgroundColor=" + mIncomingChatMessageBackgroundColor +
                ", mIncomingChatMessageTextColor=" + mIncomingChatMessageTextColor +
                ", mOutgoingChatMessageBackgroundColor=" + mOutgoingChatMessageBackgroundColor +
                ", mOutgoingChatMessageTextColor=" + mOutgoingChatMessageTextColor +
                ", mLocationEnabled=" + mLocationEnabled +
                ", mInputLayout=" + mInputLayout.name() +
                ", mSystemMessageTextColor=" + mSystemMessageTextColor +
                ", mEmojiEnabled=" + mEmojiEnabled +
                ", mReadReceiptEnabled=" + mReadReceiptEnabled +
                ", mModifyExpireTime=" + mModifyExpireTime +
                ", mShareFileEnabled=" + mShareFileEnabled +
                ", mAddFileEnabled=" + mAddFileEnabled +
                ", mAnnotationEnabled=" + mAnnotationEnabled +
                ", mAnnotationToolsConfig=" + mAnnotationToolsConfig +
                ", mFavoriteEnabled=" + mFavoriteEnabled +
                ", mPositionCommentEnabled=" + mPositionCommentEnabled +
                '}';
    }


    /**
     * The chat message input layout styles.
     */
    public enum InputLayout {
        /**
         * Use the default one.
         */
        STYLE_DEFAULT,
        /**
         * Use the classic one.
         */
        STYLE_CLASSIC
    }

    /**
     * Defines which tools can be used to annotate.
     */
    public interface AnnotationToolConfig {
        /**
         * Each tool is its own power of two, starting at 2, so tools combine with | and test with
         * &. NONE (0) selects nothing.
         */
        int NONE = 0;
        int PEN = 2;
        int TEXT = 4;
        int RECTANGLE = 8;
        int ARROW = 16;
        int ERASER = 32;
        int HIGHLIGHT_PEN = 64;
        int SPEECH_BUBBLES = 128;
        int IMAGE = 256;
        int OVAL = 512;
        int LINE = 1024;
        int SELECT_TOOL = 2048;

        /**
         * -1 has all 32 bits set, so (ALL & tool) != 0 holds for every tool, including values not
         * listed here.
         */
        int ALL = -1;
    }

    /**
     * One extra entry in the Add File menu: an icon (resource id or image URL), a label (resource
     * id or string) and a click listener.
     */
    public static class AddFileEntry {
        private int iconDrawableRes;
        private int labelStringRes;
        private String labelString;
        private View.OnClickListener onClickListener;
        private String iconImageUrl;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Comparing classes, not instanceof, means a subclass instance never equals a plain
            // AddFileEntry.
            if (o == null || getClass() != o.getClass()) return false;
            AddFileEntry that = (AddFileEntry) o;
            // Only the icon resource, label resource and listener identity count. Entries that
            // differ only in labelString or iconImageUrl are equal.
            return getIconDrawableRes() == that.getIconDrawableRes() &&
                    getLabelStringRes() == that.getLabelStringRes() &&
                    getOnClickListener() == that.getOnClickListener();
        }

        public int getIconDrawableRes() {
            return iconDrawableRes;
        }

        public String getIconImageUrl() {
            return iconImageUrl;
        }

        public String getLabelString() {
            return labelString;
        }

        public int getLabelStringRes() {
            return labelStringRes;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, keeping the equals/hashCode
            // contract. Changing a field while the entry sits in a hashed collection leaves it
            // under the old hash.
            return Objects.hash(iconDrawableRes, labelStringRes, onClickListener);
        }

        public void setIconDrawableRes(int iconDrawableRes) {
            this.iconDrawableRes = iconDrawableRes;
        }

        public void setIconImageUrl(String iconImageUrl) {
            this.iconImageUrl = iconImageUrl;
        }

        public void setLabelString(String labelString) {
            this.labelString = labelString;
        }

        public void setLabelStringRes(int labelStringRes) {
            this.labelStringRes = labelStringRes;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }

}
