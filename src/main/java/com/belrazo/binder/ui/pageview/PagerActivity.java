/*
 * PagerActivity shows binder files and pages in one pager fragment, and its static factories build
 * the Intents that open it. Each factory puts a binderId, usually a small entity value object, and
 * sometimes one-shot flags into the extras. onCreate hands those extras to the fragment as its
 * arguments. onResume and onNewIntent then run handleIntentExtras, which turns each flag it knows
 * into a call on PagerFragmentImpl and removes it so the action does not repeat. A local broadcast
 * can close the screen, and back presses pass through the fragment's comment, editing and
 * recording states before the default handling runs.
 */
package com.belrazo.binder.ui.pageview;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.MandatoryReadAttachmentVO;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.BinderTransactionVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class PagerActivity extends MXActivity {
    private static final String LOG_TAG = "PagerActivity";
    /**
     * Extra keys used only by the sign factories, in place of "entity", so the sign branches in
     * handleIntentExtras know whether they got a file or a page.
     */
    public static final String ARG_ENTITY_FILE = "entity_file";
    public static final String ARG_ENTITY_PAGE = "entity_page";

    /**
     * Built in onCreate on first launch, or looked up again by container id after recreation.
     * handleIntentExtras and onBackPressed cast it to PagerFragmentImpl, so it must be that type.
     */
    private AbsPagerFragment pagerFragment;

    /**
     * Registered through LocalBroadcastManager in onCreate and unregistered in onDestroy, so only
     * broadcasts sent inside this process reach it. The action check repeats the filter's action
     * before it finishes the activity.
     */
    private BroadcastReceiver closePageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_close_page_from_content_library".equals(intent.getAction())) {
                Log.i(LOG_TAG, "onReceive: ACTION_CLOSE_PAGE_FROM_CONTENT_LIBRARY");
                PagerActivity.this.finish();
            }
        }
    };

    @Override
    protected boolean isAutoRotate() {
        // Overrides the MXActivity hook and always answers true.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The restore branch below finds the fragment by R.id.layout_content_container, so this
        // layout must contain that id.
        super.setContentView(R.layout.activity_page_detail);

        IntentFilter intentFilter = new IntentFilter("action_close_page_from_content_library");
        // Registered before the fragment exists, so a close broadcast is handled even while the
        // screen is still starting.
        LocalBroadcastManager.getInstance(this).registerReceiver(closePageReceiver, intentFilter);

        // Only a fresh start creates the fragment. After a configuration change the
        // FragmentManager restores the old one, and adding a second would stack two pagers.
        if (savedInstanceState == null) {
            pagerFragment = (AbsPagerFragment) Fragment.instantiate(this, PagerFragmentImpl.class.getName());
            Intent intent = getIntent();
            Bundle args = null;
            if (null != intent) {
                args = intent.getExtras();
            }
            // All the intent's extras become the fragment's arguments, so flags that
            // handleIntentExtras never reads, such as startRecording or autoEnableComment, still
            // reach the fragment this way. args stays null when there is no intent.
            FragmentUtil.addFragment(getSupportFragmentManager(), pagerFragment, args, "PageView");
        } else {
            // Can return null if nothing sits in the container. onBackPressed checks for null, but
            // handleIntentExtras does not check before its first cast.
            pagerFragment = (AbsPagerFragment) FragmentUtil.findFragmentById(getSupportFragmentManager(), R.id.layout_content_container);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so the receiver registered in onCreate does not
        // outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closePageReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The checks run in a fixed order. Position comments are finished first, then an open
        // comments view takes the press, then editing mode blocks it, and only if no recording has
        // started does the default back handling run.
        if (pagerFragment == null) {
            return;
        }
        ((PagerFragmentImpl) pagerFragment).doneCreatePositionComments();
        // Closing the comments view uses up this press; the next press goes on to the later
        // checks.
        if (((PagerFragmentImpl) pagerFragment).isCommentsViewShowing()) {
            ((PagerFragmentImpl) pagerFragment).hideCommentsView();
            return;
        }

        // While editing, back does nothing at all, so the user must leave editing mode first.
        if (pagerFragment.isEditingMode()) {
            return;
        }

        // If recording has started, the press is dropped silently and the activity stays open.
        if (!((PagerFragmentImpl) pagerFragment).isRecordingStarted()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so handleIntentExtras, which reads getIntent, sees the new extras
        // and not the old ones.
        setIntent(intent);
        // An intent with flow or content_library extras is relaunched as a new activity and this
        // one finishes, so the new context starts from a fresh onCreate. Any other intent reuses
        // the current pager and only has its flags applied.
        if (intent != null && (intent.hasExtra("flow") || intent.hasExtra("content_library"))) {
            startActivity(intent);
            finish();
        } else {
            handleIntentExtras();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each flag must be removed after it is handled, or returning
        // from another screen would repeat the action.
        handleIntentExtras();
    }

    // Applies the one-shot actions requested through the current intent's extras.
    private void handleIntentExtras() {
        // Before any flag is checked, the feed sequence is pushed to the fragment on every call,
        // as -1 when the extra is missing.
        Intent intent = super.getIntent();
        if (null == intent) {
            return;
        }
        ((PagerFragmentImpl) pagerFragment).setFeedSequence(intent.getLongExtra("file_page_feed_sequence", -1));

        // Refresh jumps within the open pager. A page entity is rebuilt from its itemId and
        // objectId. For example, a BinderPageVO with item id "p1" in object "b1" becomes a
        // BinderPage with those ids. A file entity jumps to getFirstPage of a new BinderFile that
        // has only those two ids set, and if that returns null, no jump happens.
        if (intent.hasExtra("@pageview_refresh@") && intent.getBooleanExtra("@pageview_refresh@", false)) {
            Object entityObject = Parcels.<EntityVO>unwrap(intent.getParcelableExtra("entity"));
            BinderPage jumpToPage = null;
            if (entityObject instanceof BinderPageVO) {
                jumpToPage = new BinderPage();
                jumpToPage.setId(((BinderPageVO) entityObject).getItemId());
                jumpToPage.setObjectId(((BinderPageVO) entityObject).getObjectId());
            } else if (entityObject instanceof BinderFileVO) {
                BinderFile binderFile = new BinderFile();
                binderFile.setId(((BinderFileVO) entityObject).getItemId());
                binderFile.setObjectId(((BinderFileVO) entityObject).getObjectId());
                jumpToPage = binderFile.getFirstPage();
            }
            if (jumpToPage != null) {
                ((PagerFragmentImpl) pagerFragment).setFeedSequence(intent.getLongExtra("file_page_feed_sequence", -1));
                ((PagerFragmentImpl) pagerFragment).jumpToPage(jumpToPage);
            }
            // The refresh flag is removed even when no jump was made, so a refresh with an unknown
            // entity type is not retried.
            intent.removeExtra("@pageview_refresh@");
        }

        // The flag is removed before the null check, so it is used up even when there is no
        // fragment to show the tray.
        if (intent.hasExtra("createTempWhiteBoard")) {
            intent.removeExtra("createTempWhiteBoard");
            if (pagerFragment != null) {
                ((PagerFragmentImpl) pagerFragment).showCreateWhiteBoardAnnotationTray();
            }
        }

        // The flag is removed whatever its value, so a false value is also cleared and does not
        // stay in the intent.
        if (intent.hasExtra("autoEnableAnno")) {
            boolean autoEnableAnnoEnabled = intent.getBooleanExtra("autoEnableAnno", false);
            intent.removeExtra("autoEnableAnno");
            if (autoEnableAnnoEnabled) {
                if (pagerFragment != null) {
                    ((PagerFragmentImpl) pagerFragment).switchToAnnotationTray(true);
                }
            }
        }

        // A file entity takes priority over a page entity. A file goes through toSignatureFile and
        // a page through toBinderPage before startMySign.
        if (intent.hasExtra("my_turn_to_sign")) {
            boolean turn2sign = intent.getBooleanExtra("my_turn_to_sign", false);
            intent.removeExtra("my_turn_to_sign");
            if (turn2sign) {
                if (pagerFragment != null) {
                    if (intent.hasExtra(ARG_ENTITY_FILE)) {
                        BinderFileVO binderFileVO = Parcels.<BinderFileVO>unwrap(intent.getParcelableExtra(ARG_ENTITY_FILE));
                        ((PagerFragmentImpl) pagerFragment).startMySign(binderFileVO.toSignatureFile());
                    } else if (intent.hasExtra(ARG_ENTITY_PAGE)) {
                        BinderPageVO binderPageVO = Parcels.<BinderPageVO>unwrap(intent.getParcelableExtra(ARG_ENTITY_PAGE));
                        ((PagerFragmentImpl) pagerFragment).startMySign(binderPageVO.toBinderPage());
                    }
                }
            }
            intent.removeExtra("my_turn_to_sign");
        }

        // Only a file entity starts continued preparation. With a page entity the flag is cleared
        // and nothing happens.
        if (intent.hasExtra("continue_prep_sign")) {
            boolean isContinue2prepSign = intent.getBooleanExtra("continue_prep_sign", false);
            if (isContinue2prepSign) {
                if (pagerFragment != null) {
                    if (intent.hasExtra(ARG_ENTITY_FILE)) {
                        BinderFileVO binderFileVO = Parcels.<BinderFileVO>unwrap(intent.getParcelableExtra(ARG_ENTITY_FILE));
                        ((PagerFragmentImpl) pagerFragment).startContinuePrepSign(binderFileVO.toSignatureFile());
                    }
                }
            }
            intent.removeExtra("continue_prep_sign");
        }

        // As with preparation, only a file entity is viewed, and the flag is cleared either way.
        if (intent.hasExtra("view_sign_file")) {
            boolean viewSigned = intent.getBooleanExtra("view_sign_file", false);
            if (viewSigned) {
                if (pagerFragment != null) {
                    if (intent.hasExtra(ARG_ENTITY_FILE)) {
                        BinderFileVO binderFileVO = Parcels.<BinderFileVO>unwrap(intent.getParcelableExtra(ARG_ENTITY_FILE));
                        ((PagerFragmentImpl) pagerFragment).startViewSignFile(binderFileVO.toSignatureFile());
                    }
                }
            }
            intent.removeExtra("view_sign_file");
        }

        // Only a page entity in the "entity" extra starts editing here. Without one nothing
        // starts.
        if (intent.hasExtra("autoEditWebDoc")) {
            // Removed at once, so a second resume cannot start editing again.
            intent.removeExtra("autoEditWebDoc");
            BinderPage binderPage = null;
            if (intent.hasExtra("entity")) {
                Object entityObject = Parcels.<EntityVO>unwrap(intent.getParcelableExtra("entity"));
                if (entityObject instanceof BinderPageVO) {
                    binderPage = ((BinderPageVO) entityObject).toBinderPage();
                }
            }
            if (binderPage != null) {
                ((PagerFragmentImpl) pagerFragment).onWebPageEditStarted(binderPage);
            }
        }
    }

    /**
     * Opens the item with feed sequence -1 and no destination binder.
     */
    public static Intent getStartIntent(Context context, BinderObject binder, EntityBase item) {
        return getStartIntent(context, binder, item, (long) -1, null);
    }

    /**
     * Adds the defaults justShowThisFile false and no folder, then builds the intent in the full
     * overload.
     */
    public static Intent getStartIntent(Context context, BinderObject binder, EntityBase item, long nFeedSeq, String dstBinderId) {
        return getStartIntent(context, binder, item, nFeedSeq, dstBinderId, false, null);
    }

    public static Intent getStartIntent(Context context, BinderObject binder, EntityBase item, long nFeedSeq, String dstBinderId, boolean justShowThisFile, BinderFolderVO folderVO) {
        if (null == binder) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }

        // The target class comes from Navigator.getActivity(7), as in every factory here.
        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());
        intent.putExtra("file_page_feed_sequence", nFeedSeq);
        // A null or empty dstBinderId adds no extra.
        if (!TextUtils.isEmpty(dstBinderId)) {
            intent.putExtra("extra_args_content_library_dst_binder_id", dstBinderId);
        }
        if (folderVO != null) {
            intent.putExtra("BinderFolderVO", Parcels.wrap(folderVO));
        }
        intent.putExtra("extra_just_show_this_file", justShowThisFile);
        // Only objectId and itemId go into the value object; handleIntentExtras and the fragment
        // rebuild the entity from those two ids.
        if (item != null) {
            if (item instanceof BinderFile) {
                EntityVO entityVO = new BinderFileVO();
                entityVO.setObjectId(item.getObjectId());
                entityVO.setItemId(item.getId());
                intent.putExtra("entity", Parcels.wrap(entityVO));
            } else if (item instanceof BinderPage) {
                EntityVO entityVO = new BinderPageVO();
                entityVO.setObjectId(item.getObjectId());
                entityVO.setItemId(item.getId());
                intent.putExtra("entity", Parcels.wrap(entityVO));
            }
        }

        // Starting an activity from an Application context needs FLAG_ACTIVITY_NEW_TASK, because
        // that context has no task of its own.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }


    /**
     * Returns null, with a warning, when binder, flow or item is missing, so callers must check
     * the result before starting it.
     */
    public static Intent getStartIntent(Context context, BinderObject binder, BinderFlow flow, EntityBase item) {
        if (binder == null) {
            Log.w(LOG_TAG, "getStartIntent: no binder object!");
            return null;
        }

        if (flow == null) {
            Log.w(LOG_TAG, "getStartIntent: no flow object!");
            return null;
        }

        if (item == null) {
            Log.w(LOG_TAG, "getStartIntent: no opened attachment!");
            return null;
        }

        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());

        if (item instanceof BinderFile) {
            EntityVO entityVO = new BinderFileVO();
            entityVO.setObjectId(item.getObjectId());
            entityVO.setItemId(item.getId());
            intent.putExtra("entity", Parcels.wrap(entityVO));
        } else if (item instanceof BinderPage) {
            EntityVO entityVO = new BinderPageVO();
            entityVO.setObjectId(item.getObjectId());
            entityVO.setItemId(item.getId());
            intent.putExtra("entity", Parcels.wrap(entityVO));
        }

        // The flow is copied into a BinderFlowVO so it can be wrapped with Parcels. The "flow"
        // extra also makes onNewIntent relaunch instead of reusing the pager.
        BinderFlowVO flowVO = new BinderFlowVO();
        flowVO.copyFrom(flow);
        intent.putExtra("flow", Parcels.wrap(flowVO));

        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * Sets the same binderId and entity extras as the flow overload, then a transaction value
     * object and four boolean extras, each written whatever its value. A null binder, transaction
     * or item makes it return null.
     */
    public static Intent getStartIntent(Context context, BinderObject binder, BinderTransaction transaction, EntityBase item,
                                        MandatoryReadAttachmentVO idData, boolean justShowThisFile, boolean justViewOnly, boolean transactionTc, boolean isFromTransactionOverview) {
        if (binder == null) {
            Log.w(LOG_TAG, "getStartIntent: no binder object!");
            return null;
        }

        if (transaction == null) {
            Log.w(LOG_TAG, "getStartIntent: no flow object!");
            return null;
        }

        if (item == null) {
            Log.w(LOG_TAG, "getStartIntent: no opened attachment!");
            return null;
        }

        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());

        if (item instanceof BinderFile) {
            EntityVO entityVO = new BinderFileVO();
            entityVO.setObjectId(item.getObjectId());
            entityVO.setItemId(item.getId());
            intent.putExtra("entity", Parcels.wrap(entityVO));
        } else if (item instanceof BinderPage) {
            EntityVO entityVO = new BinderPageVO();
            entityVO.setObjectId(item.getObjectId());
            entityVO.setItemId(item.getId());
            intent.putExtra("entity", Parcels.wrap(entityVO));
        }

        BinderTransactionVO transactionVO = new BinderTransactionVO();
        transactionVO.copyFrom(transaction);
        intent.putExtra("transaction", Parcels.wrap(transactionVO));
        intent.putExtra("extra_just_show_this_file", justShowThisFile);
        intent.putExtra("extra_is_view_only", justViewOnly);
        intent.putExtra("extra_is_transaction_tc", transactionTc);
        intent.putExtra("extra_is_from_transaction_overview", isFromTransactionOverview);
        // idData goes straight to putExtra without Parcels.wrap, unlike the value objects above.
        if (idData != null) {
            intent.putExtra("MandatoryReadAttachmentVO.KEY", idData);
        }

        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * View-only opening, without a flow or transaction. It returns null when binder or item is
     * null and always writes both boolean extras.
     */
    public static Intent getStartIntent(Context context, BinderObject binder, EntityBase item, boolean justShowThisFile, boolean justViewOnly) {
        if (binder == null) {
            Log.w(LOG_TAG, "getStartIntent: no binder object!");
            return null;
        }

        if (item == null) {
            Log.w(LOG_TAG, "getStartIntent: no opened attachment!");
            return null;
        }

        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());

        if (item instanceof BinderFile) {
            EntityVO entityVO = new BinderFileVO();
            entityVO.setObjectId(item.getObjectId());
            entityVO.setItemId(item.getId());
            intent.putExtra("entity", Parcels.wrap(entityVO));
        } else if (item instanceof BinderPage) {
            EntityVO entityVO = new BinderPageVO();
            entityVO.setObjectId(item.getObjectId());
            entityVO.setItemId(item.getId());
            intent.putExtra("entity", Parcels.wrap(entityVO));
        }
        intent.putExtra("extra_just_show_this_file", justShowThisFile);
        intent.putExtra("extra_is_view_only", justViewOnly);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * Sets createTempWhiteBoard, which handleIntentExtras removes and turns into
     * showCreateWhiteBoardAnnotationTray.
     */
    public static Intent getCreateWhiteBoardAtPageStartIntent(Context context, BinderObject binder, EntityBase item) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }

        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());

        if (item != null) {
            if (item instanceof BinderFile) {
                EntityVO entityVO = new BinderFileVO();
                entityVO.setObjectId(item.getObjectId());
                entityVO.setItemId(item.getId());
                intent.putExtra("entity", Parcels.wrap(entityVO));
            } else if (item instanceof BinderPage) {
                EntityVO entityVO = new BinderPageVO();
                entityVO.setObjectId(item.getObjectId());
                entityVO.setItemId(item.getId());
                intent.putExtra("entity", Parcels.wrap(entityVO));
            }
        }

        intent.putExtra("createTempWhiteBoard", true);

        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * Sets autoEnableAnno to true, so handleIntentExtras switches to the annotation tray. When the
     * caller flag is true, the launch also skips its animation through FLAG_ACTIVITY_NO_ANIMATION.
     */
    public static Intent getAnnotationAtPageStartIntent(Context context, BinderObject binder, EntityBase item, boolean is_caller_annotation_sdk) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }

        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());

        if (item != null) {
            if (item instanceof BinderFile) {
                EntityVO entityVO = new BinderFileVO();
                entityVO.setObjectId(item.getObjectId());
                entityVO.setItemId(item.getId());
                intent.putExtra("entity", Parcels.wrap(entityVO));
            } else if (item instanceof BinderPage) {
                EntityVO entityVO = new BinderPageVO();
                entityVO.setObjectId(item.getObjectId());
                entityVO.setItemId(item.getId());
                intent.putExtra("entity", Parcels.wrap(entityVO));
            }
        }

        intent.putExtra("autoEnableAnno", true);

        intent.putExtra("caller_annotation_sdk", is_caller_annotation_sdk);

        if (is_caller_annotation_sdk) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * handleIntentExtras does not read startRecording; it reaches the fragment only through the
     * arguments set in onCreate on first creation.
     */
    public static Intent getAutoRecordingAtPageStartIntent(Context context, BinderObject binder, EntityBase item) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }

        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());

        if (item != null) {
            if (item instanceof BinderFile) {
                EntityVO entityVO = new BinderFileVO();
                entityVO.setObjectId(item.getObjectId());
                entityVO.setItemId(item.getId());
                intent.putExtra("entity", Parcels.wrap(entityVO));
            } else if (item instanceof BinderPage) {
                EntityVO entityVO = new BinderPageVO();
                entityVO.setObjectId(item.getObjectId());
                entityVO.setItemId(item.getId());
                intent.putExtra("entity", Parcels.wrap(entityVO));
            }
        }

        intent.putExtra("startRecording", true);

        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * forOnlineDoc is not written to the intent. With a BinderFile item, the entity is a file
     * value object, so handleIntentExtras starts no editing for it.
     */
    public static Intent getEditAtPageStartIntent(Context context, BinderObject binder, EntityBase item, boolean forOnlineDoc) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }

        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());

        if (item != null) {
            if (item instanceof BinderFile) {
                EntityVO entityVO = new BinderFileVO();
                entityVO.setObjectId(item.getObjectId());
                entityVO.setItemId(item.getId());
                intent.putExtra("entity", Parcels.wrap(entityVO));
            } else if (item instanceof BinderPage) {
                EntityVO entityVO = new BinderPageVO();
                entityVO.setObjectId(item.getObjectId());
                entityVO.setItemId(item.getId());
                intent.putExtra("entity", Parcels.wrap(entityVO));
            }
        }

        intent.putExtra("autoEditWebDoc", true);

        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * There is no null check on item; instanceof is false for null, so a null item just leaves out
     * the entity extra.
     */
    public static Intent getCommentAtPageStartIntent(Context context, BinderObject binder, BinderFolder folder, EntityBase item, Bundle argsExtras) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }

        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());
        if (folder != null) {
            BinderFolderVO folderVO = new BinderFolderVO();
            folderVO.copyFrom(folder);
            intent.putExtra("folder", Parcels.wrap(folderVO));
        }

        if (item instanceof BinderFile) {
            EntityVO entityVO = new BinderFileVO();
            entityVO.setObjectId(item.getObjectId());
            entityVO.setItemId(item.getId());
            intent.putExtra("entity", Parcels.wrap(entityVO));
        } else if (item instanceof BinderPage) {
            EntityVO entityVO = new BinderPageVO();
            entityVO.setObjectId(item.getObjectId());
            entityVO.setItemId(item.getId());
            intent.putExtra("entity", Parcels.wrap(entityVO));
        }

        intent.putExtra("autoEnableComment", true);

        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // argsExtras are merged last, so any key in them overrides the same key set above,
        // including binderId or entity.
        if (argsExtras != null) {
            intent.putExtras(argsExtras);
        }
        return intent;
    }

    /**
     * A clip intent has no entity, so the pager opens the binder named by the UserBinder's binder
     * id, with an optional folder.
     */
    public static Intent getBinderClipStartIntent(Context context, UserBinder userBinder, BinderFolder folder) {
        if (userBinder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }

        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", userBinder.getBinderId());
        intent.putExtra("binder-clip", true);
        if (folder != null) {
            BinderFolderVO folderVO = new BinderFolderVO();
            folderVO.copyFrom(folder);
            intent.putExtra("folder", Parcels.wrap(folderVO));
        }
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    public static Intent getStartIntent(Context context, BinderObject binder, BinderTodo todo, EntityBase item) {
        if (binder == null) {
            Log.w(LOG_TAG, "getStartIntent: no binder object!");
            return null;
        }

        if (todo == null) {
            Log.w(LOG_TAG, "getStartIntent: no todo object!");
            return null;
        }

        if (item == null) {
            Log.w(LOG_TAG, "getStartIntent: no opened attachment!");
            return null;
        }

        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());

        if (item instanceof BinderFile) {
            EntityVO entityVO = new BinderFileVO();
            entityVO.setObjectId(item.getObjectId());
            entityVO.setItemId(item.getId());
            intent.putExtra("entity", Parcels.wrap(entityVO));
        } else if (item instanceof BinderPage) {
            EntityVO entityVO = new BinderPageVO();
            entityVO.setObjectId(item.getObjectId());
            entityVO.setItemId(item.getId());
            intent.putExtra("entity", Parcels.wrap(entityVO));
        }

        BinderTodoVO todoVO = new BinderTodoVO();
        todoVO.copyFrom(todo);
        intent.putExtra("todo", Parcels.wrap(todoVO));

        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * Chooses which one-shot sign flag getSignAtPageStartIntent sets, and so which
     * PagerFragmentImpl sign method handleIntentExtras calls.
     */
    public enum ViewSignStage {
        PREPARING,
        SIGN,
        VIEW
    }

    /**
     * Uses feed sequence -1, the same value handleIntentExtras falls back to when the extra is
     * missing.
     */
    public static Intent getSignAtPageStartIntent(Context context, BinderObject binder, EntityBase item, ViewSignStage stage, boolean is_caller_annotation_sdk, boolean bAutoEnableComment, Bundle argsExtras) {
        return getSignAtPageStartIntent(context, binder, item, stage, is_caller_annotation_sdk, bAutoEnableComment, argsExtras, -1L);
    }

    /**
     * For example, stage SIGN with a BinderFile puts entity_file and my_turn_to_sign, which leads
     * to startMySign with the file's signature form. PREPARING with a page puts entity_page and
     * continue_prep_sign, and that branch only reads entity_file, so nothing starts. A null stage
     * sets no sign flag.
     */
    public static Intent getSignAtPageStartIntent(Context context, BinderObject binder, EntityBase item, ViewSignStage stage, boolean is_caller_annotation_sdk, boolean bAutoEnableComment, Bundle argsExtras, long fileFeedSequence) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }

        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());

        if (item != null) {
            if (item instanceof BinderFile) {
                EntityVO entityVO = new BinderFileVO();
                entityVO.setObjectId(item.getObjectId());
                entityVO.setItemId(item.getId());
                // The file goes under ARG_ENTITY_FILE and not "entity", so the refresh and
                // web-edit branches in handleIntentExtras do not see it.
                intent.putExtra(ARG_ENTITY_FILE, Parcels.wrap(entityVO));
            } else if (item instanceof BinderPage) {
                EntityVO entityVO = new BinderPageVO();
                entityVO.setObjectId(item.getObjectId());
                entityVO.setItemId(item.getId());
                intent.putExtra(ARG_ENTITY_PAGE, Parcels.wrap(entityVO));
            }
        }

        if (stage == ViewSignStage.PREPARING) {
            intent.putExtra("continue_prep_sign", true);
        } else if (stage == ViewSignStage.SIGN) {
            intent.putExtra("my_turn_to_sign", true);
        } else if (stage == ViewSignStage.VIEW) {
            intent.putExtra("view_sign_file", true);
        }

        intent.putExtra("caller_annotation_sdk", is_caller_annotation_sdk);
        if (is_caller_annotation_sdk) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        // Always written, so handleIntentExtras passes this value to setFeedSequence and not the
        // -1 fallback.
        intent.putExtra("file_page_feed_sequence", fileFeedSequence);

        intent.putExtra("autoEnableComment", bAutoEnableComment);

        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Merged last here as well, so the caller's bundle can override the sign flags or the
        // entity keys set above.
        if (argsExtras != null) {
            intent.putExtras(argsExtras);
        }

        return intent;
    }
}
