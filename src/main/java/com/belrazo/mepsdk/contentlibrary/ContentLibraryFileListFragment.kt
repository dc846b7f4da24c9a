/*
 * Shows a content library folder's files, signature files and transactions in a list, with a
 * presenter that loads the data and pushes it back through the contract's View callbacks. onCreate
 * reads the fragment arguments into flags and creates and configures the presenter. onViewCreated
 * then builds the toolbar, adapter and empty-view observer, and only after the lateinit views are
 * set does it hand the fragment to the presenter with onViewCreate. Search works on a snapshot:
 * expanding the search item copies the adapter's list into mCacheDataList, each query filters that
 * copy back into the adapter, and collapsing asks the presenter to reload. Item clicks open a file
 * viewer, a signature viewer or a transaction screen, or show a notice when the item is deleted.
 */
package com.belrazo.mepsdk.contentlibrary

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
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
import com.belrazo.binder.ui.common.Navigator
import com.belrazo.binder.ui.vo.BinderFolderVO
import com.belrazo.binder.ui.vo.BinderObjectVO
import com.belrazo.mepsdk.R
import org.parceler.Parcels
import java.util.Locale

/**
 * Implements the contract's View side on top of MvpFragment, whose mPresenter field onCreate
 * assigns and whose showDialog the deleted-item notices use.
 */
class ContentLibraryFileListFragment : MvpFragment<ContentLibraryFileListContract.Presenter>(),
    ContentLibraryFileListContract.View {
    /**
     * Rebuilt from the "BinderFolderVO" argument when that key is present; otherwise it stays null
     * and file clicks pass an empty BinderFolderVO.
     */
    var mBinderFolder: BinderFolder? = null
    private var isSearching: Boolean = false // Whether the search view is expanded
    /**
     * Destination binder id from "binder_id", attached to every file or transaction opened from
     * this list.
     */
    var mBinderId: String? = null
    lateinit var mAdapter: ContentLibraryListAdapter
    lateinit var mProgressBar: View
    lateinit var mRecyclerView: RecyclerView
    lateinit var mEmptyView: TextView
    private var mTitle: String? = null
    var mIsTransactionEnable: Boolean = false

    private val mDeleteFileDialogTag = "delete_file_alert_dlg"
    /**
     * Last query handed to search, kept so onRetryClick can run the same filter again.
     */
    private var mSearchKeyword: String = ""
    /**
     * Snapshot of the adapter's items taken when search expands; search clears the adapter list
     * and refills it from this copy, so earlier queries lose nothing.
     */
    var mCacheDataList: MutableList<EntityBase> = mutableListOf()

    /**
     * Read from "key_is_search"; when true, onCreateOptionsMenu returns before inflating, so no
     * search item exists.
     */
    private var mIsSearchDisabled = false
    var mIsESignEnable = true
    var mIsFileEnable = true

    /**
     * All arguments are read before the presenter is built, because the flags are pushed to it
     * right after initialize. Missing keys leave e-sign and files enabled and transactions
     * disabled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.setTheme(R.style.MepMainTheme)
        var vo: BinderObjectVO? = null
        arguments?.also {
            // When there are no arguments, vo stays null and initialize receives null.
            vo = Parcels.unwrap<BinderObjectVO>(it.getParcelable("BinderObjectVO"))
            mBinderId = it.getString("binder_id")
            mIsESignEnable = it.getBoolean("KEY_SIGN_FILE", true)
            mIsFileEnable = it.getBoolean("arg_enable_file_in_content_library", true)
            mIsSearchDisabled = it.getBoolean("key_is_search", false)
            if (it.containsKey("BinderFolderVO")) {
                val bindFolderVO =
                    Parcels.unwrap<BinderFolderVO>(it.getParcelable("BinderFolderVO"))
                mBinderFolder = (bindFolderVO as BinderFolderVO).toBinderFolder()
            }
            // With arguments present, a missing "title" yields "" rather than null, so the toolbar
            // title is then set to an empty string.
            mTitle = it.getString("title", "")
            mIsTransactionEnable = it.getBoolean("arg_is_support_transaction", false)
        }

        // A new presenter is created on every onCreate; its flags must be set before onViewCreate
        // runs in onViewCreated.
        mPresenter = ContentLibraryFileListPresenter()
        mPresenter.initialize(vo?.toBinderObject())
        mPresenter.setESignEnable(mIsESignEnable)
        mPresenter.setFileEnable(mIsFileEnable)
        mPresenter.setTransactionEnable(mIsTransactionEnable)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_content_library_file_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast requires the host to be an AppCompatActivity; toolbar setup is skipped only
        // when the fragment has no activity.
        val activity = activity as AppCompatActivity?
        if (activity != null) {
            val toolbar: Toolbar = view.findViewById(R.id.toolbar)
            activity.setSupportActionBar(toolbar)
            activity.supportActionBar?.let {
                it.setDisplayHomeAsUpEnabled(true)
                // The options menu, and with it search, is requested only when the support action
                // bar exists.
                setHasOptionsMenu(true)
            }

            toolbar.setNavigationOnClickListener {
                onToolbarNavigationClick(it)
            }

            if (mTitle != null) {
                toolbar.title = mTitle
            }
        }

        mProgressBar = view.findViewById<View>(R.id.progressbar)
        mEmptyView = view.findViewById<TextView>(R.id.tv_empty)
        mRecyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter = ContentLibraryListAdapter(activity,
            object : ContentLibraryListAdapter.ActionListener {
                override fun onFileItemClick(file: BinderFile) {
                    // A deleted file opens nothing and only shows the deleted-file notice.
                    if (file.isDeleted) {
                        showFileDeleteDialog()
                        return
                    }

                    val bundle = Bundle()
                    // Append the content library destination binder info
                    bundle.putString(
                        "extra_args_content_library_dst_binder_id",
                        mBinderId
                    )
                    // Signature files open in the signing viewer; every other file opens in the
                    // page view with a copy of the current folder, if any.
                    if (file is SignatureFile) {
                        val binderObject = BinderObject(file.objectId)
                        Navigator.navigateToViewSignAtFile(
                            context,
                            binderObject,
                            file,
                            false,
                            false,
                            bundle
                        )
                    } else {
                        val binderObject = BinderObject(file.objectId)
                        val binderFolderVO = BinderFolderVO()
                        mBinderFolder?.apply {
                            binderFolderVO.copyFrom(this)
                        }
                        Navigator.navigateToPageViewFromContent(
                            activity,
                            binderObject,
                            file,
                            false,
                            mBinderId,
                            binderFolderVO
                        )
                    }
                }

                // Builds a fresh transaction carrying only an object id and id. While searching,
                // the object id is taken from the clicked item's binderId instead of its objectId.
                override fun onTransactionItemClick(binderTransaction: BinderTransaction) {
                    val transaction = BinderTransaction()
                    if (isSearching) {
                        transaction.objectId = binderTransaction.binderId
                    } else {
                        transaction.objectId = binderTransaction.objectId
                    }
                    transaction.id = binderTransaction.id
                    if (transaction.isDeleted) {
                        showTransactionDeleteDialog()
                    } else {
                        // A null destination binder id is passed as an empty string.
                        val intent: Intent =
                            NewActionActivity.getStartIntent(
                                requireContext(),
                                mBinderId ?: "",
                                transaction
                            )
                        startActivity(intent)
                    }
                }

                // Folder clicks are ignored.
                override fun onFolderItemClick(binderObj: BinderObject) {
                }
            })
        mRecyclerView.adapter = mAdapter
        // Only onChanged is overridden, and every list update in this fragment calls
        // notifyDataSetChanged, which reaches onChanged, so the empty text and the list swap
        // visibility after each update.
        mAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                if (mAdapter.mDataList.isNullOrEmpty()) {
                    mEmptyView.visibility = View.VISIBLE
                    mRecyclerView.visibility = View.GONE
                } else {
                    mEmptyView.visibility = View.GONE
                    mRecyclerView.visibility = View.VISIBLE
                }
            }
        })

        mPresenter.onViewCreate(this)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (mIsSearchDisabled) {
            return
        }

        inflater?.inflate(R.menu.menu_content_library, menu)
        val searchItem = menu.findItem(R.id.menu_cl_search)
        val searchView = searchItem.actionView as SearchView
        // Both calls keep the query field expanded inside the action view instead of collapsing to
        // an icon.
        searchView.isIconified = false
        searchView.setIconifiedByDefault(false)
        // Remove the search icon by default
        val closeButtonIcon: ImageView =
            searchView.findViewById(R.id.search_mag_icon)
        closeButtonIcon.visibility = View.GONE
        closeButtonIcon.setImageDrawable(null)

        searchView.queryHint = getString(R.string.Search_)

        // Removing the plate background drops the default underline of the query field.
        val searchPlate: View? = searchView.findViewById(androidx.appcompat.R.id.search_plate)
        searchPlate?.background = null

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(query: String?): Boolean {
                // Text changes arriving while the item is collapsed are ignored, so filtering only
                // runs between expand and collapse.
                if (!isSearching) {
                    return true
                }
                // Surrounding spaces are trimmed, so "  inv " filters the same as "inv".
                search(query!!.trimEnd().trimStart())
                return true
            }

            // Submission is consumed without extra work, because filtering already happens on
            // every change.
            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }
        })

        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // The list stays hidden until the first non-empty query. Clearing before addAll
                // keeps repeated expansions from stacking copies in the snapshot.
                mRecyclerView.visibility = View.GONE
                isSearching = true
                mEmptyView.setText(R.string.No_Matches_Found)
                mCacheDataList.clear()
                mCacheDataList.addAll(mAdapter.mDataList)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                mRecyclerView.visibility = View.VISIBLE
                isSearching = false
                mEmptyView.setText(R.string.This_folder_is_empty)
                // The search replaced the adapter's contents, so a reload is needed to show the
                // full folder again.
                mPresenter.reloadData()
                return true
            }
        })
    }

    /**
     * An empty keyword clears the adapter and hides both the list and the empty text, leaving a
     * blank area. Otherwise each cached item is matched by a case-insensitive substring test; for
     * example "Inv" matches a BinderFile named "invoice.pdf", because both sides are lowercased
     * with Locale.ROOT.
     */
    fun search(keyword: String) {
        mSearchKeyword = keyword
        if (keyword.isEmpty()) {
            mAdapter.mDataList.clear();
            mAdapter.notifyDataSetChanged();
            mRecyclerView.visibility = View.GONE;
            mEmptyView.visibility = View.GONE;
            return;
        } else { // filter data
            mAdapter.mDataList.clear()
            val it: MutableList<EntityBase> = mCacheDataList
            val list: MutableList<EntityBase> = mutableListOf()
            it?.let {
                for (data in it) {
                    var result: Boolean = false
                    when (data) {
                        is SignatureFile -> {
                            if (data.name.lowercase(Locale.ROOT)
                                    .contains(
                                        mSearchKeyword.lowercase(
                                            Locale.ROOT
                                        )
                                    )
                                || (data.fileName.lowercase(Locale.ROOT)
                                    .contains(
                                        mSearchKeyword.lowercase(
                                            Locale.ROOT
                                        )
                                    ))
                                || (data.description.lowercase(Locale.ROOT)
                                    .contains(
                                        mSearchKeyword.lowercase(
                                            Locale.ROOT
                                        )
                                    ))
                            ) {
                                result = true;
                            }
                        }
                        is BinderFile -> {
                            if (data.name.lowercase(Locale.ROOT)
                                    .contains(mSearchKeyword.lowercase(Locale.ROOT))
                            ) {
                                result = true;
                            }
                        }
                        is BinderTransaction -> {
                            if (data.title.lowercase(Locale.ROOT)
                                    .contains(mSearchKeyword.lowercase(Locale.ROOT))
                                || (data.subtitle.lowercase(Locale.ROOT)
                                    .contains(mSearchKeyword.lowercase(Locale.ROOT)))
                                || (data.templateName.lowercase(Locale.ROOT)
                                    .contains(mSearchKeyword.lowercase(Locale.ROOT)))
                                || (data.templateDescription.lowercase(Locale.ROOT)
                                    .contains(mSearchKeyword.lowercase(Locale.ROOT)))
                            ) {
                                result = true;
                            }
                        }
                        else -> result = false
                    }
                    if (result) {
                        list.add(data);
                    }
                }
            }
            if (list.isNotEmpty()) {
                mAdapter.mDataList.addAll(list)
            }
            // Results are sorted by the adapter, so they keep the same order as the unfiltered
            // list.
            mAdapter.sort()
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Replaces the whole list with the presenter's result, then sorts and redraws it.
     */
    override fun setListData(result: List<EntityBase>) {
        mAdapter.mDataList.clear()
        mAdapter.mDataList.addAll(result)
        mAdapter.sort()
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Both progress methods toggle only the progress bar and the list; the empty text is left to
     * the data observer.
     */
    override fun showProgress() {
        mProgressBar.visibility = View.VISIBLE
        mRecyclerView.visibility = View.GONE
    }

    override fun hideProgress() {
        mProgressBar.visibility = View.GONE
        mRecyclerView.visibility = View.VISIBLE
    }

    /**
     * Error code 3000 selects the no-connection wording, and any other code gets the generic
     * message. Retry goes through onRetryClick.
     */
    override fun showErrorDialog(errorCode: Int, message: String?) {
        hideProgress()
        // The dialog needs an attached activity; this call throws if the fragment is detached.
        val builder: AlertDialog.Builder = BrandingAlertDialog.Builder(activity!!)
        if (errorCode == 3000) {
            builder.setTitle(R.string.No_Internet_Connection)
                .setMessage(R.string.Please_try_again_once_you_have_a_network_connection)
        } else {
            builder.setTitle(R.string.Something_went_wrong)
                .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue)
        }
        builder.setNegativeButton(R.string.Dismiss, null)
            .setPositiveButton(R.string.Retry) { _, _ ->
                onRetryClick()
            }.show()
    }

    /**
     * During a search, a retry refilters the cached snapshot instead of reloading, so the current
     * query stays applied.
     */
    private fun onRetryClick() {
        if (isSearching) {
            search(mSearchKeyword)
        } else {
            mPresenter.reloadData()
        }
    }

    /**
     * New files are merged through the adapter and then re-sorted into place.
     */
    override fun notifyItemsAdded(files: List<BinderFile>) {
        mAdapter.addItems(files)
        mAdapter.sort()
        mAdapter.notifyDataSetChanged()
    }

    override fun notifyItemsDeleted(files: List<BinderFile>) {
        mAdapter.removeItems(files)
        mAdapter.sort()
        mAdapter.notifyDataSetChanged()

    }

    /**
     * The files list is not read here; the adapter is only re-sorted and redrawn.
     */
    override fun notifyItemsUpdated(files: List<BinderFile>) {
        mAdapter.sort()
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Finishes the activity with RESULT_OK and hands the binder back to the caller wrapped as a
     * parcelled BinderObjectVO under "BinderObjectVO".
     */
    override fun onBinderLoadError(binderObject: BinderObject) {
        val bundle = Bundle()
        val binderObjVo = BinderObjectVO()
        binderObjVo.copyFrom(binderObject)
        bundle.putParcelable("BinderObjectVO", Parcels.wrap(binderObjVo))
        val intent = Intent()
        intent.putExtras(bundle)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    override fun close() {
        activity?.finish()
    }

    /**
     * The fragment itself is the OK-button listener. Both deleted notices share
     * mDeleteFileDialogTag.
     */
    fun showFileDeleteDialog() {
        val builder = AlertDialogFragment.Builder(activity)
        builder.setMessage(ApplicationDelegate.getString(R.string.This_file_has_been_deleted_its_not_available_anymore))
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.OK), this)
        super.showDialog(builder.create(), mDeleteFileDialogTag)
    }

    fun showTransactionDeleteDialog() {
        val builder = AlertDialogFragment.Builder(activity)
        builder.setMessage(ApplicationDelegate.getString(R.string.This_template_has_been_deleted_its_not_available_anymore))
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.OK), this)
        super.showDialog(builder.create(), mDeleteFileDialogTag)
    }

    /**
     * The clicked view is not used; leaving always finishes the host activity.
     */
    private fun onToolbarNavigationClick(view: View?) {
        activity?.finish()
    }
}
