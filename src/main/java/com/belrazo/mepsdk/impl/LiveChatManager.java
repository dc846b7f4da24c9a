/*
 * Keeps one MEPLiveChat per ACD channel in the user's org and reports changes in its name or
 * status to the client's live-chats listener. subscribe() loads the channel list, then subscribes
 * to ACD boards, links each board to its channel by binder id and builds the starting chats;
 * channel and board callbacks then keep the two maps current. A main-looper handler polls the
 * office hour status every 5 seconds and pushes status changes found that way. cleanup() undoes
 * subscribe() and stops the poll, so subscribe() can run again afterwards.
 */
package com.belrazo.mepsdk.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.ACDChannel;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.ACDChannelListInteractor;
import com.belrazo.binder.model.interactor.ACDChannelListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.core.ACDManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.MXObjectsListener;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.data.MEPLiveChat;
import com.belrazo.mepsdk.data.MEPLiveChatStatus;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveChatManager implements MXObjectsListener<UserBinder>, ACDChannelListInteractor.OnACDChannelCallback {
    private static final String TAG = "LiveChatManager";
    /**
     * What-code of the only handler message; the poll re-posts itself with it, and cleanup() and a
     * failed channel load remove it to end the loop.
     */
    private static final int MSG_POLL = 100;

    /**
     * Channels keyed by channel id; lookups by binder id have to scan these values instead.
     */
    private Map<String, ACDChannel> acdChannels = new HashMap<>();
    /**
     * Live chats keyed by the same channel id as acdChannels, which is how name, routing and
     * office hour updates find the chat to change.
     */
    private Map<String, MEPLiveChat> liveChats = new HashMap<>();
    private ACDManager acdManager;
    private ACDChannelListInteractor channelListInteractor;
    /**
     * Guards subscribe() against running twice; it is reset by cleanup() and by a failed channel
     * list load.
     */
    private boolean subscribed;

    /**
     * Holder idiom: the JVM builds INSTANCE on the first getInstance() call under
     * class-initialization locking, so no explicit synchronization is needed.
     */
    private static class SingletonHolder {
        public static final LiveChatManager INSTANCE = new LiveChatManager();
    }

    public static LiveChatManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Order matters: interactor cleanup and the ACD unsubscribe stop new callbacks, removing every
     * handler message ends the self-reposting poll, and the maps and flag are reset last so a
     * later subscribe() starts from empty state.
     */
    public void cleanup() {
        Log.d(TAG, "cleanup: ");
        if (channelListInteractor != null) {
            channelListInteractor.cleanup();
            channelListInteractor = null;
        }
        if (acdManager != null) {
            acdManager.unsubscribe(this);
            acdManager = null;
        }
        pollHandler.removeCallbacksAndMessages(null);
        acdChannels.clear();
        liveChats.clear();
        subscribed = false;
    }

    /**
     * Only records the new channels; no MEPLiveChat is made and no listener is told until an
     * update callback or a subscribe load covers them.
     */
    @Override
    public void onACDChannelCreated(List<ACDChannel> channels) {
        Log.d(TAG, "onACDChannelCreated: ");
        if (channels == null) {
            return;
        }

        for (ACDChannel channel : channels) {
            acdChannels.put(channel.getId(), channel);
        }
    }

    /**
     * Removes channels by id only; the matching entries in liveChats are left in place.
     */
    @Override
    public void onACDChannelDeleted(List<ACDChannel> channels) {
        Log.d(TAG, "onACDChannelDeleted: ");
        if (channels == null) {
            return;
        }

        for (ACDChannel channel : channels) {
            acdChannels.remove(channel.getId());
        }
    }

    /**
     * Handles name changes only. A channel with no chat yet gets one holding just its name, with
     * no status set here; an existing chat counts as changed only when TextUtils.equals finds a
     * different name. With no listener registered the method returns before touching liveChats, so
     * names are not tracked then.
     */
    @Override
    public void onACDChannelUpdated(List<ACDChannel> channels) {
        Log.d(TAG, "onACDChannelUpdated: ");
        EventListener<List<MEPLiveChat>> listener = ((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getLiveChatsUpdatedListener();
        if (listener != null) {
            List<MEPLiveChat> liveChatsList = new ArrayList<>(3);
            if (channels != null) {
                for (ACDChannel channel : channels) {
                    MEPLiveChat liveChat = liveChats.get(channel.getId());

                    boolean changed = false;
                    if (liveChat == null) {
                        liveChat = new MEPLiveChatImpl();
                        ((MEPLiveChatImpl) liveChat).setName(channel.getName());
                        liveChats.put(channel.getId(), liveChat);
                        // Should always notify changed onACDChannelUpdated
                        changed = true;
                    } else {
                        if (!TextUtils.equals(liveChat.getName(), channel.getName())) {
                            ((MEPLiveChatImpl) liveChat).setName(channel.getName());
                            // Should always notify changed onACDChannelUpdated
                            changed = true;
                        }
                    }

                    if (changed) {
                        Log.d(TAG, "onACDChannelUpdated: name changed");
                        liveChatsList.add(liveChat);
                    }
                }
            }

            // One event per callback carries every changed chat; an empty batch fires nothing.
            if (!liveChatsList.isEmpty()) {
                Log.d(TAG, "Notify callbacks due to name changed, liveChats={}", liveChatsList);
                listener.onEvent(liveChatsList);
            }
        }
    }

    /**
     * Links each created board to its channel so onUpdated and the poll can read its routing
     * status; boards whose binder id matches no channel are ignored.
     */
    @Override
    public void onCreated(Collection<UserBinder> binders) {
        Log.d(TAG, "onCreated: ");
        if (binders != null) {
            for (UserBinder binder : binders) {
                // associate ACD board with channel
                ACDChannel channel = findChannelByBinderId(binder.getBinderId());
                if (channel != null) {
                    channel.setACDBinder(binder);
                }
            }
        }
    }

    /**
     * Turns board routing status changes into chat status changes, again only while a listener is
     * registered.
     */
    @Override
    public void onUpdated(Collection<UserBinder> binders) {
        Log.d(TAG, "onUpdated: ");
        EventListener<List<MEPLiveChat>> listener = ((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getLiveChatsUpdatedListener();
        if (listener != null) {
            List<MEPLiveChat> liveChatsList = new ArrayList<>(3);
            if (binders != null) {
                for (UserBinder binder : binders) {
                    // Boards not linked to any known channel are skipped, so they never produce a
                    // chat.
                    ACDChannel channel = findChannelByBinderId(binder.getBinderId());
                    if (channel == null) {
                        continue;
                    }

                    MEPLiveChat liveChat = liveChats.get(channel.getId());
                    // For an existing chat the check reads as null status OR (code != 60 AND code
                    // != routing), because && binds tighter than ||. Example: stored code 60 with
                    // routing 20 gives no change; stored code 10 with routing 20 sets
                    // toLiveChatStatus(20) and adds the chat to the batch.
                    boolean changed = false;
                    // A missing chat is built with both the channel name and the routing-derived
                    // status, unlike onACDChannelUpdated which sets only the name.
                    if (liveChat == null) {
                        liveChat = new MEPLiveChatImpl();
                        ((MEPLiveChatImpl) liveChat).setName(channel.getName());
                        ((MEPLiveChatImpl) liveChat).setStatus(toLiveChatStatus((int) binder.getRoutingStatus()));
                        liveChats.put(channel.getId(), liveChat);
                        // Should always notify changed onUpdated
                        changed = true;
                    } else {
                        // status code 60 is kept until the office hour poll changes it
                        if (liveChat.getStatus() == null ||
                                liveChat.getStatus().getCode() != 60 &&
                                liveChat.getStatus().getCode() != (int) binder.getRoutingStatus()) {
                            ((MEPLiveChatImpl) liveChat).setStatus(toLiveChatStatus((int) binder.getRoutingStatus()));
                            // Should always notify changed onUpdated
                            changed = true;
                        }
                    }

                    if (changed) {
                        Log.d(TAG, "onUpdated: status changed");
                        liveChatsList.add(liveChat);
                    }
                }
            }

            if (!liveChatsList.isEmpty()) {
                Log.d(TAG, "Notify callbacks due to routing status changed, liveChats={}", liveChatsList);
                listener.onEvent(liveChatsList);
            }
        }
    }

    /**
     * Deleting a board changes nothing here: the channel keeps its linked board and the chat its
     * last status.
     */
    @Override
    public void onDeleted(Collection<UserBinder> binders) {
    }

    /**
     * The flag is set before the asynchronous load, so a second call made while loading is
     * rejected; the maps are cleared so entries from an earlier session are not mixed in.
     */
    public void subscribe() {
        if (subscribed) {
            Log.w(TAG, "subscribe: already subscribed!");
            return;
        }
        Log.d(TAG, "subscribe: ");
        subscribed = true;
        acdChannels.clear();
        liveChats.clear();

        // subscribe to the ACD channel list
        if (channelListInteractor == null) {
            // Created once and reused across subscribe() calls until cleanup(); initialized with
            // the user's org id and this object as the channel change callback.
            channelListInteractor = new ACDChannelListInteractorImpl();
            channelListInteractor.init(MyProfileInteractorImpl.getInstance().getOrgId(), this);
        }

        // Board subscription waits for this load, since linking a board needs its channel already
        // present in acdChannels.
        channelListInteractor.subscribe(new Interactor.Callback<List<ACDChannel>>() {
            @Override
            public void onCompleted(List<ACDChannel> list) {
                if (list != null) {
                    for (ACDChannel channel : list) {
                        acdChannels.put(channel.getId(), channel);
                    }

                    // subscribe to the ACD board list
                    if (acdManager == null) {
                        // Obtained lazily and reused on later subscriptions until cleanup() drops
                        // it.
                        acdManager = MEPCoreManager.getInstance().getACDManager();
                    }
                    acdManager.subscribe(LiveChatManager.this);
                    Log.d(TAG, "subscribe: associated ACD board with channel");

                    // Boards already present are linked here, because the loop below reads each
                    // channel's board to pick its starting status.
                    List<UserBinder> retrievedUserBinders = acdManager.retrieve();
                    if (retrievedUserBinders != null) {
                        for (UserBinder userBinder : retrievedUserBinders) {
                            // associate ACD board with channel
                            ACDChannel channel = findChannelByBinderId(userBinder.getBinderId());
                            if (channel != null) {
                                channel.setACDBinder(userBinder);
                            }
                        }
                    }

                    // after we associate board with channel, we can create MEPLiveChat
                    for (ACDChannel channel : acdChannels.values()) {
                        MEPLiveChatImpl liveChat = new MEPLiveChatImpl();
                        liveChat.setName(channel.getName());
                        UserBinder userBinder = channel.getACDBinder();
                        if (userBinder != null) {
                            // initialize routing status
                            liveChat.setStatus(toLiveChatStatus((int) userBinder.getRoutingStatus()));
                        } else {
                            // no board associated with this channel
                            liveChat.setStatus(MEPLiveChatStatus.MEPLiveChatClosed);
                        }
                        // put() replaces any chat that update callbacks created for the same
                        // channel before the load finished.
                        liveChats.put(channel.getId(), liveChat);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Clearing subscribed lets a later subscribe() retry; removing MSG_POLL stops a
                // poll already posted when the failure arrives after subscribe() returned.
                Log.w(TAG, "subscribe: errorCode={}, errorMsg={}", errorCode, errorMsg);
                pollHandler.removeMessages(MSG_POLL);
                subscribed = false;
            }
        });

        /**
         * Poll the office hour status approximately every 5s, unless the channel list has already
         * failed (it fails at once without an org)
         */
        if (subscribed) {
            pollHandler.sendEmptyMessageDelayed(MSG_POLL, 5000);
        }
    }

    /**
     * Private so getInstance() is the only way to obtain the manager.
     */
    private LiveChatManager() {}

    /**
     * Bound to the main looper, so handleMessage and each poll tick run on the main thread.
     */
    private Handler pollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == MSG_POLL) {
                // The listener is read on every tick; with none registered no office hour read is
                // made, but the loop still re-posts below.
                EventListener<List<MEPLiveChat>> listener = ((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getLiveChatsUpdatedListener();
                if (listener != null) {
                    Log.v(TAG, "handleMessage: read office hour status");
                    // The read is not awaited: the next tick is posted right after this call
                    // starts.
                    MEPCoreManager.getInstance().getGroupManager().readOfficeHourStatus(new Interactor.Callback<Integer>() {
                        @Override
                        public void onCompleted(Integer result) {
                            if (liveChats == null) {
                                return;
                            }

                            List<MEPLiveChat> liveChatsUpdated = new ArrayList<>();
                            // Iterates channels, not chats; a channel without an entry in
                            // liveChats is passed over by the null check below.
                            for (ACDChannel channel : acdChannels.values()) {
                                UserBinder userBinder = channel.getACDBinder();
                                // skip channels whose routing status needs no office hour check
                                if (userBinder != null && MEPClientInternal.ignoreToCheckOfficeStatus((int) userBinder.getRoutingStatus())) {
                                    continue;
                                }

                                MEPLiveChat liveChat = liveChats.get(channel.getId());
                                // An office hour result of 60 overrides every checked channel;
                                // otherwise the board's routing status is used, or 0 for a channel
                                // with no board. Example: result 60 with a routing-20 board gives
                                // 60; result 5 with that board gives 20; result 5 with no board
                                // gives toLiveChatStatus(0).
                                int statusCode = result.intValue() == 60 ? 60 : (userBinder == null ? 0 : (int) userBinder.getRoutingStatus());
                                MEPLiveChatStatus type = toLiveChatStatus(statusCode);
                                // Enum identity comparison, so only real transitions are
                                // collected; a chat still holding no status is set on the first
                                // tick that reaches it.
                                if (liveChat != null && liveChat.getStatus() != type) {
                                    ((MEPLiveChatImpl) liveChat).setStatus(type);
                                    liveChatsUpdated.add(liveChat);
                                }
                            }

                            if (!liveChatsUpdated.isEmpty()) {
                                Log.d(TAG, "Notify callbacks due to office hours changed: liveChats={}", liveChatsUpdated);
                                listener.onEvent(liveChatsUpdated);
                            }
                        }

                        // Read failures are dropped silently; the next tick reads again.
                        @Override
                        public void onError(int errorCode, String errorMsg) {

                        }
                    });
                }

                // Re-posted whether or not a listener exists, keeping the 5 s cadence until
                // cleanup() or a failed channel load removes the message.
                super.sendEmptyMessageDelayed(MSG_POLL, 5000);
            }
        }
    };

    /**
     * Linear search over the enum; the first value whose code equals the routing status wins, and
     * a routing status matching no code falls through to MEPLiveChatClosed.
     */
    private static MEPLiveChatStatus toLiveChatStatus(int routingStatus) {
        Log.v(TAG, "toLiveChatStatus: routingStatus={}", routingStatus);
        MEPLiveChatStatus[] statuses = MEPLiveChatStatus.values();
        for (MEPLiveChatStatus status : statuses) {
            if (status.getCode() == routingStatus) {
                return status;
            }
        }

        // Set as closed if not find
        return MEPLiveChatStatus.MEPLiveChatClosed;
    }

    /**
     * Linear scan that returns the first channel whose binder id matches, or null when none does;
     * TextUtils.equals treats two nulls as equal, so a null id matches a channel that has no
     * binder id.
     */
    private ACDChannel findChannelByBinderId(String binderId) {
        if (acdChannels != null) {
            for (ACDChannel channel : acdChannels.values()) {
                if (TextUtils.equals(channel.getBinderId(), binderId)) {
                    return channel;
                }
            }
        }

        return null;
    }
}
