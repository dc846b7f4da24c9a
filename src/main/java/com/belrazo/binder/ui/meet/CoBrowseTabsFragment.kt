/*
 * Shows the open co-browse tabs in a two-column grid, with a toolbar whose Add item starts the
 * add-URL flow. onCreate builds the presenter from LiveMeetManager's co-browse provider.
 * onViewCreated wires up the adapter and then attaches the view, onDestroyView detaches it, and
 * onDestroy cleans up the presenter. Tab taps go to the presenter, and closing the only tab asks
 * for confirmation before co-browsing ends. The host activity finishes when the add-URL screen
 * returns OK or when the presenter calls destroy.
 */
package com.belrazo.binder.ui.meet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belrazo.binder.ui.app.ApplicationDelegate
import com.belrazo.binder.ui.base.MXFragment
import com.belrazo.binder.ui.branding.OrgBranding
import com.belrazo.binder.ui.common.AlertDialogFragment
import com.belrazo.binder.ui.common.MXStackActivity
import com.belrazo.binder.ui.util.UIDevice
import com.belrazo.mepsdk.R
import com.belrazo.mxcb.CBTabObject

class CoBrowseTabsFragment : MXFragment(), CoBrowseTabsContract.View {
    private lateinit var presenter: CoBrowseTabsContract.Presenter
    private lateinit var adapter: CoBrowseTabsAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val toolbar = view.findViewById<Toolbar>(R.id.cobrowse_tabs_toolbar)
        // If there is no host activity, the toolbar is not installed as the action bar.
        val activity: AppCompatActivity? = getActivity() as AppCompatActivity?
        if (activity != null) {
            activity.setSupportActionBar(toolbar)
        }
        setHasOptionsMenu(true)

        val recyclerView = view.findViewById<RecyclerView>(R.id.cobrowse_tabs_recycler_view)
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        // The adapter must exist before presenter.onViewCreate below, because it is lateinit and
        // onTabsUpdated reads it.
        adapter = CoBrowseTabsAdapter(object : CoBrowseTabActionListener {
            override fun onCloseClicked(tab: CBTabObject) {
                // closing the last tab asks to stop co-browsing
                if (adapter.tabs?.size == 1) {
                    showStopDialog()
                } else {
                    presenter.closeTab(tab)
                }
            }

            override fun onSelected(tab: CBTabObject) {
                // select tab
                presenter.selectTab(tab)
            }

        });
        recyclerView.adapter = adapter
        adapter.tabs = presenter.getTabs()

        presenter.onViewCreate(this)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_cobrowse_tabs, menu)

        // tint the Add menu title with the branding color
        val item = menu.findItem(R.id.menu_item_add)
        val title = SpannableString(getString(R.string.Add))
        val style = ForegroundColorSpan(OrgBranding.getInstance().brandingColor)
        title.setSpan(style, 0, title.length, 0)
        item.title = title
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        if (android.R.id.home == id) {
            // Home finishes the host activity instead of popping this fragment.
            val activity = activity
            activity?.finish()
            return true
        } else if (R.id.menu_item_add == id) {
            addNewUrl()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cobrowse_tabs, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val liveMeetManager = LiveMeetManager.getInst()
        val coBrowseProvider = liveMeetManager.coBrowseProvider
        // The presenter is created in onCreate so it outlives view recreation; it is released in
        // onDestroy, not in onDestroyView.
        presenter = CoBrowseTabsPresenter(coBrowseProvider)
        presenter.initialize(null)
    }

    override fun onClickPositive(dialog: AlertDialogFragment?) {
        // This tag matches the one given in showStopDialog; other dialogs go to the base handler.
        if ("stop_co-browse_dialog" == dialog?.getTag()) {
            presenter.quitCoBrowse()
        } else {
            super.onClickPositive(dialog)
        }
    }

    override fun onTabsUpdated() {
        // The list is fetched again and fully redrawn on every change.
        adapter.tabs = presenter.getTabs()
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()

        // cleanup pairs with the initialize call in onCreate.
        presenter.cleanup()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        presenter.onViewDestroy()
    }

    override fun destroy() {
        val activity = activity
        activity?.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 219 is the request code passed in addNewUrl; an OK result from that screen also finishes
        // this activity.
        if (requestCode == 219 && resultCode == Activity.RESULT_OK) {
            val activity = activity
            activity?.finish()
        }
    }

    private fun showStopDialog() {
        // Without a host activity there is nothing to build the dialog from, so the request is
        // dropped.
        if (getActivity() == null) {
            return
        }
        val builder = AlertDialogFragment.Builder(getActivity())
        builder.setTitle(R.string.Stop_cobrowsing)
                .setMessage(R.string.Any_unsaved_changes_on_the_webpage_will_be_lost)
                .setPositiveButton(R.string.Stop, this, ApplicationDelegate.getColor(R.color.warning_red))
                .setNegativeButton(R.string.Cancel, this)
        showDialog(builder.create(), "stop_co-browse_dialog")
    }

    private fun addNewUrl() {
        val bundle = Bundle()
        // notify UI goto add url directly
        bundle.putBoolean("open_url", true)
        // The result comes back to onActivityResult under request code 219.
        UIDevice.showAdaptiveUIForResult(getActivity(), this, 219, MXStackActivity::class.java, StartCoBrowseFragment::class.java.name, bundle)
    }

    companion object {
    }
}
