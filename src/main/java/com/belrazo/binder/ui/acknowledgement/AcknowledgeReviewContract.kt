/*
 * Backs a screen that lists a transaction's attachments for review before acknowledgement, as a
 * view interface plus a presenter. initialize registers the presenter on the default EventBus and
 * builds a BinderTransactionInteractor for the given transaction. onViewCreate then asks that
 * interactor for the references, keeps those whose original file is not deleted, and passes them
 * to the view. An ActionEvent with id 194 makes the view close. initialize must run before
 * onViewCreate and cleanup, because both use the lateinit interactor.
 */
package com.belrazo.binder.ui.acknowledgement

import com.belrazo.binder.model.entity.BinderReference
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.interactor.BinderTransactionInteractor
import com.belrazo.binder.model.interactor.BinderTransactionInteractorImpl
import com.belrazo.binder.model.interactor.Interactor
import com.belrazo.binder.ui.base.MvpPresenterBase
import com.belrazo.binder.ui.base.MvpView
import com.belrazo.binder.ui.eventbus.ActionEvent
import com.belrazo.util.Log
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class AcknowledgeReviewContract {
    /**
     * View
     */
    interface AcknowledgeReviewView : MvpView {
        fun showAttachmentList(binderReferences: List<BinderReference>);
        fun onClose()
    }

    /**
     * Presenter
     */
    class Presenter : MvpPresenterBase<AcknowledgeReviewView, BinderTransaction>() {

        companion object {
            var TAG: String = "AcknowledgeReviewContract.Presenter"
        }

        lateinit var mInteractor: BinderTransactionInteractor;

        /**
         * The result arrives through the interactor callback, not as a return value, so the view
         * is updated whenever onCompleted fires.
         */
        private fun fetchAttachments() {
            if (mInteractor != null) {
                mInteractor.subscribeReferences(object : Interactor.Callback<List<BinderReference>> {
                    override fun onCompleted(result: List<BinderReference>?) {
                        Log.i(TAG, "fetchFlowAttachments: success")
                        val references = mutableListOf<BinderReference>()
                        // A null or empty result still reaches the view as an empty list. For
                        // example, three references with one deleted original give the view two.
                        result.let {
                            if(it != null && it.isNotEmpty()) {
                                for (ref in it) {
                                    if(!ref.isOriginalFileDeleted()) {
                                        references.add(ref)
                                    }
                                }
                            }
                        }
                        // If no view is attached at callback time, the list is dropped.
                        mView?.showAttachmentList(references)
                    }

                    // Errors are only logged, so the view keeps whatever list it already had.
                    override fun onError(errorCode: Int, message: String) {
                        Log.e(TAG, "fetchFlowAttachments: errorCode={}, message={}", errorCode, message)
                    }
                })
            }
        }

        override fun cleanup() {
            super.cleanup()
            // This throws if initialize never ran, because mInteractor is lateinit.
            mInteractor.cleanup()
            EventBus.getDefault().unregister(this)
        }

        /**
         * This is delivered only while the presenter is registered, from initialize until cleanup.
         */
        @Subscribe
        fun onSubscribeEvent(event: ActionEvent) {
            when (event.getId()) {
                // Id 194 closes the view, and every other id is ignored.
                194 -> mView?.onClose()
            }
        }

        override fun initialize(model: BinderTransaction?) {
            // Registration happens here and is undone in cleanup, so initialize and cleanup should
            // run once each, in that order.
            EventBus.getDefault().register(this);
            mInteractor = BinderTransactionInteractorImpl();
            mInteractor.init(model, null);
        }

        override fun onViewCreate(view: AcknowledgeReviewView?) {
            super.onViewCreate(view);
            fetchAttachments();
        }


    }
}
