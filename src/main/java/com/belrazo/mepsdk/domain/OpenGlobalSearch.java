package com.belrazo.mepsdk.domain;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MEPMeetUtil;
import com.belrazo.sdk.chat.controller.GlobalSearchController;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import org.parceler.Parcels;

public class OpenGlobalSearch extends UseCase<UserBinder, ApiCallback<Void>> {

    private Context context;

    public OpenGlobalSearch(Context context, ApiCallback<Void> listener) {
        super(listener);
        this.context = context;
    }

    /**
     * A non-null binder scopes the search through an entity that carries only its binder id. A
     * null binder gives an unscoped search.
     */
    @Override
    public void execute(UserBinder userBinder) {
        Intent intent;
        if (userBinder != null) {
            BinderObject entity = new BinderObject();
            entity.setObjectId(userBinder.getBinderId());
            intent = GlobalSearchActivity.getStartIntent(context, entity);
        } else {
            intent = GlobalSearchActivity.getStartIntent(context);
        }
        context.startActivity(intent);
        // The inherited listener is completed with null right after the start call. Nothing waits
        // for a search result.
        if (argument != null) {
            argument.onCompleted(null);
        }
    }

    @Override
    public void dispose() {

    }

    public static class GlobalSearchActivity extends MXActivity {

        private GlobalSearchController searchController;
        private Todo pendingTodo;
        private BinderFile pendingFile;
        private FeedData pendingFeed;
        /**
         * Static, so the most recent getStartIntent call decides it for every instance. Non-null
         * means the search was launched from a chat.
         */
        private static BinderObject launchEntity;

        BroadcastReceiver openFileReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("action_open_binder_file")) {
                    // Posts openPendingItem 500 ms later on the main looper, where
                    // LocalBroadcastManager delivers. The return value is not used.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openPendingItem();
                        }
                    }, 500);

                }
            }
        };

        BroadcastReceiver feedNotFoundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("action_feed_not_found")) {
                    // Runs openPendingItem immediately, unlike the file broadcast.
                    openPendingItem();
                }
            }
        };

        private void registerActionListeners() {
            // Beyond-permission history events are accepted and ignored.
            searchController.setOnMessageHistoryBeyondPermissionEventListener(new EventListener<Long>() {
                @Override
                public void onEvent(Long value) {
                }
            });
            searchController.setOpenTodoActionListener(new ActionListener<Todo>() {
                @Override
                public void onAction(View view, Todo todo) {
                    // Only remembered. It is opened later by openPendingItem once a feed has set
                    // the chat.
                    pendingTodo = todo;
                }
            });
            searchController.setOpenMeetingActionListener(new ActionListener<UserBinder>() {
                @Override
                public void onAction(View param, UserBinder meet) {
                    MEPMeetUtil.showMeetDetailFromSearch(GlobalSearchActivity.this, meet);
                }
            });
            searchController.setOpenChatActionListener(new ActionListener<Chat>() {
                @Override
                public void onAction(View view, Chat chat) {
                    // Opens the chat through the OpenChat use case with no listener. The cast
                    // assumes the SDK's ChatImpl.
                    new OpenChat(GlobalSearchActivity.this, null).execute(((ChatImpl) chat).getUserBinder());
                }
            });
            searchController.setOpenFeedActionListener(new ActionListener<FeedData>() {
                @Override
                public void onAction(View param, FeedData feed) {
                    pendingFile = null;
                    pendingTodo = null;
                    pendingFeed = feed;
                    if (launchEntity != null) {//if launched from chat page, send msg and finish the search activity
                        Intent intent = new Intent("com.belrazo.action.SCROLL_TO_FEED");
                        intent.putExtra("feed_id", feed.getFeedID());
                        LocalBroadcastManager.getInstance(GlobalSearchActivity.this).
                                sendBroadcast(intent);
                        finish();
                        return;
                    }
                    Intent intent = OpenChat.ChatActivity.getStartIntent(GlobalSearchActivity.this, ((ChatImpl) feed.getChat()).getUserBinder(), feed.getFeedID(), null);
                    startActivity(intent);
                }
            });
            searchController.setOpenBinderFileActionListener(new ActionListener<BinderFile>() {
                @Override
                public void onAction(View param, BinderFile file) {
                    pendingFile = file;
                }
            });
        }

        private boolean openPendingItem() {
            if (pendingFeed == null) return false;
            ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance().
                    getObject(((ChatImpl) pendingFeed.getChat()).getUserBinder().getBinderId(), "ChatController");
            if (controller != null && pendingFile != null) {
                if (pendingFile instanceof SignatureFile) {
                    controller.openSignature("" + pendingFile.getSequence());
                } else {
                    controller.openFile("" + pendingFile.getSequence());
                }
                pendingFile = null;
                return true;
            } else if (controller != null && pendingTodo != null) {
                controller.openTodo("" + ((TodoImpl) pendingTodo).getAbsTodo().getSequence());
                pendingTodo = null;
                return true;
            }
            return false;
        }

        public static Intent getStartIntent(Context context) {
            // Clears the shared scope, so a new unscoped launch does not inherit the last chat.
            launchEntity = null;
            Intent intent = new Intent(context, GlobalSearchActivity.class);
            if (context instanceof Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return intent;
        }

        public static Intent getStartIntent(Context context, BinderObject entity) {
            // Records the scope and also puts the entity's ids in the "entity" extra, which the
            // search fragment receives with the rest of the extras.
            launchEntity = entity;
            Intent intent = new Intent(context, GlobalSearchActivity.class);
            if (context instanceof Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            EntityVO entityVO = new BinderObjectVO();
            entityVO.setItemId(entity.getId());
            entityVO.setObjectId(entity.getObjectId());
            intent.putExtra("entity", Parcels.wrap(entityVO));
            return intent;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // After recreation the activity is not rebuilt. It starts a fresh instance with the
            // saved scope, or unscoped if none was saved, and finishes itself. Those
            // getStartIntent calls also reset the static scope.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("entity")) {
                    startActivity(getStartIntent(this, ((BinderObjectVO) Parcels.unwrap(savedInstanceState.getParcelable("entity"))).toBinderObject()));
                } else {
                    startActivity(getStartIntent(this));
                }
                finish();
                return;
            }

            super.setContentView(R.layout.mep_activity_global_search);
            // Both receivers are registered only on a normal start and are unregistered in
            // onDestroy.
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_open_binder_file");
            LocalBroadcastManager.getInstance(this).registerReceiver(openFileReceiver, filter);
            IntentFilter filter1 = new IntentFilter();
            filter1.addAction("action_feed_not_found");
            LocalBroadcastManager.getInstance(this).registerReceiver(feedNotFoundReceiver, filter1);
            searchController = new GlobalSearchControllerImpl();
            registerActionListeners();
            // The fragment is added only when the container is empty. All intent extras, including
            // "entity", become its arguments.
            if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
                Bundle args = new Bundle();
                Intent intent = getIntent();
                if (intent != null && intent.getExtras() != null) {
                    args.putAll(intent.getExtras());
                }
                Fragment fragment = searchController.createSearchFragment();
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
            }
        }

        @Override
        protected void onDestroy() {
            if (searchController != null) {
                searchController.cleanup();
                searchController = null;
            }
            LocalBroadcastManager.getInstance(this).unregisterReceiver(openFileReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(feedNotFoundReceiver);
            super.onDestroy();
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saved only for scoped searches, so onCreate can relaunch with the same chat after
            // recreation.
            if (launchEntity != null) {
                BinderObjectVO vo = new BinderObjectVO();
                vo.setItemId(launchEntity.getId());
                vo.setObjectId(launchEntity.getObjectId());
                outState.putParcelable("entity", Parcels.wrap(vo));
            }
        }

    }
}
