/*
 * Shows a time-sorted list of meetings, where rows without a UserBinder are placeholders drawn
 * with an empty layout. Callers change the list through setDatas, add, insert, update or remove,
 * then call notifyDataSetChanged directly or through sort. Each full-change notification reaches
 * the registered observer, which rebuilds a per-session index and the list of restartable
 * meetings. That list is posted on the default EventBus and read when rows are bound. update and
 * remove return a day string when the affected item was alone on its day, and checkTodayHasMeet
 * keeps a placeholder for today when today has no meeting.
 */
package com.belrazo.mepsdk.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.CalendarUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.vo.MeetListChildItem;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MeetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setDatas, add or insert supplies a list; setDatas keeps the caller's list
     * reference, so changes made here also show in that list.
     */
    private List<MeetListChildItem> items;
    private Context context;
    private View.OnClickListener clickListener;
    /**
     * Groups every item that has a UserBinder by its session key; rebuilt on each full-change
     * notification and read only by canRestartMeet.
     */
    private Map<String, List<MeetListChildItem>> itemsBySession = new HashMap<>();
    /**
     * Meetings accepted by canRestartMeet during the last rebuild; consulted by isMeetCanRestart
     * and when binding rows.
     */
    private List<UserBinder> restartList = new ArrayList<>();
    /**
     * Only onChanged is overridden, so notifyDataSetChanged rebuilds the session index and restart
     * list, while item-range notifications leave both as they were.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            handleItemsMap();
        }
    };

    public MeetListAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        registerAdapterDataObserver(dataObserver);
    }

    /**
     * Does not notify; the caller must follow with notifyDataSetChanged or sort, or the restart
     * state and rows stay stale.
     */
    public void setDatas(List<MeetListChildItem> items) {
        this.items = items;
    }

    /**
     * Appends at the end without sorting; refresh only notifies, so the item stays last until sort
     * runs.
     */
    public void add(MeetListChildItem item, boolean refresh) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    /**
     * start must lie between 0 and the current size or addAll throws IndexOutOfBoundsException;
     * nothing is notified.
     */
    public void insert(List<MeetListChildItem> moreMeetListChildItems, int start) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.addAll(start, moreMeetListChildItems);
    }

    public boolean isExist(UserBinder meet) {
        if (items != null && meet != null) {
            for (MeetListChildItem item : items) {
                UserBinder userBinder = item.getUserBinder();
                if (userBinder != null && meet.equals(userBinder)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isMeetCanRestart(UserBinder meet) {
        return restartList.contains(meet);
    }

    /**
     * One pass counts items per formatted day and remembers the last item whose binder equals
     * meet. If that item's old day held only it (count 1), that day is returned, otherwise "". For
     * example, two items on its day give a count of 2 and return "". The item's day string and
     * date are then reset from the meet's sort start time. The method also returns "" for a null
     * meet, a null list or no match.
     */
    public String update(UserBinder meet, boolean refresh) {
        String dateYMD = "";
        if (meet == null) {
            return dateYMD;
        }
        if (items != null) {
            MeetListChildItem updateItem = null;
            Map<String, Integer> map = new HashMap<>();
            for (MeetListChildItem item : items) {
                UserBinder userBinder = item.getUserBinder();
                String day = CalendarUtils.formatDate(item.getDate().getTime());
                int count = map.containsKey(day) ? map.get(day) : 0;
                map.put(day, ++count);
                if (userBinder != null && userBinder.equals(meet)) {
                    updateItem = item;
                }
            }
            if (updateItem != null) {
                String originDateYMD = CalendarUtils.formatDate(updateItem.getDate().getTime());
                // The lookup cannot be null because the loop counted this same day string.
                if (map.get(originDateYMD) <= 1) {
                    dateYMD = originDateYMD;
                }
                String sortMeetStartTime = CalendarUtils.formatDate(BinderUtil.getSortMeetStartTime(meet));
                updateItem.setDate(CalendarUtils.parseDate(sortMeetStartTime));
                updateItem.setDay(sortMeetStartTime);
            }
        }
        // Without refresh the updated item may sit out of order; sort also notifies.
        if (refresh) {
            sort();
        }
        return dateYMD;
    }

    /**
     * Uses the same per-day counting as update, so the returned day means the removed item was
     * alone on that day; only one matching item (the last) is removed.
     */
    public String remove(UserBinder meet, boolean refresh) {
        String dateYMD = "";
        if (meet == null) {
            return dateYMD;
        }
        if (items != null) {
            MeetListChildItem removeItem = null;
            Map<String, Integer> map = new HashMap<>();
            for (MeetListChildItem item : items) {
                UserBinder userBinder = item.getUserBinder();
                String day = CalendarUtils.formatDate(item.getDate().getTime());
                int count = map.containsKey(day) ? map.get(day) : 0;
                map.put(day, ++count);
                if (userBinder != null && userBinder.equals(meet)) {
                    removeItem = item;
                }
            }
            if (removeItem != null) {
                String originDateYMD = CalendarUtils.formatDate(removeItem.getDate().getTime());
                if (map.get(originDateYMD) <= 1) {
                    dateYMD = originDateYMD;
                }
                items.remove(removeItem);
            }
        }
        if (refresh) {
            notifyDataSetChanged();
        }
        return dateYMD;
    }

    /**
     * Requires items to be non-null. Notifying here lets the observer recompute restart
     * eligibility after the reorder.
     */
    public void sort() {
        Collections.sort(items, timeComparator);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public List<MeetListChildItem> getListItems() {
        return items;
    }

    /**
     * Returns null for a null list or an out-of-range index, which getItemViewType turns into the
     * placeholder type.
     */
    public MeetListChildItem getItem(int position) {
        if (items == null || position <= -1 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 100 is a meeting row; any other type gets the empty layout.
        if (viewType == 100) {
            View view = LayoutInflater.from(context).inflate(R.layout.mx_meet_list_item, parent, false);
            return new MeetListChildViewHolder(context, view, clickListener);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.mx_meet_list_item_empty, parent, false);
            return new EmptyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only meeting rows are bound, and each receives whether its meeting is in the current
        // restart list.
        if (getItemViewType(position) == 100) {
            MeetListChildItem childItem = items.get(position);
            ((MeetListChildViewHolder) holder).onBindViewHolder(childItem, restartList.contains(childItem.getUserBinder()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        final MeetListChildItem child = getItem(position);
        if (child != null && child.getUserBinder() != null) {
            return 100;
        } else {
            return 101;
        }
    }

    /**
     * True when no row is a meeting, which includes an empty or null list.
     */
    public boolean showEmpty() {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            int viewType = getItemViewType(i);
            if (viewType == 100) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes today's placeholders while counting today's meetings. The scan stops at the first
     * meeting found after a placeholder was removed, so meetCount is then at least 1. If today has
     * no meeting and the list is not empty, one fresh placeholder dated now is added and sorted
     * in. A list holding only today's placeholder ends up empty and gets no new placeholder. Only
     * the sort branch notifies.
     */
    public void checkTodayHasMeet() {
        if (items != null) {
            Iterator<MeetListChildItem> it = items.iterator();
            boolean hasEmptyItem = false;
            int meetCount = 0;
            while (it.hasNext()) {
                MeetListChildItem item = it.next();
                String nowDate = CalendarUtils.formatDate(new Date().getTime());
                String itemDate = CalendarUtils.formatDate(item.getDate().getTime());
                if (TextUtils.equals(nowDate, itemDate)) {
                    if (item.getUserBinder() == null) {
                        it.remove();
                        hasEmptyItem = true;
                    } else {
                        meetCount++;
                        if (hasEmptyItem) {
                            break;
                        }
                    }
                }
            }
            if (meetCount == 0 && !items.isEmpty()) {
                Date nowDate = new Date();
                String day = CalendarUtils.formatDate(nowDate.getTime());
                items.add(new MeetListChildItem(nowDate, day, null));
                sort();
            }
        }
    }

    /**
     * Assumes items are in ascending date order. Returns the first index on the same day as date
     * or later than it: items on days 1, 3 and 5 with date on day 4 give index 2. It falls back to
     * the last index, which is -1 for an empty list, and also returns -1 when items are null.
     */
    public int getPositinoByDate(Date date) {
        int position = -1;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                MeetListChildItem item = items.get(i);
                String src = CalendarUtils.formatDate(date.getTime());
                String target = CalendarUtils.formatDate(item.getDate().getTime());
                if (TextUtils.equals(src, target) || item.getDate().getTime() > date.getTime()) {
                    position = i;
                    break;
                }
            }
            if (position == -1) {
                position = items.size() - 1;
            }
        }
        return position;
    }

    /**
     * Builds the whole session index before any eligibility check, because canRestartMeet looks at
     * every item of a session. items must be non-null when notified.
     */
    private void handleItemsMap() {
        itemsBySession.clear();
        for (MeetListChildItem item : items) {
            UserBinder binder = item.getUserBinder();
            if (binder == null) {
                continue;
            }
            String sessionKey = binder.getSessionKey();
            // Creates the session's list on first sight; putting it back each time is harmless for
            // an existing list.
            List<MeetListChildItem> sessionItems = itemsBySession.get(sessionKey);
            if (sessionItems == null) {
                sessionItems = new ArrayList<>();
            }
            sessionItems.add(item);
            itemsBySession.put(sessionKey, sessionItems);
        }

        restartList.clear();
        for (MeetListChildItem item : items) {
            UserBinder binder = item.getUserBinder();
            if (binder == null) {
                continue;
            }
            if (canRestartMeet(binder)) {
                restartList.add(binder);
            }
        }
        // Subscribers receive this adapter's own restartList instance, which the next rebuild
        // clears and refills.
        EventBus.getDefault().post(new ActionEvent(restartList, 212));
        Log.d(TAG, "handlerItemsMap mRestartList = {}", restartList);
    }

    /**
     * Rejects instant meetings, meetings not ended, meetings not owned by the current user, and
     * meetings whose scheduled end has passed. The remaining checks look at other items of the
     * same session and whether this meeting is the latest ended one.
     */
    private boolean canRestartMeet(UserBinder MeetItem) {
        String sessionKey = MeetItem.getSessionKey();
        if (BinderUtil.isInstantMeet(MeetItem) || !MeetItem.isMeetEnded() || !MeetItem.getOwner().isMyself() || MeetItem.getScheduledEndTime() <= System.currentTimeMillis()) {
            return false;
        }
        Log.d(TAG, "isMeetCanRestart topic = {}", MeetItem.getMeetTopic());
        boolean isMeetStartTimeToday = true;
        // When the actual start day differs from the scheduled start day, the scheduled end's time
        // of day is moved onto the actual start's date. For example, scheduled 9:00–10:00 and
        // started on a later Wednesday gives Wednesday 10:00, and the meeting is rejected if now
        // is past that.
        if (!DateFormatUtil.isSameDay(MeetItem.getMeetStartTime(), MeetItem.getScheduledStartTime())) {
            isMeetStartTimeToday = false;
            // 1. meet's schedule date is not today and current time is later than today's schedule end time
            Log.d(TAG, "isMeetCanRestart meetStartTime = {}, scheduledStartTime = {}", DateFormatUtil.formatDateTime(MeetItem.getMeetStartTime()), DateFormatUtil.formatDateTime(MeetItem.getScheduledStartTime()));
            Calendar scheduleStartTimeDate = Calendar.getInstance();
            scheduleStartTimeDate.setTimeInMillis(MeetItem.getMeetStartTime());
            Calendar scheduleEndTimeDate = Calendar.getInstance();
            scheduleEndTimeDate.setTimeInMillis(MeetItem.getScheduledEndTime());
            // Calendar.set with year, month and day keeps the hour and minute taken from the
            // scheduled end time.
            scheduleEndTimeDate.set(scheduleStartTimeDate.get(Calendar.YEAR), scheduleStartTimeDate.get(Calendar.MONTH), scheduleStartTimeDate.get(Calendar.DAY_OF_MONTH));
            if (scheduleEndTimeDate.getTimeInMillis() <= System.currentTimeMillis()) {
                Log.d(TAG, "isMeetCanRestart meet's schedule date is not today and meet is past the today's schedule end time");
                return false;
            }
        }
        // Never null here, because handleItemsMap indexed this meeting's own item under its
        // session key before any check runs.
        List<MeetListChildItem> sameSessionItems = itemsBySession.get(sessionKey);
        List<MeetListChildItem> endedItems = new ArrayList<>();
        List<MeetListChildItem> startTodayItems = new ArrayList<>();
        for (MeetListChildItem childItem : sameSessionItems) {
            UserBinder binder = childItem.getUserBinder();
            if (binder == null) {
                continue;
            }
            if (DateFormatUtil.isSameDay(MeetItem.getMeetStartTime(), binder.getScheduledStartTime())) {
                // collect meets scheduled on the same day as MeetItem's start
                startTodayItems.add(childItem);
            }
            if (binder.isMeetStarted()) {
                // 2. if there is any meet started which is same as MeetItem's
                Log.d(TAG, "isMeetCanRestart meet ({}) is started ", binder.getMeetTopic());
                return false;
            }
            if (binder.isMeetEnded()) {
                endedItems.add(childItem);
            } else {
                // 3. if there is any meet's status is scheduled
                if (DateFormatUtil.isSameDay(MeetItem.getMeetStartTime(), binder.getScheduledStartTime())) {
                    Log.d(TAG, "isMeetCanRestart meet ({}) is scheduled ", binder.getMeetTopic());
                    return false;
                }
            }
        }
        // At least one ended meeting in the session is needed, and the index lookup below relies
        // on that.
        if (endedItems.isEmpty()) {
            // no ended item
            return false;
        }
        if (!isMeetStartTimeToday) {
            // 5. no today's schedule time's meet can be restarted
            if (startTodayItems.isEmpty()) {
                Log.d(TAG, "isMeetCanRestart no today's schedule time's meet ({})", MeetItem.getMeetTopic());
                return false;
            }
        }
        if (MeetItem.isRecurringMeet()) {
            // 4. if meet is ended before schedule start time
            if (MeetItem.getMeetEndTime() < MeetItem.getScheduledStartTime()) {
                if (isMeetStartTimeToday) {
                    Log.d(TAG, "isMeetCanRestart meet ({}) is ended before schedule start time", MeetItem.getMeetTopic());
                    return false;
                }
            }
        }
        Collections.sort(endedItems, timeComparator);
        // After the ascending sort, the last entry has the latest sort start time;
        // Collections.sort is stable, so ties keep list order.
        boolean isLastItem = MeetItem.equals(endedItems.get(endedItems.size() - 1).getUserBinder());
        if (isLastItem) {
            // 6. check if the MeetItem is the last ended meet
            Log.d(TAG, "isMeetCanRestart meet ({}) is the last ended meet and show restart", MeetItem.getMeetTopic());
            return true;
        }
        return false;
    }

    /**
     * Meetings are ordered by BinderUtil's sort start time and placeholders by their stored date.
     * The comparator returns a sign rather than casting the long difference to int.
     */
    private Comparator<MeetListChildItem> timeComparator = new Comparator<MeetListChildItem>() {
        @Override
        public int compare(MeetListChildItem childItem1, MeetListChildItem childItem2) {
            final UserBinder meet1 = childItem1.getUserBinder();
            final UserBinder meet2 = childItem2.getUserBinder();
            long time1 = meet1 != null ? BinderUtil.getSortMeetStartTime(meet1) : childItem1.getDate().getTime();
            long time2 = meet2 != null ? BinderUtil.getSortMeetStartTime(meet2) : childItem2.getDate().getTime();
            return time1 == time2 ? 0 : (time1 - time2 > 0 ? 1 : -1);
        }
    };

    /**
     * Holds the placeholder layout; onBindViewHolder never binds it.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Used as the log tag for the Log.d calls that use {} placeholders.
     */
    private static final String TAG = MeetListAdapter.class.getCanonicalName();
}
