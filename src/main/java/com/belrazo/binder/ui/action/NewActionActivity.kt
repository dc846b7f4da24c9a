package com.belrazo.binder.ui.action

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import com.belrazo.binder.model.entity.BinderFeed
import com.belrazo.binder.model.entity.BinderFile
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.ui.acknowledgement.AcknowledgementViewModel
import com.belrazo.binder.ui.acknowledgement.AdditionalOptionsFragment
import com.belrazo.binder.ui.acknowledgement.NewAcknowledgementFragment
import com.belrazo.binder.ui.approval.ApprovalViewModel
import com.belrazo.binder.ui.approval.NewApprovalFragment
import com.belrazo.binder.ui.base.MXActivity
import com.belrazo.binder.ui.filerequest.FileRequestViewModel
import com.belrazo.binder.ui.filerequest.NewFileRequestFragment
import com.belrazo.binder.ui.util.BinderFileUtil
import com.belrazo.binder.ui.vo.BinderTransactionVO
import com.belrazo.mepsdk.R
import com.belrazo.util.Log
import org.parceler.Parcels

private const val TAG = "NewActionActivity"

/**
 * Hosts the action-creation steps in fragment_container; the toolbar icon and title always follow
 * whichever step is on top.
 */
class NewActionActivity : MXActivity(), FragmentManager.OnBackStackChangedListener {

    private lateinit var toolbar: Toolbar
    private lateinit var toolbarTitle: AppCompatTextView

    /**
     * Fires after every back stack push or pop, so the toolbar tracks the step now visible.
     */
    override fun onBackStackChanged() {
        refreshToolbar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.activity_new_action)
        toolbar = findViewById(R.id.toolbar)
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title)
        super.setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(true)
        }
        // The navigation icon acts as back: it pops one step, or closes the activity at the first
        // step.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        val fm = supportFragmentManager
        // Only on first creation. After recreation the FragmentManager restores the step fragments
        // itself, and re-adding them here would stack duplicates.
        if (savedInstanceState == null) {
            var fragment: Fragment? = null
            var viewModel: ActionViewModel? = null
            // 10 opens approval, 20 acknowledgement and 30 file request. Any other value,
            // including the 0 default, leaves both null, so nothing is seeded or added.
            when (getActionType()) {
                10 -> {
                    // Scoped to this activity, so the same instance is returned after a
                    // configuration change.
                    viewModel = ViewModelProviders.of(this).get(ApprovalViewModel::class.java)
                    fragment = NewApprovalFragment.newInstance(intent.getStringExtra(EXTRA_DEST_BINDER_ID))
                }
                20 -> {
                    viewModel = ViewModelProviders.of(this).get(AcknowledgementViewModel::class.java)
                    fragment = NewAcknowledgementFragment.newInstance(intent.getStringExtra(EXTRA_DEST_BINDER_ID))
                }
                30 -> {
                    viewModel = ViewModelProviders.of(this).get(FileRequestViewModel::class.java)
                    fragment = NewFileRequestFragment.newInstance(intent.getStringExtra(EXTRA_DEST_BINDER_ID))
                }
            }
            // init ViewModel
            viewModel?.let {
                // Seeded before the fragment is added below, so the first step sees these initial
                // values. Each may be null when its extra is absent.
                it.actionInitDescription = getActionDescription()
                it.actionInitFileId = getActionFileId()
                it.actionInitTitle = getActionTitle()
                it.actionTemplate = getActionTemplate()
            }
            // Add fragment
            fragment?.let {
                fm.beginTransaction().add(R.id.fragment_container, it).commit()
                // commit() is asynchronous. Executing now attaches the first step, so
                // refreshToolbar below can find it with findFragmentById and set its title.
                fm.executePendingTransactions()
            }
        }
        // Runs on every create, restores included, because the back stack listener only reports
        // later changes.
        refreshToolbar()
        fm.addOnBackStackChangedListener(this)
    }

    private fun refreshToolbar() {
        val count = supportFragmentManager.backStackEntryCount
        Log.d(TAG, "refreshToolbar: count=$count")
        // The first step is added without addToBackStack, so a count of 0 means it alone is shown
        // and gets the close icon.
        if (count > 0) {
            toolbar.setNavigationIcon(R.drawable.mep_btn_back)
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_close)
        }
        val fm = supportFragmentManager
        val current = fm.findFragmentById(R.id.fragment_container)
        Log.d(TAG, "refreshToolbar: current=$current")
        // Only the BinderTransaction overload sets this extra. When it is non-empty it replaces
        // the default title of the three first steps. Auto-size is turned off then, so a long
        // template name keeps the fixed text size.
        val actionHeaderTitle = getActionHeaderTitle()
        // A fragment type not listed here leaves the previous title in place.
        when (current) {
            is SelectActionAssigneeFragment -> {
                // Assign To step
                toolbarTitle.text = getString(R.string.select_assignee)
                setToolbarAutoSize(true)
            }
            is NewApprovalFragment -> {
                // New Approval step
                if (!TextUtils.isEmpty(actionHeaderTitle)) {
                    toolbarTitle.text = actionHeaderTitle
                    setToolbarAutoSize(false)
                } else {
                    toolbarTitle.text = getString(R.string.new_approval)
                    setToolbarAutoSize(true)
                }
            }
            is NewAcknowledgementFragment -> {
                // New Acknowledgement step
                if (!TextUtils.isEmpty(actionHeaderTitle)) {
                    toolbarTitle.text = actionHeaderTitle
                    setToolbarAutoSize(false)
                } else {
                    toolbarTitle.text = getString(R.string.New_acknowledgement)
                    setToolbarAutoSize(true)
                }
            }
            is NewFileRequestFragment -> {
                // New File Request step
                if (!TextUtils.isEmpty(actionHeaderTitle)) {
                    toolbarTitle.text = actionHeaderTitle
                    setToolbarAutoSize(false)
                } else {
                    toolbarTitle.text = getString(R.string.New_file_request)
                    setToolbarAutoSize(true)
                }
            }
            is ActionPreviewFragment -> {
                // Preview Step
                toolbarTitle.text = getString(R.string.preview_and_send)
                setToolbarAutoSize(true)
            }
            is AdditionalOptionsFragment -> {
                toolbarTitle.text = getString(R.string.Additional_options)
                setToolbarAutoSize(true)
            }
        }
    }

    /**
     * When enabled, the text shrinks uniformly from 20sp down to 12sp in 1sp steps to fit. When
     * disabled, the title keeps its fixed size.
     */
    private fun setToolbarAutoSize(enable: Boolean) {
        if (enable) {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                toolbarTitle,
                12,
                20,
                1,
                TypedValue.COMPLEX_UNIT_SP
            )
        } else {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(
                toolbarTitle,
                TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE
            )
        }
    }

    private fun getActionFileId(): String? {
        return intent.getStringExtra(EXTRA_ACTION_FILE_ID)
    }

    private fun getActionTitle(): String? {
        return intent.getStringExtra(EXTRA_ACTION_TITLE)
    }

    private fun getActionDescription(): String? {
        return intent.getStringExtra(EXTRA_ACTION_DESCRIPTION)
    }

    private fun getActionHeaderTitle(): String? {
        return intent.getStringExtra(EXTRA_ACTION_HEADER_TITLE)
    }

    /**
     * Defaults to 0 when the extra is missing, which matches no branch in onCreate.
     */
    private fun getActionType(): Int {
        return intent.getIntExtra(EXTRA_ACTION_TYPE, 0)
    }

    /**
     * The template travels as a Parceler-wrapped BinderTransactionVO. It is null unless the intent
     * came from the BinderTransaction overload.
     */
    private fun getActionTemplate(): BinderTransaction? {
        val actionTemplate = intent.getParcelableExtra<Parcelable>(EXTRA_ACTION_TEMPLATE)
        actionTemplate?.let {
            return Parcels.unwrap<BinderTransactionVO>(actionTemplate).toBinderTransaction()
        }
        return null
    }

    companion object {

        /**
         * [BinderObject.getID] UniqueID of the destination binder for action.
         */
        private const val EXTRA_DEST_BINDER_ID = "dest_binder_id"
        /**
         * Init param of the 'title' of this action
         */
        private const val EXTRA_ACTION_TITLE = "action_title"
        /**
         * Init param of the 'description' of this action
         */
        private const val EXTRA_ACTION_DESCRIPTION = "action_description"
        /**
         * Init param of the action transaction type, e.g. approval, acknowledgement or file request
         */
        private const val EXTRA_ACTION_TYPE = "action_type"
        /**
         * [BinderFile.getID] UniqueID of the file that is used to create the action
         */
        private const val EXTRA_ACTION_FILE_ID = "action_file_id"
        /**
         * Display header title
         */
        private const val EXTRA_ACTION_HEADER_TITLE = "action_header_title"
        /**
         * init template for new action.
         */
        private const val EXTRA_ACTION_TEMPLATE = "action_template"

        /**
         * Start NewActionActivity Activity
         * @param context
         * @param destBinderId    [BinderObject.getID] UniqueID of the destination binder for action.
         * @param transactionType action type, e.g. approval, acknowledgement or file request.
         * @return
         */
        @JvmStatic
        fun getStartIntent(context: Context, destBinderId: String, transactionType: Int): Intent {
            // Sets only the destination binder and the type, so the step starts with no initial
            // values.
            return Intent(context, NewActionActivity::class.java).putExtra(
                EXTRA_DEST_BINDER_ID,
                destBinderId
            ).putExtra(EXTRA_ACTION_TYPE, transactionType)
        }

        /**
         * Start NewActionActivity Activity
         * @param context
         * @param destBinderId    [BinderObject.getID] UniqueID of the destination binder for action.
         * @param transactionType action type, e.g. approval, acknowledgement or file request.
         * @param feed            [BinderFeed] the feed from which we start new action, if feed has a file attached to it,
         * the new action will use attachment of feed as initial value.
         * @return The intent that will launch the new action
         */
        @JvmStatic
        fun getStartIntent(
            context: Context,
            destBinderId: String,
            transactionType: Int,
            feed: BinderFeed
        ): Intent {
            val intent = Intent(context, NewActionActivity::class.java).putExtra(
                EXTRA_DEST_BINDER_ID,
                destBinderId
            ).putExtra(EXTRA_ACTION_TYPE, transactionType)
            // Feed type 102 seeds the description from the comment text. Types 300, 200 and 201
            // seed the file id, and the title from the file's base name. Any other type adds
            // nothing beyond the binder id and the action type.
            when (feed.type) {
                102 -> {
                    val binderComment = feed.binderComment
                    // A null comment or empty text adds no description extra.
                    binderComment?.let {
                        if (!TextUtils.isEmpty(binderComment.text)) {
                            intent.putExtra(EXTRA_ACTION_DESCRIPTION, binderComment.text)
                        }
                    }
                }
                300, 200, 201 -> {
                    val file = feed.file
                    // A feed without a file adds neither the file id nor the title.
                    file?.let {
                        intent.putExtra(EXTRA_ACTION_FILE_ID, file.id)
                            .putExtra(EXTRA_ACTION_TITLE, BinderFileUtil.getFileBaseName(file))
                    }
                }
                else -> {
                }
            }
            return intent
        }

        /**
         * Start NewActionActivity Activity
         * @param context
         * @param destBinderId    [BinderObject.getID] UniqueID of the destination binder for action.
         * @param transactionType action type, e.g. approval, acknowledgement or file request.
         * @param file            [BinderFile] file attached in action as init param.
         * @return The intent that will launch the new action
         */
        @JvmStatic
        fun getStartIntent(
            context: Context,
            destBinderId: String,
            transactionType: Int,
            file: BinderFile
        ): Intent {
            // The title defaults to the attached file's base name, e.g. from its display name
            // without the extension.
            return Intent(context, NewActionActivity::class.java).putExtra(
                EXTRA_DEST_BINDER_ID,
                destBinderId
            ).putExtra(EXTRA_ACTION_TYPE, transactionType)
                .putExtra(EXTRA_ACTION_FILE_ID, file.id)
                .putExtra(EXTRA_ACTION_TITLE, BinderFileUtil.getFileBaseName(file))
        }

        /**
         * Start NewActionActivity activity
         * @param context
         * @param destBinderId [BinderObject.getID] UniqueID of the destination binder for action.
         * @param action       [BinderTransaction] action object definition.
         * @return The intent that will launch the new action activity
         */
        @JvmStatic
        fun getStartIntent(
            context: Context,
            destBinderId: String,
            action: BinderTransaction
        ): Intent {
            // action.type picks the first step in onCreate. A VO copy of the action is wrapped so
            // that it can be parceled into the intent.
            val intent = Intent(context, NewActionActivity::class.java).putExtra(
                EXTRA_DEST_BINDER_ID,
                destBinderId
            ).putExtra(EXTRA_ACTION_TYPE, action.type)
                .putExtra(
                    EXTRA_ACTION_TEMPLATE,
                    Parcels.wrap(BinderTransactionVO().apply { copyFrom(action) }))
            // templateName is preferred over title. If both are empty, the header title is empty
            // and the default step titles are used.
            intent.putExtra(
                EXTRA_ACTION_HEADER_TITLE,
                if (!TextUtils.isEmpty(action.templateName)) {
                    action.templateName
                } else {
                    action.title
                }
            )
            return intent
        }
    }
}
