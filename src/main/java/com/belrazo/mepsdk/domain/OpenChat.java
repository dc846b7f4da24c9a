/*
 * Starts the conversation window and defines it. OpenChat.execute builds a ChatActivity start
 * intent for a binder, starts it and completes its callback at once. The getStartIntent variants
 * pack a UserBinderVO or a UserRelationVO, plus an optional folder, feed id or extras, into the
 * intent. ChatActivity checks the intent and registers a local broadcast receiver and an EventBus
 * subscription. It then shows the chat through showChat, or a start-conversation card that an
 * OpenBinderEvent later swaps for the chat. New intents replace the shown chat, and onDestroy
 * undoes both registrations.
 */
package com.belrazo.mepsdk.domain;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.eventbus.OpenBinderEvent;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.vo.UserRelationVO;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.chat.StartConversationCardFragment;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

/**
 * Opens a chat in its conversation window, ChatActivity. The callback completes as soon as the
 * window is started.
 */
public class OpenChat extends UseCase<UserBinder, ApiCallback<Void>> {
    private static final String TAG = "OpenChat";

    private Context context;

    public OpenChat(Context context, ApiCallback<Void> listener) {
        super(listener);
        this.context = context;
    }

    @Override
    public void execute(UserBinder userBinder) {
        Log.i(TAG, "execute: binder={}", userBinder);
        // A null binder starts nothing and never calls the callback.
        if (userBinder == null) {
            return;
        }
        context.startActivity(ChatActivity.getStartIntent(context, userBinder));
        // The callback completes with null right after startActivity, before the window has drawn
        // anything.
        if (argument != null) {
            argument.onCompleted(null);
        }
    }

    @Override
    public void dispose() {

    }

    /**
     * The conversation window: one BinderFragment (chat, files, todos and actions tabs) for the
     * binder in the start intent. The intent extras become the fragment's arguments, so the keys
     * the fragment reads ("UserBinderVO", "BinderFolderVO", "arg_jump_to_tab", "message",
     * "show_no_feed_found_warning", the open-in keys) are put there by getStartIntent*. Started
     * for a relation with no chat yet, it shows the start-conversation card instead, and the chat
     * once the card has created it.
     */
    public static class ChatActivity extends MXActivity {
        private static final String TAG = "ChatActivity";
        /**
         * showChat adds the BinderFragment under this tag, and getBinderFragment finds it by the
         * tag. The start-conversation card has no tag, so it is never returned.
         */
        private static final String FRAGMENT_TAG = "BinderFragment";
        /**
         * The same key carries the feed id in a start intent and in the scroll broadcast.
         */
        private static final String EXTRA_FEED_ID = "feed_id";

        /**
         * Another screen (pins, global search) asks the open chat to scroll to a feed.
         */
        private final BroadcastReceiver scrollToFeedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String feedId = intent.getStringExtra(EXTRA_FEED_ID);
                Log.i(TAG, "onReceive: scroll to feed {}", feedId);
                BinderFragment fragment = getBinderFragment();
                // A missing or empty id is ignored, and so is a broadcast while the card is shown
                // and no chat exists.
                if (fragment != null && !TextUtils.isEmpty(feedId)) {
                    fragment.scrollToFeed(feedId);
                }
            }
        };

        public static Intent getStartIntent(Context context, UserBinder binder) {
            return getStartIntent(context, binder, null, null);
        }

        /**
         * Opens the start-conversation card of a relation.
         */
        public static Intent getStartIntent(Context context, UserRelation relation) {
            Intent intent = new Intent(context, ChatActivity.class);
            // The same rule as the binder overload: any non-Activity context gets
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Only the relation is stored, so onCreate, finding no "UserBinderVO", shows the
            // start-conversation card.
            intent.putExtra(UserRelationVO.NAME, Parcels.wrap(UserRelationVO.from(relation)));
            return intent;
        }

        /**
         * Opens the chat on its files tab at the given folder.
         */
        public static Intent getStartIntent(Context context, UserBinder binder, BinderFolder folder) {
            // Built with no feed id and no extras; a null folder gives the plain chat intent.
            Intent intent = getStartIntent(context, binder, null, null);
            if (folder != null) {
                BinderFolderVO folderVO = new BinderFolderVO();
                folderVO.copyFrom(folder);
                intent.putExtra("BinderFolderVO", Parcels.wrap(folderVO));
                intent.putExtra("arg_jump_to_tab", BinderFragment.TAB_FILES);
            }
            return intent;
        }

        /**
         * feedId (a feed sequence or id) is scrolled to once the binder is loaded; null, empty or
         * "0" scrolls nowhere. extras (may be null) are added to the fragment's arguments.
         */
        public static Intent getStartIntent(Context context, UserBinder binder, String feedId, Bundle extras) {
            Intent intent = new Intent(context, ChatActivity.class);
            // A non-Activity context such as the Application needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The extras are copied in first, so the binder and feed id put below win over the
            // same keys in extras.
            if (extras != null) {
                intent.putExtras(extras);
            }
            if (binder != null) {
                // A null binder leaves out "UserBinderVO"; onCreate then finishes unless the
                // extras supplied it or a relation.
                UserBinderVO binderVO = new UserBinderVO();
                binderVO.copyFrom(binder);
                intent.putExtra("UserBinderVO", Parcels.wrap(binderVO));
            }
            // For example, "0" or "" adds no feed id, while "42" is stored under EXTRA_FEED_ID.
            if (!TextUtils.isEmpty(feedId) && !"0".equals(feedId)) {
                intent.putExtra(EXTRA_FEED_ID, feedId);
            }
            return intent;
        }

        /**
         * Opens the chat with the files and text shared into the app: the chat screen uploads the
         * open-in files to this binder and puts the text in its input box.
         */
        public static Intent getStartIntentForOpenIn(Context context, UserBinderVO binderVO, String message) {
            Intent intent = new Intent(context, ChatActivity.class);
            // Here only an Application context gets FLAG_ACTIVITY_NEW_TASK, unlike getStartIntent,
            // which adds it for any non-Activity context.
            if (context instanceof Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("UserBinderVO", Parcels.wrap(binderVO));
            // The same VO goes under two keys: "UserBinderVO" opens the chat, and
            // "extra_open_in_binder" marks where the shared files go.
            intent.putExtra("extra_open_in_binder", Parcels.wrap(binderVO));
            if (!TextUtils.isEmpty(message)) {
                intent.putExtra("extra_open_in_share_text", message);
            }
            return intent;
        }

        private BinderFragment getBinderFragment() {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            // Returns null while the card is shown or before any fragment is added.
            return fragment instanceof BinderFragment ? (BinderFragment) fragment : null;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            // Without a binder or a relation there is nothing to show, so the activity finishes
            // before setting content or registering anything.
            if (intent == null || intent.getExtras() == null
                    || !(intent.hasExtra("UserBinderVO") || intent.hasExtra(UserRelationVO.NAME))) {
                Log.e(TAG, "onCreate: no chat to open");
                finish();
                return;
            }
            super.setContentView(R.layout.mep_activity_chat);
            LocalBroadcastManager.getInstance(this).registerReceiver(scrollToFeedReceiver,
                    new IntentFilter("com.belrazo.action.SCROLL_TO_FEED"));
            EventBus.getDefault().register(this);
            // A restored fragment is kept: the fragment manager brings it back after recreation.
            if (getSupportFragmentManager().findFragmentById(R.id.layout_fragment) == null) {
                if (intent.hasExtra("UserBinderVO")) {
                    showChat(intent.getExtras());
                } else {
                    StartConversationCardFragment card = new StartConversationCardFragment();
                    // The card gets its own copy of the intent extras as arguments.
                    card.setArguments(new Bundle(intent.getExtras()));
                    // commitNow adds the card at once, so onOpenBinderEvent can see it through
                    // findFragmentById.
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.layout_fragment, card)
                            .commitNow();
                }
            }
        }

        /**
         * The start-conversation card created the chat: show it in place of the card.
         */
        @Subscribe
        public void onOpenBinderEvent(OpenBinderEvent event) {
            UserBinder binder = event.getBinder();
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
            // Only the window showing the card takes the chat it created.
            if (binder == null || isFinishing() || !(shown instanceof StartConversationCardFragment)) {
                return;
            }
            Bundle extras = new Bundle();
            UserBinderVO binderVO = new UserBinderVO();
            binderVO.copyFrom(binder);
            extras.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
            showChat(extras);
        }

        private void showChat(Bundle extras) {
            // The chat is shown through its controller, registered under the chat id (the one a host made for it, or
            // a new one): the screens that open a todo or a signature in the open chat reach its fragment there.
            UserBinder binder = ((UserBinderVO) Parcels.unwrap(extras.getParcelable("UserBinderVO"))).toUserBinder();
            // The controller is looked up under the binder id with the key "ChatController"; a new
            // one is made when none is registered.
            ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBinderId(), "ChatController");
            if (controller == null) {
                controller = new ChatControllerImpl(new ChatImpl(binder));
            }
            BinderFragment fragment = (BinderFragment) controller.createChatFragment();
            // All extras are added to the fragment's own arguments, so the folder, the tab to jump
            // to and the open-in keys reach it.
            fragment.getArguments().putAll(extras);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_fragment, fragment, FRAGMENT_TAG)
                    .commitNow();
            String feedId = extras.getString(EXTRA_FEED_ID);
            // The feed id comes from EXTRA_FEED_ID, which getStartIntent set only for ids other
            // than empty or "0".
            if (!TextUtils.isEmpty(feedId)) {
                fragment.scrollToFeed(feedId);
            }
        }

        /**
         * A new chat intent for this window replaces the shown chat. With
         * "remove_conversation_fragment" the shown one is always dropped first.
         */
        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            // Replacing the stored intent makes later getIntent() calls see this chat rather than
            // the first one.
            setIntent(intent);
            // A relation-only intent has no chat to show, so it is ignored while the window is
            // open.
            if (intent == null || intent.getExtras() == null || !intent.hasExtra("UserBinderVO")) {
                return;
            }
            BinderFragment current = getBinderFragment();
            // Without the flag, showChat's replace still swaps the fragment; with it, the old one
            // is removed first in its own commit.
            if (current != null && intent.getBooleanExtra("remove_conversation_fragment", false)) {
                getSupportFragmentManager().beginTransaction().remove(current).commitNow();
            }
            showChat(intent.getExtras());
        }

        @Override
        public void onBackPressed() {
            BinderFragment fragment = getBinderFragment();
            // The fragment handles back first (closing a todo detail, leaving a file folder).
            if (fragment != null && fragment.onBack()) {
                return;
            }
            super.onBackPressed();
        }

        @Override
        protected void onDestroy() {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(scrollToFeedReceiver);
            // The check is needed because onCreate finishes early without registering when the
            // intent has nothing to open.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            super.onDestroy();
        }
    }
}
