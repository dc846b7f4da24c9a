/*
 * A screen where the user types a web address to start a co-browse session or, when the open_url
 * argument is true, to open that address in the running session. The start button normalizes and
 * validates the text, switches the screen into a proceeding state and calls the meet manager. One
 * shared callback then finishes the activity with RESULT_OK on success, or maps the error code to
 * an inline error or a dialog. The fragment listens on the meet bus from onViewCreated until
 * onDestroyView, where share events can cancel the activity or replay a cached unavailable-error
 * dialog.
 */
package com.belrazo.binder.ui.meet

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputEditText
import com.belrazo.binder.ui.base.MXFragment
import com.belrazo.binder.ui.branding.OrgBranding
import com.belrazo.binder.ui.branding.widget.BrandingTextInputLayout
import com.belrazo.binder.ui.common.AlertDialogFragment
import com.belrazo.binder.ui.util.AndroidUtils
import com.belrazo.binder.ui.util.UserNameUtil
import com.belrazo.meetsdk.ApiCallback
import com.belrazo.meetsdk.CoBrowseProvider
import com.belrazo.meetsdk.SessionError
import com.belrazo.mepsdk.R
import com.belrazo.util.Log
import org.greenrobot.eventbus.Subscribe

class StartCoBrowseFragment : MXFragment() {
    private lateinit var urlGroup: BrandingTextInputLayout
    private lateinit var urlEditText: TextInputEditText
    private lateinit var startButton: Button
    private lateinit var progressBar: ProgressBar
    /**
     * True while a request is in flight; the text watcher then leaves the button's enabled state
     * to setProceeding.
     */
    private var proceeding = false
    /**
     * Read once in onCreate; picks between opening in the existing session and starting a new one,
     * and selects the toolbar title and button label.
     */
    private var openUrl = false
    /**
     * Marker set by showUnavailableDialog when no sharing state explains a failure, and cleared
     * whenever that dialog is actually shown; event 531 replays the dialog only while the marker
     * holds "error_tip_cb_share".
     */
    private var cacheErrorTip = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing key both give false.
        openUrl = arguments?.getBoolean(ARG_OPEN_URL, false) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_start_cobrowse, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onViewCreated, so bus events stop once the views are
        // gone.
        MxMeetBusProvider.unregister(this)
    }

    @Subscribe
    fun onSubscribeEvent(evt: MxMeetBusProvider.MeetShareEvent) {
        Log.d(logTag, "StartCoBrowseFragment onSubscribeEvent = {}", evt.id)
        when (evt.id) {
            // Event 529 finishes the activity as cancelled only in open-url mode and is ignored
            // otherwise.
            529 -> if (openUrl) {
                val activity = activity
                if (activity != null) {
                    activity.setResult(Activity.RESULT_CANCELED)
                    activity.finish()
                }
            }
            531 -> showCacheErrorTips()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MxMeetBusProvider.register(this)
        val toolbar = view.findViewById<Toolbar>(R.id.start_cobrowse_toolbar)
        toolbar.setTitle(if (openUrl) R.string.New_Cobrowsing_Tab else R.string.Start_Co_Browsing)
        toolbar.setNavigationOnClickListener { v: View? -> onCloseClicked(this, v) }
        urlGroup = view.findViewById(R.id.start_cobrowse_url_group)
        urlEditText = view.findViewById(R.id.start_cobrowse_url)
        startButton = view.findViewById(R.id.start_cobrowse_start)
        progressBar = view.findViewById(R.id.start_cobrowse_progress)
        progressBar.indeterminateDrawable.colorFilter =
                OrgBranding.getInstance().brandingColorFilter
        urlEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Text that is empty or only whitespace disables the button, except while proceeding.
            // Any edit also clears a URL error that is being shown.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!proceeding) {
                    startButton.isEnabled = !TextUtils.isEmpty(s.toString().trim { it <= ' ' })
                }
                urlGroup.isErrorEnabled = false
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // The same callback instance serves both the open-url and the start path.
        val startCoBrowseCallback: ApiCallback<Void> = object : ApiCallback<Void> {
            override fun onCompleted(response: Void?) {
                val activity = activity
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                }
            }

            override fun onFailed(error: SessionError) {
                // If the fragment is detached, nothing is shown and the proceeding state is left
                // as it is.
                if (activity == null) return
                val errorCode = error.errorCode;
                // 2051 shows the inline URL error, 2052 the dialog naming the conflicting share,
                // and any other code the general dialog. Proceeding is then reset so the user can
                // retry.
                when (errorCode) {
                    2051 -> showInvalidUrlError()
                    2052 -> showUnavailableDialog()
                    else -> showGeneralErrorDialog()
                }
                setProceeding(false)
            }
        }
        startButton.setText(if (openUrl) R.string.Open else R.string.Start)
        startButton.setOnClickListener { v: View? -> onStartClicked(this, startCoBrowseCallback, v) }
        urlEditText.requestFocus()
    }

    /**
     * On, the button text is blanked and the button is disabled while the spinner shows. Off, the
     * spinner is hidden, the mode's label is restored, and the button is enabled only if the
     * trimmed URL is non-empty.
     */
    private fun setProceeding(proceeding: Boolean) {
        this.proceeding = proceeding
        if (proceeding) {
            startButton.text = ""
            startButton.isEnabled = false
            progressBar.visibility = View.VISIBLE
        } else {
            progressBar.visibility = View.GONE
            startButton.setText(if (openUrl) R.string.Open else R.string.Start)
            startButton.isEnabled = !TextUtils.isEmpty(urlText)
        }
    }

    /**
     * Trims every character up to and including space from both ends; null editor text gives an
     * empty string.
     */
    private val urlText: String
        private get() {
            val text = urlEditText.text
            return text?.toString()?.trim { it <= ' ' } ?: ""
        }

    private fun showGeneralErrorDialog() {
        Log.d(logTag, "showGeneralErrorDialog")
        val activity = activity ?: return
        AndroidUtils.showBrandingDialog(activity,
                R.string.Something_went_wrong,
                R.string.We_were_unable_to_start_co_browsing_Please_try_again,
                R.string.Dismiss, null, 0, null, false)
    }

    private fun showInvalidUrlError() {
        urlGroup.error = getString(R.string.Invalid_URL_or_page_doesnt_exist)
        urlGroup.isErrorEnabled = true
    }

    private fun showUnavailableDialog() {
        Log.d(logTag, "showUnavailableDialog")
        val service = LiveMeetManager.getInst()
        val error: String
        // The checks are ordered: file sharing wins over screen sharing, which wins over a
        // co-browse already in progress.
        if (service.isFileSharingStarted) {
            error = getString(R.string.Unable_to_co_browse_while_sharing_files)
        } else if (service.isScreenSharingStarted) {
            error = getString(R.string.Unable_to_co_browse_while_screen_sharing)
        } else if (service.isCoBrowseStarted) {
            error = getString(R.string.There_is_already_co_browsing_in_progress)
        } else {
            cacheErrorTip = "error_tip_cb_share"
            return
        }
        cacheErrorTip = ""
        val builder = AlertDialogFragment.Builder(activity)
        builder.setMessage(error)
        // The fragment itself is passed as the positive-button listener.
        builder.setPositiveButton(R.string.OK, this)
        showDialog(builder.create(), "start_co_browsing_warning_dlg")
    }

    private fun showCacheErrorTips() {
        Log.d(logTag, "showCacheErrorTips mCacheErrorTip = {}", cacheErrorTip)
        if (TextUtils.equals(cacheErrorTip, "error_tip_cb_share")) {
            showUnavailableDialog()
        }
    }

    companion object {
        private const val logTag = "StartCoBrowseFragment"
        const val ARG_OPEN_URL = "open_url"
        private fun onCloseClicked(fragment: StartCoBrowseFragment, v: View?) {
            fragment.apply {
                val activity = activity
                if (activity != null) {
                    activity.setResult(Activity.RESULT_CANCELED)
                    activity.finish()
                }
            }
        }

        private fun onStartClicked(fragment: StartCoBrowseFragment,
                                   startCoBrowseCallback: ApiCallback<Void>, v: View?) {
            fragment.apply {
                var url = urlText
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "https://$url"
                }
                // Only a URL matching Patterns.WEB_URL is sent; otherwise the inline error shows
                // and the button state is left unchanged.
                if (!Patterns.WEB_URL.matcher(url).matches()) {
                    showInvalidUrlError()
                    return
                }
                setProceeding(true)
                // Open-url mode sends the URL through the current provider with a safe call. Start
                // mode builds a start config from the local user's full name, the branding color
                // and the URL.
                if (openUrl) {
                    LiveMeetManager.getInst().coBrowseProvider?.openUrl(url, startCoBrowseCallback)
                } else {
                    LiveMeetManager.getInst().startCoBrowse(
                            CoBrowseProvider.Config.forStart(UserNameUtil.getActorFullName(LiveMeetManager.getInst().myRoster),
                                    OrgBranding.getInstance().brandingColor, url),
                            startCoBrowseCallback)
                }
            }

        }
    }
}
