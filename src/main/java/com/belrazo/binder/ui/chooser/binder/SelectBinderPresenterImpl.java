/*
 * Presents the list of binders a user can pick from. initialize builds the binder interactor and,
 * when the group has ACD enabled, a channel interactor for the user's org; onViewCreate then shows
 * progress, registers this presenter for binder create/delete callbacks and loads the list.
 * Loading subscribes to the user's binders and, when ACD applies, appends the ACD binders whose
 * ids match a retrieved channel before handing the combined list to the view. Selecting a board
 * posts an ActionEvent on the default EventBus. Creating a binder reports success or failure to
 * the view, and cleanup releases both interactors.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.ACDChannel;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.ACDChannelListInteractor;
import com.belrazo.binder.model.interactor.ACDChannelListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implementation of {@link SelectBinderPresenter}.
 */
public class SelectBinderPresenterImpl extends MvpPresenterBase<SelectBinderView, Void>
        implements SelectBinderPresenter, UserBindersInteractor.OnUserBinderCallback {

    private static final String TAG = "SelectBinderPresenterImpl";

    /**
     * Created in initialize, and every load, retrieve and create call goes through it, so
     * initialize must run before onViewCreate.
     */
    private UserBindersInteractor binderInteractor;
    /**
     * Stays null unless the group had ACD enabled when initialize ran; while it is null,
     * loadBinders and retrieveBinders skip the ACD merge.
     */
    private ACDChannelListInteractor acdChannelListInteractor;

    /**
     * Releases each interactor and nulls its field, so a repeated cleanup call does nothing more.
     */
    @Override
    public void cleanup() {
        super.cleanup();

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (acdChannelListInteractor != null) {
            acdChannelListInteractor.cleanup();
            acdChannelListInteractor = null;
        }
    }

    /**
     * Any creation or deletion reloads the whole list with action id 0, which never blocks the ACD
     * merge.
     */
    @Override
    public void onUserBindersCreated(List<UserBinder> binders) {
        loadBinders(0);
    }

    @Override
    public void onUserBindersDeleted(List<UserBinder> binders) {
        loadBinders(0);
    }

    /**
     * Updates do not trigger a reload, so the list keeps its current entries.
     */
    @Override
    public void onUserBindersUpdated(List<UserBinder> binders) {
    }

    /**
     * Wraps the binder and the "action_id" int from data in an ActionEvent and attaches the whole
     * bundle as its tag for subscribers; a null binder is logged and nothing is posted.
     */
    @Override
    public void onBoardSelected(UserBinder binder, Bundle data) {
        if (binder == null) {
            Log.w(TAG, "onBoardSelected: invalid binder!");
            return;
        }

        ActionEvent event = new ActionEvent(binder, data.getInt("action_id"));
        event.setTag(data);
        EventBus.getDefault().post(event);
    }

    @Override
    public void initialize(Void model) {
        binderInteractor = createUserBindersInteractor();
        // The ACD flag is read only here for creating the channel interactor; if it is false now,
        // no channel interactor exists later.
        if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().isACDEnabled()) {
            acdChannelListInteractor = new ACDChannelListInteractorImpl();
            acdChannelListInteractor.init(MyProfileInteractorImpl.getInstance().getOrgId(), null);
        }
    }

    @Override
    public void onViewCreate(SelectBinderView view) {
        super.onViewCreate(view);

        // Progress stays visible until one of loadBinders' callbacks calls hideProgress.
        mView.showProgress();

        // Registering here makes onUserBindersCreated and onUserBindersDeleted reload the list.
        binderInteractor.setOnUserBinderCallback(this);
        loadBinders(0);
    }

    /**
     * Shows the subscribed binders. When ACD is enabled, the channel interactor exists and
     * actionId is neither 115 nor 180, it first fetches channels and appends the matching ACD
     * binders, falling back to the plain list if channel retrieval fails.
     */
    @Override
    public void loadBinders(int actionId) {
        binderInteractor.subscribe(true, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> response) {
                if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().isACDEnabled()
                        && actionId != 115 && actionId != 180 && acdChannelListInteractor != null) {
                    if (acdChannelListInteractor != null) {
                        acdChannelListInteractor.retrieveChannels(
                                new Interactor.Callback<List<ACDChannel>>() {
                                    @Override
                                    public void onCompleted(List<ACDChannel> channels) {
                                        List<UserBinder> acdBinders = MEPCoreManager.getInstance()
                                                .getACDManager().retrieve();
                                        // Copies the subscribed binders, so the merge never adds
                                        // to the interactor's collection.
                                        List<UserBinder> allBinders = new ArrayList<>(response);
                                        if (channels != null && acdBinders != null) {
                                            // Each channel/binder pair whose binder ids
                                            // StringUtils.equals reports equal appends that binder
                                            // unless it is a leave-message binder. For example, 3
                                            // binders plus 2 channels matching 2 ACD binders give
                                            // 5 items, and a binder matching two channels is added
                                            // twice.
                                            for (ACDChannel channel : channels) {
                                                for (UserBinder binder : acdBinders) {
                                                    if (StringUtils.equals(channel.getBinderId(),
                                                            binder.getBinderId())
                                                            && !binder.isACDLeaveMessageBinder()) {
                                                        allBinders.add(binder);
                                                    }
                                                }
                                            }
                                        }
                                        mView.hideProgress();
                                        mView.setListItems(allBinders);
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        mView.hideProgress();
                                        mView.setListItems(response);
                                    }
                                });
                    }
                } else {
                    mView.hideProgress();
                    mView.setListItems(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Error when retrieveBinders: errorCode = {}, message = {}", errorCode,
                        message);

                // Progress is hidden, but setListItems is not called, so the view keeps what it
                // showed before.
                mView.hideProgress();
            }
        });
    }

    /**
     * Follows the same flow as loadBinders, except that there is no action id check and
     * leave-message binders are not skipped. The result goes to listener, if it is non-null,
     * instead of the view. A failure of the binder retrieval itself is only logged.
     */
    @Override
    public void retrieveBinders(final Interactor.Callback<List<UserBinder>> listener) {
        binderInteractor.retrieveBinders(true, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> response) {
                if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().isACDEnabled()
                        && acdChannelListInteractor != null) {
                    if (acdChannelListInteractor != null) {
                        acdChannelListInteractor.retrieveChannels(
                                new Interactor.Callback<List<ACDChannel>>() {
                                    @Override
                                    public void onCompleted(List<ACDChannel> channels) {
                                        List<UserBinder> acdBinders = MEPCoreManager.getInstance()
                                                .getACDManager().retrieve();
                                        // The copy keeps the merged ACD binders out of the
                                        // interactor's collection.
                                        List<UserBinder> allBinders = new ArrayList<>(response);
                                        if (channels != null && acdBinders != null) {
                                            for (ACDChannel channel : channels) {
                                                for (UserBinder binder : acdBinders) {
                                                    if (StringUtils.equals(channel.getBinderId(),
                                                            binder.getBinderId())) {
                                                        allBinders.add(binder);
                                                    }
                                                }
                                            }
                                        }
                                        if (null != listener) {
                                            listener.onCompleted(allBinders);
                                        }
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        if (null != listener) {
                                            // A channel failure falls back to a copy of the plain
                                            // binder list.
                                            listener.onCompleted(new ArrayList<>(response));
                                        }
                                    }
                                });
                    }
                } else {
                    if (null != listener) {
                        listener.onCompleted(new ArrayList<>(response));
                    }
                }

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Error when retrieveBinders: errorCode = {}, message = {}", errorCode,
                        message);
            }
        });
    }

    @Override
    public void createBinder(String name) {
        // Progress is hidden on both outcomes before the view is told the result.
        showProgress();
        binderInteractor.createBinder(name, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);

                hideProgress();

                mView.onNewBinderCreateSuccess(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);

                hideProgress();
                mView.onNewBinderCreateFailed(errorCode, message);
            }
        });
    }

    /**
     * Package-private factory called from initialize; overriding it supplies a different
     * interactor.
     */
    UserBindersInteractor createUserBindersInteractor() {
        return new UserBindersInteractorImpl();
    }

    /**
     * A binder counts as writable only when it is non-null, BinderUtil.canWrite allows it and it
     * is not suspended.
     */
    public static boolean canWrite(UserBinder binder) {
        return binder != null && BinderUtil.canWrite(binder) && !binder.isSuspended();
    }

    /**
     * Removes only the first binder whose id equals filterId. A null collection or an empty
     * filterId leaves everything untouched, and the collection's iterator must support remove.
     */
    public static void removeCurrentBinder(Collection<UserBinder> binders, String filterId) {
        if (binders == null || TextUtils.isEmpty(filterId)) {
            Log.w(TAG, "removeCurrentBinder: ignored!");
            return;
        }

        Iterator<UserBinder> it = binders.iterator();
        while (it.hasNext()) {
            UserBinder binder = it.next();
            if (TextUtils.isEmpty(filterId)) {
                break;
            }
            if (TextUtils.equals(binder.getBinderId(), filterId)) {
                it.remove();
                break;
            }
        }
    }

    /**
     * Keeps a binder only if canWrite holds and its inbox is not inactivated; for action ids 124
     * and 125, social conversations are also dropped. For example, a writable binder A, a
     * suspended binder and a writable social conversation with actionId 124 leave just A.
     */
    public static void removeReadOnlyBinders(Collection<UserBinder> binders, int actionId) {
        if (binders == null) {
            Log.w(TAG, "removeReadOnlyBinders: ignored!");
            return;
        }
        Iterator<UserBinder> iterator = binders.iterator();
        while (iterator.hasNext()) {
            UserBinder b = iterator.next();
            if (canWrite(b) && !BinderUtil.isInboxInactivated(b)) {
                // This will remove the social conversations.
                if (actionId == 124 || actionId == 125) {
                    if (BinderUtil.isSocialConversation(b)) {
                        iterator.remove();
                    }
                }
            } else {
                iterator.remove();
            }
        }
    }
}
