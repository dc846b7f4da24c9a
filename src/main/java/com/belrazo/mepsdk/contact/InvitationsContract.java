/*
 * Declares how the invitations screen gets two separate lists of UserRelation, init and pending,
 * from a presenter that takes no initialization data. Each list is first set whole and then kept
 * current by added, updated and deleted calls, which the view applies to the list it was given
 * earlier. Resending an invitation reports back through its own callback, not through the view.
 */
package com.belrazo.mepsdk.contact;

import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

public interface InvitationsContract {
    interface View extends MvpView {

        /**
         * Init and pending lists are kept apart. Each gets a full set, followed by add, update and
         * delete deltas.
         */
        void setInitList(List<UserRelation> userRelations);

        void notifyInitItemsAdded(List<UserRelation> userRelations);

        void notifyInitItemsUpdated(List<UserRelation> userRelations);

        void notifyInitItemsDeleted(List<UserRelation> userRelations);

        void setPendingList(List<UserRelation> userRelations);

        void notifyPendingItemsAdded(List<UserRelation> userRelations);

        void notifyPendingItemsUpdated(List<UserRelation> userRelations);

        void notifyPendingItemsDeleted(List<UserRelation> userRelations);
    }

    /**
     * Void means initialize carries no data for this presenter.
     */
    interface Presenter extends MvpPresenter<View, Void> {

        /**
         * The resend result is delivered through callback rather than the view.
         */
        void resendInvitation(UserRelation userRelation, Interactor.Callback<String> callback);
    }
}
