/*
 * Edits the current user's out-of-office settings: an on/off switch, start and end dates, one
 * selected presence message from a list, and an optional backup user. On view creation the stored
 * values are loaded into a working OOOData, and the switch listener shows or hides the extra
 * controls. The first message-list load takes a snapshot of those values into initialOooData. Each
 * later edit is compared with that snapshot and sets or clears one bit in changeFlags, and the
 * right title-bar button is enabled only while a bit is set. That button turns OOO on or off
 * through the presenter; adding or editing messages and going back are handed to the host through
 * OOOActionListener.
 */
package com.belrazo.mepsdk.profile.presence;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.mxdatepicker.MXDatePickerDialog;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;
import com.belrazo.mepsdk.widget.MXBackupUserItemView;
import com.belrazo.util.Log;

import java.util.Calendar;
import java.util.List;

import org.parceler.Parcels;

/**
 * Acts as the presenter's view and as the click target for the title-bar buttons and the alert
 * dialogs it builds.
 */
public class EditOOOFragment extends MXFragment implements EditOOOContract.View, View.OnClickListener {

    /**
     * Request code matched in onActivityResult to recognise the result of the backup-user picker.
     */
    private static final int REQUEST_ADD_BACKUP_USER = 256;

    private ImageButton leftButton;
    private TextView titleView;
    private BrandingImageButton rightButton;

    /**
     * Starts disabled in onViewCreated and is enabled once loadPresenceInfo has filled oooData.
     */
    private SwitchCompat statusSwitch;
    /**
     * Container for the date and message controls, shown only while the switch is on.
     */
    private View activeItemsView;
    private TextView startTimeText;
    private TextView endTimeText;

    private TextView addBackupUserView;
    private View backupUserHintView;
    private MXBackupUserItemView backupUserItemView;

    /**
     * Switch state after the first load, or null before it; the listener compares against it to
     * decide bit 0x04.
     */
    private Boolean initialSwitchState;
    // 0x0:Init/Default; 0x01:start/end time changed; 0x02:message changed; 0x03:start/end time & message changed
    // 0x04:Status changed; 0x05:0x01 & 0x04; 0x06:0x02+0x04; 0x07:0x01+0x02+0x04
    // 0x08:Backup user changed; 0x09:0x01+0x08; 0x0A:0x02+0x08; 0x0B:0x01+0x02+0x08
    // 0x0C:0x04+0x08; 0x0D:0x01+0x04+0x08; 0x0E:0x02+0x04+0x08; 0x0F:0x01+0x02+0x04+0x08
    private int changeFlags = 0x00;
    /**
     * Working copy of the values being edited; created in loadPresenceInfo, so the click handlers
     * and updates that read it expect that call to have run.
     */
    private OOOData oooData;

    private OOOActionListener listener;

    /**
     * Sets bit 0x04 when the switch differs from its loaded state and clears it otherwise (mask
     * 0x0B); example: flags 0x06 toggled back to the initial state gives 0x06 & 0x0B = 0x02, so
     * the button stays enabled for the message change.
     */
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // While initialSwitchState is still null (during the first load),
                    // playStatusChanged is false, so the programmatic check does not count as an
                    // edit.
                    final boolean playStatusChanged = initialSwitchState != null && initialSwitchState != isChecked;
                    changeFlags = playStatusChanged ? changeFlags | 0x04 : changeFlags & 0x0B;
                    rightButton.setEnabled(changeFlags != 0x00);
                    updateRightButtonAlpha();

                    Log.d(TAG, "onCheckedChanged: mOOOData={}", oooData);
                    if (isChecked) {
                        activeItemsView.setVisibility(View.VISIBLE);
                        backupUserHintView.setVisibility(View.VISIBLE);
                        // Turning the switch on fills in a default start date and rebuilds the
                        // message list, which also takes the snapshot on the first call.
                        updateTimeViews();
                        updateMessages();
                    } else {
                        activeItemsView.setVisibility(View.GONE);
                        backupUserHintView.setVisibility(View.GONE);
                    }
                }
            };

    /**
     * Relays message-row actions: delete asks for confirmation first, edit goes to the host, and a
     * selection change updates bit 0x02.
     */
    private final OOOMessageAdapter.OOOMessageActionListener messageListener =
            new OOOMessageAdapter.OOOMessageActionListener() {
                @Override
                public void onDelete(PresenceMessage message) {
                    showDeleteDialog(message);
                }

                @Override
                public void onEdit(PresenceMessage message) {
                    if (listener != null) {
                        listener.onEditMessage(message);
                    }
                }

                @Override
                public void onSelectionChanged(int lastIndex, int currentIndex) {
                    final PresenceMessage message = messageAdapter.getSelectedMessage();
                    // The message bit is set when the selected row differs from the snapshot's
                    // resolved index, or when the index matches but the text differs; otherwise it
                    // is cleared with mask 0x0D.
                    final boolean selectIndexChanged = initialOooData != null && initialOooData.index != currentIndex;
                    // With no snapshot yet, isMessageChanged returns true for a null argument, so
                    // the bit is set.
                    final boolean noSelectedIndexChanged = !selectIndexChanged && isMessageChanged(initialOooData, message);
                    changeFlags = selectIndexChanged || noSelectedIndexChanged ? changeFlags | 0x02 : changeFlags & 0x0D;
                    rightButton.setEnabled(changeFlags != 0x00);
                    updateRightButtonAlpha();
                }
            };

    private OOOMessageAdapter messageAdapter = new OOOMessageAdapter(messageListener);

    private final Me currentUser = MyProfileInteractorImpl.getInstance().getCurrentUser();
    /**
     * Created with the user read at construction; attached to this view in onViewCreated before
     * loadPresenceInfo uses it.
     */
    private final EditOOOContract.Presenter presenter = new OutOfOfficePresenter(currentUser);

    /**
     * Snapshot of oooData taken on the first updateMessages call, with index resolved to the row
     * actually selected; the comparisons here treat it as the unchanged state.
     */
    private OOOData initialOooData;

    private static final String TAG = "EditOOOFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_edit_ooo, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftButton = view.findViewById(R.id.btn_left_custom);
        leftButton.setOnClickListener(this);

        titleView = view.findViewById(R.id.tv_title_custom);
        titleView.setText(R.string.Presence_OOO);

        rightButton = view.findViewById(R.id.btn_right_custom);
        rightButton.setOnClickListener(this);
        rightButton.setEnabled(false);

        statusSwitch = view.findViewById(R.id.edit_ooo_status_switch);
        statusSwitch.setEnabled(false);
        statusSwitch.setOnCheckedChangeListener(checkedChangeListener);

        activeItemsView = view.findViewById(R.id.edit_ooo_active_items);

        startTimeText = view.findViewById(R.id.edit_ooo_start_time_text);
        // The start picker opens on the later of the current start and now.
        view.findViewById(R.id.edit_ooo_start_time_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                final long min = Math.max(oooData.startTime, System.currentTimeMillis());
                calendar.setTimeInMillis(min);

                showDatePicker(true, calendar);
            }
        });

        endTimeText = view.findViewById(R.id.edit_ooo_end_time_text);
        // The end picker opens on the latest of start, now and the current end; an end of 0 (not
        // set) therefore shows max(start, now).
        view.findViewById(R.id.edit_ooo_end_time_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                final long min = Math.max(Math.max(oooData.startTime, System.currentTimeMillis()), oooData.endTime);
                calendar.setTimeInMillis(min);

                showDatePicker(false, calendar);
            }
        });


        final RecyclerView messageList = view.findViewById(R.id.edit_ooo_msg_list);
        messageList.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        messageList.setAdapter(messageAdapter);
        view.findViewById(R.id.edit_ooo_msg_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddMessage();
                }
            }
        });

        addBackupUserView = view.findViewById(R.id.tv_edit_ooo_msg_add_backup_user);
        addBackupUserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = AddBackupUserActivity.getStartIntent(getContext());
                startActivityForResult(intent, REQUEST_ADD_BACKUP_USER);
            }
        });
        backupUserHintView = view.findViewById(R.id.tv_edit_ooo_msg_backup_user_info_hint);
        backupUserHintView.setVisibility(View.GONE);
        backupUserItemView = view.findViewById(R.id.backup_user_view_edit_ooo_msg);

        // The presenter must be attached before loadPresenceInfo, which may call
        // presenter.queryUser.
        presenter.onViewCreate(this);
        loadPresenceInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the backup-user picker is handled; it carries a
        // Parceler-wrapped UserObjectVO under the "UserObjectVO" extra, read here as always
        // present.
        if (Activity.RESULT_OK == resultCode && REQUEST_ADD_BACKUP_USER == requestCode) {
            final UserObjectVO userObjectVO = Parcels.unwrap(data.getParcelableExtra("UserObjectVO"));
            updateBackupUserInfoView(userObjectVO.toUserObject());
        }
    }

    @Override
    public void showPresenceInfo(PresenceInteractor.PresenceData oooStatus) {
    }

    @Override
    public void close() {
        if (listener != null) {
            listener.onBackClicked();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_custom) {
            if (listener != null) {
                listener.onBackClicked();
            }

        } else if (id == R.id.btn_right_custom) {
            // The switch decides the request: on sends the working dates, the selected message and
            // the backup user id; off ignores them.
            if (statusSwitch.isChecked()) {
                presenter.turnOnOOO(oooData.startTime, oooData.endTime, messageAdapter.getSelectedMessage(), oooData.backupUserId);
            } else {
                presenter.turnOffOOO();
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the presenter from the view; onDestroy then releases it entirely.
        presenter.onViewDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.cleanup();
    }

    @Override
    public void showErrorDialog(int errCode) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
        // Error code 3000 selects the no-connection dialog; any other code gets the generic retry
        // dialog.
        if (errCode == 3000) {
            builder.setTitle(R.string.No_Internet_Connection)
                    .setMessage(R.string.Please_try_again_once_you_have_a_network_connection)
                    .setPositiveButton(R.string.OK, this);
        } else {
            builder.setTitle(R.string.Something_went_wrong)
                    .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue)
                    .setPositiveButton(R.string.OK, this);
        }

        // Tagged "error", which onClickPositive does not act on beyond the base handling.
        super.showDialog(builder.create(), "error");
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        final String tag = dialog.getTag();
        // The message to delete is rebuilt from the "entity" bundle that showDeleteDialog stored
        // in the dialog's extras.
        if ("delete_ooo_message".equals(tag)) {
            final Bundle bundle = dialog.getArguments();
            final Bundle messageBundle = bundle.getBundle("entity");
            final PresenceMessage message = PresenceMessage.fromBundle(messageBundle);
            presenter.deleteMessage(message);

        }
    }

    @Override
    public void updateMessages() {
        Log.d(TAG, "updateMessages()");
        final List<PresenceMessage> messages = presenter.getMessages();
        // A stored index of 0 or more is used as is; a negative index means the row must be found
        // by matching text.
        int selectIndex = oooData.index;
        if (selectIndex < 0) {
            selectIndex = 0;
            // With both title and message, a row must match both; with message only, content alone
            // is matched; each loop leaves selectIndex at the first match.
            if (!TextUtils.isEmpty(oooData.title) && !TextUtils.isEmpty(oooData.message)) {
                for (PresenceMessage message : messages) {
                    if (oooData.title.equals(message.title)
                            && oooData.message.equals(message.content)) {
                        break;
                    }
                    selectIndex++;
                }
            } else if (!TextUtils.isEmpty(oooData.message)) {
                for (PresenceMessage message : messages) {
                    if (oooData.message.equals(message.content)) {
                        break;
                    }
                    selectIndex++;
                }
            }
            // No matching message: fall back to the first one
            if (selectIndex >= messages.size()) {
                selectIndex = 0;
            }
        }

        // Only the first call takes the snapshot, so later message reloads keep comparing against
        // the originally loaded state.
        if (initialOooData == null) {
            initialOooData = OOOData.copyOf(oooData);
            initialOooData.index = selectIndex;
        }

        messageAdapter.setMessages(presenter.getMessages(), selectIndex);
    }

    /**
     * Fills oooData from the current user and sets the switch, which (if its state actually
     * changes) runs the listener and so updates the dates and messages.
     */
    private void loadPresenceInfo() {
        Log.d(TAG, "showPresenceInfo()");
        statusSwitch.setEnabled(true);

        oooData = OOOData.fromUser(currentUser);
        // The switch starts on for presence status 400 or a start time not yet reached; otherwise
        // the dates are cleared so turning it on later starts from defaults.
        if (currentUser.getPresenceStatus() == 400
                || oooData.startTime >= System.currentTimeMillis()) {
            statusSwitch.setChecked(true);

        } else {
            oooData.startTime = oooData.endTime = 0;
            statusSwitch.setChecked(false);
        }
        // Recorded after setChecked so the listener saw a null baseline during the load.
        if (initialSwitchState == null) {
            initialSwitchState = statusSwitch.isChecked();
        }

        Log.d(TAG, "showPresenceInfo: mOOOData={}", oooData);

        // With no stored backup user the empty state is shown at once; otherwise the presenter
        // looks the user up and the result comes back through updateBackupUserInfoView.
        if (TextUtils.isEmpty(oooData.backupUserId)) {
            updateBackupUserInfoView(null);
        } else {
            presenter.queryUser(oooData.backupUserId);
        }
    }

    /**
     * Shows either the chosen backup user with a remove button or the add link, stores the id
     * (empty string when none) and updates bit 0x08.
     */
    @Override
    public void updateBackupUserInfoView(UserObject userObject) {
        Log.d(TAG, "updateBackupUserInfoView: userObject={}", userObject);
        boolean changed;
        if (userObject != null) {
            oooData.backupUserId = userObject.getUserId();

            addBackupUserView.setVisibility(View.GONE);

            backupUserItemView.setVisibility(View.VISIBLE);
            backupUserItemView.setRemoveButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing goes through the same path with null, which resets the id and
                    // re-evaluates the flag.
                    updateBackupUserInfoView(null);
                }
            });
            backupUserItemView.showBackupUserInfo(userObject, true);

        } else {
            oooData.backupUserId = "";

            addBackupUserView.setVisibility(View.VISIBLE);

            backupUserItemView.setVisibility(View.GONE);
        }

        Log.d(TAG, "updateBackupUserInfoView: mInitialOOOData={}", initialOooData);
        if (initialOooData != null) {
            // TextUtils.equals treats two nulls as equal, but a stored null against the empty
            // string set here counts as a change.
            changed = !TextUtils.equals(initialOooData.backupUserId, oooData.backupUserId);
        } else {
            // Before the snapshot exists, for example while the switch stayed off at load,
            // backup-user edits do not set the bit.
            changed = false;
        }

        Log.d(TAG, "updateBackupUserInfoView: changed={}", changed);
        // Mask 0x07 clears only the backup-user bit.
        changeFlags = changed ? changeFlags | 0x08 : changeFlags & 0x07;
        Log.d(TAG, "updateBackupUserInfoView: mOOODataChangedFlag={}", changeFlags);
        rightButton.setEnabled(changeFlags != 0x00);
        updateRightButtonAlpha();
    }

    /**
     * Gives an unset start the default of today at 00:00:01, drops an end that falls before the
     * start, and refreshes both labels.
     */
    private void updateTimeViews() {
        if (oooData.startTime == 0) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 1);
            calendar.set(Calendar.MILLISECOND, 0);

            oooData.startTime = calendar.getTimeInMillis();
        }

        // Example: start moved to the 10th while the end is the 8th, so the end becomes 0 and
        // shows as not set.
        if (oooData.endTime > 0 && oooData.endTime < oooData.startTime) {
            oooData.endTime = 0;
            endTimeText.setText(R.string.Not_set);
        }

        startTimeText.setText(DateFormatUtil.formatOOODate(oooData.startTime));
        if (oooData.endTime > 0) {
            endTimeText.setText(DateFormatUtil.formatOOODate(oooData.endTime));
        } else {
            endTimeText.setText(R.string.Not_set);
        }
    }

    /**
     * Returns true when either argument is null; with only a stored message, compares content;
     * with neither title nor message, reports no change; with both, either differing counts.
     */
    private boolean isMessageChanged(OOOData oooData, PresenceMessage message) {
        if (oooData == null || message == null) {
            return true;
        }

        if (TextUtils.isEmpty(oooData.title) || TextUtils.isEmpty(oooData.message)) {
            if (TextUtils.isEmpty(oooData.message)) {
                return false;
            } else {
                return !oooData.message.equals(message.content);
            }

        } else {
            return !oooData.title.equals(message.title) || !oooData.message.equals(message.content);
        }
    }

    /**
     * The message is packed into the dialog extras under "entity" and the dialog is tagged
     * "delete_ooo_message", the tag onClickPositive checks before deleting.
     */
    private void showDeleteDialog(PresenceMessage message) {
        final FragmentActivity activity = getActivity();
        if (activity == null || message == null) {
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
        builder.setTitle(R.string.Delete_Message)
                .setMessage(R.string.You_wont_be_able_to_recover)
                .setPositiveButton(R.string.Delete, EditOOOFragment.this, ApplicationDelegate.getColor(R.color.mxColorDanger))
                .setNegativeButton(R.string.Cancel, EditOOOFragment.this);

        final Bundle bundle = new Bundle();
        bundle.putBundle("entity", message.toBundle());
        builder.setExtras(bundle);

        super.showDialog(builder.create(), "delete_ooo_message");
    }

    /**
     * The host must set this for add, edit and back actions to have any effect; every call site
     * checks for null.
     */
    void setListener(OOOActionListener listener) {
        this.listener = listener;
    }

    /**
     * Opens a date picker whose earliest date is now for the start and max(now, start) for the
     * end; only the end picker gets a Clear button.
     */
    private void showDatePicker(boolean startDate, Calendar selectedDate) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        Calendar before = Calendar.getInstance();
        final long currentTimeMillis = Math.max(System.currentTimeMillis(), oooData.startTime);
        before.setTimeInMillis(startDate ? System.currentTimeMillis() : currentTimeMillis);

        new MXDatePickerDialog.Builder(activity)
                .setSelectionMode(1)
                .setAccentColor(OrgBranding.getInstance().getBrandingColor())
                .setMXPositiveButton(ApplicationDelegate.getString(R.string.OK).toUpperCase(), null)
                .setMXNegativeButton(ApplicationDelegate.getString(R.string.Cancel).toUpperCase(), null)
                .setMinDate(before)
                .setSelectedDate(selectedDate)
                .setMXTitle(ApplicationDelegate.getString(R.string.Select_Date))
                .setMXNeutralButton(startDate ? null : ApplicationDelegate.getString(R.string.Clear).toUpperCase(), null)
                .setOnMXDateSetListener(new MXDatePickerDialog.OnMXDateSetListener() {
                    @Override
                    public void onDateSet(int year, int month, int dayOfMonth, boolean isPositiveBtn) {
                        // The time bit is set on any date result and no path in this class clears
                        // it.
                        changeFlags = changeFlags | 0x01;
                        rightButton.setEnabled(changeFlags != 0x00);
                        updateRightButtonAlpha();
                        if (isPositiveBtn) {
                            selectedDate.set(year, month, dayOfMonth);
                            if (startDate) {
                                // Start dates are stored at 00:00:01 of the chosen day and end
                                // dates at 23:59:59, so a single-day range covers the whole day.
                                selectedDate.set(Calendar.HOUR_OF_DAY, 0);
                                selectedDate.set(Calendar.MINUTE, 0);
                                selectedDate.set(Calendar.SECOND, 1);
                                selectedDate.set(Calendar.MILLISECOND, 0);

                                oooData.startTime = selectedDate.getTimeInMillis();

                            } else {
                                selectedDate.set(Calendar.HOUR_OF_DAY, 23);
                                selectedDate.set(Calendar.MINUTE, 59);
                                selectedDate.set(Calendar.SECOND, 59);
                                selectedDate.set(Calendar.MILLISECOND, 0);

                                oooData.endTime = selectedDate.getTimeInMillis();
                            }

                        } else {
                            // A non-positive result, such as Clear, removes the end date.
                            oooData.endTime = 0;
                        }

                        updateTimeViews();
                    }
                })
                .show();
    }

    /**
     * Callbacks to the hosting screen for actions this fragment does not handle itself.
     */
    interface OOOActionListener {

        void onAddMessage();

        void onEditMessage(PresenceMessage message);

        void onBackClicked();
    }

    /**
     * The dimmed look for a disabled button is applied only on Android Q and later in dark mode;
     * every other case uses full opacity.
     */
    private void updateRightButtonAlpha() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && rightButton != null
                && AndroidUtils.isDarkMode(getContext()) && !rightButton.isEnabled()) {
            rightButton.setAlpha(0.5f);
        } else {
            rightButton.setAlpha(1.0f);
        }
    }

    /**
     * Mutable holder for one set of OOO values; used both for the working copy and for the
     * snapshot.
     */
    private static final class OOOData {

        long startTime;
        long endTime;
        /**
         * Index of the selected message in the presenter's list; -1 means unknown, and
         * updateMessages resolves it by matching text.
         */
        int index;
        String title;
        String message;
        String backupUserId;

        /**
         * Title stays null while message starts empty; the text checks in this class use
         * TextUtils.isEmpty, which treats both alike.
         */
        OOOData() {
            startTime = 0;
            endTime = 0;
            index = -1;
            message = "";
        }

        @Override
        public String toString() {
            return "OOOData{" +
                    "startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", index=" + index +
                    ", title='" + title + '\'' +
                    ", message='" + message + '\'' +
                    ", backupUserId='" + backupUserId + '\'' +
                    '}';
        }

        /**
         * Reads the stored dates, message selection and backup user id from the user record.
         */
        static OOOData fromUser(Me user) {
            final OOOData out = new OOOData();
            out.startTime = user.getOOOStartTime();
            out.endTime = user.getOOOEndTime();

            final PresenceInteractor.MessageData messageData = user.getOOOMessage();
            out.index = messageData.index;
            out.title = messageData.title;
            out.message = messageData.message;

            out.backupUserId = user.getOOOBackupUserId();
            return out;
        }

        /**
         * Copies each field; the String fields share references, which is enough because strings
         * are immutable.
         */
        static OOOData copyOf(OOOData other) {
            final OOOData out = new OOOData();
            out.startTime = other.startTime;
            out.endTime = other.endTime;
            out.index = other.index;
            out.title = other.title;
            out.message = other.message;
            out.backupUserId = other.backupUserId;
            return out;
        }
    }
}
