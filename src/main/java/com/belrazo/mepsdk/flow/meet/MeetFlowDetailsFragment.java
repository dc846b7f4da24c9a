/*
 * Shows a single meeting's details and turns the header's button clicks into join, start, edit,
 * delete, accept, decline, remind, share and copy actions. Most actions first give a host listener
 * registered on MEPClientDelegateImpl the chance to handle the click. Otherwise, in handler mode
 * the meet is joined or started in place through JoinMeetAction or StartMeetAction. Outside
 * handler mode the fragment hands a meet snapshot back to the calling activity as its result and
 * finishes. MeetFlowDetailsPresenterImpl does the data work and reports back through the view
 * callbacks here. Recurring-meet choices go through AlertDialogFragment dialogs whose list is
 * built in getView and whose confirm click is routed by dialog tag.
 */
package com.belrazo.mepsdk.flow.meet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.PhoneNumberInfo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.share.ShareMenuHelper;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl;
import com.belrazo.mepsdk.internal.JoinMeetAction;
import com.belrazo.mepsdk.internal.StartMeetAction;
import com.belrazo.mepsdk.util.MEPMeetUtil;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * <h1>Meet</h1>
 * It's a meeting fragment to show and edit meet flow.
 * <p/>
 */
public class MeetFlowDetailsFragment extends AbsFlowDetailsFragment<MeetFlowDetailsPresenterImpl, UserBinder, MeetFlowViewHolder>
        implements MeetFlowDetailsView, MeetFlowViewHolder.OnMeetFlowListener {
    public static final String TAG = "MeetDetails";
    /**
     * Argument key for handler mode; newInstance writes it and onCreate reads it into handlerMode.
     */
    public static final String ARG_HANDLER_JOIN = "arg_handler";
    /**
     * Sent with the remind-option screen in onRemindClick and matched again in onActivityResult to
     * pick up the chosen offset.
     */
    public static final int REQUEST_CODE_REMIND_OPTION = 1003;
    /**
     * Header holder; it stays null until createHeaderViewHolder runs, which is why most view
     * updates check it first.
     */
    private MeetFlowViewHolder meetViewHolder;
    /**
     * Set only on the instance by newInstance or setActionListener and never put into the
     * arguments, so a fragment the framework re-creates has it null; joinMeet checks for null
     * before each use.
     */
    private ActionListener actionListener;
    /**
     * Replaced each time getView builds a recurring-meet dialog, so getRecurringScope always reads
     * the selection from the latest dialog.
     */
    private DialogMenuAdapter dialogMenuAdapter;
    /**
     * Set by onMoreClick and cleared as soon as it is used, so the Copy item appears only in the
     * one context menu that follows a more click.
     */
    private boolean copyMenuPending = false;
    /**
     * Record id from the last more click, used by both context-menu actions.
     */
    private String recordId = null;
    /**
     * True when onCreate runs without a flow; onViewCreated then pushes the restored meet through
     * setBaseObject once the views exist.
     */
    private boolean initialBaseObjectPending = false;
    private boolean handlerMode = false;
    /**
     * Tells the shared update-recurring dialog whether accept or decline opened it, since both use
     * the same dialog tag.
     */
    private boolean acceptAction = true;
    /**
     * Taken from the arguments in onCreate and later from updateRestart; it is passed to the
     * header and to the participants screen.
     */
    private boolean canRestart = false;

    @Override
    public void editMeet() {
        // A host edit listener takes over the click entirely; the built-in editor opens only when
        // none is registered.
        MEPClientDelegateImpl clientDelegate = (MEPClientDelegateImpl) MEPClient.getClientDelegate();
        ActionListener<Meet> listener = clientDelegate.getEditMeetListener();
        if (listener != null) {
            Log.i(TAG, "Click edit button: notify callback");
            listener.onAction(null, new MeetImpl(mBaseObject));
        } else {
            openMeetEditor();
        }
    }

    @Override
    public void joinMeet() {
        // A registered host join listener is notified with a new MeetImpl around the current meet,
        // and nothing else happens.
        MEPClientDelegateImpl clientDelegate = (MEPClientDelegateImpl) MEPClient.getClientDelegate();
        ActionListener<Meet> listener = clientDelegate.getJoinMeetListener();
        if (listener != null) {
            Log.i(TAG, "Click join button: notify callback");
            listener.onAction(null, new MeetImpl(mBaseObject));
            return;
        }

        // Another live meet with a different session key blocks joining. If this same session is
        // already running, the code falls through so a later branch can bring it back.
        if (LiveMeetManager.isMeetInProgress() && !LiveMeetManager.isMeetRunning(mBaseObject.getSessionKey())) {
            showUnableMeetAlert(true);
            return;
        }
        // In handler mode the join happens here; outside it the calling activity is asked to do
        // it.
        if (handlerMode) {
            if (MEPClient.isLinked()) {
                // The meet counts as joinable directly only if the current user is in the meet's
                // member list.
                boolean isMeetInBinderMember = false;
                UserBinder binder = mBaseObject;
                for (BinderMember member : binder.getMeetMembers()) {
                    if (member.isMyself()) {
                        isMeetInBinderMember = true;
                        break;
                    }
                }
                // Members join at once, without the action listener being called.
                if (isMeetInBinderMember) {
                    // join the meet
                    new JoinMeetAction(getActivity(), mBaseObject).invoke();
                    return;
                } else if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().isPrivateMeetingEnabled() ||
                        mBaseObject.isMeetPasswordProtected()) {
                    if (actionListener != null) {
                        actionListener.onAction(null, mBaseObject);
                    }
                } else { // join meet
                    // Any other non-member joins directly.
                    new JoinMeetAction(getActivity(), mBaseObject).invoke();
                }

            } else {
                // When not linked, every join goes to the host listener.
                if (actionListener != null) {
                    actionListener.onAction(null, mBaseObject);
                }
            }
        } else {
            // The session is already running, so the floating meet view goes back to full screen
            // and this screen closes instead of joining again.
            if (LiveMeetManager.isMeetInProgress() && LiveMeetManager.isMeetRunning(mBaseObject.getSessionKey())) {
                MeetFloatingViewMgr.getInstance().switchToFullScreen();
                // The presenter is cleaned up before the activity finishes, on both paths.
                if (mPresenter != null) {
                    mPresenter.cleanup();
                }
                getActivity().finish();
            } else {
                // The caller gets the meet snapshot under the same key that newInstance and
                // onCreate use, and a join flag of true; launchStartMeet sends the same snapshot
                // with the flag false.
                Intent data = new Intent();
                UserBinderVO binderVo = new UserBinderVO();
                binderVo.copyFrom(mBaseObject);
                Bundle bundle = new Bundle();
                bundle.putParcelable("arg_meet_from_calendar", Parcels.wrap(binderVo));
                data.putExtra("join_meer_flag", true);
                data.putExtras(bundle);
                if (mPresenter != null) {
                    mPresenter.cleanup();
                }
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }

    private void showUnableMeetAlert(boolean isJoin) {
        // The isJoin flag picks between the unable-to-join and unable-to-start message.
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(), isJoin ? ApplicationDelegate.getString(R.string.Msg_Unable_Join_Meet) : ApplicationDelegate.getString(R.string.Msg_Unable_Start_Meet), null);
    }

    /**
     * Start a meet. A first start may ask for confirmation when it is early; a restart starts directly.
     */
    @Override
    public void startMeet(final boolean restart) {
        MEPClientDelegateImpl clientDelegate = (MEPClientDelegateImpl) MEPClient.getClientDelegate();
        // Start clicks are reported through the same join listener as joinMeet.
        ActionListener<Meet> listener = clientDelegate.getJoinMeetListener();
        if (listener != null) {
            Log.i(TAG, "Click start button: notify callback");
            listener.onAction(null, new MeetImpl(mBaseObject));
            return;
        }
        UserBinder binder = mBaseObject;

        // Unlike joinMeet, any meet in progress blocks starting, including this same session.
        if (LiveMeetManager.isMeetInProgress()) {
            showUnableMeetAlert(false);
            return;
        }
        // Not for restarts: the early-start dialog starts the meet on confirmation
        if (!restart) {
            // A true result means the early-start dialog is shown and its click listener will call
            // launchStartMeet; a false result falls through and starts at once.
            if (MEPMeetUtil.isShowEarlyDialog(binder, getContext(), (dialog, which) -> {
                launchStartMeet(restart);
            })) {
                return;
            }
        }

        launchStartMeet(restart);
    }

    private void playMeetRecording(BinderResource recording) {
        // A missing recording or URL is logged and the click is ignored.
        if (null == recording) {
            Log.e(TAG, "PLAY_MEET_RECORDING, recording is null");
            return;
        }

        String uri = recording.getUrl();
        if (null == uri) {
            Log.e(TAG, "PLAY_MEET_RECORDING, uri is null");
            return;
        }

        UIDevice.playVideo(getActivity(), uri);
    }

    private void launchStartMeet(boolean restart) {
        // In handler mode StartMeetAction starts the meet here. Otherwise the caller gets the
        // snapshot with the join flag false and the restart flag, then this screen finishes.
        if (handlerMode) {
            new StartMeetAction(getActivity(), mBaseObject, restart).invoke();
        } else {
            Intent data = new Intent();
            UserBinderVO binderVo = new UserBinderVO();
            binderVo.copyFrom(mBaseObject);
            Bundle bundle = new Bundle();
            bundle.putParcelable("arg_meet_from_calendar", Parcels.wrap(binderVo));
            data.putExtra("join_meer_flag", false);
            data.putExtra("start_meet_is_restart_flag", restart);
            data.putExtras(bundle);
            if (mPresenter != null) {
                mPresenter.cleanup();
            }
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public void deleteMeet() {
        // A meet that has started and not ended cannot be deleted; the user only gets a toast.
        if (mBaseObject.isMeetStarted() && !mBaseObject.isMeetEnded()) {
            showMeetInProgressToast();
        } else {
            showDeleteMeetAlertDialog();
        }
    }

    @Override
    protected boolean canWrite() {
        // Fragments given a meet snapshot in their arguments, as newInstance always does, are
        // writable; all others follow the base rule.
        if (super.getArguments().containsKey("arg_meet_from_calendar")) {
            return true;
        }
        return super.canWrite();
    }

    @Override
    public void acceptMeet() {
        // Must be set before a dialog can open, because onClickPositive reads it to choose accept
        // or decline.
        acceptAction = true;
        if (mBaseObject != null) {
            if (mBaseObject.isRecurringMeet())
            //update recurring meet
            {
                // With an RSVP status of 0 the reply is sent for scope 30, the value
                // getRecurringScope maps to all meetings, without asking. Any other status opens
                // the scope dialog.
                if (mBaseObject.getRSVPStatus() == 0) {
                    if (this.mPresenter != null) {
                        this.mPresenter.acceptRecurringMeet(mBaseObject, 30);
                    }
                } else {
                    showUpdateRecurringDialog();
                }
            } else
            //accept meet
            {
                if (this.mPresenter != null) {
                    this.mPresenter.acceptNormalMeet(mBaseObject);
                }
            }
        }
    }

    @Override
    public void declineMeet() {
        // Same flow as acceptMeet, with the flag false so the shared dialog declines.
        acceptAction = false;
        if (mBaseObject != null) {
            if (mBaseObject.isRecurringMeet())
            //update recurring meet
            {
                if (mBaseObject.getRSVPStatus() == 0) {
                    if (this.mPresenter != null) {
                        mPresenter.declineRecurringMeet(mBaseObject, 30);
                    }
                } else {
                    showUpdateRecurringDialog();
                }
            } else
            //decline meet
            {
                if (this.mPresenter != null) {
                    this.mPresenter.declineNormalMeet(mBaseObject);
                }
            }
        }
    }

    @Override
    protected MeetFlowViewHolder createHeaderViewHolder() {
        // Inflated with no parent; the holder receives this fragment for both of its listener
        // roles.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_meet_details, null, false);
        meetViewHolder = new MeetFlowViewHolder(getContext(), view, this, this);
        // canRestart may already have been read in onCreate, before the holder existed, so it is
        // pushed in here.
        meetViewHolder.setCanRestart(canRestart);
        return meetViewHolder;
    }


    // recording
    @Override
    public void onPlayRecord(View view, BinderResource recording) {
        playMeetRecording(recording);
    }

    // more click
    @Override
    public void onMoreClick(View view, String id) {
        // Only records state. The Copy item is added the next time onCreateBaseObjectContextMenu
        // runs.
        copyMenuPending = true;
        recordId = id;
    }

    // share link click
    @Override
    public void onShareLinkClick(View view) {
        // A non-empty tag on the clicked view is taken as a ready link. Otherwise the presenter
        // fetches dial-in data, and setTelConf later builds and shares the text.
        if (!TextUtils.isEmpty((String) view.getTag())) {
            shareMeetLink((String) view.getTag());
        } else {
            if (mPresenter != null)
                mPresenter.getMeetTelConf(mBaseObject.getSessionKey());
        }
    }

    // remind click
    @Override
    public void onRemindClick() {
        // Despite its name, this flag is true whenever the current user's id appears among the
        // meet's members.
        boolean isCreator = false;
        if (MEPClient.isLinked() && mBaseObject != null) {
            for (BinderMember member : mBaseObject.getInnerBinder().getMembers()) {
                if (member.getUserId().equals(MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId())) {
                    isCreator = true;
                    break;
                }
            }
        }
        // Also a plain membership test, this time on the surrounding binder's members.
        boolean isBinderOwner = false;
        if (MEPClient.isLinked()) {
            if (mBinderObject != null) {
                for (BinderMember member : mBinderObject.getMembers()) {
                    if (member.getUserId().equals(MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId())) {
                        isBinderOwner = true;
                        break;
                    }
                }
            }
        }
        // Only meet or binder members may open the remind screen; it starts with the current
        // reminder interval, and the result comes back through onActivityResult.
        if (isBinderOwner || isCreator) {
            Bundle bundle = new Bundle();
            bundle.putLong("remind_me_offset", mBaseObject.getReminderInterval());
            UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_CODE_REMIND_OPTION, Navigator.getActivity(8), RemindMeFragment.class.getName(), bundle);
        }
    }

    @Override
    protected void updateInputBox() {
        // Comments on meets can be switched off by a feature flag; the input box is then hidden
        // rather than updated.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_meet)) {
            super.updateInputBox();
        } else {
            //hide input box
            if (this.mInputLayout != null) {
                this.mInputLayout.setVisibility(View.GONE);
            }
        }
    }

    //view participant click
    @Override
    public void onParticipantCellClick() {
        // The same two membership tests as onRemindClick decide whether the participants screen
        // may open.
        boolean isMeetMember = false;
        boolean isBinderMember = false;
        //check meet member
        if (MEPClient.isLinked() && mBaseObject != null) {
            for (BinderMember member : mBaseObject.getInnerBinder().getMembers()) {
                if (member.getUserId().equals(MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId())) {
                    isMeetMember = true;
                    break;
                }
            }
        }
        //check binder member
        if (MEPClient.isLinked()) {
            if (mBinderObject != null) {
                for (BinderMember member : mBinderObject.getMembers()) {
                    if (member.getUserId().equals(MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId())) {
                        isBinderMember = true;
                        break;
                    }
                }
            }
        }
        if (isMeetMember || isBinderMember) {
            Bundle bundle = new Bundle();
            //binder vo
            UserBinderVO binderVo = new UserBinderVO();
            binderVo.copyFrom(mBaseObject);
            bundle.putParcelable("UserBinderVO", Parcels.wrap(binderVo));
            //restart
            bundle.putBoolean("start_meet_is_restart_flag", canRestart);
            UIDevice.pushFragment(getActivity(), MeetParticipantsFragment.class, bundle, true, MeetParticipantsFragment.TAG);
        }
    }

    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The flag is consumed here, so a context menu opened any other way shows no Copy item.
        if (copyMenuPending) {
            copyMenuPending = false;
            menu.add(11, 2, 0, R.string.Copy_to);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only group 11 is handled here; each selection still goes to super, and its result is
        // returned.
        if (item.getGroupId() == 11) {
            switch (item.getItemId()) {
                case 2:
                    //copy to another binder
                {
                    Bundle bundle = new Bundle();
                    // Opens the binder chooser limited to folders and excluding the current
                    // binder, together with the record id from the last more click.
                    bundle.putInt("action_id", 107);
                    bundle.putBoolean("only_show_folders", true);
                    bundle.putBoolean("show_current_binder", false);
                    bundle.putString("action_type", "action_copy");
                    // Forwards the UserBinderVO argument unchanged.
                    bundle.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
                    bundle.putString("record_id", recordId);
                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectBinderFragment.class.getName(), bundle, "select_binder_fragment");
                }
                break;
                case 1:
                    // Asks the presenter to share the URL of the last record chosen with more.
                    if (mPresenter != null)
                        mPresenter.shareRecordUrl(recordId);
                    break;
                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCopyBoardResourceSuccess() {
        UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
    }

    @Override
    public void onCopyBoardResourceFailed(int errorCode, String errorMessage) {
        // Error code 110 shows the page-limit message; every other code shows the generic forward
        // failure.
        if (errorCode == 110) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.You_have_reached_the_limit_on_the_number_of_pages_allowed_in_a_binder);
        } else {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed_to_forward);
        }

    }

    @Override
    public void updateAutoRecordingState(List<BinderResource> recordResourceList, boolean isRecordMeet) {
        // Recording updates before the header exists are dropped.
        if (this.meetViewHolder != null) {
            this.meetViewHolder.setMeetRecord(recordResourceList, isRecordMeet);
        }
    }


    private void shareMeetLink(String meetLink) {
        // Null or empty links are ignored.
        if (!TextUtils.isEmpty(meetLink))
            ShareMenuHelper.sharePlainText(meetLink);
    }

    @Override
    public void setTelConf(List<PhoneNumberInfo> phoneNumberInfoList) {
        // Builds the share text from the meet URL and optional dial-in and password details, then
        // shares it.
        if (mBaseObject != null && mBaseObject.isMeet()) {
            String meetUrl = mBaseObject.getMeetUrl();
            PhoneNumberInfo phoneInfo = null;
            if (phoneNumberInfoList != null) {
                // The first entry flagged as default is used; a null or empty list leaves no
                // dial-in.
                for (PhoneNumberInfo info : phoneNumberInfoList) {
                    if (info.isIs_default()) {
                        phoneInfo = info;
                        break;
                    }
                }
            }
            // Counts as password-protected only when the flag is set and the password is
            // non-empty.
            boolean pwdProtect = mBaseObject != null && mBaseObject.isMeetPasswordProtected() && !TextUtils.isEmpty(mBaseObject.getMeetPassword());

            // Each template takes its arguments in its own order. For example, with dial-in and
            // password the order is URL, password, session key, "number location", and the dial-in
            // page URL. With a password and no dial-in it is password first, then URL.
            if (phoneInfo != null && pwdProtect) {
                meetUrl = String.format(ApplicationDelegate.getString(R.string.I_would_like_to_share_a_meeting_link_with_you_Meeting_link_x_Meeting_Password_Meeting_ID_x_Meeting_dial_in_x_Local_dial_in_numbers_x),
                        mBaseObject.getMeetUrl(), mBaseObject.getMeetPassword(),
                        mBaseObject.getSessionKey(), phoneInfo.getNumber() + " " + phoneInfo.getLocation(),
                        ApplicationDelegate.getInstance().getTelConfUrl());
            } else if (phoneInfo == null && pwdProtect) {
                meetUrl = String.format(ApplicationDelegate.getString(R.string.I_would_like_to_share_a_meeting_link_with_you),
                        mBaseObject.getMeetPassword(), mBaseObject.getMeetUrl());
            } else if (phoneInfo != null && !pwdProtect) {
                meetUrl = String.format(ApplicationDelegate.getString(R.string.I_would_like_to_share_a_meeting_link_with_you_Meeting_link_x_Meeting_ID_x_Meeting_dial_in_x_Local_dial_in_numbers),
                        mBaseObject.getMeetUrl(), mBaseObject.getSessionKey(), phoneInfo.getNumber() + " " + phoneInfo.getLocation(),
                        ApplicationDelegate.getInstance().getTelConfUrl());
            }
            // With neither a password nor a dial-in, the bare meet URL is shared.
            shareMeetLink(meetUrl);
        }
    }

    @Override
    public void onPublicViewUrlSuccess(String pubViewUrl) {
        // The progress HUD is dismissed on both success and failure.
        MXProgressHUD.dismiss();
        UIDevice.shareText(ApplicationDelegate.getContext(), null, pubViewUrl);
    }

    @Override
    public void onPublicViewUrlFailed() {
        MXProgressHUD.dismiss();
        UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Public_share_link_is_not_ready_yet_please_try_later);
    }

    @Override
    public void showMeetParticipant(List<UserObject> participants) {
        if (meetViewHolder != null) {
            meetViewHolder.setParticipants(participants);
        }
    }

    @Override
    public void updateUI() {
        // Rebinds adapter position 0, the same position updateRestart refreshes after changing the
        // header.
        mAdapter.notifyItemChanged(0);
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * The meet snapshot and handler flag go into the arguments and survive re-creation; the
     * listener is set directly on the instance and does not.
     */
    public static Fragment newInstance(UserBinder binder, ActionListener listener, boolean handlerMode) {
        Fragment meetFragment = new MeetFlowDetailsFragment();
        Bundle bundle = new Bundle();
        UserBinderVO binderVo = new UserBinderVO();
        binderVo.copyFrom(binder);
        bundle.putBoolean(ARG_HANDLER_JOIN, handlerMode);
        bundle.putParcelable("arg_meet_from_calendar", Parcels.wrap(binderVo));
        meetFragment.setArguments(bundle);
        ((MeetFlowDetailsFragment) meetFragment).setActionListener(listener);
        return meetFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no flow, the meet can only come from the arguments, so it is replayed in
        // onViewCreated once the views exist.
        if (mFlow == null) {
            initialBaseObjectPending = true;
        }
        if (super.getArguments().containsKey("arg_meet_from_calendar")) {
            // Rebuilds the meet from the parcel newInstance stored.
            UserBinderVO binderVo = (UserBinderVO) Parcels.unwrap(super.getArguments().getParcelable("arg_meet_from_calendar"));
            this.mBaseObject = binderVo.toUserBinder();
        }
        if (super.getArguments().containsKey(ARG_HANDLER_JOIN)) {
            handlerMode = getArguments().getBoolean(ARG_HANDLER_JOIN);
        }
        // The restart flag is read only if some caller put it in the arguments; newInstance does
        // not.
        if (getArguments().containsKey("start_meet_is_restart_flag")) {
            canRestart = getArguments().getBoolean("start_meet_is_restart_flag");
        }
    }


    private void openMeetEditor() {
        // Opens the editor with a snapshot of the meet under the UserBinderVO key.
        UserBinderVO binderVo = new UserBinderVO();
        binderVo.copyFrom(mBaseObject);
        Bundle bundle = new Bundle();
        bundle.putParcelable("UserBinderVO", Parcels.wrap(binderVo));
        UIDevice.showAdaptiveUI(getActivity(),
                MXStackActivity.class,
                MeetFlowEditFragment.class.getName(), bundle, MeetFlowEditFragment.TAG);
    }

    @Override
    public void showErrorDialog() {
    }

    @Override
    public void setBaseObject(UserBinder baseObject) {
        // The order is: store the meet, update the header, give the presenter the meet, refresh
        // the list, then rebuild the participant list from the meet's members.
        mBaseObject = baseObject;
        if (meetViewHolder != null) {
            meetViewHolder.setBaseObject(mBaseObject);
        }
        if (mPresenter != null) {
            mPresenter.setMeetData(baseObject);
        }
        if (mAdapter != null) {
            // The list data is cleared before the full refresh.
            mAdapter.setData(null);

            //have to notify adapter changed, in order to refresh viewholder
            mAdapter.notifyDataSetChanged();
        }
        if (meetViewHolder != null) {
            // Members are copied one by one because a List of BinderMember cannot be passed where
            // a List of UserObject is expected.
            List<UserObject> rawList = new ArrayList<>();
            for (BinderMember member : mBaseObject.getInnerBinder().getMembers()) {
                rawList.add(member);
            }
            meetViewHolder.setParticipants(rawList);
        }
    }

    @Override
    protected String getBinderId() {
        // The flow's binder id takes priority over the meet's; with neither, an empty string is
        // returned.
        if (mFlow != null) {
            return mFlow.getBinderId();
        } else if (mBaseObject != null) {
            return mBaseObject.getBinderId();
        }
        return "";
    }

    @Override
    protected MeetFlowDetailsPresenterImpl getPresenter() {
        // A new presenter is created on each call.
        MeetFlowDetailsPresenterImpl presenter = new MeetFlowDetailsPresenterImpl();
        return presenter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_flow_detail);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(R.string.Meeting_details);
        toolbar.setTitleTextAppearance(getContext(), R.style.TextAppearance_Widget_AppCompat_Toolbar_Title);
        // The toolbar's navigation icon acts like the back button while the fragment is attached.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        if (mInputBoxHelper != null) {
            // Attachments are switched off in the comment box here.
            mInputBoxHelper.setAddButtonEnable(false);
        }

        // This is the replay prepared in onCreate; it runs here because setBaseObject touches
        // views.
        if (initialBaseObjectPending) {
            if (mBaseObject != null) {
                setBaseObject(mBaseObject);
            }
        }
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // Only the two recurring dialogs get a custom view; every other tag gets null.
        if ("update_recurring_meet_confirm_dlg".equals(tag) || "delete_recurring_meet_confirm_dlg".equals(tag)) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_recycler_view, null);
            List<String> dataList = new ArrayList<>();
            dataList.add(getString(R.string.This_meeting));
            //hide the following-meetings option for the immediate next meet of a recurring meet
            if (!MEPMeetUtil.isImmediateNextMeetOfRecurringMeet(mBaseObject)) {
                dataList.add(getString(R.string.This_and_following_meetings));
            }
            dataList.add(getString(R.string.All_meetings));
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            dialogMenuAdapter = new DialogMenuAdapter();
            dialogMenuAdapter.setDataList(dataList);
            // Both recurring dialogs are built with confirm disabled; any item click enables it,
            // so a scope is chosen before confirming.
            dialogMenuAdapter.setListener(new DialogMenuAdapter.OnItemClickListener() {
                @Override
                public void onItemClick() {
                    dialog.setPositiveEnable(true);
                }
            });
            recyclerView.setAdapter(dialogMenuAdapter);
            return view;
        }
        return null;
    }

    @Override
    public void onClickPositive(final AlertDialogFragment dialog) {
        // Routes the confirm click by dialog tag, and always passes it on to super afterwards.
        String tag = dialog.getTag();
        if ("delete_confirm_dlg".equals(tag)) {
            if (mPresenter != null) {
                this.mPresenter.deleteNormalMeet();
            }
        } else if ("delete_recurring_meet_confirm_dlg".equals(tag)) {
            if (this.mPresenter != null) {
                // Deletes with the scope chosen in the dialog's list.
                this.mPresenter.deleteRecurringMeet(getRecurringScope());
            }
        } else if ("delete_expired_recurring_confirm_dlg".equals(tag)) {
            if (this.mPresenter != null) {
                this.mPresenter.deleteThisMeetOfRecurringMeet();
            }
        } else if ("update_recurring_meet_confirm_dlg".equals(tag)) {
            // The same dialog serves both replies; acceptAction says which one opened it.
            if (acceptAction) {
                if (mPresenter != null) {
                    mPresenter.acceptRecurringMeet(mBaseObject, getRecurringScope());
                }
            } else {
                if (mPresenter != null) {
                    mPresenter.declineRecurringMeet(mBaseObject, getRecurringScope());
                }
            }
        }
        super.onClickPositive(dialog);
    }

    private void showDeleteExpiredRecurringDialog() {
        // Asks for confirmation before deleting only this occurrence of a recurring meet that is
        // in the past.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(ApplicationDelegate.getString(R.string.Are_you_sure_you_want_to_delete_this_Meeting));
        builder.setPositiveButton(R.string.Delete, this, ApplicationDelegate.getColor(R.color.mxRed));
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.create(), "delete_expired_recurring_confirm_dlg");
    }

    public void showDeleteMeetAlertDialog() {
        // A recurring meet that has not ended gets the expired-occurrence confirmation if it is
        // past, and otherwise the scope dialog. All other meets get the plain confirmation.
        if (mBaseObject != null && mBaseObject.isRecurringMeet() && !mBaseObject.isMeetEnded()) {
            if (BinderUtil.isPastMeet(mBaseObject)) {
                showDeleteExpiredRecurringDialog();
            } else {
                showDeleteRecurringDialog();
            }
        } else {
            showDeleteMeetDialog();
        }
    }

    private void showDeleteMeetDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(ApplicationDelegate.getString(R.string.Are_you_sure_you_want_to_delete_this_Meeting));
        builder.setPositiveButton(R.string.Delete, this, ApplicationDelegate.getColor(R.color.mxRed));
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.create(), "delete_confirm_dlg");
    }

    private void showDeleteRecurringDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(ApplicationDelegate.getString(R.string.Delete_recurring_meeting));
        builder.setView(this);
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setPositiveEnable(false);
        super.showDialog(builder.create(), "delete_recurring_meet_confirm_dlg");
    }

    private void showUpdateRecurringDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(ApplicationDelegate.getString(R.string.Update_recurring_meeting));
        builder.setView(this);
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.Confirm), this);
        builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);
        builder.setPositiveEnable(false);
        super.showDialog(builder.create(), "update_recurring_meet_confirm_dlg");
    }

    // 10: this meeting, 20: this and following meetings, 30: all meetings
    private int getRecurringScope() {
        // The selected label is compared with the same strings getView put in the list. No
        // adapter, no selection or no match gives 10; choosing This and following meetings gives
        // 20.
        int range = 10;
        if (dialogMenuAdapter != null) {
            String selectData = dialogMenuAdapter.getSelectData();
            if (TextUtils.equals(selectData, getString(R.string.This_meeting))) {
                range = 10;
            } else if (TextUtils.equals(selectData, getString(R.string.This_and_following_meetings))) {
                range = 20;
            } else if (TextUtils.equals(selectData, getString(R.string.All_meetings))) {
                range = 30;
            }
        }
        return range;
    }

    public void showMeetInProgressToast() {
        // Shown by deleteMeet while the meet is running.
        UIDevice.showToastMessage(getActivity(), getString(R.string.Meet_In_Progress));
    }

    @Override
    public void showCallFailedAlert() {
        UIDevice.showCallFailedAlert(getContext());
    }

    @Override
    public void navigateToCall(BinderMember member) {
        Bundle bundle = new Bundle();
        // The member is wrapped in UserImpl and passed as the peer of the audio call.
        bundle.putParcelable("call_peer_user", new UserImpl(member));
        Navigator.navigateToAudioCall(getContext(), null, bundle);
    }

    @Override
    public void navigateToMeet(String s) {
        Bundle bundle = new Bundle();
        Navigator.navigateToMeet(getContext(), bundle);
    }

    @Override
    public void showProgressWithMsg() {
        // The HUD is shown only while the fragment is not detached, since it needs the activity.
        if (!super.isDetached()) {
            MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Copying));
        }
    }

    @Override
    public void showSuccessToast() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_customize_toast, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_message);
        // The toast text is the screen width minus 48 dp wide: on a 1080 px screen where dip2px
        // gives 144 px, that is 936 px.
        textView.getLayoutParams().width = (int) UIDevice.getScreenSize(getActivity()).width - UIDevice.dip2px(getActivity(), 48.0f);
        textView.setText(getString(R.string.Meeting_successfully_deleted));
        UIDevice.showCustomizeToast(getActivity(), view);
    }

    @Override
    public void showMeetErrorDialog() {
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getActivity());
        // The dialog cannot be cancelled, so OK is the only way out, and it finishes the activity.
        builder.setTitle(R.string.Error).setMessage(R.string.The_meeting_has_been_canceled).
                setCancelable(false).
                setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: requestCode={}, resultCode={}, data={}", requestCode, resultCode, data);
        // Only a successful result from the remind screen is used; its offset goes to the
        // presenter.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_REMIND_OPTION) {
                long remindOffset = data.getExtras().getLong("remind_me_offset");
                Log.i(TAG, "onActivityResult: REQUEST_CODE_REMIND_OPTION, remind={}", remindOffset);
                if (mPresenter != null) {
                    mPresenter.setMeetRemind(remindOffset);
                }
            }
        }
    }

    @Override
    public void updateRestart(boolean canRestart) {
        Log.d(TAG, "updateRestart = {}", canRestart);
        // The value is stored so that a header built later and the participants screen get it, and
        // then the current header is refreshed.
        this.canRestart = canRestart;
        meetViewHolder.setCanRestart(canRestart);
        mAdapter.notifyItemChanged(0);
    }

    @Override
    public void updateMeetOwner(BinderMember owner) {
        // The owner is ignored while the header does not exist yet.
        if (meetViewHolder != null) {
            meetViewHolder.setCreatorName(owner);
        }
    }
}
