/*
 * Shows a binder's open actions as one RecyclerView list with a "your turn" section and a
 * "pending" section. Opened from an overview it shows a toolbar with a filter menu; otherwise it
 * may show a panel for adding new actions. onCreate builds a BinderObject from the arguments and
 * hands it to ActionsPresenter, and onViewCreated wires the views before attaching itself to the
 * presenter. The presenter then drives showProgress, hideProgress and setDataList. Filter choices
 * come back through onActivityResult and are kept in filters, which also decides whether onResume
 * reloads the list.
 */
package com.belrazo.mepsdk.actions

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.belrazo.binder.model.entity.BinderFlow
import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.BinderTodo
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.entity.SignatureFile
import com.belrazo.binder.model.interactor.Interactor
import com.belrazo.binder.ui.app.ApplicationDelegate
import com.belrazo.binder.ui.base.MvpFragment
import com.belrazo.binder.ui.branding.OrgBranding
import com.belrazo.binder.ui.common.MXStackActivity
import com.belrazo.binder.ui.common.Navigator
import com.belrazo.binder.ui.flaggr.Flaggr
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment
import com.belrazo.binder.ui.importer.FileImportFragment
import com.belrazo.binder.ui.util.BinderUtil
import com.belrazo.binder.ui.util.FragmentUtil
import com.belrazo.binder.ui.util.SPUtils
import com.belrazo.binder.ui.util.UIDevice
import com.belrazo.binder.ui.vo.BinderTodoVO
import com.belrazo.binder.ui.vo.UserBinderVO
import com.belrazo.core.MEPCoreManager
import com.belrazo.mepsdk.R
import com.belrazo.util.Log
import org.parceler.Parcels

open class ActionsFragment : MvpFragment<ActionsContract.Presenter>(), ActionsContract.View, ActionsAdapter.OnActionListener {
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mEmptyView: View
    private lateinit var mEmptyTitle: AppCompatTextView
    private lateinit var mEmptySubtitle: AppCompatTextView
    private lateinit var mLoadingView: View
    private lateinit var mAdapter: ActionsAdapter
    private var mBinderObject: BinderObject? = null
    private lateinit var mToolbar: Toolbar
    private var filterMenuItem: MenuItem? = null
    private var addPageContainer: View? = null
    private var closeLayout: ConstraintLayout? = null
    private lateinit var btnAddFile: Button
    private var mFileImportFragment: FileImportFragment? = null
    /**
     * Filter ids returned by ActionsFilterFragment; null or empty means unfiltered. They are also
     * sent back to the filter screen as "mSelectedItems" so it can preselect them.
     */
    private var filters: IntArray? = null

    /**
     * True until the first successful onResume fetch; subclasses can set it again through
     * setNeedRefresh to force a reload on the next resume.
     */
    private var mNeedRefresh = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        // A non-empty "binder_id" string wins over the wrapped UserBinderVO; if neither is
        // present, mBinderObject stays null and the presenter is initialized with null.
        if (bundle != null) {
            val id = bundle.getString("binder_id")
            if (!TextUtils.isEmpty(id)) {
                mBinderObject = BinderObject()
                mBinderObject!!.objectId = id
            } else {
                val parcelable = bundle.getParcelable<Parcelable>("UserBinderVO")
                val binderVO = Parcels.unwrap<UserBinderVO>(parcelable)
                if (null != binderVO) {
                    val userBinder = binderVO.toUserBinder()
                    mBinderObject = BinderObject()
                    mBinderObject!!.objectId = userBinder.binderId
                }
            }
        }
        // The presenter is created here, before any view exists; it only receives the view later
        // in onViewCreated.
        mPresenter = ActionsPresenter()
        mPresenter.initialize(mBinderObject)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_actions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mToolbar = view.findViewById(R.id.toolbar)
        // The same flag also disables the add-actions panel in setupAddActions, so a screen gets
        // either the toolbar and filter or the add panel, never both.
        if (isFromOverview) {
            mToolbar.visibility = View.VISIBLE
            setupToolbar()
        } else {
            mToolbar.visibility = View.GONE
        }
        mEmptyView = view.findViewById(R.id.layout_empty)
        mEmptyTitle = view.findViewById(R.id.action_empty_title)
        mEmptySubtitle = view.findViewById(R.id.action_empty_subtitle)
        mLoadingView = view.findViewById(R.id.loading_progressbar)
        mRecyclerView = view.findViewById(R.id.recyclerView)
        mRecyclerView.layoutManager = object : LinearLayoutManager(activity) {}
        mAdapter = ActionsAdapter(context)
        mAdapter.mOnActionListener = this
        mRecyclerView.adapter = mAdapter
        // Remove default item change animation
        val animator = mRecyclerView.itemAnimator
        (animator as SimpleItemAnimator).supportsChangeAnimations = false

        // The add panel is set up before the presenter gets the view, so it exists when data first
        // arrives.
        setupAddActions(view, savedInstanceState)

        // set view to presenter
        mPresenter.onViewCreate(this)
    }

    private fun setupAddActions(view: View, savedInstanceState: Bundle?) {
        // The add panel appears only outside the overview, for a binder that is not deactivated,
        // and only when at least one of the five ACL checks allows something.
        if (!isFromOverview) {
            if (BinderUtil.isDeactivated(mBinderObject)) {
                return
            }
            val aclManager = MEPCoreManager.getInstance().aclManager
            val contentLibraryEnable = aclManager.isContentLibraryEnable
            val canCreateApproval = aclManager.canCreateApproval()
            val canCreateAcknowledgement = aclManager.canCreateAcknowledgement()
            val canCreateFileRequest = aclManager.canCreateFileRequest()
            val showToDo = aclManager.showToDo()
                    && Flaggr.getInstance().isEnabled(R.bool.enable_todo)
            // Returning here leaves addPageContainer null, so showAddActionPanel and
            // hideAddActionPanel do nothing and onBackPressed returns false.
            if (!contentLibraryEnable && !canCreateAcknowledgement && !canCreateApproval && !canCreateFileRequest && !showToDo) {
                return
            }
            addPageContainer = view.findViewById(R.id.add_page_container)
            addPageContainer?.visibility = View.GONE
            closeLayout = view.findViewById(R.id.close_layout)
            // On first creation a new FileImportFragment is added into add_page_container. When
            // state is being restored, the existing child is looked up instead and its listener is
            // set again from the parent fragment. The cast in the lookup throws if no fragment is
            // found.
            if (savedInstanceState == null && mFileImportFragment == null) {
                // The parent fragment, if any, must implement OnFileImportEntryListener or this
                // cast throws; with no parent the listener is null.
                val listener =
                    parentFragment as FileImportFragment.OnFileImportEntryListener?
                mFileImportFragment = FileImportFragment.newInstance(
                    listener,
                    mBinderObject!!.userBinder.binderId,
                    false
                )
                // The bundle from newInstance is tagged with REQUEST_FROM "ACTIONS" and then
                // passed unchanged to addFragmentById.
                val fileImportFragmentParams = mFileImportFragment?.arguments
                fileImportFragmentParams?.putString("REQUEST_FROM", "ACTIONS")

                FragmentUtil.addFragmentById(
                    childFragmentManager,
                    mFileImportFragment!!,
                    fileImportFragmentParams,
                    R.id.add_page_container
                )
            } else {
                mFileImportFragment =
                    FragmentUtil.findFragmentById(
                        childFragmentManager,
                        R.id.add_page_container
                    ) as FileImportFragment
                mFileImportFragment?.setOnFileImportEntryListener(
                    parentFragment as FileImportFragment.OnFileImportEntryListener?
                )
            }
            view.findViewById<View>(R.id.new_action_layout).visibility = View.VISIBLE
            btnAddFile = view.findViewById<View>(R.id.btn_add_actions) as Button
            btnAddFile.visibility = View.VISIBLE
            btnAddFile.text = ApplicationDelegate.getString(R.string.add_format, getString(R.string.Add))
            btnAddFile.setOnClickListener { showAddActionPanel() }
            view.findViewById<View>(R.id.iv_close_add_action)
                .setOnClickListener { hideAddActionPanel() }
        }
    }

    override fun onResume() {
        super.onResume()
        if (mNeedRefresh) {
            // While filters are active, this returns without fetching and without clearing
            // mNeedRefresh. That keeps the filtered result from fetchFilterData from being
            // replaced by the unfiltered open actions.
            if (filters != null && filters!!.isNotEmpty()) {
                return
            }
            mPresenter.retrieveOpenActions()
            mNeedRefresh = false
        }
    }

    /*
     * Setup toolbar
     */
    private fun setupToolbar() {
        if (activity != null) {
            val activity = activity as AppCompatActivity?
            activity!!.setSupportActionBar(mToolbar)
            val actionBar = activity.supportActionBar!!
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.menu_overview_filter, menu)
        filterMenuItem = menu!!.findItem(R.id.menu_filter)
        // The title starts enabled in the branding color; setDataList may disable it later when
        // nothing can be filtered.
        setFilterTitle(ApplicationDelegate.getString(R.string.Filters), true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item?.itemId == R.id.menu_filter) {
            val arguments = Bundle()
            arguments.putIntArray("mSelectedItems", filters)
            // The filter screen's answer comes back to onActivityResult under RC_FILTER.
            UIDevice.showAdaptiveUIForResult(context, this,
                RC_FILTER, MXStackActivity::class.java,
                ActionsFilterFragment::class.java.name,
                arguments
            )
        }

        // Returns the superclass result even after the filter item was handled.
        return super.onOptionsItemSelected(item)
    }

    private fun showAddActionPanel() {
        addPageContainer?.visibility = View.VISIBLE
        closeLayout?.visibility = View.VISIBLE
    }

    /**
     * Scrolls the import list back to its first item so the panel starts at the top when reopened.
     */
    private fun hideAddActionPanel() {
        addPageContainer?.visibility = View.GONE
        closeLayout?.visibility = View.GONE
        mFileImportFragment?.scrollToFirstItem()
    }

    override fun newActionItemClicked() {
        hideAddActionPanel()
    }

    /**
     * Closes the add panel, then dispatches on the entity's runtime type; any other type only
     * closes the panel.
     */
    override fun onEntityItemClick(actionEntity: ActionEntity) {
        hideAddActionPanel()
        val entity = actionEntity.entity
        if (entity is BinderTodo) {
            onTodoClick(entity)
        } else if (entity is BinderTransaction) {
            onTransactionClick(entity)
        } else if (entity is SignatureFile) {
            onSignatureFileClick(entity)
        }
    }

    /**
     * Forwards this fragment's own arguments, so the completed screen receives the same binder
     * identification.
     */
    override fun onCompletedItemClick() {
        UIDevice.showAdaptiveUI(
            activity,
            MXStackActivity::class.java,
            ActionsCompletedFragment::class.java,
            arguments
        )
    }

    fun onSignatureFileClick(signatureFile: SignatureFile) {
        Navigator.navigateToViewSignAtFile(context, mBinderObject, signatureFile, false)
    }

    fun onTodoClick(todo: BinderTodo) {
        val params = Bundle()
        val binderTodoVO = BinderTodoVO()
        binderTodoVO.copyFrom(todo)
        params.putParcelable(
            "BinderTodoVO",
            Parcels.wrap(binderTodoVO)
        )
        params.putBoolean("extra_need_clear_focus_for_edittext", true)
        UIDevice.showAdaptiveUI(
            activity,
            MXStackActivity::class.java,
            TodoDetailsFragment::class.java.name,
            params,
            TodoDetailsFragment.TAG
        )
    }

    /**
     * Fetches the flow of the transaction and opens it.
     */
    fun onTransactionClick(transaction: BinderTransaction) {
        // The result is dropped if the fragment has lost its activity, a null flow opens nothing,
        // and errors are only logged.
        mPresenter?.fetchFlow(transaction, object : Interactor.Callback<BinderFlow> {
            override fun onCompleted(flow: BinderFlow?) {
                if (activity == null) return
                if (flow != null) {
                    Navigator.navigateToFlow(context, flow, false)
                }
            }

            override fun onError(errorCode: Int, message: String) {
                Log.e(TAG, "fetchFlow: errorCode={}, message={}", errorCode, message)
            }
        })
    }

    override fun showProgress() {
        mLoadingView.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        mLoadingView.visibility = View.GONE
    }

    /**
     * Builds the flat adapter list: an optional "guide" row, then a "Your Turn" header with its
     * count, then its items or one "empty" row, then a "Pending" header with its items or one
     * "empty" row, then a "bottom" row. With two your-turn items, no pending items, no filters and
     * the guide off, that gives header(2), item, item, header(0), empty, bottom: six rows.
     */
    override fun setDataList(yourTurns: List<ActionEntity>, pendingActions: List<ActionEntity>, hasCompleted: Boolean) {
        hideProgress()
        // hasCompleted keeps the list visible even when both sections are empty; only when all
        // three are empty does the empty view replace it.
        if (yourTurns.isEmpty() && pendingActions.isEmpty() && !hasCompleted) {
            mRecyclerView.visibility = View.GONE
            mEmptyView.visibility = View.VISIBLE
            if (isFromOverview) {
                // The filter item is disabled only when no filter is active, so a user whose
                // filters matched nothing can still change them.
                if (filters == null || filters!!.isEmpty()) {
                    setFilterTitle(ApplicationDelegate.getString(R.string.Filters), false)
                }
                var params =
                    mEmptyView.layoutParams as ConstraintLayout.LayoutParams
                params.setMargins(
                    ApplicationDelegate.getDimen(R.dimen.margin_padding_50),
                    ApplicationDelegate.getDimen(R.dimen.dimen_172),
                    ApplicationDelegate.getDimen(R.dimen.margin_padding_50), 0
                )
                mEmptyView.layoutParams = params

                mEmptyTitle.text= ApplicationDelegate.getString(R.string.No_Actions)
                mEmptySubtitle.text = ApplicationDelegate.getString(R.string.View_and_track_the_progress_of_all_your_actions_from_here)
            }
        } else {
            // The guide needs the stored preference (true when unset), the overview mode and no
            // active filters.
            val showGuide = SPUtils.get(context, IS_SHOW_ACTION_OVERVIEW_GUIDE_MESSAGE, true) as Boolean
            val hasFilters = filters != null && filters!!.isNotEmpty()
            val shouldShowGuide = showGuide && isFromOverview && !hasFilters
            // Reached only when hasCompleted is true, so in the overview the filter is disabled
            // because there are no open actions to filter.
            if (isFromOverview && !hasFilters && yourTurns.isEmpty() && pendingActions.isEmpty()) {
                setFilterTitle(ApplicationDelegate.getString(R.string.Filters), false)
            }
            mRecyclerView.visibility = View.VISIBLE
            mEmptyView.visibility = View.GONE
            val itemList: MutableList<ActionEntity> = ArrayList()
            if (shouldShowGuide) {
                itemList.add(ActionEntity(type = "guide"))
            }
            // Each section header carries the size of its own list, so it shows 0 when its section
            // holds only the "empty" row.
            var actionEntity = ActionEntity(type = "header")
            actionEntity.msg = getString(R.string.Your_Turn)
            actionEntity.count = yourTurns.size
            itemList.add(actionEntity)
            if (yourTurns.isNotEmpty()) {
                itemList.addAll(yourTurns)
            } else {
                actionEntity = ActionEntity(type = "empty")
                // The empty-row text suggests changing the filters when filters caused the
                // emptiness, and otherwise describes what the section will hold.
                if (hasFilters) {
                    actionEntity.msg = getString(R.string.Change_your_filter_settings_to_see_more_actions)
                } else {
                    actionEntity.msg = getString(R.string.All_documents_waiting_for_you_to_take_action_will_appear_here)
                }

                itemList.add(actionEntity)
            }
            actionEntity = ActionEntity(type = "header")
            actionEntity.msg = getString(R.string.Pending)
            actionEntity.count = pendingActions.size
            itemList.add(actionEntity)
            if (pendingActions.isNotEmpty()) {
                itemList.addAll(pendingActions)
            } else {
                actionEntity = ActionEntity(type = "empty")
                if (hasFilters) {
                    actionEntity.msg = getString(R.string.Change_your_filter_settings_to_see_more_actions)
                } else {
                    actionEntity.msg = getString(R.string.All_documents_waiting_for_others_to_take_action_will_appear_here) }
                itemList.add(actionEntity)
            }
            itemList.add(ActionEntity(type = "bottom"))
            // The whole adapter list is replaced and redrawn at once, never updated item by item.
            mAdapter.mDataList.clear()
            mAdapter.mDataList.addAll(itemList)
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Lets subclasses request a reload on the next onResume; it has no effect while filters are
     * active.
     */
    protected fun setNeedRefresh(needRefresh: Boolean) {
        mNeedRefresh = needRefresh
    }

    /**
     * Read from the arguments on every access; false when there are no arguments or the key is
     * absent.
     */
    private val isFromOverview: Boolean
        get() {
            val arguments = arguments
            return arguments?.getBoolean("arg_is_from_overview", false)
                ?: false
        }

    companion object {
        const val RC_FILTER = 2021
        const val TAG = "ActionsFragment"
        /**
         * Preference key read through SPUtils in setDataList; a missing value counts as true, so
         * the guide shows until the key is stored as false.
         */
        const val IS_SHOW_ACTION_OVERVIEW_GUIDE_MESSAGE = "show_action_overview_guide_message"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK reply must carry an int array under "result", or the !! throws. Three returned ids
        // give a "Filters_x" title with 3 and a filtered fetch; an empty array resets the title
        // and reloads all open actions.
        if (resultCode == Activity.RESULT_OK && requestCode == RC_FILTER) {
            filters = data?.getIntArrayExtra("result")!!
            if (filters?.isNotEmpty() == true) {
                setFilterTitle(ApplicationDelegate.getString(R.string.Filters_x, filters!!.size), true)
                // filter data
                mPresenter.fetchFilterData(filters)
            } else {
                setFilterTitle(ApplicationDelegate.getString(R.string.Filters), true)
                mPresenter.retrieveOpenActions()
            }
        }
    }

    /**
     * Colors the whole title with one span, using the branding color when enabled and the disabled
     * text color otherwise. It does nothing visible before onCreateOptionsMenu has set
     * filterMenuItem.
     */
    private fun setFilterTitle(name: String, enable: Boolean) {
        val spanStr = SpannableString(name)
        val color = if (enable) OrgBranding.getInstance().brandingColor else ApplicationDelegate.getColor(R.color.card_text_disable_color)
        spanStr.setSpan(
            ForegroundColorSpan(color), 0,
            spanStr.length, 0
        )
        filterMenuItem?.isEnabled = enable
        filterMenuItem?.title = spanStr
    }

    /**
     * Consumes back only to close a visible add panel; false lets the host handle it.
     */
    open fun onBackPressed(): Boolean {
        if (addPageContainer?.visibility == View.VISIBLE) {
            hideAddActionPanel()
            return true
        }
        return false
    }
}
