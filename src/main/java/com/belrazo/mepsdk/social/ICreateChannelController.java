/*
 * Connects the channel-selection fragment with its host: the host registers a listener and starts
 * creation, and the fragment reports selection, progress and button state back.
 */
package com.belrazo.mepsdk.social;

public interface ICreateChannelController {
    void createChannel();
    void setOnCreateChannelListener(OnCreateChannelListener listener);

    interface OnCreateChannelListener {
        void onChannelSelected(SocialChannelsAdapter.ChannelItem channelItem);
        void resetMenu(boolean isShow);
        void updateRightMenuStatus(boolean enable);
    }
}
