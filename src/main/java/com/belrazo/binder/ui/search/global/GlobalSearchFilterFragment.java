/*
 * Lets the user pick three search filters (people who shared, conversations shared in, and a
 * sent-date range) and returns them to the calling activity as a result Intent. Each filter starts
 * from the fragment arguments, which restoreFilters reads after the views are bound. Sharers are
 * chosen through a local invite broadcast and come back through updateSharedBy. Conversations come
 * back through onActivityResult, and dates through a picker dialog callback. Every change ends in
 * updateApplyState, which enables Reset when any filter is set and enables Apply only when the
 * selection differs from the arguments.
 */
package com.belrazo.binder.ui.search.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.search.selectchannel.SelectChannelFragment;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.mxdatepicker.MXDatePickerDialog;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.parceler.Parcels;

public class GlobalSearchFilterFragment extends MvpFragment<GlobalSearchFilterContract.Presenter>
        implements GlobalSearchFilterContract.View, View.OnClickListener {
    public static final String TAG = GlobalSearchFilterFragment.class.getSimpleName();

    /**
     * Request code for the channel picker; onActivityResult handles only results that carry this
     * code.
     */
    public static final int REQUEST_CODE_SELECT_CHANNEL = 301;

    private TextView resetButton;
    private TextView dateSentText;
    private TextView sharedByText;
    private TextView sharedInText;

    private Button applyButton;

    /**
     * Epoch milliseconds of the chosen range; 0 means unset, and a range counts only when both
     * ends are nonzero.
     */
    private long dateFrom = 0;
    private long dateTo = 0;
    /**
     * Tracks whether updateDateText last showed a real range; updateApplyState counts it as one
     * active filter.
     */
    private boolean hasDateFilter = false;

    /**
     * Live shared-by selection; updateSharedBy replaces its contents and resetFilters empties it,
     * but the list object itself is never swapped.
     */
    private List<ContactInfo> sharedByContacts = new ArrayList<>();

    /**
     * Live shared-in selection, held as UserBinder and converted to or from UserBinderVO only when
     * reading arguments or writing the result.
     */
    private List<UserBinder> sharedInBinders = new ArrayList<>();


    /**
     * Returns the contacts passed under "shared_by_filter", or null when there are no arguments;
     * isCodeChange also uses this as the baseline for detecting edits.
     */
    @SuppressWarnings("unchecked")
    private List<ContactInfo> getSharedByFilterArg() {
        if (getArguments() == null) {
            return null;
        }

        return getArguments().getParcelableArrayList("shared_by_filter");
    }

    /**
     * The binder_search flag switches labels to member wording, hides the shared-in row and makes
     * the invite flow receive the BinderObjectVO argument.
     */
    private boolean isBinderSearch() {
        if (getArguments() == null) {
            return false;
        }

        return getArguments().getBoolean("binder_search");
    }

    /**
     * The shared-in list arrives as a Parceler-wrapped parcel and is unwrapped here with an
     * unchecked cast; this returns null when there are no arguments.
     */
    private List<UserBinderVO> getSharedInFilterArg() {
        if (getArguments() == null) {
            return null;
        }

        return (List<UserBinderVO>) Parcels.unwrap(getArguments().getParcelable("shared_in_filter"));
    }

    /**
     * Returns the sent-date range parcel, or null when there are no arguments.
     */
    private GlobalSearchInteractor.DateRange getDateSentFilterArg() {
        if (getArguments() == null) {
            return null;
        }

        return (GlobalSearchInteractor.DateRange) getArguments().getParcelable("date_sent_filter");
    }

    /**
     * Builds the result from the live selection, adding an extra only for a filter that is set, so
     * a missing key means "any". The keys match the argument keys, so the caller can pass the
     * result straight back in next time.
     */
    private void applyFilters() {
        Intent data = new Intent();
        if (!sharedByContacts.isEmpty()) {
            data.putParcelableArrayListExtra("shared_by_filter", (ArrayList<ContactInfo>) sharedByContacts);
        }

        if (!sharedInBinders.isEmpty()) {
            // The capacity of 3 is only an initial size; the list grows to hold every selected
            // binder.
            List<UserBinderVO> list = new ArrayList<>(3);
            for(UserBinder binder : sharedInBinders) {
                list.add(UserBinderVO.fromUserBinder(binder));
            }

            data.putExtra("shared_in_filter", Parcels.wrap(list));
        }

        // A half-set range is never sent; both ends must be nonzero.
        if (dateFrom != 0 && dateTo != 0) {
            data.putExtra("date_sent_filter", new GlobalSearchInteractor.DateRange(dateFrom, dateTo));
        }

        // RESULT_OK is returned even with no extras, which is how a full reset reaches the caller.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    /**
     * Returns every label and value to the "any" state without closing the screen. Apply becomes
     * enabled here only if the arguments held filters, because isCodeChange compares against them.
     */
    private void resetFilters() {
        dateSentText.setText(R.string.Any_Date);
        if (isBinderSearch()) {
            sharedByText.setText(R.string.Any_Member);
        } else {
            sharedByText.setText(R.string.Any_User);
        }
        sharedInText.setText(R.string.Any_Conversation);

        dateFrom = 0;
        dateTo = 0;
        hasDateFilter = false;

        sharedByContacts.clear();
        sharedInBinders.clear();

        updateApplyState(true);
    }

    /**
     * Pre-selects the current sharers as UserObjectVO items carrying their item and object ids,
     * then sends ACTION_INVITE_PEOPLE as a local broadcast. No result comes back on this path; the
     * new selection arrives later through updateSharedBy.
     */
    private void inviteSharedByContacts() {
        Bundle args = new Bundle();
        List<EntityVO> extraInvites = new ArrayList<>();
        if (null != sharedByContacts && !sharedByContacts.isEmpty()) {
            for (ContactInfo contact : sharedByContacts) {
                // Contacts whose user object is not a UserObject are left out of the pre-selection
                // but stay in sharedByContacts.
                if (contact.getUserObject() instanceof UserObject) {
                    UserObject userObject = (UserObject) contact.getUserObject();
                    UserObjectVO userObjectVO = new UserObjectVO();
                    userObjectVO.setItemId(userObject.getId());
                    userObjectVO.setObjectId(userObject.getObjectId());
                    extraInvites.add(userObjectVO);
                }
            }
            args.putParcelable("extra_invited_members", Parcels.wrap(extraInvites));
        }
        args.putBoolean("invite_support_email", false);

        Intent intent = new Intent(SdkIntent.ACTION_INVITE_PEOPLE);
        if (isBinderSearch()) {
            // In binder search, the BinderObjectVO argument is passed to the invite flow
            // unchanged.
            args.putParcelable("BinderObjectVO", getArguments().getParcelable("BinderObjectVO"));

            args.putBoolean("binder_search", isBinderSearch());
        }

        intent.putExtra("arg_contains_myself", true);
        intent.putExtra("arg_include_disabled_user", true);
        intent.putExtra("arg_contacts_exclude_bots", false);
        boolean isExtUser = MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser();
        // The contact type is chosen by whether the current user is external.
        intent.putExtra("contact_type", isExtUser ? 2 : 3);
        intent.putExtra("invite_type", 21);
        // The bundle is merged into the intent after the direct extras, so every key is carried by
        // the broadcast.
        intent.putExtras(args);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Opens SelectChannelFragment with the current binders pre-selected by item and object id; the
     * choice returns in onActivityResult under REQUEST_CODE_SELECT_CHANNEL.
     */
    private void selectSharedInChannels() {
        Bundle args = new Bundle();
        List<EntityVO> selectedList = new ArrayList<>();
        if (null != sharedInBinders && !sharedInBinders.isEmpty()) {
            for (UserBinder binder : sharedInBinders) {
                UserBinderVO userBinderVO = new UserBinderVO();
                userBinderVO.setItemId(binder.getId());
                userBinderVO.setObjectId(binder.getObjectId());
                selectedList.add(userBinderVO);
            }

            args.putParcelable("extra_select_channel", Parcels.wrap(selectedList));
        }

        // show_ACD is true only when the current user is external and the org group has ACD
        // enabled.
        args.putBoolean("show_ACD", MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser() && MEPCoreManager.getInstance().getGroupManager().getGroupObject().isACDEnabled());
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_CODE_SELECT_CHANNEL, MXStackActivity.class, SelectChannelFragment.class.getName(), args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or other result leaves the current shared-in selection as it is; only an OK
        // channel result that has extras replaces it.
        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SELECT_CHANNEL) {
                if(data != null && data.getExtras() != null) {
                    applySharedInFilter((List<UserBinderVO>) Parcels.unwrap(data.getExtras().getParcelable("extra_select_channel")));
                }
            }
        }
    }


    /**
     * Dispatches taps from the three filter rows and the two buttons, which onViewCreated
     * registered on this fragment.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_date_sent) {
            performSelectDateRange();
        } else if (id == R.id.layout_shared_by) {
            inviteSharedByContacts();
        } else if (id == R.id.layout_shared_in) {
            selectSharedInChannels();
        } else if (id == R.id.btn_apply) {
            applyFilters();
        } else if (id == R.id.tv_reset) {
            resetFilters();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Creating the presenter here is enough for it to exist, but it only binds to this view
        // and the event bus in onViewCreated.
        super.onCreate(savedInstanceState);

        // Resizes the window for the soft keyboard rather than panning it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPresenter = new GlobalSearchFilterPresenter();
        mPresenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_global_search_filter, container, false);
        return mRootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation cancels without data, so the caller keeps its previous filters.
        if(id == android.R.id.home) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Wires the toolbar and click targets. restoreFilters must run after every text view is found,
     * because it writes their labels.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        resetButton = (TextView) view.findViewById(R.id.tv_reset);
        resetButton.setOnClickListener(this);
        // Reset starts disabled. If no filter argument is present, restoreFilters never reaches
        // updateApplyState, so Reset stays disabled and Apply keeps its layout state.
        resetButton.setEnabled(false);

        applyButton = (Button) view.findViewById(R.id.btn_apply);
        applyButton.setOnClickListener(this);

        sharedByText = (TextView) view.findViewById(R.id.tv_shared_by);
        view.findViewById(R.id.layout_shared_by).setOnClickListener(this);

        sharedInText = (TextView) view.findViewById(R.id.tv_shared_in);
        View sharedInLayout = view.findViewById(R.id.layout_shared_in);
        sharedInLayout.setOnClickListener(this);
        // Binder search has no shared-in filter, so its row is hidden although its click listener
        // stays set.
        if(isBinderSearch()) {
            sharedInLayout.setVisibility(View.GONE);
        }

        view.findViewById(R.id.layout_date_sent).setOnClickListener(this);
        dateSentText = (TextView) view.findViewById(R.id.tv_date_sent);

        restoreFilters();
        // The presenter registers for events last, so updateSharedBy cannot run before the labels
        // exist.
        mPresenter.onViewCreate(this);
    }

    /**
     * Opens the picker preloaded with the current range; an unset value of 0 becomes the epoch
     * start. With two or more days picked, the first day becomes 00:00:00 and the last day
     * 23:59:59 local time. For three picked days, dateFrom is the start of day one and dateTo is
     * the end of day three.
     */
    protected void performSelectDateRange() {
        Calendar from = Calendar.getInstance(Locale.getDefault());
        from.setTimeInMillis(dateFrom);

        Calendar to = Calendar.getInstance(Locale.getDefault());
        to.setTimeInMillis(dateTo);
        showDatePicker(new MXDatePickerDialog.onMXMultipleDateSetListener() {
            @Override
            public void onDatesSet(List<Calendar> dates, boolean isSingleDate) {
                // A single picked day, a cleared picker or a null list all drop the date filter
                // rather than filtering to one day.
                if (dates != null && dates.size() > 1) {
                    Calendar cal = dates.get(0);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    dateFrom = cal.getTimeInMillis();

                    cal = dates.get(dates.size() - 1);
                    cal.set(Calendar.HOUR_OF_DAY, 23);
                    cal.set(Calendar.MINUTE, 59);
                    cal.set(Calendar.SECOND, 59);
                    dateTo = cal.getTimeInMillis();
                } else {
                    dateFrom = 0;
                    dateTo = 0;
                }
                updateDateText();
            }
        }, from, to);
    }

    /**
     * Seeds the screen from the arguments through the same update methods that live selections
     * use, so labels, lists and button states stay consistent.
     */
    protected void restoreFilters() {
        List<ContactInfo> contacts = getSharedByFilterArg();
        if (contacts != null) {
            updateSharedBy(contacts);
        } else if (isBinderSearch()) {
            sharedByText.setText(R.string.Any_Member);
        } else {
            sharedByText.setText(R.string.Any_User);
        }

        List<UserBinderVO> binders = getSharedInFilterArg();
        if (binders != null) {
            applySharedInFilter(binders);
        }

        GlobalSearchInteractor.DateRange dateRange = getDateSentFilterArg();
        if (dateRange != null) {
            dateFrom = dateRange.getFrom();
            dateTo = dateRange.getTo();
            updateDateText();
        }
    }

    /**
     * update SharedBy filter
     * @param contacts selected contacts
     */
    @Override
    public void updateSharedBy(List<ContactInfo> contacts) {
        // Copies the contacts into the held list. One contact shows its display name; several show
        // a count, so three contacts in binder search become the x_Members string with 3. An empty
        // list shows the "any" wording.
        sharedByContacts.clear();
        sharedByContacts.addAll(contacts);
        if (contacts != null && !contacts.isEmpty()) {
            if (sharedByContacts.size() == 1) {
                sharedByText.setText(contacts.get(0).getDisplayName());
            } else if (isBinderSearch()) {
                sharedByText.setText(getString(R.string.x_Members, sharedByContacts.size()));
            } else {
                sharedByText.setText(getString(R.string.x_Users, sharedByContacts.size()));
            }
        } else {
            if (isBinderSearch()) {
                sharedByText.setText(R.string.Any_Member);
            } else {
                sharedByText.setText(R.string.Any_User);
            }
        }
        updateApplyState(false);
    }

    /**
     * Picker in selection mode 3 with the branding accent colour. The buttons have null listeners,
     * so the chosen dates reach this screen only through the multiple-date listener.
     */
    private void showDatePicker(MXDatePickerDialog.onMXMultipleDateSetListener listener, Calendar from, Calendar to) {
        new MXDatePickerDialog.Builder(getActivity())
                .setSelectionMode(3)
                .setAccentColor(OrgBranding.getInstance().getBrandingColor())
                .setMXPositiveButton(ApplicationDelegate.getString(R.string.OK).toUpperCase(), null)
                .setMXNegativeButton(ApplicationDelegate.getString(R.string.Cancel).toUpperCase(), null)
                .setMXNeutralButton(ApplicationDelegate.getString(R.string.Clear).toUpperCase(), null)
                .setMXTitle(ApplicationDelegate.getString(R.string.Select_Date))
                .setOnMXMultipleDateSetListener(listener)
                .setSelectedDateRange(from, to)
                .show();
    }

    /**
     * A range that starts and ends on the same calendar day, checked by era, year and day of year,
     * shows one date; otherwise it shows "from - to". This also sets hasDateFilter, which
     * updateApplyState reads.
     */
    private void updateDateText() {
        if (dateFrom != 0 && dateTo != 0) {

            Calendar from = Calendar.getInstance();
            from.setTimeInMillis(dateFrom);

            Calendar to = Calendar.getInstance();
            to.setTimeInMillis(dateTo);

            String dateText = (from.get(Calendar.ERA) == to.get(Calendar.ERA) &&
                    from.get(Calendar.YEAR) == to.get(Calendar.YEAR) &&
                    from.get(Calendar.DAY_OF_YEAR) == to.get(Calendar.DAY_OF_YEAR)) ?
                    DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), dateFrom, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH) :
                    DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), dateFrom, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH) +
                            " - " +
                            DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), dateTo, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);

            dateSentText.setText(dateText);
            hasDateFilter = true;
        } else {
            dateSentText.setText(R.string.Any_Date);
            hasDateFilter = false;
        }
        updateApplyState(false);
    }

    /**
     * Compares the live selection with the argument baseline: sharers by user id, binders by
     * binder id and dates by exact milliseconds. Id lists match when their sizes are equal and
     * every earlier id is present, so order is ignored. For example, [a,b] against [b,a] counts as
     * unchanged.
     */
    private boolean isCodeChange() {
        List<ContactInfo> before = getSharedByFilterArg();
        List<UserBinderVO> binderVOs = getSharedInFilterArg();
        GlobalSearchInteractor.DateRange range = getDateSentFilterArg();

        List<String> beforeUserIds = new ArrayList<>();
        List<String> afterUserIds = new ArrayList<>();
        if (before != null) {
            for (ContactInfo contactInfo : before) {
                beforeUserIds.add(contactInfo.getUserId());
            }
        }
        if (sharedByContacts != null) {
            for (ContactInfo contactInfo : sharedByContacts) {
                afterUserIds.add(contactInfo.getUserId());
            }
        }

        if (beforeUserIds.size() != afterUserIds.size()) {
            Log.d(TAG, "User size Change");
            return true;
        }

        for (String id : beforeUserIds) {
            if (!afterUserIds.contains(id)) {
                Log.d(TAG, "User Change");
                return true;
            }
        }

        List<String> befBinderIds = new ArrayList<>();
        List<String> aftBinderIds = new ArrayList<>();
        if (binderVOs != null) {
            for (UserBinderVO binder : binderVOs) {
                befBinderIds.add(binder.toUserBinder().getBinderId());
            }
        }

        if (sharedInBinders != null) {
            for (UserBinder binder : sharedInBinders) {
                aftBinderIds.add(binder.getBinderId());
            }
        }

        if (befBinderIds.size() != aftBinderIds.size()) {
            Log.d(TAG, "Binder size Change");
            return true;
        }

        for (String id : befBinderIds) {
            if (!aftBinderIds.contains(id)) {
                Log.d(TAG, "Binder Change");
                return true;
            }
        }

        // A missing baseline range counts as 0 and 0, which equals the cleared state, so clearing
        // dates that were never set is not a change.
        long befFrom = 0;
        long befTo = 0;
        if (range != null) {
            befFrom = range.getFrom();
            befTo = range.getTo();
        }

        if (befFrom != dateFrom || befTo != dateTo) {
            Log.d(TAG, "Time Change");
            return true;
        }

        return false;
    }

    /**
     * Counts the active filters: each sharer, each binder, plus one for a date range. Two contacts
     * and a date give 3, which enables Reset. Apply depends only on isCodeChange. The null checks
     * cover calls made before the buttons are bound.
     */
    private void updateApplyState(boolean isRest) {
        int count = 0;

        count += sharedByContacts.size();
        count += sharedInBinders.size();
        count += hasDateFilter ? 1 : 0;
        if(count > 0) {
            if(resetButton != null) {
                resetButton.setEnabled(true);
            }
        } else {
            if(resetButton != null) {
                resetButton.setEnabled(false);
            }
        }

        if(applyButton != null) {
            applyButton.setEnabled(isCodeChange());
        }
    }

    /**
     * Rebuilds the binder list from the value objects, and a null list clears it. One binder shows
     * its display title from BinderUtil; several show a count.
     */
    private void applySharedInFilter(List<UserBinderVO> vos) {
        sharedInBinders.clear();

        if(vos != null) {
            for(UserBinderVO vo : vos) {
                sharedInBinders.add(vo.toUserBinder());
            }
        }

        UserBinder userBinder;
        if(sharedInBinders != null && !sharedInBinders.isEmpty()) {
            if(sharedInBinders.size() == 1) {
                userBinder = sharedInBinders.get(0);
                sharedInText.setText(BinderUtil.getDisplayTitle(userBinder));
            } else {
                sharedInText.setText(getString(R.string.x_Conversations, sharedInBinders.size()));
            }
        } else {
            sharedInText.setText(R.string.Any_Conversation);
        }

        updateApplyState(false);
    }
}
