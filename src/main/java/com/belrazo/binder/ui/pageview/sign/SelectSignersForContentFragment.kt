package com.belrazo.binder.ui.pageview.sign

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.BinderSignee
import com.belrazo.binder.model.entity.SignatureFile
import com.belrazo.binder.ui.base.MvpFragment
import com.belrazo.binder.ui.common.Navigator
import com.belrazo.binder.ui.util.UIDevice
import com.belrazo.binder.ui.util.UserNameUtil
import com.belrazo.mepsdk.R

/**
 * Copies a content-library signature file into another binder: each signer role of the file gets
 * a member of that binder, or is turned off; Continue makes the copy and opens it.
 */
class SelectSignersForContentFragment : MvpFragment<SelectSignersForContentContract.Presenter>(),
    SelectSignersForContentContract.View, SelectSignerForContentAdapter.OnActionListener {

    private lateinit var mAdapter: SelectSignerForContentAdapter
    private lateinit var mContinueButton: Button
    private lateinit var mSignatureFile: SignatureFile
    private lateinit var mOriginalBinderId: String
    private lateinit var mDstBinderId: String
    private lateinit var mFileId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments ?: Bundle()
        mOriginalBinderId = args.getString("extra_args_content_library_orginal_binder_id") ?: ""
        mDstBinderId = args.getString("extra_args_content_library_dst_binder_id") ?: ""
        mFileId = args.getString("extra_args_content_library_esign_file_id") ?: ""
        mSignatureFile = SignatureFile()
        mSignatureFile.objectId = mOriginalBinderId
        mSignatureFile.id = mFileId
        mPresenter = SelectSignersForContentPresent()
        mPresenter.initialize(null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.fragment_select_signers_for_content, container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar: Toolbar = view.findViewById(R.id.toolbar)
        toolbar.title = mSignatureFile.name
        toolbar.setNavigationOnClickListener { closeUI() }

        mAdapter = SelectSignerForContentAdapter()
        mAdapter.mDstBinder = BinderObject(mDstBinderId)
        mAdapter.mActionListener = this
        mAdapter.setOrdered(mSignatureFile.isOrderSign)
        mAdapter.setSignees(mSignatureFile.orderedSignees)
        val recyclerView: RecyclerView = view.findViewById(R.id.select_signers_recycler)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = mAdapter

        mContinueButton = view.findViewById(R.id.btn_continue)
        mContinueButton.setOnClickListener {
            mPresenter.copySignature(mOriginalBinderId, mDstBinderId, mFileId, mAdapter.mSignees, mSignatureFile.name)
        }
        updateContinueButton()
        mPresenter.onViewCreate(this)
    }

    /**
     * Continue needs a member for every role left on.
     */
    private fun updateContinueButton() {
        mContinueButton.isEnabled = mAdapter.mSignees.all { it.isDisabled || it.tempActor != null }
    }

    /**
     * Picks the member of the destination binder who takes the role.
     */
    override fun onAction(signer: BinderSignee) {
        val members = BinderObject(mDstBinderId).members ?: return
        val names = members.map { UserNameUtil.getDisplayName(it) }.toTypedArray()
        AlertDialog.Builder(requireContext())
            .setItems(names) { _, which ->
                mAdapter.setSelectMember(signer.id, members[which])
                updateContinueButton()
            }
            .show()
    }

    override fun enableSigner(enabled: Boolean) {
        updateContinueButton()
    }

    override fun showErrorMessage(isNetworkError: Boolean) {
        Toast.makeText(
            context,
            if (isNetworkError) R.string.Please_try_again_once_you_have_a_network_connection else R.string.Something_went_wrong,
            Toast.LENGTH_LONG
        ).show()
    }

    override fun openSignatureFile(file: SignatureFile) {
        Navigator.navigateToViewSignAtFile(context, BinderObject(file.objectId), file, false)
        closeUI()
    }

    override fun closeUI() {
        UIDevice.destroyAdaptiveUI(activity)
    }
}
