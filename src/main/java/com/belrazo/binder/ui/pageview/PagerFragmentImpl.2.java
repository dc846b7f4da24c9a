package com.belrazo.binder.ui.pageview;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.am.svg.SvgElement;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.chat.BinderViewModel;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.PingUserAlertsManager;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.pageview.sign.SignFieldButton;
import com.belrazo.binder.ui.pageview.sign.SignSendFragment;
import com.belrazo.binder.ui.pageview.sign.SigneeListAdapter;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.PostActivityUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;
import java.util.List;

/**
 * Page viewer fragment that acts as the PagerView for PagerPresenter. It hosts the action panel,
 * sign-field assignment and signing, position comments, clip recording and floating-camera
 * callbacks, and the custom content of several dialogs.
 */
public class PagerFragmentImpl extends AbsPagerFragment implements OnActionPanelListener, ActionPanelCallback, PagerView, AlertDialogFragment.ViewDelegate, SigneeListAdapter.OnItemClickListener, BelrazoClipClient.OnRecordListener, FloatingWindowService.OnFloatingWindowListener, OnRecordStatusListener, PositionCommentLayer.PositionCommentDragListener {
    private BelrazoClipClient clipClient;
    private PagerPresenter presenter;

    private PageDetailActionPanel actionPanel;

    private EntityBase currentEntity;
    private FloatingWindowService floatingWindowService;

    private final Handler handler = new Handler();

    private View positionCommentsLayout;
    private View commentsLayout;
    private EmojiconAutoMentionedTextView mentionTextView;
    private MentionedPeopleAdapter mentionedPeopleAdapter;
    private SigneeListAdapter signeeListAdapter;
    private ConstraintLayout constraintLayout;
    private LinearLayout assignFieldsLayout;
    private SignFieldButton signFieldButton;
    private SignFieldButton signatureButton;
    private SignFieldButton initialsButton;
    private SignFieldButton dateFieldButton;
    private SignFieldButton checkboxFieldButton;
    /**
     * Set while a sign field is being dragged; notifyFieldStateChange clears it.
     */
    private boolean dragInProgress;
    private BinderViewModel binderViewModel;
    /**
     * -1 until set; passed to navigation unchanged.
     */
    private long chatId = -1;

    private PingUserAlertsManager pingUserAlertsManager;
    private View alertAnchorView;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_page_view;
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // Supplies custom content per dialog tag; any other tag gets null.
        if ("rename_dlg".equals(tag)) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            editText.setSingleLine();
            Bundle args = dialog.getArguments();
            if (args != null) {
                String defaultText = args.getString("defaultText", "");
                editText.setText(defaultText);
            }
            // Selecting the prefilled name lets the first keystroke replace it.
            editText.selectAll();
            return view;
        } else if ("add_to_do_dlg".equals(tag)) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_auto_mention_edit, null);
            AutoMentionedTextView editText = (AutoMentionedTextView) view.findViewById(R.id.editText);
            editText.setAdapter(mentionedPeopleAdapter);
            editText.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPopupShowing() {
                    if (mentionedPeopleAdapter != null) {
                        MentionedPeopleUtil.updatePresences(mentionedPeopleAdapter);
                    }
                }

                @Override
                public void onPerformFiltering(CharSequence constraint) {
                    if (mentionedPeopleAdapter != null) {
                        mentionedPeopleAdapter.setFilterString(constraint.toString());
                    }
                }
            });
            Bundle args = dialog.getArguments();
            if (args != null) {
                String defaultText = args.getString("defaultText", "");
                editText.setText(defaultText);
            }
            // The watcher is added after the default text is set, so prefilled text does not
            // change the positive button; only later edits do. Whitespace-only text counts as
            // empty.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String content = s.toString().trim();
                    if (content.length() > 0) {
                        dialog.setPositiveEnable(true);
                    } else {
                        dialog.setPositiveEnable(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            return view;
        } else if ("enter_password_dlg".equals(tag)) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_password, null);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            editText.setHint(R.string.Hint_Enter_Password);
            return view;
        }
        return null;
    }

	protected boolean isRecordingStarted() {
		// False when no clip client has been created.
		if (null != clipClient && clipClient.isRecordingStarted()) {
			return true;
		} else {
			return false;
		}
	}

    @Override
    public void navigateToViewSignFileAfterAssignField(SignatureFile signatureFile, boolean needPostLog) {
        if (assignFieldsLayout != null) {
            assignFieldsLayout.setVisibility(View.GONE);
        }
        hideSelectContextMenu();
        PageFragment pageFragment = getPrimaryFragment();
        if (pageFragment == null) {
            Log.w("PageView", "navigateToViewSignFileAfterAssignField: cannot get primary fragment!");
        } else {
            pageFragment.doneEdit(false);
        }
        // An anonymous binder does not navigate: it broadcasts completion and closes the page, and
        // the adapter is not re-attached in that branch.
        if(mBinder.isAnonymousBinder()){
            Intent intent = new Intent(SdkIntent.ACTION_COMPLETE_SIGN);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            onPageCloseClick(null);
        }else{
            Navigator.navigateToViewSignAtFile(getContext(), mBinder, signatureFile, false);
            // Re-attaching the adapter is posted rather than done inline, so it runs after this
            // call returns and the navigation request has been issued.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mPager.setAdapter(mPagerAdapter);
                }
            });
        }
        // This runs in both branches, so the log is posted and the send screen shown even after an
        // anonymous binder has closed the page.
        if (needPostLog) {
            PostActivityUtil.postSignatureCreatedActivityLog(signatureFile, mBinder.getObjectId());
            UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), Navigator.getActivity(8),
                    SignSendFragment.class, null);
        }
    }

    @Override
    public void checkSigneeHasElement(BinderPageElement element) {
        if (signeeListAdapter != null) {
            signeeListAdapter.checkSigneeHasElement();
        }
    }

    @Override
    public void getSelectElement(SvgElement element) {
        // Only signing elements update the signee selection; other element types are ignored.
        if (SignUtils.isSignElement(element.getElementType())) {
            if (signeeListAdapter != null) {
                signeeListAdapter.checkSelectSignee(element);
            }
        }
    }

    @Override
    public void declinedSuccess() {
        // Unlike the assign-field path, this passes chatId, which is -1 unless it has been set.
        Navigator.navigateToViewSignAtFile(getContext(), mBinder, presenter.getCurrentSignFile(), false, chatId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                mPager.setAdapter(mPagerAdapter);
            }
        });
    }

    @Override
    public void closeView() {
        // The decline broadcast goes out only for anonymous binders; the page closes either way.
        if (mBinder.isAnonymousBinder()) {
            Intent intent = new Intent(SdkIntent.ACTION_DECLINE_SIGN);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
        onPageCloseClick(null);
    }

    public void confirmAssignFieldDone() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        // doneAssignFieldsConfirmed repeats the network check, so it stays guarded when called
        // directly too.
        doneAssignFieldsConfirmed();
    }

    @Override
    public void deleteSelectedElement() {
        getPrimaryFragment().deleteSelectedElement();
    }

    @Override
    public boolean isFloatingCameraOpened() {
        // Without a floating window service the camera counts as closed and the facing is -1.
        return floatingWindowService != null && floatingWindowService.isCameraOpened();
    }

    @Override
    public int getFloatingCameraFacing() {
        if (null != floatingWindowService) {
            return floatingWindowService.getCameraFacing();
        }
        return -1;
    }

    @Override
    public float getToolBarHeight() {
        // 0 when the toolbar is missing or not visible, so callers can subtract it
        // unconditionally.
        if (actionPanel.getToolbar() != null
                && actionPanel.getToolbar().getVisibility() == View.VISIBLE) {
            return actionPanel.getToolbar().getHeight();
        } else {
            return 0;
        }
    }

    @Override
    public void doneAssignFieldsConfirmed() {
        // Returns quietly when offline, so fields stay assigned and edit mode stays on.
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        getPrimaryFragment().doneAssignFields();
        // The first attempt never creates a signature and passes no paths; retries from
        // copySignatureFailed pass the values reported with the failure.
        presenter.doneAssignField(false, null, null);
        onEditMode(false);
    }

    @Override
    public void checkShowPingUserAlerts(List<String> userList, List<BinderMember> members) {
        if (pingUserAlertsManager == null) {
            // Created lazily on first use and anchored to alertAnchorView as it is at that moment;
            // later calls reuse the same anchor.
            pingUserAlertsManager = new PingUserAlertsManager(getActivity(), alertAnchorView);
        }
        // Without a binder no alert check is made.
        if (mBinder != null)
        pingUserAlertsManager.checkIfNeedShowAlert(mBinder.getUserBinder(), userList, members,
                new PingUserAlertsManager.OnActionListener() {
                    @Override
                    public void inviteMember(final UserObject user) {
                        // An invite is sent only when the limit check on the current member count
                        // returns false.
                        if (!UserCapUtil.checkBoardUsersNumLimitationEqual(getContext(), members.size())) {
                            binderViewModel.inviteBackupUser(user.getUserId());
                        }
                    }
                });
    }

    @Override
    public void doneSign() {
        // Both sign layouts are hidden before the primary fragment finishes signing, then edit
        // mode is left.
        if (assignFieldsLayout != null) {
            assignFieldsLayout.setVisibility(View.GONE);
        }
        if(constraintLayout != null){
            constraintLayout.setVisibility(View.GONE);
        }
        getPrimaryFragment().doneSign();
        onEditMode(false);
    }

    @Override
    public float getSignBarHeight() {
        // 0 unless the sign bar exists and is visible.
        if (constraintLayout != null && constraintLayout.getVisibility() == View.VISIBLE) {
            return constraintLayout.getHeight();
        } else {
            return 0;
        }
    }

    @Override
    public String getInitialsPath() {
        return presenter.getMyInitials();
    }

    @Override
    public String getSignaturePath() {
        return presenter.getMySignature();
    }

    @Override
    public boolean isAllElementSigned(String signFileId) {
        return presenter.isAllElementSigned(signFileId);
    }

    @Override
    public void copySignatureFailed(boolean needCreateSign, String dstPath, String signElementPath, boolean netWorkError) {
        // The back-progress state stays set if the user dismisses. Retry clears it and repeats
        // doneAssignField with the same arguments.
        setBackProgressState(true);
        String title = netWorkError ? ApplicationDelegate.getString(R.string.No_Internet_Connection) : ApplicationDelegate.getString(R.string.Something_went_wrong);
        String message = netWorkError ? ApplicationDelegate.getString(R.string.Please_try_again_once_you_have_a_network_connection)
                : ApplicationDelegate.getString(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getContext());
        builder.setTitle(title).setMessage(message)
                .setNegativeButton(R.string.Dismiss, null)
                .setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setBackProgressState(false);
                        presenter.doneAssignField(needCreateSign, dstPath, signElementPath);
                    }
                });
        builder.show();
    }

    @Override
    public void copyFileFailed(String currentBinderId, BinderFolder folder, BinderFile file, boolean netWorkError) {
        // Same flow as copySignatureFailed: Retry clears the back-progress state and repeats the
        // copy with the same binder, folder and file.
        setBackProgressState(true);
        String title = netWorkError ? ApplicationDelegate.getString(R.string.No_Internet_Connection) : ApplicationDelegate.getString(R.string.Something_went_wrong);
        String message = netWorkError ? ApplicationDelegate.getString(R.string.Please_try_again_once_you_have_a_network_connection)
                : ApplicationDelegate.getString(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getContext());
        builder.setTitle(title).setMessage(message)
                .setNegativeButton(R.string.Dismiss, null)
                .setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setBackProgressState(false);
                        presenter.copyFileForContentLibrary(currentBinderId, folder, file);
                    }
                });
        builder.show();
    }

    @Override
    public int getBrandingColor() {
        return OrgBranding.getInstance().getBrandingColor();
    }

    @Override
    public void jumpToPage(BinderPage bPage) {
        if (mPagerAdapter != null) {
            int index = mPagerAdapter.getPagePosition(bPage);
            // -1 means the page is not in the adapter, and the request is then ignored.
            if (index != -1 && mPager != null) {
                mPager.setCurrentItem(index);
            }
        }
    }

    @Override
    public void navigateToFlow(BinderFlow flow, Bundle args, boolean isSign) {
            // Null args become an empty Bundle, so both navigators always receive a non-null
            // bundle.
            if(args == null){
                args = new Bundle();
            }
        if (isSign) {
            Navigator.navigateToHalfFlow(getActivity(), flow, args);
        } else {
            Navigator.navigateToFlow(getActivity(), flow, args);
        }
    }

    @Override
    public void navigateToFileSelector(Bundle args) {
        int container = Navigator.getActivity(8);
        UIDevice.showAdaptiveUI(getActivity(), container, SelectFilesFragment.class.getName(),
                args, "SelectFilesFragment");
    }

    public String getBinderName() {
        return BinderUtil.getDisplayTitle(mBinder.getUserBinder());
    }

    public boolean isCommentsViewShowing() {
        // A layout that was never found counts as not showing.
        if (commentsLayout == null) {
            return false;
        }
        return commentsLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hideCommentsView() {
        // The action panel is restored even when the comments layout was never found.
        actionPanel.toggleActionPanelState(true);
        if (commentsLayout != null) {
            commentsLayout.setVisibility(View.GONE);
            AndroidUtils.hideSoftKeyboard(getActivity(), commentsLayout);
        }
    }

    public void initEmojiconAutoMentionedTextView() {
        positionCommentsLayout = mRootView.findViewById(R.id.layout_position_comments_layout);
        mentionTextView = (EmojiconAutoMentionedTextView) mRootView.findViewById(R.id.et_input_position);
        // Resize while the input has focus so it stays above the keyboard; go back to pan when
        // focus leaves.
        mentionTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (getActivity() != null) {
                    if (hasFocus) {
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    } else {
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }
                }
            }
        });
        mentionTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action is handled. Returning false leaves the event to default
                // handling in every case.
                if (actionId == EditorInfo.IME_ACTION_SEND && presenter != null) {
                    // the tag holds the x/y position of the new comment on the page
                    Bundle position = (Bundle) v.getTag();
                    // A BinderPage holding only the binder object id and the current page id, used
                    // as a reference to the target page.
                    BinderPage page = new BinderPage();
                    page.setObjectId(mBinder.getObjectId());
                    page.setId(getCurrentPage().getId());
                    String content = ((EditText) v).getText().toString();
                    if (!TextUtils.isEmpty(content)) {
                        // Position floats are truncated, not rounded: x = 120.7 gives 120. Empty
                        // text sends nothing and leaves the input open.
                        presenter.createPositionComments(page, (int) position.getFloat("x"),
                                (int) position.getFloat("y"), content, null, 0L,
                                MentionedPeopleUtil.getMentionedUserIds(content,
                                        mentionedPeopleAdapter.getOriginalValues(), mBinder.getUserBinder()));
                        doneCreatePositionComments();
                    }
                }
                return false;
            }
        });
        // Mention suggestions are attached only when there is no presenter or the conversation is
        // not public.
        if (presenter == null || !presenter.isPublicConversation()) {
            mentionTextView.setAdapter(mentionedPeopleAdapter);
        }
        mentionTextView.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence constraint) {
                if (mentionedPeopleAdapter != null) {
                    mentionedPeopleAdapter.setFilterString(constraint.toString());
                }
            }

            @Override
            public void onPopupShowing() {
                if (mentionedPeopleAdapter != null) {
                    MentionedPeopleUtil.updatePresences(mentionedPeopleAdapter);
                }
            }
        });
        mentionTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextUtils.isEmpty(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

    @Override
    public void doneCreatePositionComments() {
        // Acts only while the position-comment input is visible. It clears the text, hides the
        // keyboard and the input, and removes the new-comment marker on image pages.
        if (positionCommentsLayout != null && positionCommentsLayout.getVisibility() == View.VISIBLE) {
            actionPanel.toggleActionPanelState(true);
            mentionTextView.setText("");
            AndroidUtils.hideSoftKeyboard(getActivity(), mentionTextView);
            positionCommentsLayout.setVisibility(View.GONE);
            if (getPrimaryFragment().getPageContainer() instanceof ImagePageContainer) {
                ((ImagePageContainer) getPrimaryFragment().getPageContainer()).hiddenNewPositionCommets();
            }
        }
    }

    @Override
    public void hideActionPanel() {
        actionPanel.hideActionPanel();
    }

    @Override
    public boolean isPaginationEnabled() {
        // False for any entity that is not a BinderPage and for pages of type 1.
        EntityBase currentPage = getCurrentPage();
        if (currentPage instanceof BinderPage) {
            BinderPage binderPage = (BinderPage) currentPage;
            return binderPage.getType() != 1;
        }
        return false;
    }

    @Override
    public boolean isUrlPage() {
        EntityBase currentPage = getCurrentPage();
        return currentPage instanceof BinderPage && ((BinderPage) currentPage).getType() == 60;
    }

    @Override
    public boolean isWebNote() {
        return BinderPageUtil.isWebNote(getCurrentPage());
    }

    @Override
    public void notifyFieldStateChange(int fieldType) {
        // The drag is marked finished whatever the field type, so a new drag can start.
        super.notifyFieldStateChange(fieldType);
        dragInProgress = false;
        // re-enable the field button(s) once the dragged field has been handled
        switch (fieldType) {
            // Type 0 re-enables every field button. Each other listed type re-enables its own
            // button, and unlisted types change none.
            case 0:
                if (initialsButton != null) {
                    initialsButton.setEnabled(true);
                }
                if (signFieldButton != null) {
                    signFieldButton.setEnabled(true);
                }
                if (signatureButton != null) {
                    signatureButton.setEnabled(true);
                }
                if (dateFieldButton != null) {
                    dateFieldButton.setEnabled(true);
                }
                if (checkboxFieldButton != null) {
                    checkboxFieldButton.setEnabled(true);
                }
                break;
            case 60:
                if (signFieldButton != null) {
                    signFieldButton.setEnabled(true);
                }
                break;
            case 70:
                if (signatureButton != null) {
                    signatureButton.setEnabled(true);
                }
                break;
            case 80:
                if (dateFieldButton != null) {
                    dateFieldButton.setEnabled(true);
                }
                break;
            case 90:
                if (initialsButton != null) {
                    initialsButton.setEnabled(true);
                }
                break;
            case 100:
                if (checkboxFieldButton != null) {
                    checkboxFieldButton.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }

}
