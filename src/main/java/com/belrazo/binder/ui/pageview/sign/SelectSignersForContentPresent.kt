/*
 * Copies a signature file from one binder into another, reassigns its signers and then opens the
 * copy, reporting progress and errors through the view. copySignature is the entry point: a local
 * destination binder is synced first and the call repeats with the synced id, otherwise the
 * content is copied and the chain deleteSigners, updateSignatureSigners, updateSignature and
 * findNextSignFileName runs, each step starting from the previous step's success callback.
 * initialize must run before copySignature because it creates mInteractorImpl. mView is nullable
 * and set only between onViewCreate and onViewDestroy. Every failure hides progress and passes
 * whether the error code was 3000.
 */
package com.belrazo.binder.ui.pageview.sign

import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.BinderPageElement
import com.belrazo.binder.model.entity.BinderSignee
import com.belrazo.binder.model.entity.SignatureFile
import com.belrazo.binder.model.entity.UserBinder
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl
import com.belrazo.binder.model.interactor.Interactor
import com.belrazo.binder.model.interactor.SignatureInteractorImpl
import com.belrazo.binder.model.util.LocalBoardUtils
import com.belrazo.binder.ui.eventbus.ActionEvent
import com.belrazo.binder.ui.eventbus.SwitchBinderEvent
import com.belrazo.binder.ui.util.BinderFileUtil
import com.belrazo.sdk.common.impl.InteractorFactory
import com.belrazo.util.Log
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SelectSignersForContentPresent : SelectSignersForContentContract.Presenter {
    var mView: SelectSignersForContentContract.View? = null
    /**
     * Lateinit, so calling copySignature before initialize throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mInteractorImpl: SignatureInteractorImpl

    override fun initialize(data: Void?) {
        mInteractorImpl = SignatureInteractorImpl()
        // Registration must be paired with cleanup, or the default bus keeps a reference to this
        // presenter and keeps delivering events to it.
        EventBus.getDefault().register(this)
    }

    override fun cleanup() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onSubscribeEvent(event: ActionEvent) {
        when (event.getId()) {
            // Only action id 213 is handled, by closing the UI; every other id is ignored.
            213 -> {
                mView?.closeUI()
            }
        }
    }

    override fun onViewCreate(view: SelectSignersForContentContract.View?) {
        // All view calls use safe calls, so callbacks that finish after onViewDestroy do nothing
        // visible.
        this.mView = view
    }

    override fun onViewDestroy() {
        this.mView = null
    }

    override fun copySignature(originalBinderId: String, dstBinderId: String, signatureFileId: String, signers: List<BinderSignee>, title: String) {
        mView?.showProgress()
        val binderObject = BinderObject(dstBinderId)
        if (binderObject.isLocal) {
            // A local binder is synced first, then the copy is retried against the synced binder
            LocalBoardUtils.syncLocalBoard(dstBinderId, object : Interactor.Callback<String> {
                override fun onCompleted(response: String?) {
                    val userBindersInteractor = InteractorFactory.getInstance().makeUserBindersInteractor()
                    // The synced id from the sync callback is asserted non-null; a null response
                    // throws here.
                    userBindersInteractor.queryBinder(response!!, object : Interactor.Callback<UserBinder> {
                        override fun onCompleted(result: UserBinder) {
                            Log.i("c", "queryBinder: success==" + result)
                            // The event carries the old local id and the queried binder, and the
                            // copy is then retried with the synced id; the retry takes the
                            // non-local path only if BinderObject(response).isLocal is false.
                            val event = SwitchBinderEvent(null, dstBinderId, result)
                            EventBus.getDefault().post(event)
                            copySignature(originalBinderId, response, signatureFileId, signers, title)
                        }

                        override fun onError(errorCode: Int, message: String) {
                            Log.e("SelectSignersForContentPresent", "queryBinder: errorCode={}, message={}", errorCode, message)
                            mView?.hideProgress()
                            // The view gets true only for error code 3000 and false for any other
                            // code.
                            mView?.showErrorMessage(errorCode == 3000)
                        }
                    })
                }

                override fun onError(errorCode: Int, message: String?) {
                    mView?.hideProgress()
                    mView?.showErrorMessage(errorCode == 3000)
                }
            })
            return
        }
        mInteractorImpl.copyContentLibrary(originalBinderId, dstBinderId, signatureFileId, object : Interactor.Callback<SignatureFile> {
            override fun onCompleted(result: SignatureFile?) {
                result?.apply {
                    // Signees are paired with signers by position, so orderedSignees must have at
                    // least as many entries as signers.
                    val signees = this.orderedSignees
                    val deletedSignIds = mutableListOf<String>()
                    val newSignIds = mutableListOf<String>()
                    val userIds = mutableListOf<String>()
                    val removedElements = mutableListOf<BinderPageElement>()
                    signers.forEach {
                        // indexOf returns the first equal entry, so the index equals the loop
                        // position only when the signers are distinct. For example, signers [A, B
                        // disabled, C] give deletedSignIds [s1], newSignIds [s0, s2] and userIds
                        // [A, C].
                        val signee = signees.get(signers.indexOf(it))
                        if (it.isDisabled) {
                            deletedSignIds.add(signee.id)
                            removedElements.addAll(signee.elements)
                        } else {
                            newSignIds.add(signee.id)
                            userIds.add(it.tempActor.userId)
                        }
                    }
                    // With no disabled signers, the element and signer deletions are skipped
                    // entirely.
                    if (deletedSignIds.isEmpty()) {
                        updateSignatureSigners(dstBinderId, this, newSignIds, userIds, title)
                    } else {
                        // The removed elements are grouped by page, and one delete request is
                        // issued for each page that has any.
                        pages.forEach { page ->
                            val elements = mutableListOf<BinderPageElement>()
                            removedElements.forEach {
                                if (it.pageId == page.id) {
                                    elements.add(it)
                                }
                            }
                            if (elements.isNotEmpty()) {
                                // Success is ignored here, and deleteSigners below is called as
                                // soon as these requests are issued, not from their callbacks.
                                mInteractorImpl.deleteSignatureElements(this.objectId, page.id, elements, object : Interactor.Callback<Void> {
                                    override fun onCompleted(result: Void?) {
                                    }

                                    override fun onError(errorCode: Int, message: String?) {
                                        mView?.hideProgress()
                                        mView?.showErrorMessage(errorCode == 3000)
                                    }
                                })
                            }
                        }
                        deleteSigners(deletedSignIds, this, dstBinderId, newSignIds, userIds, title)
                    }

                }
            }

            override fun onError(errorCode: Int, message: String?) {
                mView?.hideProgress()
                mView?.showErrorMessage(errorCode == 3000)
            }
        })
    }

    /**
     * Only after the disabled signees are removed does the signer update run on the remaining
     * ones.
     */
    private fun deleteSigners(removeIds: MutableList<String>, file: SignatureFile, dstBinderId: String, newSignIds: MutableList<String>, userIds: MutableList<String>, name: String) {
        mInteractorImpl.deleteSigner(removeIds, file, object : Interactor.Callback<Void> {
            override fun onCompleted(result: Void?) {
                updateSignatureSigners(dstBinderId, file, newSignIds, userIds, name)
            }

            override fun onError(errorCode: Int, message: String?) {
                mView?.hideProgress()
                mView?.showErrorMessage(errorCode == 3000)
            }
        })
    }

    private fun updateSignatureSigners(binderId: String, sig: SignatureFile, newSignIds: MutableList<String>, userIds: MutableList<String>, name: String) {
        // newSignIds and userIds are parallel lists built in the same loop, so entry i of one
        // belongs to entry i of the other.
        mInteractorImpl.updateSignatureSigner(binderId, sig.id, newSignIds, userIds, object : Interactor.Callback<Void> {
            override fun onCompleted(result: Void?) {
                updateSignature(sig, name)
            }

            override fun onError(errorCode: Int, message: String?) {
                mView?.hideProgress()
                mView?.showErrorMessage(errorCode == 3000)
            }
        })
    }

    /**
     * The copy is renamed to a name that does not clash with the file names returned by the
     * lookup, and only after the rename succeeds is it opened in the view.
     */
    private fun updateSignature(sig: SignatureFile, name: String) {
        findNextSignFileName(sig.objectId, name, object : Interactor.Callback<String> {
            override fun onCompleted(response: String?) {
                mInteractorImpl.updateSignatureFile(sig, response, false, object : Interactor.Callback<Void> {
                    override fun onCompleted(result: Void?) {
                        mView?.hideProgress()
                        mView?.openSignatureFile(sig)
                    }

                    override fun onError(errorCode: Int, message: String?) {
                        mView?.hideProgress()
                        mView?.showErrorMessage(errorCode == 3000)
                    }
                })
            }

            override fun onError(errorCode: Int, message: String?) {
                mView?.hideProgress()
                mView?.showErrorMessage(errorCode == 3000)
            }
        })
    }

    /**
     * It is called with the signature file's objectId as the binder whose signature files are
     * listed.
     */
    private fun findNextSignFileName(dstBinderId: String, name: String, callback: Interactor.Callback<String>) {
        val binderObject = BinderObject(dstBinderId)
        val interactor = BinderFileFolderInteractorImpl()
        interactor.init(binderObject, null, null)
        // The interactor is cleaned up inside both callbacks, so the subscription serves a single
        // answer.
        interactor.subscribeSignatureFiles(object : Interactor.Callback<List<SignatureFile>> {
            override fun onCompleted(existingFiles: List<SignatureFile>) {
                val names = ArrayList<String>(existingFiles.size)
                existingFiles.forEach { names.add(it.name) }
                // BinderFileUtil.getNextName derives the result from the requested name and the
                // names of the files already present.
                callback.onCompleted(BinderFileUtil.getNextName(name, names))
                interactor.cleanup()
            }

            override fun onError(errorCode: Int, message: String) {
                // If the listing fails, the requested name is passed on unchanged, so the rename
                // and open still go ahead.
                callback.onCompleted(name)
                interactor.cleanup()
            }
        })
    }
}
