/*
 * Displays a content library list of folders, files and transactions in a RecyclerView, with the
 * presenter doing the loading and calling back through the View methods here. onCreate reads the
 * arguments and pushes the feature flags into the presenter. onViewCreated then builds the adapter
 * and only then calls presenter.onViewCreate, so every callback finds the adapter ready. In search
 * mode the list shown before searching is snapshotted into mCacheDataList, keystrokes are
 * debounced through mHandler, and results are filtered locally. Item clicks go through presenter
 * delete checks before openFile or openTransaction runs, while folder clicks open a child list for
 * a result.
 */
package com.belrazo.mepsdk.contentlibrary

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belrazo.binder.model.entity.BinderFile
import com.belrazo.binder.model.entity.BinderFolder
import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.entity.EntityBase
import com.belrazo.binder.model.entity.SignatureFile
import com.belrazo.binder.ui.action.NewActionActivity
import com.belrazo.binder.ui.app.ApplicationDelegate
import com.belrazo.binder.ui.base.MvpFragment
import com.belrazo.binder.ui.common.AlertDialogFragment
import com.belrazo.binder.ui.common.BrandingAlertDialog
import com.belrazo.binder.ui.common.MXStackActivity
import com.belrazo.binder.ui.common.Navigator
import com.belrazo.binder.ui.util.BinderUtil
import com.belrazo.binder.ui.util.UIDevice
import com.belrazo.binder.ui.vo.BinderFolderVO
import com.belrazo.binder.ui.vo.BinderObjectVO
import com.belrazo.core.MEPCoreManager
import com.belrazo.mepsdk.R

import java.util.ArrayList
import java.util.Locale

import org.parceler.Parcels

/**
 * Acts as both the MVP view and the host of the adapter; mPresenter is assigned in onCreate, so no
 * View callback can run before that.
 */
class ContentLibraryListFragment : MvpFragment<ContentLibraryContract.Presenter>(),
    ContentLibraryContract.View {

    /**
     * These four lateinit views are assigned in onViewCreated; touching them earlier, for example
     * from a menu listener before the view exists, throws UninitializedPropertyAccessException.
     */
    lateinit var mAdapter: ContentLibraryListAdapter
    lateinit var mRecyclerView: RecyclerView
    lateinit var mEmptyView: TextView
    lateinit var mProgressBar: View

    /**
     * Message code for the debounced search; search() removes any pending message with this code
     * before posting a new one, so only the latest keyword fires.
     */
    val HANDLE_MSG_SEARCH = 2000
    private val DELETE_FILE_DLG_TAG = "delete_file_alert_dlg"
    /**
     * Last keyword passed to search(); read both by the delayed handler and by the local filter in
     * setSearchListData.
     */
    private var mSearchTxt = ""
    /**
     * True between search expand and collapse; it picks the retry path and decides whether click
     * handlers take objectId or binderId from the item.
     */
    private var isSearching = false
    /**
     * Snapshot of the adapter list taken when search expands; folder matches are filtered from
     * here, not from the presenter's search result.
     */
    var mCacheDataList: MutableList<EntityBase> = ArrayList()
    var mBinderId: String? = null
    /**
     * These defaults (eSign and file on, transactions off) hold when no arguments are supplied;
     * onCreate overwrites them from the arguments.
     */
    var mIsESignEnable = true
    var mIsFileEnable = true
    var mIsTransactionEnable = false

    var mBinderFolder: BinderFolder? = null

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * handleMessage runs on that thread.
     */
    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == HANDLE_MSG_SEARCH) {
                // Reached only if no newer keystroke cancelled this message within the 800 ms
                // delay.
                mPresenter.search(mSearchTxt)
            }
        }
    }

    companion object {
        /**
         * Request code used to open the child folder screen; onActivityResult acts only on this
         * code together with RESULT_OK.
         */
        val REQUEST_CODE_FOLDER = 1001
    }

    private fun onNavigationClick(view: View) {
        activity?.finish()
    }

    /**
     * Repeats whichever operation failed: the current keyword while in search mode, otherwise a
     * full reload.
     */
    private fun onRetryClick(di: DialogInterface, i: Int) {
        if (isSearching) {
            mPresenter.search(mSearchTxt)
        } else {
            mPresenter.reloadData()
        }
    }

    /**
     * Intentionally empty; the work after this dialog happens in its OnDismissListener, which runs
     * for OK as well as for cancel.
     */
    private fun onDismissClick(di: DialogInterface, i: Int) {
    }

    /**
     * A null object leaves the list untouched; otherwise the object is dropped from the adapter,
     * and the refresh updates the empty view.
     */
    private fun removeObjectOnDismiss(binderObject: BinderObject?, di: DialogInterface) {
        binderObject?.let {
            mAdapter.removeItems(listOf(it))
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun close() {
        activity?.finish()
    }

    override fun hideProgress() {
        mProgressBar.visibility = View.GONE
        mRecyclerView.visibility = View.VISIBLE
    }

    /**
     * New files are merged and the whole list is re-sorted; notifyDataSetChanged also triggers the
     * empty-view observer.
     */
    override fun notifyItemsAdded(files: MutableList<out BinderFile>) {
        mAdapter.addItems(files)
        mAdapter.sort()
        mAdapter.notifyDataSetChanged()
    }

    override fun notifyItemsDeleted(files: MutableList<out BinderFile>) {
        mAdapter.removeItems(files)
        mAdapter.sort()
        mAdapter.notifyDataSetChanged()
    }

    /**
     * The list is not modified here; it is only re-sorted and redrawn so changed fields show and
     * ordering stays right.
     */
    override fun notifyItemsUpdated(files: MutableList<out BinderFile>) {
        mAdapter.sort()
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Handles the child folder screen's result; if the result has no extras the dialog still
     * appears, but nothing is removed on dismissal.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode,resultCode,data)
        if (requestCode == REQUEST_CODE_FOLDER && resultCode == Activity.RESULT_OK) {
            val bundle = data?.extras
            // The object comes back wrapped with Parceler under the same "BinderObjectVO" key used
            // when the child screen was opened.
            val object_ = if (bundle != null) Parcels.unwrap<BinderObjectVO>(bundle.getParcelable("BinderObjectVO")) else null
            showDeletedObjectDialog(object_?.toBinderObject())
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.setTheme(R.style.MepMainTheme)
        arguments?.let {
            mBinderId = it.getString("binder_id")
            mIsESignEnable = it.getBoolean("arg_enable_esign_in_content_library", true)
            mIsFileEnable = it.getBoolean("arg_enable_file_in_content_library", true)

            // The folder is set only when the key is present; otherwise it stays null and later
            // copyFrom calls are skipped, leaving an empty BinderFolderVO.
            if (it.containsKey("BinderFolderVO")){
                mBinderFolder = Parcels.unwrap<BinderFolderVO>(it.getParcelable("BinderFolderVO")).toBinderFolder()
            }

            mIsTransactionEnable = it.getBoolean("arg_is_support_transaction", false)
        }

        // The ACL can only narrow eSign, never enable it: an argument of true with canCreateSign()
        // false gives false, and an argument of false stays false.
        if(MEPCoreManager.getInstance().aclManager != null)
        {
            mIsESignEnable = mIsESignEnable && MEPCoreManager.getInstance().aclManager.canCreateSign()
        }

        // The presenter is created and configured before onViewCreated calls onViewCreate, so the
        // flags are in place before the first load.
        mPresenter = ContentLibraryPresenter()
        mPresenter.initialize(null)
        mPresenter.setESignEnable(mIsESignEnable)
        mPresenter.setFileEnable(mIsFileEnable)
        mPresenter.setTransactionEnable(mIsTransactionEnable)
    }

    /**
     * Builds the search menu item and ties search mode to its expand and collapse events.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater?.inflate(R.menu.menu_content_library, menu)
        val searchItem = menu!!.findItem(R.id.menu_cl_search)
        val searchView = searchItem.actionView as SearchView

        // Both settings keep the query field open instead of collapsing it to an icon inside the
        // expanded action view.
        searchView.isIconified = false
        searchView.setIconifiedByDefault(false)

        // The magnifier icon is hidden and its drawable cleared so only the text field shows.
        val searchIcon = searchView.findViewById<ImageView>(R.id.search_mag_icon)
        searchIcon.visibility = View.GONE
        searchIcon.setImageDrawable(null)

        searchView.queryHint = getString(R.string.Search_)
        // remove search underline
        val searchPlate = searchView.findViewById<View>(androidx.appcompat.R.id.search_plate)
        searchPlate?.background = null

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning true consumes submit; searching is driven only by text changes.
            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Text changes are ignored unless search mode is active. Trimming turns "  abc "
                // into "abc", and whitespace-only input becomes "", which clears the list.
                if (isSearching) {
                    val text = newText.trimEnd().trimStart()
                    search(text)
                }
                return true
            }
        })

        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            // Copies the current list into the cache before search results replace it, and hides
            // the list until results arrive; the empty text switches to the no-matches message.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                mRecyclerView.visibility = View.GONE
                isSearching = true
                mEmptyView.setText(R.string.No_Matches_Found)
                mCacheDataList.clear()
                mCacheDataList.addAll(mAdapter.mDataList)
                return true
            }

            // Leaving search restores the folder empty message and reloads everything from the
            // presenter instead of restoring the cached snapshot.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                mRecyclerView.visibility = View.VISIBLE
                isSearching = false
                mEmptyView.setText(R.string.This_folder_is_empty)
                mPresenter.reloadData()
                return true
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_content_library_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Toolbar
        val activity = activity as AppCompatActivity?
        activity?.run {
            val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
            setSupportActionBar(toolbar)
            // The options menu is enabled only when a support action bar exists after
            // setSupportActionBar.
            supportActionBar?.let {
                it.setDisplayHomeAsUpEnabled(true)
                setHasOptionsMenu(true)
            }

            toolbar.setNavigationOnClickListener { onNavigationClick(it) }
        }

        mProgressBar = view.findViewById(R.id.progressbar)
        mEmptyView = view.findViewById(R.id.tv_empty)
        mRecyclerView = view.findViewById(R.id.recyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter = ContentLibraryListAdapter(activity, object : ContentLibraryListAdapter.ActionListener {
            override fun onFolderItemClick(binderObj: BinderObject) {
                val title = BinderUtil.getDisplayTitle(binderObj)
                // putAll(arguments) runs last, so any key also present in this fragment's own
                // arguments, such as arg_is_support_transaction, overrides the value set just
                // above.
                val args = Bundle().apply {
                    val object_ = BinderObjectVO()
                    object_.copyFrom(binderObj)
                    putParcelable("BinderObjectVO", Parcels.wrap(object_))
                    putBoolean("KEY_SIGN_FILE", mIsESignEnable)
                    putBoolean("key_is_search", isSearching)
                    putBoolean("arg_is_support_transaction", mIsTransactionEnable)
                    putBoolean("arg_enable_file_in_content_library", mIsFileEnable)
                    putString("title", title)
                    putAll(arguments)
                }
                // The child list opens for a result under REQUEST_CODE_FOLDER, which leads back to
                // onActivityResult.
                UIDevice.showAdaptiveUIForResult(this@ContentLibraryListFragment.activity, this@ContentLibraryListFragment,REQUEST_CODE_FOLDER ,MXStackActivity::class.java, ContentLibraryFileListFragment::class.java.name, args,"ContentLibraryFileListFragment")
            }

            override fun onFileItemClick(binderFile: BinderFile) {
                binderFile.run {
                    // SignatureFile is tested before the plain-file branch. Only objectId and id
                    // are copied into a fresh entity, which the presenter checks for deletion
                    // before calling openFile.
                    if(this is SignatureFile){
                        val file: SignatureFile = SignatureFile()
                        if (isSearching) {
                            file.objectId = this.binderId
                        } else {
                            file.objectId = this.objectId
                        }
                        file.id = this.id
                        mPresenter.checkFileIsDelete(file)
                    }else{
                        val binderFolderVO = BinderFolderVO()
                        mBinderFolder?.let { binderFolderVO.copyFrom(it) }
                        val file = BinderFile()
                        if (isSearching) {
                            file.objectId = this.binderId
                        } else {
                            file.objectId = this.objectId
                        }
                        file.id = this.id
                        mPresenter.checkFileIsDelete(file)
                    }
                }
            }

            // Same pattern as files: a bare transaction with objectId (binderId while searching)
            // and id goes to the presenter's delete check, which leads to openTransaction.
            override fun onTransactionItemClick(binderTransaction: BinderTransaction) {
                binderTransaction.run {
                    val transaction: BinderTransaction = BinderTransaction()
                    if (isSearching) {
                        transaction.objectId = this.binderId
                    } else {
                        transaction.objectId = this.objectId
                    }
                    transaction.id = this.id
                    mPresenter.checkTransactionIsDelete(transaction)
                }
            }
        })

        mRecyclerView.adapter = mAdapter

        // Empty View
        mAdapter.registerAdapterDataObserver(object: RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                if (mAdapter.mDataList == null || mAdapter.mDataList.isEmpty()) {
                    mEmptyView.visibility = View.VISIBLE
                    mRecyclerView.visibility = View.GONE
                } else {
                    mEmptyView.visibility = View.GONE
                    mRecyclerView.visibility = View.VISIBLE
                }
            }
        })

        // Called last because presenter callbacks write into mAdapter and the views assigned
        // above.
        mPresenter.onViewCreate(this@ContentLibraryListFragment)
    }
    /**
     * A deleted file only shows the dialog. A signature file opens the signing view with mBinderId
     * as the destination binder. Any other file opens the page view with a copy of the folder, or
     * an empty BinderFolderVO when none was passed.
     */
    override fun openFile(file: BinderFile) {
        if (file.isDeleted) {
            showFileDeleteDialog()
        } else {
            if(file is SignatureFile){
                val bundle = Bundle()
                bundle.putString("extra_args_content_library_dst_binder_id", mBinderId)
                Navigator.navigateToViewSignAtFile(context, BinderObject(file.objectId),file, false,false, bundle)
            }else{
                val param = BinderFolderVO()
                mBinderFolder?.let { param.copyFrom(it) }
                Navigator.navigateToPageViewFromContent(context, BinderObject(file.objectId), file, false, mBinderId, param)
            }
        }
    }

    override fun openTransaction(transaction: BinderTransaction) {
        if (transaction.isDeleted) {
            showTransactionDeleteDialog()
        } else {
            val context = requireContext()
            // A null mBinderId is passed on as an empty string.
            startActivity(NewActionActivity.getStartIntent(context, mBinderId ?: "", transaction))
        }
    }

    /**
     * Debounces typing. Keys "a", "ab", "abc" entered less than 800 ms apart produce one presenter
     * search for "abc", 800 ms after the last key. An empty keyword cancels any pending search and
     * clears the list at once, hiding both the list and the empty view.
     */
    fun search(keyword: String) {
        mSearchTxt = keyword
        mHandler.removeMessages(HANDLE_MSG_SEARCH)
        if (mSearchTxt.isEmpty()) {
            mAdapter.mDataList.clear()
            mAdapter.notifyDataSetChanged()

            mRecyclerView.visibility = View.GONE
            mEmptyView.visibility = View.GONE
        } else {
            mHandler.sendEmptyMessageDelayed(HANDLE_MSG_SEARCH, 800)
        }
    }

    /**
     * Replaces the whole list with the presenter's result and sorts it.
     */
    override fun setListData(result: MutableList<out EntityBase>) {
        mAdapter.mDataList.clear()

        mAdapter.mDataList.addAll(result)

        mAdapter.sort()
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Filters the presenter's result case-insensitively with Locale.ROOT. Signature files match on
     * name, fileName or description; other files on name; transactions on title, subtitle,
     * templateName or templateDescription.
     */
    override fun setSearchListData(result: MutableList<out EntityBase>) {
        mAdapter.mDataList.clear()

        var fileCollection = ArrayList<EntityBase>()
        result.forEach {
            // Checked before BinderFile because SignatureFile is a BinderFile; reversing the order
            // would match signature files by name only.
            if (it is SignatureFile) {
                if (it.name.toLowerCase(Locale.ROOT).contains(mSearchTxt.toLowerCase(Locale.ROOT)) || it.fileName.toLowerCase(Locale.ROOT).contains(mSearchTxt.toLowerCase(Locale.ROOT))|| it.description.toLowerCase(Locale.ROOT).contains(mSearchTxt.toLowerCase(Locale.ROOT))) {
                    fileCollection.add(it)
                }
            } else if (it is BinderFile) {
                if (it.name.toLowerCase(Locale.ROOT).contains(mSearchTxt.toLowerCase(Locale.ROOT))) {
                    fileCollection.add(it)
                }
            } else if (it is BinderTransaction) {
                if (it.title.toLowerCase(Locale.ROOT).contains(mSearchTxt.toLowerCase(Locale.ROOT))||
                    it.subtitle.toLowerCase(Locale.ROOT).contains(mSearchTxt.toLowerCase(Locale.ROOT))||
                    it.templateName.toLowerCase(Locale.ROOT).contains(mSearchTxt.toLowerCase(Locale.ROOT))||
                    it.templateDescription.toLowerCase(Locale.ROOT).contains(mSearchTxt.toLowerCase(Locale.ROOT))) {
                    fileCollection.add(it)
                }
            }
        }
        // The adapter's mMockFiles entry is added only when at least one file matched, so a search
        // with no file hits adds no such entry.
        if (fileCollection.isNotEmpty()) {
            mAdapter.mDataList.addAll(fileCollection)
            mAdapter.mDataList.add(mAdapter.mMockFiles)
        }

        var folderCollection = ArrayList<EntityBase>()
        // Folders are matched by display title against the snapshot taken when search started, not
        // against the presenter's result.
        mCacheDataList.forEach { binderObject ->
            run {
                if (binderObject is BinderObject) {
                    binderObject.run {
                        val displayTitle = BinderUtil.getDisplayTitle(binderObject)
                        if (displayTitle.toLowerCase(Locale.ROOT).contains(mSearchTxt.toLowerCase(Locale.ROOT))) {
                            folderCollection.add(this)
                        }
                    }
                }
            }
        }
        // Like mMockFiles, mMockFolders is added only when some folder matched; sort() then orders
        // these entries with the results.
        if (folderCollection.isNotEmpty()) {
            mAdapter.mDataList.addAll(folderCollection)
            mAdapter.mDataList.add(mAdapter.mMockFolders)
        }
        mAdapter.sort()
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Error code 3000 shows the no-connection text and any other code the generic text. Retry runs
     * onRetryClick, and Dismiss has no listener, so it only closes the dialog.
     */
    override fun showErrorDialog(errorCode: Int, message: String?) {
        hideProgress()

        val builder = BrandingAlertDialog.Builder(activity!!)
        if (errorCode == 3000) {
            builder.setTitle(R.string.No_Internet_Connection)
                .setMessage(R.string.Please_try_again_once_you_have_a_network_connection)
        } else {
            builder.setTitle(R.string.Something_went_wrong)
                .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue)
        }

        builder.setNegativeButton(R.string.Dismiss, null)
            .setPositiveButton(R.string.Retry) { di: DialogInterface, i: Int -> onRetryClick(di, i) }
            .show()
    }

    // delete file dialog
    fun showFileDeleteDialog(){
        // The fragment is passed as the OK listener. Both delete dialogs share
        // DELETE_FILE_DLG_TAG.
        val builder = AlertDialogFragment.Builder(activity)
        builder.setMessage(ApplicationDelegate.getString(R.string.This_file_has_been_deleted_its_not_available_anymore))
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.OK), this)
        super.showDialog(builder.create(), DELETE_FILE_DLG_TAG)
    }

    override fun showProgress() {
        mProgressBar.visibility = View.VISIBLE
        mRecyclerView.visibility = View.GONE
    }

    // delete transaction dialog
    fun showTransactionDeleteDialog(){
        val builder = AlertDialogFragment.Builder(activity)
        builder.setMessage(ApplicationDelegate.getString(R.string.This_template_has_been_deleted_its_not_available_anymore))
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.OK), this)
        super.showDialog(builder.create(), DELETE_FILE_DLG_TAG)
    }

    /**
     * Since the dialog is cancelable and removal sits in the dismiss listener, the object is
     * removed however the dialog closes: OK, back or an outside touch.
     */
    private fun showDeletedObjectDialog(binderObject: BinderObject?) {
        hideProgress()

        val builder = BrandingAlertDialog.Builder(activity!!)
        builder.setTitle(R.string.Something_went_wrong)
            .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue)

        builder.setPositiveButton(R.string.OK) { di, i -> onDismissClick(di, i) }.setCancelable(true)
            .setOnDismissListener { di -> removeObjectOnDismiss(binderObject,di) }
        builder.show()
    }
}
