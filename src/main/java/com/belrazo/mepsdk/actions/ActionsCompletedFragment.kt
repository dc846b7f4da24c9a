package com.belrazo.mepsdk.actions

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment
import com.belrazo.binder.ui.util.UIDevice
import com.belrazo.binder.ui.vo.BinderTodoVO
import com.belrazo.binder.ui.vo.UserBinderVO
import com.belrazo.mepsdk.R
import com.belrazo.util.Log

import org.parceler.Parcels

open class ActionsCompletedFragment : MvpFragment<ActionsCompletedContract.Presenter>(), ActionsCompletedContract.View, ActionsAdapter.OnActionListener {

    /**
     * Stays null in overview mode, or when the arguments hold neither a binder id nor a
     * UserBinderVO; the presenter then uses its overview interactor.
     */
    private var binderObject: BinderObject? = null

    private lateinit var toolbar: Toolbar
    lateinit var mAdapter: ActionsAdapter
    lateinit var mRecyclerView: RecyclerView
    lateinit var mEmptyView: View
    private lateinit var emptyText: AppCompatTextView
    private lateinit var loadingView: View
    private lateinit var filterMenu: MenuItem
    /**
     * Lets onResume do the unfiltered fetch once; it is cleared only after that fetch is started.
     */
    private var shouldRetrieve = true
    /**
     * Filter ids last returned by the filter screen, and passed back to it as the preselected
     * items; null or empty means no filter is applied.
     */
    private var filters: IntArray? = null

    companion object {
        val TAG: String = "ActionsCompletedFragment"
    }

    private fun isFromOverview(): Boolean {
        return arguments?.getBoolean("arg_is_from_overview", false) ?: false
    }

    protected fun setShouldRetrieve(value: Boolean) {
        shouldRetrieve = value
    }

    override fun hideProgress() {
        loadingView.visibility = View.GONE
    }

    override fun showProgress() {
        loadingView.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 2021 is the one used when the filter screen is opened from
        // onOptionsItemSelected, so only that screen's OK result is handled here.
        if (resultCode == Activity.RESULT_OK && requestCode == 2021) {
            val result = data?.getIntArrayExtra("result")!!
            filters = result
            when {
                // A non-empty result, for example three ids, puts the count into the menu title
                // and fetches the filtered data. An empty result resets the title and reloads all
                // completed actions.
                result.isNotEmpty() -> {
                    val title = ApplicationDelegate.getString(R.string.Filters_x, result.size)
                    applyFilterTitle(title, true)
                    mPresenter.fetchFilterData(filters)
                }
                else -> {
                    val title = ApplicationDelegate.getString(R.string.Filters)
                    applyFilterTitle(title, true)
                    mPresenter.retrieveCompletesActions()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // A non-empty binder_id takes precedence over the parceled UserBinderVO. In overview mode
        // both are ignored.
        arguments?.run {
            if (!isFromOverview()) {
                val binderId = getString("binder_id")
                if (!TextUtils.isEmpty(binderId)) {
                    binderObject = BinderObject().apply {
                        objectId = binderId
                    }
                } else {
                    val vo = Parcels.unwrap<UserBinderVO?>(getParcelable("UserBinderVO"))
                    if (vo != null) {
                        val binder = vo.toUserBinder()
                        binderObject = BinderObject().apply {
                            objectId = binder.binderId
                        }
                    }
                }
            }
        }
        // The presenter is created before any view exists and is attached to this fragment only at
        // the end of onViewCreated.
        mPresenter = ActionsCompletedPresenter().apply {
            initialize(binderObject)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.menu_overview_filter, menu)
        filterMenu = menu!!.findItem(R.id.menu_filter)
        // The filter item is hidden for a single binder, but its title is still set so that
        // applyFilterTitle always has an item to update.
        filterMenu.isVisible = isFromOverview()
        val title = ApplicationDelegate.getString(R.string.Filters)
        applyFilterTitle(title, true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_actions_completed, container, false)
    }

    override fun onEntityItemClick(actionEntity: ActionEntity) {
        val entity = actionEntity.entity
        when (entity) {
            is BinderTodo -> {
                onTodoClick(entity)
            }
            is BinderTransaction -> {
                onTransactionClick(entity)
            }
            is SignatureFile -> {
                onSignatureFileClick(entity)
            }
            else -> {
            }
        }
    }

    override fun onCompletedItemClick() {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == android.R.id.home -> activity?.finish()
            item.itemId == R.id.menu_filter -> {
                val bundle = Bundle().also {
                    it.putIntArray("mSelectedItems", filters)
                }
                // The result comes back to onActivityResult under request code 2021.
                UIDevice.showAdaptiveUIForResult(context, this, 2021, MXStackActivity::class.java, ActionsFilterFragment::class.java.name, bundle)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        if (shouldRetrieve) {
            // While filters are active, the filtered fetch started in onActivityResult stands,
            // nothing is fetched here and shouldRetrieve stays true.
            if (filters?.isNotEmpty() != true) {
                mPresenter.retrieveCompletesActions()
                shouldRetrieve = false
            }
        }
    }

    fun onSignatureFileClick(signatureFile: SignatureFile) {
        Navigator.navigateToViewSignAtFile(context, binderObject, signatureFile, false)
    }

    fun onTodoClick(todo: BinderTodo) {
        val bundle = Bundle().also {
            val vo = BinderTodoVO()
            vo.copyFrom(todo)
            it.putParcelable("BinderTodoVO", Parcels.wrap(vo))
            it.putBoolean("extra_need_clear_focus_for_edittext", true)
        }
        UIDevice.showAdaptiveUI(activity, MXStackActivity::class.java, TodoDetailsFragment::class.java.name, bundle, TodoDetailsFragment.TAG)
    }

    fun onTransactionClick(transaction: BinderTransaction) {
        // The presenter loads the flow through a binder interactor that matches the transaction. A
        // result that arrives after the fragment has lost its activity is dropped, and errors are
        // only logged.
        mPresenter?.fetchFlow(transaction, object : Interactor.Callback<BinderFlow> {
            override fun onCompleted(response: BinderFlow?) {
                if (activity == null) {
                    return
                }
                response?.let {
                    Navigator.navigateToFlow(context, it, false)
                }
            }

            override fun onError(errorCode: Int, message: String) {
                Log.e(TAG, "fetchFlow: errorCode={}, message={}", errorCode, message)
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        setupToolbar()
        mEmptyView = view.findViewById(R.id.layout_empty)
        emptyText = view.findViewById(R.id.completed_empty_textview)
        loadingView = view.findViewById(R.id.loading_progressbar)
        mRecyclerView = view.findViewById(R.id.recyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        mAdapter = ActionsAdapter(context).also {
            it.mOnActionListener = this
        }
        mRecyclerView.adapter = mAdapter
        // Paging trigger: when scrolling stops and the last visible position is the final item,
        // for example position 19 of 20 items, the next page is requested. That final item can be
        // the load_more placeholder row.
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                                ?: return
                        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                        if (lastVisibleItemPosition + 1 == recyclerView.layoutManager?.itemCount) {
                            mPresenter.loadMore()
                        }
                    }
                }
            }
        })
        // The fragment is attached last, so presenter callbacks find every view already bound.
        mPresenter.onViewCreate(this)
    }

    /**
     * Takes ownership of completedActions and may append a placeholder to it before copying it
     * into the adapter.
     */
    override fun setDataList(completedActions: MutableList<ActionEntity>, hasMore: Boolean) {
        hideProgress()
        // On an empty list the recycler is hidden but its old rows are not cleared. The empty text
        // depends on whether a filter is active.
        if (completedActions.isEmpty()) {
            mRecyclerView.visibility = View.GONE
            mEmptyView.visibility = View.VISIBLE
            when {
                filters?.isNotEmpty() == true -> {
                    emptyText.setText(R.string.Change_your_filter_settings_to_see_more_actions)
                }
                else -> {
                    // With no filter and no results there is nothing to narrow down, so the filter
                    // title is greyed out and the item disabled.
                    val title = ApplicationDelegate.getString(R.string.Filters)
                    applyFilterTitle(title, false)
                    emptyText.setText(R.string.All_completed_actions_will_appear_here)
                }
            }
        } else {
            if (hasMore)
                // A row keyed "load_more" with no entity marks that more pages exist.
                completedActions.add(ActionEntity(null, null, "load_more", null))
            mRecyclerView.visibility = View.VISIBLE
            mEmptyView.visibility = View.GONE

            // Each delivery replaces the whole adapter list, so a loaded page must already contain
            // the earlier rows.
            mAdapter.mDataList.clear()
            mAdapter.mDataList.addAll(completedActions)
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun setupToolbar() {
        activity?.let {
            (it as AppCompatActivity).setSupportActionBar(toolbar)
            val actionBar = (activity as AppCompatActivity).supportActionBar
            actionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Colours the entire title with the branding colour when enabled, or with the disabled card
     * text colour otherwise, and enables or disables the menu item to match.
     */
    private fun applyFilterTitle(title: String, enable: Boolean) {
        val s = SpannableString(title)
        s.setSpan(ForegroundColorSpan(if (enable) OrgBranding.getInstance().brandingColor else ApplicationDelegate.getColor(R.color.card_text_disable_color)), 0, s.length, 0)
        filterMenu.isEnabled = enable
        filterMenu.title = s
    }
}
