/*
 * Drives the signed-in user's own profile detail screen. It shows user info and, when presence is
 * enabled, queries presence once and then follows self-presence changes. initialize adds the
 * profile callback and onViewCreate subscribes the self listener; cleanup removes both, so it must
 * run to undo registrations made in both places. onViewDestroy only clears view while those
 * registrations stay, so every callback checks view for null before using it.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.core.ACLManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.PresenceManager;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.R;

/**
 * Field initializers for profileCallback and selfListener run before the constructor body, so both
 * listeners exist by the time initialize or onViewCreate registers them.
 */
final class MyInternalProfileDetailPresenterImpl implements MyInternalProfileDetailContract.Presenter {
    private final PresenceManager presenceManager;
    private final MyProfileInteractor myProfileInteractor;
    private MyInternalProfileDetailContract.View view;

    public MyInternalProfileDetailPresenterImpl() {
        this.myProfileInteractor = MyProfileInteractorImpl.getInstance();
        this.presenceManager = MEPCoreManager.getInstance().getPresenceManager();
    }

    @Override
    public void cleanup() {
        myProfileInteractor.removeMyProfileCallback(profileCallback);
        presenceManager.unsubscribeSelfListener(selfListener);
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void onViewCreate(MyInternalProfileDetailContract.View view) {
        this.view = view;
        final Me currentUser = myProfileInteractor.getCurrentUser();
        // Guards against a null argument, since this.view was just assigned from it.
        if (this.view != null) {
            this.view.showUserInfo(currentUser);
        }
        if (FeatureConfig.isUserPresenceEnabled()) {
            // The query result is shown with currentUser as read at view creation, while later
            // updates from selfListener read the current user again.
            presenceManager.query(currentUser, new Interactor.Callback<PresenceInteractor.PresenceData>() {
                @Override
                public void onCompleted(PresenceInteractor.PresenceData presenceData) {
                    if (MyInternalProfileDetailPresenterImpl.this.view != null) {
                        MyInternalProfileDetailPresenterImpl.this.view.showPresence(presenceData, currentUser);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    // do nothing
                }
            });
            // Subscribed here, not in initialize, and only when presence is enabled; cleanup
            // unsubscribes it even if it was never subscribed.
            presenceManager.subscribeSelfListener(selfListener);
        }
    }

    @Override
    public boolean showTodo() {
        ACLManager aclManager = MEPCoreManager.getInstance().getACLManager();
        // To-do is shown only when the ACL allows it and the enable_todo flag is on; either one
        // alone is not enough.
        return aclManager.showToDo() && Flaggr.getInstance().isEnabled(R.bool.enable_todo);
    }

    @Override
    public void initialize(Void data) {
        myProfileInteractor.addMyProfileCallback(profileCallback);
    }

    /**
     * Added in initialize and removed in cleanup; each profile update pushes a fresh current user
     * to the view.
     */
    private final MyProfileInteractor.MyProfileCallbackAdapter profileCallback = new MyProfileInteractor.MyProfileCallbackAdapter() {
        @Override
        public void onProfileUpdated() {
            if (view != null) {
                view.showUserInfo(myProfileInteractor.getCurrentUser());
            }
        }
    };

    /**
     * Each self-presence change is shown against the current user, read again at that moment.
     */
    private final PresenceManager.SelfListener selfListener = new PresenceManager.SelfListener() {
        @Override
        public void onSelfUpdated(PresenceInteractor.PresenceData presenceData) {
            if (view != null) {
                view.showPresence(presenceData, myProfileInteractor.getCurrentUser());
            }
        }
    };
}
