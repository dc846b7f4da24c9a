package com.belrazo.binder.ui.pageview;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.clip2.RecordService;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.pageview.sign.MXSignActivity;
import com.belrazo.binder.ui.pageview.sign.SelectSignersFragment;
import com.belrazo.binder.ui.pageview.sign.SignatureInitialsFragment;
import com.belrazo.binder.ui.pageview.sign.SigneeListAdapter;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.widget.ESignDownloadConfirmDialog;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import org.parceler.Parcels;

public class PagerFragmentImpl extends AbsPagerFragment
		implements OnActionPanelListener, ActionPanelCallback, PagerView,
		AlertDialogFragment.ViewDelegate, SigneeListAdapter.OnItemClickListener,
		BelrazoClipClient.OnRecordListener, FloatingWindowService.OnFloatingWindowListener,
		OnRecordStatusListener, PositionCommentLayer.PositionCommentDragListener {

	private PagerPresenter presenter;
	private ActionBar actionBar;
	private ConstraintLayout constraintLayout;
	private boolean editModeActive;
	private AlertDialogFragment unableToEditDialog;

	private EntityBase currentEntity;
	private PageDetailActionPanel actionPanel;

	private boolean clipActionPending = false;
	private boolean actionsSuspended = false;

	private boolean isViewOnly = false;

	private RecordService recordService;

	private PopupWindow popupWindow;
	private MenuItem menuItem;
	private MenuItem backMenuItem;
	private ChatConfig chatConfig;

	private String[] signerColors;
	private String[] signerHandlerColors;

	private BelrazoClipClient clipClient;
	private final Handler handler = new Handler();

	@Override
	public void showRotatePageConfirm(BinderPage page) {
		AlertDialogFragment.Builder b = new AlertDialogFragment.Builder(getActivity());
		b.setMessage(ApplicationDelegate.getString(R.string.Rotate_Page_Warning));
		b.setPositiveButton(ApplicationDelegate.getString(android.R.string.ok), this);
		b.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel));
		Bundle args = new Bundle();
		BinderPageVO pageVO = new BinderPageVO();
		pageVO.setItemId(page.getId());
		pageVO.setObjectId(page.getObjectId());
		// The page travels in the dialog extras under "entity", so the positive-button callback to
		// this fragment can tell which page to rotate.
		args.putParcelable("entity", Parcels.wrap(pageVO));
		b.setExtras(args);
		super.showDialog(b.create(), "rotate_page_dlg");
	}

	@Override
	public void showSignOptionMenu() {
		createSignFileForCurrentPage();
	}

	@Override
	public void showUnableToEditAlert() {
		AlertDialogFragment.Builder b = new AlertDialogFragment.Builder(getActivity());
		b.setMessage(ApplicationDelegate.getString(R.string.not_have_permission_to_edit));
		b.setTitle(R.string.Unable_to_edit);
		b.setPositiveButton(ApplicationDelegate.getString(R.string.Dismiss).toUpperCase(), this);
		b.setOnDismissListener(this);
		// Not cancelable, so the dialog closes only through its button. Dismissal then reaches
		// this fragment through the dismiss listener.
		b.setCancelable(false);

		unableToEditDialog = b.create();
		super.showDialog(unableToEditDialog, "unable_to_edit_alert_dlg");
	}

	@Override
	public void showValidatingPassword(BinderFile file) {
		super.showProgress();
	}

	@Override
	public void startAssignFields(final SignatureFile filePreSign) {
		if (!AndroidUtils.checkNetwork(getContext())) {
			return;
		}

		prepareSignMode();

		onEditMode(true);

		initAnnotationData();

		updateSignFile(filePreSign);

		// Field assignment is posted to run on a later pass of the main looper, after edit mode
		// and the sign file have been applied. getPrimaryFragment() is dereferenced without a null
		// check, so a primary page must exist by then.
		handler.post(new Runnable() {
			@Override
			public void run() {
				getPrimaryFragment().startAssignFields();

				actionBar.setTitle(ApplicationDelegate.getString(R.string.Assign_Fields));

				actionPanel.hideMainToolBar();

				updateSignMenu(true);

				refreshSigneeList(false);

				refreshActionBarMenu();
			}
		});
	}

	public void startContinuePrepSign(SignatureFile filePreSign) {
		// updateSignFile runs here before startAssignFields, so the sign file is still updated
		// when startAssignFields returns early for lack of network.
		updateSignFile(filePreSign);
		startAssignFields(filePreSign);
	}

	public void startMySign(final SignatureFile filePreSign) {
		prepareSignMode();

		onEditMode(true);

		initAnnotationData();

		// With a null presenter, edit mode and annotation data are still set up, but signee
		// elements are never loaded and initSign never runs.
		if (presenter != null) {
			presenter.getSigneeElements(filePreSign, signerColors, signerHandlerColors);

			presenter.initSign(filePreSign, new Interactor.Callback<Void>() {
				@Override
				public void onCompleted(Void aVoid) {
					Log.i("PageView", "startMySign: success");
					// The callback can arrive after the fragment has left its activity, and then
					// the views must not be touched.
					if (getActivity() != null) { //Make sure hasn't been destroyed.
						if (presenter != null) {
							presenter.sumbitSigneeViewTime();
						}
						refreshSignViews();

						updateSignFile(filePreSign);
						showSign(filePreSign);
					}
				}

				@Override
				public void onError(int errorCode, String message) {
					Log.e("PageView", "startMySign: errorCode={}, message={}", errorCode, message);
				}
			});
		}
	}

	@Override
	public void startSignNow(final SignatureFile doc) {
		Log.i("PageView", "startSignNow() called with: doc = {}", doc);

		if (!AndroidUtils.checkNetwork(getContext())) {
			return;
		}

		BinderObjectVO binderVO = new BinderObjectVO();
		binderVO.copyFrom(mBinder);

		BinderFileVO fileVO = new BinderFileVO();
		// The presenter's current sign file is sent, not doc. Both the presenter and that file
		// must be non-null.
		SignatureFile file = presenter.getCurrentSignFile();
		fileVO.setObjectId(file.getObjectId());
		fileVO.setItemId(file.getId());

		Bundle bundle = new Bundle();
		bundle.putParcelable("BinderObjectVO", Parcels.wrap(binderVO));
		bundle.putParcelable("BinderFileVO", Parcels.wrap(fileVO));
		bundle.putBoolean("key_sign_now", true);

		// Result handling for this screen must match request code 139. The signer picker uses 138.
		UIDevice.showAdaptiveUIForResult(
				getActivity(),
				this,
				139,
				MXSignActivity.class,
				SignatureInitialsFragment.class.getName(),
				bundle);
	}

	public void startViewSignFile(final SignatureFile filePreSign) {
		AnnotationDataMgr.getInstance().setSignStage(3);

		//check decline by signee
		if (filePreSign != null && filePreSign.getSignStatus() == 40) {
			AnnotationDataMgr.getInstance().setDeclined(true);
		}

		prepareSignMode();

		//for anonymous sign case
		if (null != mBinder && mBinder.isAnonymousBinder()) {
			AnnotationDataMgr.getInstance().setAnonymousSign(true);
		}

		initAnnotationData();

		if (presenter != null) {
			presenter.getSigneeElements(filePreSign, signerColors, signerHandlerColors);
		}

		if (filePreSign != null) {
			updateSignFile(filePreSign);
		}
		// When this is not a content library view, filePreSign must be non-null, because its name
		// is read here even though the earlier calls allow null.
		String title = isContentLibrary() ?
				ApplicationDelegate.getString(R.string.Preview_send) : filePreSign.getName();
		actionBar.setTitle(title);

		refreshActionBarMenu();

		// Anonymous binders get no action panel. All others get idle handling and button checks.
		if (null != mBinder && mBinder.isAnonymousBinder()) {
			actionPanel.hideActionPanel();
		} else {
			setIdleHandlerEnabled(true);
			checkButtons(filePreSign);
		}

		// updateSignState runs 100 ms later, after the title, menu and buttons have been set up
		// above.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateSignState(filePreSign);
			}
		}, 100);

		if (constraintLayout != null) {
			constraintLayout.setVisibility(View.GONE);
		}
	}

	public boolean switchToAnnotationTray(boolean forceShow) {
		Log.d("PageView", "switchToAnnotationTray(), force={}", forceShow);

		if (actionPanel == null) {
			return false;
		}

		if (forceShow || actionPanel.isAnnotationBarShown()) {

			// When the pager has no primary fragment yet, the same call is re-posted with
			// forceShow true, so the retry does not depend on the annotation bar still being
			// shown. It keeps re-posting on every handler pass until a primary fragment exists,
			// and it returns true even though the tray has not opened yet.
			if (getPrimaryFragment() != null) {
				((PageFragment) mPagerAdapter.getPrimaryItem()).startEdit();

				actionPanel.selectLastActiveTool();
				actionPanel.switchToAnnotationTray();

			} else {
				Log.i("PageView", "Primary item is null");
				handler.post(new Runnable(){

					@Override
					public void run() {
						switchToAnnotationTray(true);						
					}

				});
			}
			return true;
		}

		return false;
	}

	@Override
	public void toChooseSignee(SignatureFile filePreSign) {
		// getPrimaryFragment() and mBinder must be non-null here. The file is added to the bundle
		// only when the presenter holds a current sign file.
		getPrimaryFragment().doneSelectedElement();

		Bundle bundle = new Bundle();
		bundle.putString("binder_id", mBinder.getObjectId());
		if (presenter != null && presenter.getCurrentSignFile() != null) {
			BinderFileVO fileVO = new BinderFileVO();
			SignatureFile file = presenter.getCurrentSignFile();
			fileVO.setObjectId(file.getObjectId());
			fileVO.setItemId(file.getId());
			bundle.putParcelable("BinderFileVO", Parcels.wrap(fileVO));
		}
		UIDevice.showAdaptiveUIForResult(getActivity(), this, 138, MXSignActivity.class, SelectSignersFragment.class.getName(), bundle);
	}

	@Override
	public void undo(View view) {
		UndoRedoManager.getInstance().undo();
	}

	@Override
	public void updateSigner() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The posted work can run after the activity is gone, so it bails out before
				// touching the action bar.
				if (getActivity() == null) {
					Log.w("PageView", "updateSigner: activity destoryed!");
					return;
				}
				String signeeName = UserNameUtil.getDisplayName(AnnotationDataMgr.getInstance().getAssignee());
				// An empty display name falls back to the assignee's email for the title.
				if (TextUtils.isEmpty(signeeName)) {
					signeeName = AnnotationDataMgr.getInstance().getAssigneeEmail();
				}
				Log.i("PageView", "signeeName==" + signeeName);
				actionBar.setTitle(signeeName);
				refreshActionBarMenu();

				getPrimaryFragment().invalidateSvgLayer();
			}
		});
	}

	@Override
	public void updateUIForSign(boolean isMySignDone) {
		Log.i("PageView", "updateUIForSign() called with: isMySignDone = {}", isMySignDone);
		refreshSignViews();
	}

	@Override
	public void updateViewsAfterRoleChange() {
		checkButtons(getCurrentPage());
		updatePositionCommentState();
	}

	private void performEditableBy() {

		Log.d("PageView", "performEditableBy: ");

		EntityBase entity = getCurrentPage();
		if (entity instanceof BinderPage) {
			BinderPage page = (BinderPage) entity;
			Intent intent = EditableByActivity.getStartIntent(getContext(), page);
			startActivity(intent);
		} else {
			Log.w("PageView", "performEditableBy: invalid page type!");
		}
	}

	private void showRearrangePagesDialog() {
		AlertDialogFragment.Builder b = new AlertDialogFragment.Builder(getActivity());
		b.setPositiveButton(R.string.Continue, this);
		b.setNegativeButton(R.string.Cancel);
		b.setMessage(R.string.rearrange_dlg_content);
		b.setTitle(R.string.rearrange_dlg_title);
		super.showDialog(b.create(), "rearrange_pages_dlg");
	}

	private void resetSignState() {
		// Returns every sign field in AnnotationDataMgr to its idle value. The flags
		// startViewSignFile and initAnnotationData set stay on that shared singleton until this
		// runs.
		if (AnnotationDataMgr.getInstance().getSignStage() != 0) {
			AnnotationDataMgr.getInstance().setSignStage(0);
		}
		AnnotationDataMgr.getInstance().setCurrentSignee(null);
		AnnotationDataMgr.getInstance().setAnonymousTmpSvgPath(null);
		AnnotationDataMgr.getInstance().setMySignaturePath(null);
		AnnotationDataMgr.getInstance().setMyInitialPath(null);
		AnnotationDataMgr.getInstance().setAnonymousSign(false);
		AnnotationDataMgr.getInstance().setDeclined(false);
	}

	private void updatePositionCommentState() {
		if (mPagerAdapter != null && mPagerAdapter.getPrimaryItem() != null) {
			((PageFragment) mPagerAdapter.getPrimaryItem()).setPositionCommentEnable(isPositionCommentAllowed());
			// The drag listener is attached only when the page is shown in an ImagePageContainer.
			if (getPrimaryFragment().getPageContainer() instanceof ImagePageContainer) {
				((ImagePageContainer) getPrimaryFragment().getPageContainer()).setPositionCommentDragListener(this);
			}
		}
		// Pending position comments are finished whenever the user cannot write, even when no
		// primary item exists.
		if (!canWrite()) {
			doneCreatePositionComments();
		}
	}

	private void showESignDownloadConfirm() {
		ESignDownloadConfirmDialog dialog = new ESignDownloadConfirmDialog(getActivity());
		dialog.setListener(new ESignDownloadConfirmDialog.OnItemSelectedListener() {
			@Override
			public void onCocSelected() {
				downloadCurrent(true);
			}

			@Override
			public void onDocumentOnlySelected() {
				downloadCurrent(false);
			}
		});
		dialog.showDialog();
	}

	private boolean isNotSocialConversation() {
		return !BinderUtil.isSocialConversation(mBinder);
	}

	private boolean canAddNote() {
		if (BinderUtil.isSocialConversation(mBinder)) {
			return false;
		}

		if (!canWrite()) {
			return false;
		}

		return MEPCoreManager.getInstance().getACLManager().canCreateNote();
	}

	private void createSignFileForCurrentPage() {
		if (presenter != null) {
			presenter.createSignFile(getCurrentPage());
		}
	}

	private String createRecordFilePath() {
		// The name comes from the current time in milliseconds, so two calls in the same
		// millisecond share one path. Failures from mkdirs and createNewFile are not reported, and
		// the path is returned either way.
		String recFilePath = "record/note" + System.currentTimeMillis() + ".mp4";
		File output = new File(ApplicationDelegate.getInstance().getAppDataFolder(), recFilePath);
		if (!output.exists()) {
			output.getParentFile().mkdirs();
			try {
				output.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return output.getAbsolutePath();
	}

	private EntityBase getCurrentSignEntity() {
		EntityBase entity;
		// Sign stage 3 is the value startViewSignFile sets. In that stage the presenter's sign
		// file is used, and the result is null when there is no presenter. In every other stage
		// the current page is used, falling back to mOpenedPage.
		if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
			entity = presenter != null ? presenter.getCurrentSignFile() : null;
		} else {
			entity = getCurrentPage();
			if (entity == null) {
				entity = mOpenedPage;
			}
			if (entity instanceof BinderFile) {
				BinderFile binderFile = (BinderFile) entity;
				BinderResource br = binderFile.getOriginalResource();
				// A file whose original resource has status 20 and no first page yields null
				// rather than the file.
				if (br != null && br.getStatus() == 20
						&& binderFile.getFirstPage() == null) {
					return null;
				}
			}
		}
		return entity;
	}

	private Parcelable getFolderArgument() {
		Bundle args = getArguments();
		return args != null ? args.getParcelable("folder") : null;
	}

	private String getContentLibraryDstBinderId() {
		if (getArguments() != null && getArguments().containsKey("extra_args_content_library_dst_binder_id")) {
			// A missing key gives an empty string. For the original binder and e-sign file ids, a
			// key that is present but holds a null or non-String value returns null instead.
			return getArguments().getString("extra_args_content_library_dst_binder_id", "");
		}
		return "";
	}

	private BinderFolder getBinderFolderArgument() {
		BinderFolder folder = null;
		if (getArguments() != null && getArguments().containsKey("BinderFolderVO")) {
			BinderFolderVO folderVO = Parcels.unwrap(getArguments().getParcelable("BinderFolderVO"));
			if (folderVO != null) {
				folder = folderVO.toBinderFolder();
			}
		}
		return folder;
	}

	private String getContentLibraryOriginalBinderId() {
		if (getArguments() != null && getArguments().containsKey("extra_args_content_library_orginal_binder_id")) {
			return getArguments().getString("extra_args_content_library_orginal_binder_id");
		}
		return "";
	}

	private String getContentLibraryEsignFileId() {
		if (getArguments() != null && getArguments().containsKey("extra_args_content_library_esign_file_id")) {
			return getArguments().getString("extra_args_content_library_esign_file_id");
		}
		return "";
	}

	private void initAnnotationData() {
		AnnotationDataMgr.getInstance().setLabelSignature(getContext().getString(R.string.Signature));
		AnnotationDataMgr.getInstance().setLabelInitials(getContext().getString(R.string.Initials));
		AnnotationDataMgr.getInstance().setLabelDate(getContext().getString(R.string.Date));
		AnnotationDataMgr.getInstance().setLabelText(getContext().getString(R.string.Text));
		AnnotationDataMgr.getInstance().setLabelCheckbox(getContext().getString(R.string.Checkbox));
		AnnotationDataMgr.getInstance().setLabelFontSize(12.0F);
		AnnotationDataMgr.getInstance().setDensity(getContext().getResources().getDisplayMetrics().density);
		AnnotationDataMgr.getInstance().setResources(getContext().getResources());

		// The checkbox PNGs are written to the temp folder only when missing or not a regular
		// file. Later calls reuse the existing files.
		String checkboxEmpty = ApplicationDelegate.getTempFolder() + "/signature_checkbox_empty.png";
		String checkboxChecked = ApplicationDelegate.getTempFolder() + "/signature_checkbox_checked.png";
		ApplicationDelegate.getTempFolder();
		File fileEmpty = new File(checkboxEmpty);
		File fileChecked = new File(checkboxChecked);
		if (!fileEmpty.isFile() || !fileEmpty.exists()) {
			AndroidUtils.saveBitmapToPng(BitmapFactory.decodeResource(getResources(), R.drawable.checkbox_preview), fileEmpty);

		}

		if (!fileChecked.isFile() || !fileChecked.exists()) {
			AndroidUtils.saveBitmapToPng(BitmapFactory.decodeResource(getResources(), R.drawable.checkbox_checked), fileChecked);
		}

		AnnotationDataMgr.getInstance().setCheckEmptyPath(checkboxEmpty);
		AnnotationDataMgr.getInstance().setCheckCheckedPath(checkboxChecked);

		// Sign status is reset only after labels, density and checkbox paths are in place.
		AnnotationDataMgr.getInstance().resetSignStatus();

		if (null != mBinder && mBinder.isAnonymousBinder()) {
			// Anonymous binders stage their SVGs in the temp folder.
			AnnotationDataMgr.getInstance().setAnonymousTmpSvgPath(ApplicationDelegate.getTempFolder());
		}
	}

	private boolean isMySignTurn() {
		// The presenter must be non-null. This is true only when the current signee equals my
		// signee and that signee's status is 2.
		SignatureFile currentSignFile = presenter.getCurrentSignFile();
		if (currentSignFile != null) {
			BinderSignee currentSignee = currentSignFile.getCurrentSignee();
			BinderSignee mySignee = currentSignFile.mySignee();
			if (currentSignee != null && mySignee != null && (currentSignee.equals(mySignee)) &&
					currentSignFile.getCurrentSignee().getStatus() == 2) {
				return true;
			}
		}
		return false;
	}

	private boolean isBinderClip() {
		Bundle args = getArguments();
		return args != null && args.getBoolean("binder-clip", false);
	}

	private boolean isContentLibrary() {
		return getArguments() != null && getArguments().containsKey("content_library");
	}

	private boolean isSignAllowed() {

		// chatConfig can only narrow the result. A missing ACL manager counts as permission to
		// create signatures. The presenter must be non-null.
		boolean isSupported = presenter.isSignSupported(getCurrentPage());

		if (null != chatConfig) {
			isSupported = isSupported && chatConfig.isESignEnabled();
		}
		boolean canCreateSign = (MEPCoreManager.getInstance().getACLManager() != null ?
				MEPCoreManager.getInstance().getACLManager().canCreateSign() : true);
		return isSupported && canCreateSign;
	}

	private boolean isPositionCommentAllowed() {
		// The ACL manager and mBinder are dereferenced here without null checks. Every listed
		// condition must hold for position comments to be allowed.
		boolean canSend = MEPCoreManager.getInstance().getACLManager().canSendChatMessage();
		return canWrite() && Flaggr.getInstance().isEnabled(R.bool.enable_position_comment)
				// Hide Position Comment when ChatConfig disables it
				&& (chatConfig == null || chatConfig.isPositionCommentEnabled())
				&& canSend
				&& !BinderUtil.isSocialConversation(mBinder)
				// Hide Position comments for SR binders
				&& !mBinder.isSR()
				&& !isViewOnly;
	}

	private void checkAssignFieldsDone() {
		// check assignees' required fields
		if (presenter != null) {
			// Done is confirmed only when the presenter reports every signer's required fields are
			// placed. Otherwise an alert explains what is missing, and nothing happens when there
			// is no presenter.
			if (presenter.checkCanDoneAssignField()) {
				confirmAssignFieldDone();
			} else {
				MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
						ApplicationDelegate.getString(R.string.Add_fields_for_your_signers),
						ApplicationDelegate.getString(R.string.Fields_show_your_signers_where_to_sign_or_enter_information),
						R.string.Dismiss, null);
			}
		}
	}
}
