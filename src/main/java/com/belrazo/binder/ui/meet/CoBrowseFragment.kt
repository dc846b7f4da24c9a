/*
 * Shows the co-browsing screen by placing a content view, supplied by a CoBrowsePresenter built on
 * the meeting's co-browse provider, inside a container pushed below the window's top inset, and
 * framing it with pen, arrow, eraser, tabs and controller controls. Taps reach the presenter as
 * tool numbers or as a chosen roster entry. The presenter calls back through updateControllerView
 * and updateTool to redraw. The presenter lives from onCreate to onDestroy, while its content view
 * is attached in onViewCreated and detached in onDestroyView, so one content view moves across
 * view recreations.
 */
package com.belrazo.binder.ui.meet

import android.content.MutableContextWrapper
import android.graphics.ColorFilter
import android.graphics.LightingColorFilter
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.belrazo.binder.model.entity.SessionRoster
import com.belrazo.binder.ui.app.ApplicationDelegate
import com.belrazo.binder.ui.base.MXFragment
import com.belrazo.binder.ui.branding.OrgBranding
import com.belrazo.binder.ui.common.AlertDialogFragment
import com.belrazo.binder.ui.common.MXStackActivity
import com.belrazo.binder.ui.util.SnackbarUtil
import com.belrazo.binder.ui.util.UIDevice
import com.belrazo.binder.ui.util.UserNameUtil
import com.belrazo.meetsdk.CoBrowseProvider
import com.belrazo.mepsdk.R

class CoBrowseFragment : MXFragment(), CoBrowseContract.View {
    private lateinit var container: CoordinatorLayout
    private lateinit var penButton: ImageView
    private lateinit var arrowButton: ImageView
    private lateinit var eraserButton: ImageView
    private lateinit var tabsButton: ImageView
    private lateinit var presenterPresenterGroup: View
    private lateinit var presenterPresenterName: TextView
    private lateinit var viewerPresenterGroup: View
    private lateinit var presenterDropDownImageView: ImageView
    private lateinit var viewerPresenterName: TextView

    /**
     * The highlighted tool button, or null; only setSelectedButton writes it, so at most one tool
     * button is highlighted at a time.
     */
    private var selectedToolButton: ImageView? = null
    private lateinit var presenter: CoBrowseContract.Presenter

    /**
     * Opens StartCoBrowseFragment in a stack activity, passing open_url as true.
     */
    override fun addNewUrl() {
        val args = Bundle()
        args.putBoolean("open_url", true)
        UIDevice.showAdaptiveUI(activity,
                MXStackActivity::class.java, StartCoBrowseFragment::class.java.name, args)
    }

    override fun onClickPositive(dialog: AlertDialogFragment) {
        super.onClickPositive(dialog)
        // Only the erase-all confirmation is handled here; it sends 3, which updateTool maps to
        // the eraser button, so the eraser is never selected by a tap alone.
        if (ERASE_ALL_DIALOG == dialog.tag) {
            presenter.selectTool(3)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is built here rather than with the view so that it and its content view
        // outlive view recreation until onDestroy calls cleanup.
        val provider: CoBrowseProvider = LiveMeetManager.getInst().coBrowseProvider
        presenter = CoBrowsePresenter(provider)
        presenter.initialize(null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View? {
        return inflater.inflate(R.layout.fragment_cobrowse, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.cleanup()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the shared content view; an Android view that still has a parent cannot be
        // added to another, so the next onViewCreated would fail without this.
        container.removeAllViews()
        presenter.onViewDestroy()
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        container = view.findViewById<View>(R.id.cobrowse_content_group) as CoordinatorLayout
        penButton = view.findViewById<View>(R.id.cobrowse_ctrl_pen) as ImageView
        arrowButton = view.findViewById<View>(R.id.cobrowse_ctrl_arrow) as ImageView
        eraserButton = view.findViewById<View>(R.id.cobrowse_ctrl_eraser) as ImageView
        tabsButton = view.findViewById<View>(R.id.cobrowse_ctrl_tabs) as ImageView
        presenterPresenterGroup = view.findViewById(R.id.cobrowse_presenter_presenter_group)
        presenterPresenterName = view.findViewById<View>(R.id.cobrowse_presenter_presenter_name) as TextView
        presenterDropDownImageView = view.findViewById<View>(R.id.cobrowse_presenter_dropdown) as ImageView
        viewerPresenterGroup = view.findViewById(R.id.cobrowse_viewer_presenter_group)
        viewerPresenterName = view.findViewById<View>(R.id.cobrowse_viewer_presenter_name) as TextView

        // The content view comes from the presenter, not from this layout. Its context, if
        // mutable, is rebased onto the activity that hosts it now.
        val contentView = presenter.contentView
        val context = contentView.context
        if (context is MutableContextWrapper) {
            val activity = activity
            if (activity != null) {
                context.baseContext = activity
            }
        }
        // Clears the container before adding, so the content view is never added twice.
        container.removeAllViews()
        val lp = CoordinatorLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        container.addView(contentView, lp)

        // Assumes the container sits directly in a ConstraintLayout, or this cast fails.
        val params = container.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = visibleTopInset
        container.layoutParams = params

        // The three tool buttons start unselected. The tabs button is styled later, by
        // updateControllerView.
        setButtonSelected(penButton, false)
        penButton.setOnClickListener { onPenButtonClick(this, it) }
        setButtonSelected(arrowButton, false)
        arrowButton.setOnClickListener { onArrowButtonClick(this, it) }
        setButtonSelected(eraserButton, false)
        eraserButton.setOnClickListener { onEraserButtonClick(this, it) }
        tabsButton.setOnClickListener { onTabsButtonClick(this, it) }
        presenterPresenterGroup.setOnClickListener { onPresenterGroupClick(this, it) }

        // Called last so that any callback from the presenter finds every view field bound.
        presenter.onViewCreate(this)
    }

    override fun updateControllerView(controller: SessionRoster, showTips: Boolean) {
        // Only the controller may open tabs. For anyone else the tabs button is disabled, so its
        // click listener cannot fire.
        if (controller.isMyself) {
            tabsButton.isEnabled = true
            tabsButton.setColorFilter(OrgBranding.getInstance().brandingColorFilter)
            tabsButton.alpha = 1f

            presenterPresenterName.setText(R.string.You)
            viewerPresenterName.setText(R.string.You)

            if (showTips) {
                SnackbarUtil.show(container, R.string.You_are_controlling_cobrowsing, -1)
            }
        } else {
            tabsButton.isEnabled = false
            tabsButton.setColorFilter(ApplicationDelegate.getColor(R.color.mxCommon3))
            tabsButton.alpha = 0.3f

            val name = UserNameUtil.getActorFullName(controller)
            viewerPresenterName.text = name
            presenterPresenterName.text = name

            if (showTips) {
                SnackbarUtil.show(
                    container,
                    getString(R.string.x_is_controlling_cobrowsing, name),
                    -1
                )
            }
        }

        // The group with the dropdown is shown only to the presenter, and viewers get the plain
        // name group instead.
        if (presenter.isPresenter) {
            presenterPresenterGroup.visibility = android.view.View.VISIBLE
            viewerPresenterGroup.visibility = android.view.View.GONE
        } else {
            presenterPresenterGroup.visibility = android.view.View.GONE
            viewerPresenterGroup.visibility = android.view.View.VISIBLE
        }
    }

    override fun updateTool(type: Int) {
        // Maps type 1 to pen, 2 to arrow and 3 to eraser. Any other number, such as 0, gives null.
        var toolToSet: ImageView? = null
        when (type) {
            1 -> toolToSet = penButton
            2 -> toolToSet = arrowButton
            3 -> toolToSet = eraserButton
        }
        // When the local tap has already selected the same button, this identity check keeps it
        // from being toggled back off. It also returns when both values are null.
        if (selectedToolButton === toolToSet) {
            // nothing to do
            return
        }
        // Here selectedToolButton is non-null, because the null-null case returned above. For
        // example, type 0 while pen is selected toggles pen off.
        if (toolToSet == null) {
            // unknown tool: toggle off the currently selected button
            setSelectedButton(selectedToolButton!!)
        } else {
            setSelectedButton(toolToSet)
        }
    }

    private fun showControllerMenu() {
        val context = context
        // The popup is anchored to the presenter group.
        val popupMenu = PopupMenu(context, presenterPresenterGroup)
        val menu = popupMenu.menu
        val candidates = presenter.controllerCandidates
        val controller = presenter.controller
        val size = candidates.size
        // When the candidate list is empty, the menu stays empty and is still shown.
        if (size > 0) {
            var i = 0
            do {
                val roster = candidates[i]
                val isMyself = roster.isMyself
                var name = UserNameUtil.getActorFullName(roster)
                if (isMyself) {
                    name = getString(R.string.x_You, name)
                }
                // The current controller is matched by participantId and marked with a check
                // prefix.
                if (roster.participantId == controller.participantId) {
                    name = "✓ $name"
                }
                // Each item id is the candidate's index, which the click listener uses to look it
                // up.
                menu.add(0, i, 0, name)
            } while (++i < size)
        }

        // This reads the candidates list captured when the menu was built, so it does not see
        // later roster changes.
        popupMenu.setOnMenuItemClickListener { item ->
            presenter.assignControl(candidates[item.itemId])
            true
        }

        // Turns the dropdown arrow back to rest; onPresenterGroupClick had turned it 180 degrees.
        popupMenu.setOnDismissListener {
            presenterDropDownImageView.rotation = 0f
        }
        popupMenu.show()
    }

    /**
     * Gives the top of the window's visible frame, so the content sits below whatever covers the
     * top of the window, such as a status bar. It needs the fragment to be attached to an
     * activity.
     */
    private val visibleTopInset: Int
        get() {
            val windowVisibleDisplayFrame = Rect()
            activity!!.window.decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame)
            return windowVisibleDisplayFrame.top
        }

    private fun showEraseAllDialog() {
        // The dialog is skipped when the fragment is detached.
        val activity = activity ?: return
        val builder = AlertDialogFragment.Builder(activity)
        builder.setTitle(R.string.Erase_all_annotations)
            .setMessage(R.string.This_will_erase_annotations_made_by_all_participants_)
            .setPositiveButton(
                R.string.ERASE_ALL,
                this,
                ApplicationDelegate.getColor(R.color.mxColorDanger)
            )
            .setNegativeButton(R.string.Cancel, this)
        super.showDialog(builder.create(), ERASE_ALL_DIALOG)
    }

    /**
     * A second tap on the selected button clears the selection. Otherwise the old button is
     * unhighlighted and the new one highlighted. For example, pen selected and then arrow tapped
     * leaves only arrow highlighted.
     */
    private fun setSelectedButton(button: ImageView) {
        val current = selectedToolButton
        if (current === button) {
            // this is a toggle button
            setButtonSelected(button, false)
            selectedToolButton = null
        } else {
            if (current != null) {
                setButtonSelected(current, false)
            }
            setButtonSelected(button, true)
            selectedToolButton = button
        }
    }

    companion object {

        private const val ERASE_ALL_DIALOG = "erase_all_dialog"

        /**
         * Both colour arguments have zero multiply channels and full add channels, so every RGB
         * channel is pushed to its maximum and whatever it filters draws white.
         */
        private val lightingColorFilter: ColorFilter = LightingColorFilter(0xFF000000.toInt(), 0xFFFFFFFF.toInt())

        private fun applyColorFilters(
            view: ImageView,
            foreground: ColorFilter,
            background: ColorFilter
        ) {
            view.setColorFilter(foreground)
            view.background.setColorFilter(background)
        }

        /**
         * Selected buttons get a white icon on a branding-coloured background. Unselected buttons
         * swap this to a branding-coloured icon on a white background.
         */
        private fun setButtonSelected(b: ImageView, selected: Boolean) {
            val colorFilter = OrgBranding.getInstance().brandingColorFilter
            if (selected) {
                applyColorFilters(b, lightingColorFilter, colorFilter)
            } else {
                applyColorFilters(b, colorFilter, lightingColorFilter)
            }
        }

        private fun onPenButtonClick(fragment: CoBrowseFragment, view: android.view.View) {
            // Sends 0 if pen is already selected and 1 if not, then toggles the highlight locally
            // without waiting for the presenter.
            fragment.presenter.selectTool(if (fragment.selectedToolButton === fragment.penButton) 0 else 1)
            fragment.setSelectedButton(fragment.penButton)
        }

        private fun onArrowButtonClick(fragment: CoBrowseFragment, view: android.view.View) {
            fragment.presenter.selectTool(if (fragment.selectedToolButton === fragment.arrowButton) 0 else 2)
            fragment.setSelectedButton(fragment.arrowButton)
        }

        private fun onEraserButtonClick(fragment: CoBrowseFragment, view: android.view.View) {
            // The eraser only asks for confirmation; the tool is sent from onClickPositive.
            fragment.showEraseAllDialog()
        }

        private fun onTabsButtonClick(fragment: CoBrowseFragment, view: android.view.View) {
            UIDevice.showAdaptiveUI(fragment.activity,
                MXStackActivity::class.java,
                CoBrowseTabsFragment::class.java.name,
                null as Bundle?)
        }

        private fun onPresenterGroupClick(fragment: CoBrowseFragment, view: android.view.View) {
            fragment.showControllerMenu()
            // Points the dropdown arrow up while the menu is open.
            fragment.presenterDropDownImageView.rotation = 180f
        }
    }
}
