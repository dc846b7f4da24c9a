/*
 * Defines the view and presenter pair for the transaction detail screen. The presenter resolves a
 * binder ID and a transaction ID into a transaction object by querying the binder first. When the
 * binder is itself a transaction, its transactions are searched by sequence number directly;
 * otherwise the binder is loaded through a BinderInteractor and its transactions are subscribed
 * to. A UserBinderTransaction result goes straight to openTransactionV3Detail, while a
 * BinderTransaction first has its flow fetched through the same interactor before
 * openTransactionV2Detail. The view reference is set in onViewCreate, cleared in onViewDestroy,
 * and checked before every view call.
 */
package com.belrazo.binder.ui.flow.transaction.detail;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.util.Log;

import java.util.List;

public interface TransactionDetailContract {

    interface View extends MvpView {
        void openTransactionV2Detail(BinderFlow flow);
        void openTransactionV3Detail(UserBinderTransaction transaction);
    }

    class Presenter implements MvpPresenter<TransactionDetailContract.View, Void> {

        private TransactionDetailContract.View view;
        /**
         * This is the interactor from the latest loadBinderAndTransactions call. It is null before
         * that call and after cleanup.
         */
        private BinderInteractor interactor;

        @Override
        public void initialize(Void aVoid) {

        }

        @Override
        public void cleanup() {
            // Releasing the interactor and nulling it makes later openTransactionFlow calls do
            // nothing.
            if (interactor != null) {
                interactor.cleanup();
                interactor = null;
            }

        }

        /**
         * The result is delivered as an Object. It is null when the binder is not found or no
         * transaction matches. It is an entry of binder.retrieveTransactions() when the binder is
         * a transaction, and otherwise the result of the subscription path.
         */
        public void findTransaction(String binderId, final String transactionId, final Interactor.Callback<Object> callback) {
            new UserBindersInteractorImpl().queryBinder(binderId, new Interactor.Callback<UserBinder>() {
                @Override
                public void onCompleted(UserBinder binder) {
                    if (binder == null) {
                        callback.onCompleted(null);
                    } else if (binder.isTransaction()) {
                        callback.onCompleted(findTransactionBySequence(transactionId, binder.retrieveTransactions()));
                    } else {
                        loadBinderAndTransactions(binderId, transactionId, callback);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }

        public void loadData(String binderId, String transactionId) {
            findTransaction(binderId, transactionId, new Interactor.Callback<Object>() {
                @Override
                public void onCompleted(Object transaction) {
                    // A transaction that cannot be found is only logged, and no view method is
                    // called.
                    if (transaction == null) {
                        Log.i("ChatContract.Presenter", "Can not find transaction. binderId = {} txId = {}", binderId, transactionId);
                        return;
                    }
                    // The UserBinderTransaction test comes first, so an object matching both types
                    // takes the V3 path.
                    if (transaction instanceof UserBinderTransaction) {
                        if (view != null) {
                            view.openTransactionV3Detail((UserBinderTransaction) transaction);
                        }
                    } else if (transaction instanceof BinderTransaction) {
                        openTransactionFlow((BinderTransaction) transaction);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });
        }

        @Override
        public void onViewDestroy() {
            view = null;
        }

        @Override
        public void onViewCreate(View v) {
            view = v;
        }

        private void loadBinderAndTransactions(String binderId, final String transactionId, final Interactor.Callback<Object> callback) {
            // Each subscription result is reduced to the transaction whose sequence matches.
            // Subscription errors are passed on to the caller's callback.
            final Interactor.Callback<List<BinderTransaction>> transactionSubscribeCallback = new Interactor.Callback<List<BinderTransaction>>() {
                @Override
                public void onCompleted(List<BinderTransaction> transactions) {
                    BinderTransaction transaction = findTransactionBySequence(transactionId, transactions);
                    callback.onCompleted(transaction);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (callback != null) {
                        callback.onError(errorCode, errorMsg);
                    }
                }
            };

            // Loading runs in two stages: a successful binder load triggers the transaction
            // subscription. Both load-error and load-failure reports are forwarded as callback
            // errors.
            BinderInteractor.EmptyOnBinderCallback binderCallback = new BinderInteractor.EmptyOnBinderCallback() {

                @Override
                public void onBinderLoadSuccess(boolean syncing) {
                    // The null check covers cleanup running before the binder finished loading.
                    if (interactor != null) {
                        interactor.subscribeTransactions(transactionSubscribeCallback);
                    }
                }

                @Override
                public void onBinderLoadError(int code, String message) {
                    if (callback != null) {
                        callback.onError(code, message);
                    }
                }

                @Override
                public void onBinderLoadFailed(int code, String message) {
                    if (callback != null) {
                        callback.onError(code, message);
                    }
                }
            };

            // Recreated on each load so it reports to this call's callback, and kept until
            // cleanup(); openTransactionFlow relies on this instance existing.
            if (interactor != null) {
                interactor.cleanup();
            }
            interactor = new BinderInteractorImpl();
            interactor.init(binderCallback);
            interactor.load(binderId, null);
        }

        /**
         * Transactions match by the decimal string of their sequence, so sequence 42 matches "42"
         * but not "042". The first match is returned, or null when there is none; the list must be
         * non-null.
         */
        private BinderTransaction findTransactionBySequence(String transactionId, List<? extends BinderTransaction> transactions) {
            for (BinderTransaction binderTransaction : transactions) {
                if (String.valueOf(binderTransaction.getSequence()).equals(transactionId)) {
                    return binderTransaction;
                }
            }
            return null;
        }

        private void openTransactionFlow(BinderTransaction transaction) {
            if (interactor != null) {
                // A null flow or a detached view leaves the screen unchanged.
                interactor.fetchFlow(transaction, new Interactor.Callback<BinderFlow>() {
                    @Override
                    public void onCompleted(BinderFlow flow) {
                        if (view != null && flow != null) {
                            view.openTransactionV2Detail(flow);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }
                });
            }
        }
    }
}
