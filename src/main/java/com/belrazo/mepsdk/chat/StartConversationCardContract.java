/*
 * Pairs a view interface with a concrete presenter that starts a conversation with a relation.
 * `initialize` creates the relation interactor, and `createBelrazoChannel` needs it. The channel
 * call returns a string, which is then used as a binder id to fetch the `UserBinder`, which the
 * view is asked to open. Progress is shown when the request starts and hidden on every outcome
 * while a view is attached. `cleanup` nulls the interactor, after which channel creation silently
 * does nothing.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserRelationInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.mepsdk.util.MepAppUtil;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

public interface StartConversationCardContract {

    interface View extends MvpView {
        void showNetworkError();

        void openBinder(UserBinder binder);
    }

    class Presenter implements MvpPresenter<View, UserRelation> {

        private View view;
        private UserRelationInteractorImpl relationInteractor;
        private UserRelation userRelation;

        @Override
        public void onViewDestroy() {
            this.view = null;
        }

        @Override
        public void initialize(UserRelation userRelation) {
            this.userRelation = userRelation;
            relationInteractor = new UserRelationInteractorImpl();
            relationInteractor.init(SdkFactory.getBinderSdk(), null);
        }

        @Override
        public void onViewCreate(View v) {
            this.view = v;
        }

        @Override
        public void cleanup() {
            if (relationInteractor != null) {
                relationInteractor.cleanup();
                relationInteractor = null;
            }
        }

        /**
         * Uses the argument rather than the field stored by `initialize`, so callers may pass a
         * different relation.
         */
        public void createBelrazoChannel(UserRelation userRelation) {
            // Before `initialize` or after `cleanup`, the interactor is null, so nothing happens
            // and no progress is shown.
            if(relationInteractor !=null){
                if(view!=null) {
                    view.showProgress();
                }
                String welcomeMsg = MepAppUtil.getWelcomeMessage();
                relationInteractor.createBelrazoChannel(userRelation, welcomeMsg, false, new Interactor.Callback<String>() {
                    @Override
                    public void onCompleted(String result) {
                        // The completion string is passed on as the binder id for the follow-up
                        // query.
                        queryBinderByChatId(result);
                    }

                    @Override
                    public void onError(int i, String s) {
                        // A creation failure shows the network alert and clears progress;
                        // `queryBinderByChatId` is never reached.
                        if(view != null) {
                            view.showNetworkError();
                            view.hideProgress();
                        }
                    }
                });
            }
        }

        private void queryBinderByChatId(String binderId) {
            Log.i("StartConversationCardContract.Presenter","queryBinder:chatID=" + binderId);
            InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(binderId,
                    new Interactor.Callback<UserBinder>() {
                        @Override
                        public void onCompleted(UserBinder userBinder) {
                            // If the view was destroyed meanwhile, the fetched binder is dropped
                            // without being opened.
                            if (view != null) {
                                view.openBinder(userBinder);
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            // A query failure only hides progress; no error is shown to the user.
                            if (view != null) {
                               view.hideProgress();
                            }
                        }
                    }
            );
        }

    }
}
