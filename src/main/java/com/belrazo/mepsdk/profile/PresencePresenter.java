/*
 * Keeps a profile view's presence display current for one user. When a view attaches, it asks the
 * PresenceManager once for the user's presence and subscribes to pushed updates; both paths end in
 * view.showPresenceInfo. The view field is the shared gate: each callback drops its result when it
 * is null, and onViewDestroy and cleanup unsubscribe and then clear it, so results that arrive
 * after detach go nowhere.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.PresenceManager;
import com.belrazo.util.Log;

import java.util.Collection;

public class PresencePresenter implements PresenceContract.Presenter {
    private static final String logTag = "PresencePresenter";

    /**
     * Fixed at construction; every query is for this user, and its user id filters the pushed
     * updates.
     */
    private final UserObject user;
    private final PresenceManager presenceManager;
    private PresenceContract.View view;

    /**
     * The callback handler of query user presence status
     */
    private final Interactor.Callback<PresenceInteractor.PresenceData> queryCallback = new Interactor.Callback<PresenceInteractor.PresenceData>() {
        @Override
        public void onCompleted(PresenceInteractor.PresenceData result) {
            // A reply can arrive after the view has detached, and the null check drops it.
            if (view != null) {
                view.showPresenceInfo(result);
            }
        }

        @Override
        public void onError(int errCode, String errMsg) {
            // Failures are only logged, so the view keeps whatever it last showed.
            Log.d(logTag, "query user(id={}) presence status failed, code={}, msg={}", user, errCode, errMsg);
        }
    };

    private final PresenceManager.Listener presenceListener = new PresenceManager.Listener() {
        @Override
        public void onPresentitiesUpdated(Collection<PresenceInteractor.PresenceData> presenceData) {
            if (view == null) {
                return;
            }

            // A batch may carry several users. Only the first entry whose userId equals this
            // user's id is shown, and the loop then stops, so a second entry for the same user in
            // one batch is ignored.
            for (PresenceInteractor.PresenceData data : presenceData) {
                PresenceInteractor.PresenceData target = null;
                if (user.getUserId().equals(data.userId)) {
                    target = data;
                }

                // If it is our user, then notify the view
                if (target != null) {
                    view.showPresenceInfo(target);
                    break;
                }
            }
        }
    };

    /**
     * The PresenceManager is taken from the MEPCoreManager instance once, so subscribe and
     * unsubscribe are called on the same manager.
     */
    public PresencePresenter(UserObject user) {
        this.user = user;
        presenceManager = MEPCoreManager.getInstance().getPresenceManager();
    }

    @Override
    public void cleanup() {
        presenceManager.unsubscribe(presenceListener);
        view = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(Void arg) {
        // do nothing
    }

    @Override
    public void query() {
        // Re-queries on demand; the answer goes through queryCallback, so it shows only while a
        // view is attached.
        presenceManager.query(user, queryCallback);
    }

    @Override
    public void onViewCreate(PresenceContract.View view) {
        this.view = view;
        // The view is set before the query so an early reply is not dropped by the null check.
        presenceManager.query(user, queryCallback);

        // Subscribe to the presence event
        presenceManager.subscribe(presenceListener);
    }

    @Override
    public void onViewDestroy() {
        // Unsubscribe to the presence event
        presenceManager.unsubscribe(presenceListener);

        view = null;
    }

}
