/*
 * Shows a transaction's references as rows the user opens one by one before confirming
 * acknowledgement. onCreate unwraps the transaction from the arguments and initializes the
 * presenter. onViewCreated wires the toolbar and the list, then lets the presenter deliver
 * references through showAttachmentList. Tapping a row opens the attachment viewer and records the
 * reference id in mSelectList. onResume redraws the rows and enables the submit button only when
 * the counts match. Confirming the dialog posts ActionEvent 210 and finishes the activity.
 */
package com.belrazo.binder.ui.acknowledgement

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belrazo.binder.model.entity.BinderFile
import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.BinderPage
import com.belrazo.binder.model.entity.BinderReference
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.entity.EntityBase
import com.belrazo.binder.model.vo.MandatoryReadAttachmentVO
import com.belrazo.binder.ui.action.AttachmentViewHolder
import com.belrazo.binder.ui.app.ApplicationDelegate
import com.belrazo.binder.ui.base.MvpFragment
import com.belrazo.binder.ui.branding.widget.BrandingBgTextView
import com.belrazo.binder.ui.branding.widget.BrandingTextWithBorder
import com.belrazo.binder.ui.common.BrandingAlertDialog
import com.belrazo.binder.ui.common.Navigator
import com.belrazo.binder.ui.eventbus.ActionEvent
import com.belrazo.binder.ui.vo.BinderTransactionVO
import com.belrazo.mepsdk.R
import org.greenrobot.eventbus.EventBus
import org.parceler.Parcels

class AcknowledgeReviewFragment : MvpFragment<AcknowledgeReviewContract.Presenter>(),
        AcknowledgeReviewContract.AcknowledgeReviewView {

    private lateinit var mToolbar: Toolbar
    lateinit var mRecyclerView: RecyclerView
    lateinit var mBinderTransaction: BinderTransaction

    /**
     * This stays empty until the presenter delivers references, and the adapter reads it directly
     * for count and binding.
     */
    var mDataList: List<BinderReference> = emptyList()

    lateinit var mAdapter: MyAdapter;
    lateinit var mActionBtn: BrandingBgTextView;

    /**
     * Holds the ids of references the user has opened. Ids are added at most once and are not
     * removed anywhere here.
     */
    var mSelectList = mutableListOf<String>();

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the key is absent, mBinderTransaction stays uninitialized and the initialize call
        // below throws.
        if (arguments!!.containsKey("BinderTransactionVO")) {
            val vo: BinderTransactionVO = Parcels.unwrap<BinderTransactionVO>(arguments!!.getParcelable<Parcelable>("BinderTransactionVO"));
            mBinderTransaction = vo.toBinderTransaction();
        }
        // The presenter is created before any view exists, and it gets the view later in
        // onViewCreated.
        mPresenter = AcknowledgeReviewContract.Presenter();
        mPresenter.initialize(mBinderTransaction);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_transaction_acknowledge_attachments, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mToolbar = view.findViewById(R.id.toolbar);
        (activity as AppCompatActivity?)?.apply {
            setSupportActionBar(mToolbar)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                title = getString(R.string.Review_acknowledge)
                // This is the fragment's own call, and it is needed for onOptionsItemSelected to
                // receive the home item.
                setHasOptionsMenu(true)
            }
        }

        mActionBtn = view.findViewById(R.id.btn_submit);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter = MyAdapter();
        mRecyclerView.adapter = mAdapter;

        // mAdapter must already be assigned here, because showAttachmentList notifies it.
        mPresenter.onViewCreate(this)

        // The button's enabled state is not set here; it is set only in onResume.
        mActionBtn.setOnClickListener {
            onAcknowledgeClicked();
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId;
        // Home finishes the hosting activity, and the super result is still returned.
        if(itemId == android.R.id.home) {
            activity!!.finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClose() {
        this.activity?.finish();
    }

    override fun onResume(){
        super.onResume()
        mAdapter.notifyDataSetChanged();
        // This compares sizes only. With 3 references and 2 opened, 2 != 3 keeps the button
        // disabled; after the third viewer returns, 3 == 3 enables it. With no references yet, 0
        // == 0 enables it.
        mActionBtn.isEnabled = mSelectList.size == mDataList.size;
    }

    /**
     * Only the rows refresh here, and the button state waits for the next onResume.
     */
    override fun showAttachmentList(attachments: List<BinderReference>) {
        this.mDataList = attachments;
        mAdapter.notifyDataSetChanged();
    }

    private fun onAcknowledgeClicked(){
        showAcknowledgeDialog();
    }

    private fun showAcknowledgeDialog(){
        // The dialog is not cancelable, so it closes only through its buttons. Cancel dismisses it
        // with no action.
        var alertDialog = BrandingAlertDialog.Builder(context!!)
                .setTitle(R.string.Terms_agreement)
                .setMessage(R.string.Terms_agreement_content)
                .setCancelable(false)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.Confirm) { dialog, which ->
                    onAcknowledgeConfirmed();
                }
        alertDialog.show()
    }

    private fun onAcknowledgeConfirmed(){
        // Event 210 goes to the default EventBus before the activity finishes.
        EventBus.getDefault().post(ActionEvent(210));
        activity!!.finish()
    }

    inner class MyAdapter : RecyclerView.Adapter<MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

            val view = LayoutInflater.from(requireContext())
                    .inflate(R.layout.mx_item_transaction_acknowledge_review_attachments, parent, false)
            return MyViewHolder(view);
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // position indexes straight into mDataList, so getItemCount must match its size.
            val ref = mDataList[position];
            bindReference(holder, ref);
        }

        override fun getItemCount(): Int {
            return mDataList.size
        }

        private fun bindReference(holder: MyViewHolder, ref: BinderReference) {
            // Only the first entry of files is bound. A reference with null or empty files gets no
            // binding and no click listener.
            val files = ref.files;
            if(files!=null && !files.isEmpty()){
                val fileOrPage = files.get(0);
                bindFileOrPage(holder, fileOrPage, ref);
            }
        }

        private fun bindFileOrPage(holder: MyViewHolder, fileOrPage: EntityBase, ref: BinderReference) {
            // A BinderFile shows its name, size and preview; any other entity blanks the name and
            // hides the description.
            when (fileOrPage) {
                is BinderFile -> {
                    val name = AttachmentViewHolder.Utils.attachmentName(requireContext(), fileOrPage)
                    holder.mNameTv?.setText(name)

                    val size = AttachmentViewHolder.Utils.formatFileSize(requireContext(), fileOrPage)
                    // INVISIBLE rather than GONE keeps the description's space in the row.
                    if (size.isNotEmpty()) {
                        holder.mDesTv?.setText(size)
                        holder.mDesTv?.setVisibility(VISIBLE)
                    } else {
                        holder.mDesTv?.setVisibility(INVISIBLE)
                    }
                    AttachmentViewHolder.Utils.loadPreview(fileOrPage, holder.mThumbIv!!)
                }
                else -> {
                    holder.mNameTv?.setText("")
                    holder.mDesTv?.setVisibility(INVISIBLE)
                }
            }
            // Opened rows show the check image and the review background; unopened rows show the
            // review label and no background.
            if(mSelectList.contains(ref.id)){
                holder.mReviewIv?.setVisibility(VISIBLE);
                holder.mReviewTv?.setVisibility(GONE);
                holder.mResendLayout?.setBackgroundResource(R.drawable.transaction_attachment_review_send_2);
            }else{
                holder.mReviewIv?.setVisibility(INVISIBLE);
                holder.mReviewTv?.setVisibility(VISIBLE);
                holder.mResendLayout?.background = null;
            }
            // The listener captures this binding's ref and fileOrPage, and rebinding a recycled
            // holder replaces it.
            holder.itemView.setOnClickListener { view -> onItemClicked(ref, fileOrPage, view); }
        }
    }

    /**
     * Each row's views are looked up once. The first three use non-null casts, so the row layout
     * must contain those ids or construction throws.
     */
    public class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var mThumbIv: ImageView?
        var mNameTv: TextView?
        var mDesTv: TextView?
        var mReviewTv: BrandingTextWithBorder?
        var mResendLayout: ViewGroup?
        var mReviewIv: ImageView?;

        init {
            mThumbIv = itemView.findViewById<View>(R.id.iv_thumbnail) as ImageView
            mNameTv = itemView.findViewById<View>(R.id.tv_name) as TextView
            mDesTv = itemView.findViewById<View>(R.id.tv_des) as TextView
            mReviewTv = itemView.findViewById(R.id.tv_review)
            mResendLayout = itemView.findViewById(R.id.group_review)
            mReviewIv = itemView.findViewById(R.id.iv_review);
        }
    }

    private fun onItemClicked(ref: BinderReference, fileOrPage: EntityBase, view: View) {
        // This is computed before the id is added, so it is true only the first time a reference
        // is opened.
        val isSelect = !mSelectList.contains(ref.id)
        val binder = BinderObject()
        // Only the transaction's objectId is copied into a fresh BinderObject for navigation.
        binder.objectId = mBinderTransaction.objectId;
        openAttachment(ApplicationDelegate.getContext(), binder, fileOrPage, isSelect, ref);
        // The id is recorded after navigation starts, and the button reflects it when onResume
        // runs on return.
        if(!mSelectList.contains(ref.id)){
            mSelectList.add(ref.id);
        }
    }

    private fun openAttachment(context: Context?, binder: BinderObject?, fileOrPage: EntityBase, isSelect:Boolean, binderReference:BinderReference?) {
        // Navigation is skipped when binder is null or the entity is neither a page nor a file.
        if (binder == null)
            return
        if (fileOrPage !is BinderPage && fileOrPage !is BinderFile)
            return;
        var readAttachmentVO: MandatoryReadAttachmentVO = MandatoryReadAttachmentVO()
        // Sets the viewer's read button label and reference id, with no disclaimer, no last-page
        // requirement and no info.
        readAttachmentVO.mReadButtonLabel = getString(R.string.Acknowledge)
        readAttachmentVO.mBinderReferenceId = binderReference?.getId();

        readAttachmentVO.mReadDisclaimer = "";
        readAttachmentVO.mReadUntilLastPage = false;
        readAttachmentVO.mShowInfo = false;

        // The last argument is true only when the arguments carry
        // extra_is_from_transaction_overview set to true.
        Navigator.navigateToAttachmentsPageView(context,
                binder,
                mBinderTransaction,
                fileOrPage,
                readAttachmentVO,
                true,
                true,
                isSelect,
                arguments != null && arguments!!.getBoolean("extra_is_from_transaction_overview", false)
        )
    }
}
