/*
 * Drives two linked RecyclerViews from CalendarPresenter. The presenter pushes full or inserted
 * lists for the day strip and the meet list through the view interface, and this fragment keeps
 * the strip selection, the header and the presenter's current date in step. Scrolling the meet
 * list by hand moves the selection to the top row's day, and a tap on a day or on Today scrolls
 * the list to that day. Change notifications add, move or remove rows and update each day's dot.
 * The presenter is created in onCreate but gets the view only in onViewCreated, and its timer runs
 * only while the fragment is resumed.
 */
package com.belrazo.mepsdk.calendar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.CalendarUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.CalendarListItem;
import com.belrazo.binder.ui.vo.MeetListChildItem;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MEPMeetUtil;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The calendar tab: a strip of days (a dot marks days with meets) above the list of meets grouped
 * by day. The strip and the list follow each other; pulling the list down loads older meets.
 */
public class CalendarFragment extends MvpFragment<CalendarPresenter> implements CalendarFragmentView,
        View.OnClickListener, CalendarViewHolder.ItemClickListener {
    private static final String TAG = "CalendarFragment";
    /**
     * Strip items share the screen width sevenfold: a 1080-pixel-wide screen gives 154-pixel
     * items, since integer division drops the remainder.
     */
    private static final int DAYS_IN_STRIP = 7;

    private TextView titleView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView calendarListView;
    private LinearLayoutManager calendarLayoutManager;
    private RecyclerView meetListView;
    private LinearLayoutManager meetLayoutManager;
    private View headerView;
    private MeetListHeaderViewBinder headerViewBinder;
    private MeetListAdapter meetListAdapter;
    private CalendarListAdapter calendarListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than with the view, so the same presenter lasts while the
        // fragment's view is destroyed and recreated.
        mPresenter = new CalendarPresenterImpl();
        mPresenter.initialize(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_calendar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.tv_title);
        view.findViewById(R.id.tv_today).setOnClickListener(this);

        calendarListView = view.findViewById(R.id.calendar_list);
        calendarLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        calendarListView.setLayoutManager(calendarLayoutManager);
        int itemWidth = getResources().getDisplayMetrics().widthPixels / DAYS_IN_STRIP;
        calendarListAdapter = new CalendarListAdapter(itemWidth, UIDevice.dip2px(getContext(), 4), this);
        calendarListView.setAdapter(calendarListAdapter);

        headerView = view.findViewById(R.id.layout_meet_list_header);
        headerViewBinder = new MeetListHeaderViewBinder(getContext());

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mPresenter != null) {
                    // Pulling only loads earlier meets; the spinner stops when the presenter
                    // delivers rows through setMeetListItems or insertMeetListItems, or calls
                    // stopRefresh.
                    mPresenter.loadPreviousMeets(false);
                }
            }
        });

        meetListView = view.findViewById(R.id.meet_list);
        meetLayoutManager = new LinearLayoutManager(getContext());
        meetListView.setLayoutManager(meetLayoutManager);
        meetListAdapter = new MeetListAdapter(getContext(), this);
        // The adapter rebuilds its session map on every full refresh, so it needs a list before
        // the first meets arrive.
        meetListAdapter.setDatas(new ArrayList<>());
        meetListView.setAdapter(meetListAdapter);
        meetListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // RecyclerView also calls onScrolled with dx and dy both 0 after a layout pass, so
                // only a real scroll moves the selected day.
                updateHeader(dy != 0);
            }
        });

        // The view is handed over last, so every list and adapter exists before the presenter
        // starts pushing data.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            // Paired with stopTimer in onPause, so the timer runs only while the fragment is
            // resumed.
            mPresenter.startTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.stopTimer();
        }
    }

    /**
     * Binds the header to the first visible meet row's day. When the user scrolled, the strip and
     * the title follow that day.
     */
    private void updateHeader(boolean byUser) {
        // findFirstVisibleItemPosition gives -1 when nothing is shown; the header is hidden
        // whenever the adapter has no item for the position.
        int position = meetLayoutManager.findFirstVisibleItemPosition();
        MeetListChildItem item = meetListAdapter.getItem(position);
        if (item == null) {
            headerView.setVisibility(View.GONE);
            return;
        }
        headerView.setVisibility(View.VISIBLE);
        headerViewBinder.bindView(headerView, item, position);
        // Programmatic scrolls pass false, so a day the user tapped is not replaced by whichever
        // day lands at the top.
        if (byUser && mPresenter != null) {
            mPresenter.setCurrentDate(item.getDate());
            selectCalendarDate(item.getDate());
        }
    }

    private void selectCalendarDate(Date date) {
        int position = calendarListAdapter.getPosition(date);
        // -1 means the day is hidden or not in the strip, and the old selection then stays;
        // re-selecting the current position is skipped to avoid a redraw and a scroll jump.
        if (position >= 0 && position != calendarListAdapter.selectedPosition) {
            calendarListAdapter.setSelectedPosition(position);
            calendarListView.scrollToPosition(position);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        CalendarListItem item = calendarListAdapter.getItem(position);
        // Out-of-range positions and hidden days ignore the tap.
        if (item == null || item.isHide()) {
            return;
        }
        calendarListAdapter.setSelectedPosition(position);
        if (mPresenter != null) {
            mPresenter.setCurrentDate(item.getDate());
        }
        scrollMeetListTo(item.getDate());
    }

    private void scrollMeetListTo(Date date) {
        int position = meetListAdapter.getPositinoByDate(date);
        if (position >= 0) {
            // Offset 0 puts the day's first row at the very top, which is the row updateHeader
            // reads.
            meetLayoutManager.scrollToPositionWithOffset(position, 0);
            // The scroll only takes effect at the next layout, so reading the first visible row
            // now would give the old one; the header update is posted until after it.
            meetListView.post(new Runnable() {
                @Override
                public void run() {
                    updateHeader(false);
                }
            });
        }
    }

    /**
     * Clicks from the meet rows: the row carries its meet, the buttons an Action.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_today) {
            if (mPresenter != null) {
                mPresenter.switchToToday();
                // switchToToday changes the presenter's current date, which is read back here to
                // move both lists.
                scrollToDate(mPresenter.getCurrentDate());
            }
            return;
        }
        Object tag = v.getTag();
        if (tag instanceof UserBinder) {
            MEPMeetUtil.showMeetDetail(getActivity(), this, (UserBinder) tag, false);
        } else if (tag instanceof MeetListChildViewHolder.Action) {
            final MeetListChildViewHolder.Action action = (MeetListChildViewHolder.Action) tag;
            // Buttons are checked in order: the play views open the detail, the reject button
            // declines, and only then does the action id pick the main button's behaviour.
            if (v.getId() == R.id.iv_play || v.getId() == R.id.tv_play) {
                MEPMeetUtil.showMeetDetail(getActivity(), this, action.meet, false);
                return;
            }
            if (v.getId() == R.id.btn_reject) {
                mPresenter.declineMeet(action.meet, null);
                return;
            }
            switch (action.actionId) {
                case MeetListChildViewHolder.ACTION_START:
                    // When isShowEarlyDialog returns true a dialog is showing and the meet starts
                    // from its button; when it returns false the meet starts at once.
                    if (!MEPMeetUtil.isShowEarlyDialog(action.meet, getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mPresenter.startScheduledMeet(action.meet, false);
                        }
                    })) {
                        mPresenter.startScheduledMeet(action.meet, false);
                    }
                    break;
                case MeetListChildViewHolder.ACTION_RESTART:
                    mPresenter.startScheduledMeet(action.meet, false);
                    break;
                case MeetListChildViewHolder.ACTION_JOIN:
                case MeetListChildViewHolder.ACTION_RETURN:
                    mPresenter.joinMeet(action.meet);
                    break;
                case MeetListChildViewHolder.ACTION_ACCEPT:
                    mPresenter.acceptMeet(action.meet);
                    break;
                default:
                    break;
            }
        }
    }

    /** The meet details' Join or Start (request 133, as showMeetDetail opens them): the meet is joined or started. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 133 && resultCode == Activity.RESULT_OK && mPresenter != null) {
            UserBinderVO meet = Parcels.unwrap(data.getParcelableExtra("arg_meet_from_calendar"));
            // The flag chooses join over start; when it is missing the meet is started.
            if (data.getBooleanExtra("join_meer_flag", false)) {
                mPresenter.joinMeet(meet.toUserBinder());
            } else {
                mPresenter.startScheduledMeet(meet.toUserBinder(), false);
            }
        }
    }

    @Override
    public void stopRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setMeetListItems(List<MeetListChildItem> items, int type) {
        // A full list replaces every row, then both lists scroll to the presenter's current date,
        // which also refreshes the header through the posted update.
        meetListAdapter.setDatas(items);
        meetListAdapter.checkTodayHasMeet();
        meetListAdapter.notifyDataSetChanged();
        stopRefresh();
        if (mPresenter != null) {
            scrollToDate(mPresenter.getCurrentDate());
        }
    }

    @Override
    public void insertMeetListItems(List<MeetListChildItem> items, int type) {
        // Inserted rows, such as older meets from a pull, leave the scroll position alone, unlike
        // setMeetListItems.
        meetListAdapter.insert(items, type);
        meetListAdapter.notifyDataSetChanged();
        stopRefresh();
    }

    @Override
    public void setCalendarListItems(List<CalendarListItem> items, int insertPosition) {
        // setItems clears the selection to -1, so the current date is selected again right after;
        // if that day is not in the new strip, nothing stays selected.
        calendarListAdapter.setItems(items);
        if (mPresenter != null) {
            selectCalendarDate(mPresenter.getCurrentDate());
        }
    }

    @Override
    public void insertCalendarListItems(List<CalendarListItem> items, int insertPosition) {
        // The adapter shifts its selection by the number of inserted items, so the same day stays
        // selected.
        calendarListAdapter.insert(items, insertPosition);
    }

    @Override
    public void navigateToAudioCall(UserBinder binder) {
        if (binder == null) {
            return;
        }
        Bundle args = new Bundle();
        // The peer of the call is the meet's owner.
        args.putParcelable("call_peer_user", new UserImpl(binder.getOwner()));
        Navigator.navigateToAudioCall(getContext(), new MeetImpl(binder), args);
    }

    @Override
    public void navigateToCall(BinderMember member) {
        Bundle args = new Bundle();
        args.putParcelable("call_peer_user", new UserImpl(member));
        Navigator.navigateToAudioCall(getContext(), null, args);
    }

    @Override
    public void navigateToMeet(String binderId) {
        Navigator.navigateToMeet(getContext(), new Bundle());
    }

    @Override
    public void scrollToDate(Date date) {
        if (date == null) {
            return;
        }
        selectCalendarDate(date);
        scrollMeetListTo(date);
    }

    @Override
    public void refreshMeetList() {
        meetListAdapter.notifyDataSetChanged();
    }

    @Override
    public Date getCurrentDate() {
        // Without a presenter, the current date and time are returned.
        return mPresenter != null ? mPresenter.getCurrentDate() : new Date();
    }

    @Override
    public void showStartMeetProgress() {
        showProgress();
    }

    @Override
    public void showAudioCallProgress() {
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Connecting));
    }

    @Override
    public void showCallFailedAlert() {
        UIDevice.showCallFailedAlert(getContext());
    }

    /**
     * New meets inside the shown range are added under their day, and the day gets its dot.
     */
    @Override
    public void notifyItemsAdded(List<UserBinder> updatedBinders) {
        // Skipped without a presenter, because addMeet reads the end of the shown range from it.
        if (updatedBinders == null || mPresenter == null) {
            return;
        }
        for (UserBinder binder : updatedBinders) {
            addMeet(binder);
        }
        meetListAdapter.checkTodayHasMeet();
        meetListAdapter.sort();
    }

    private void addMeet(UserBinder binder) {
        if (binder == null || !binder.isMeet() || meetListAdapter.isExist(binder)) {
            return;
        }
        long startTime = BinderUtil.getSortMeetStartTime(binder);
        // Meets starting after getShowEndTime are not added, so the list holds only meets up to
        // the end of the loaded range.
        if (startTime > mPresenter.getShowEndTime()) {
            return;
        }
        // The start time is turned into its day key and parsed back, so date is that day rather
        // than the exact start; rows of one day then share a key and a date, and getPosition finds
        // the matching strip item.
        String key = CalendarUtils.formatDate(startTime);
        Date date = CalendarUtils.parseDate(key);
        // notifyItemsAdded and notifyItemsUpdated call sort once after all their meets have been
        // added.
        meetListAdapter.add(new MeetListChildItem(date, key, binder), false);
        calendarListAdapter.setMeetExist(date, true);
    }

    /**
     * A day whose last meet is removed loses its dot.
     */
    @Override
    public void notifyItemsDeleted(List<UserBinder> updatedBinders) {
        if (updatedBinders == null) {
            return;
        }
        for (UserBinder binder : updatedBinders) {
            String day = meetListAdapter.remove(binder, false);
            // An empty day key leaves every dot as it is.
            if (!TextUtils.isEmpty(day)) {
                calendarListAdapter.setMeetExist(CalendarUtils.parseDate(day), false);
            }
        }
        meetListAdapter.checkTodayHasMeet();
        meetListAdapter.notifyDataSetChanged();
    }

    /**
     * A null list only redraws the rows. A changed meet moves to its new day.
     */
    @Override
    public void notifyItemsUpdated(List<UserBinder> updatedBinders) {
        if (updatedBinders == null) {
            meetListAdapter.notifyDataSetChanged();
            return;
        }
        for (UserBinder binder : updatedBinders) {
            if (meetListAdapter.isExist(binder)) {
                String oldDay = meetListAdapter.update(binder, false);
                if (!TextUtils.isEmpty(oldDay)) {
                    // The old day's dot is cleared before the new day's is set, so a meet that
                    // stays on the same day still ends with its dot on.
                    calendarListAdapter.setMeetExist(CalendarUtils.parseDate(oldDay), false);
                }
                String newDay = CalendarUtils.formatDate(BinderUtil.getSortMeetStartTime(binder));
                calendarListAdapter.setMeetExist(CalendarUtils.parseDate(newDay), true);
            } else if (mPresenter != null) {
                // A meet not yet listed is handled as an addition, with the same range check.
                addMeet(binder);
            }
        }
        meetListAdapter.checkTodayHasMeet();
        meetListAdapter.sort();
    }

    @Override
    public void onDeclineMeetSuccess(InviteesVO vo) {
        meetListAdapter.notifyDataSetChanged();
    }

    @Override
    public void navigateToFlow(BinderFlow binderFlow, Bundle args) {
        Navigator.navigateToFlow(getContext(), binderFlow, args);
    }

    @Override
    public void openNewMeetDetail(UserBinder binder) {
        MEPMeetUtil.showMeetDetail(getActivity(), this, binder, false);
    }

    @Override
    public void showScheduleError(int errorCode) {
        // The error code goes only to the log; the user sees a generic message.
        Log.w(TAG, "showScheduleError: errorCode={}", errorCode);
        showError(getString(R.string.Something_went_wrong));
    }

    /**
     * The day strip. selectedPosition is the day shown with a border.
     */
    private static class CalendarListAdapter extends RecyclerView.Adapter<CalendarViewHolder> {
        private final List<CalendarListItem> items = new ArrayList<>();
        private final int itemWidth;
        private final int itemPadding;
        private final CalendarViewHolder.ItemClickListener listener;
        /**
         * -1 means no day is selected; the field is package-private because the fragment compares
         * against it directly.
         */
        int selectedPosition = -1;

        CalendarListAdapter(int itemWidth, int itemPadding, CalendarViewHolder.ItemClickListener listener) {
            this.itemWidth = itemWidth;
            this.itemPadding = itemPadding;
            this.listener = listener;
        }

        void setItems(List<CalendarListItem> list) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
            selectedPosition = -1;
            notifyDataSetChanged();
        }

        /**
         * Older days go before the shown ones; the selection keeps its day.
         */
        void insert(List<CalendarListItem> list, int position) {
            if (list == null || list.isEmpty()) {
                return;
            }
            // position must lie between 0 and the item count, or List.addAll throws
            // IndexOutOfBoundsException.
            items.addAll(position, list);
            // Example: with the selection at 3 and seven days inserted at 0, it moves to 10, the
            // same day; a selection before position stays where it is.
            if (selectedPosition >= position) {
                selectedPosition += list.size();
            }
            notifyDataSetChanged();
        }

        CalendarListItem getItem(int position) {
            // Out-of-range positions, -1 included, give null instead of throwing.
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }

        /**
         * date must not be null. Days compare by their formatted key, so any time within a day
         * matches that day's item; the first visible match wins, and hidden items never match.
         */
        int getPosition(Date date) {
            String key = CalendarUtils.formatDate(date.getTime());
            for (int i = 0; i < items.size(); i++) {
                CalendarListItem item = items.get(i);
                if (!item.isHide() && TextUtils.equals(key, CalendarUtils.formatDate(item.getDate().getTime()))) {
                    return i;
                }
            }
            return -1;
        }

        void setSelectedPosition(int position) {
            int old = selectedPosition;
            selectedPosition = position;
            // The old cell and the new one are both redrawn so the border moves; with no previous
            // selection only the new cell is redrawn.
            if (old >= 0) {
                notifyItemChanged(old);
            }
            notifyItemChanged(position);
        }

        void setMeetExist(Date date, boolean exist) {
            int position = getPosition(date);
            if (position >= 0) {
                items.get(position).setMeetExist(exist);
                notifyItemChanged(position);
            }
        }

        @Override
        public CalendarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_calendar_list_item, parent, false);
            return new CalendarViewHolder(parent.getContext(), view, itemWidth, itemPadding, listener);
        }

        @Override
        public void onBindViewHolder(CalendarViewHolder holder, int position) {
            // The holder gets selectedPosition so it can compare it with its own position when
            // drawing the border.
            holder.onBindViewHolder(items.get(position), position, selectedPosition);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
