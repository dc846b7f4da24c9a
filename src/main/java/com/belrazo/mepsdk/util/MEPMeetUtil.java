/*
 * Static helpers for scheduled meets: recurrence arithmetic over an iCal repeat rule, opening the
 * meet details screen, early-start and in-progress alerts, and merging invitees with the live
 * roster. Most recurrence helpers first find the series head through getOriginalRecurringMeet.
 * They then ask IcalParserImpl.parse for occurrence start times inside a window, take the first or
 * last element, and report 0 or null when there is none. Forward-looking windows end 31 days out,
 * while backward windows are bounded by the series start or the rule's end date.
 * findFirstComingMeet adds an asynchronous meet-list query on top of that lookup and answers
 * through a callback. The class keeps no state of its own; it relies on the application's ical
 * factory and the current-user profile.
 */
package com.belrazo.mepsdk.util;

import app.ical.IcalParserImpl;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.flow.meet.MeetFlowDetailsFragment;
import com.belrazo.mepsdk.flow.meet.MeetParticipantData;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.parceler.Parcels;

public class MEPMeetUtil {

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes.
     */
    public static final long START_AHEAD_TIME = 30 * 60 * 1000;
    /**
     * Also 30 minutes. isShowEarlyDialog prompts only when the meet starts more than this far in
     * the future.
     */
    public static final long CHECK_EARlY_DIALOG_TIME = 30 * 60 * 1000;

    /**
     * If the repeat end date is before the meet start date, make the repeat never end.
     */
    public static void checkRepeatEndDateValid(String rRule, MeetInfo meetInfo) {
        IcalFactory icalFactory = ApplicationDelegate.getInstance().getIcalFactory();
        // The rule is parsed into an editable entity, so the fix can be written back as a rule
        // string.
        RepeatEntity repeatEntity = icalFactory.getProvider().fromRRule(rRule);
        // Open-ended rules have no end date and are left as they are. In that case, and when the
        // end date is not earlier than the start, meetInfo's rule is not touched at all.
        if (repeatEntity.getEndDate() != null) {
            if (meetInfo.getStartDate().getTime() > repeatEntity.getEndDate().getTime()) {
                repeatEntity.setEndDate(null);
                // End type 4 is set together with the cleared end date, so the rebuilt rule
                // carries no end.
                repeatEntity.setEndType(4);
                meetInfo.setRRule(icalFactory.getProvider().toRRule(repeatEntity));
            }
        }
    }


    /*
    find the first coming meet of a recurring meet.
     */
    public static void findFirstComingMeet(final UserBinder originMeet, final Interactor.Callback<Collection<UserBinder>> completion) {
        // A single occurrence is resolved to its series head, because only the head carries the
        // rule, exception dates and time zone used below.
        UserBinder originalMeet = originMeet.getOriginalRecurringMeet();
        Calendar calendar = Calendar.getInstance();
        Date currentDate = new Date();
        calendar.setTime(currentDate);
        long currentTime = calendar.getTimeInMillis();

        // If the series head has not ended yet, it is itself the first coming meet. The server
        // query is skipped and the head is reported directly.
        if (originalMeet.getScheduledEndTime() >= currentTime) {
            if (completion != null) {
                completion.onCompleted(Arrays.asList(originalMeet));
            }
            return;
        }
        // This may be 0 when no occurrence falls in the next 31 days; the query below still runs
        // with that value.
        long firstComeMeetStartTime = getFirstComingMeetDateTimeOfRecurringMeet(originMeet);
        final UserMeetsInteractor meetsInteractor = new UserMeetsInteractorImpl();
        // Start and end are the same instant, so the server is asked for meets at exactly that
        // occurrence time.
        meetsInteractor.retrieveMeetList(firstComeMeetStartTime, firstComeMeetStartTime, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> collection) {
                List<UserBinder> newMeets = new ArrayList<>(collection);
                boolean found = false;
                for (UserBinder userBinder : newMeets) {
                    // The server can return several meets at that time, so only the one from the
                    // same series (same session key as the input) is accepted.
                    if (!TextUtils.equals(userBinder.getSessionKey(), originMeet.getSessionKey())) {
                        continue;
                    }
                    found = true;
                    if (completion != null) {
                        completion.onCompleted(Arrays.asList(userBinder));
                    }
                    break;
                }
                // A miss is reported as an empty list rather than as an error, so callers must
                // check for emptiness.
                if (!found && completion != null) {
                    completion.onCompleted(new ArrayList<UserBinder>());
                }
                // The interactor is cleaned up on both the success and error paths, after the
                // callback has run.
                meetsInteractor.cleanup();
            }

            @Override
            public void onError(int i, String s) {
                if (completion != null) {
                    completion.onError(i, s);
                }
                meetsInteractor.cleanup();
            }
        });
    }

    /**
     * get first coming meet date time
     */
    public static long getFirstComingMeetDateTimeOfRecurringMeet(UserBinder originMeet) {
        // The window starts now, unless now is inside the head occurrence including its extension
        // time. In that case it starts at the head's start, so the running occurrence is still
        // returned. Example: head 10:00–11:00, now 10:30, so the window starts at 10:00 and
        // time[0] is 10:00.
        UserBinder originalMeet = originMeet.getOriginalRecurringMeet();
        Calendar calendar = Calendar.getInstance();
        Date currentDate = new Date();
        calendar.setTime(currentDate);
        long longer = BinderUtil.MEET_EXTENDED_TIME;
        long currentTime = calendar.getTimeInMillis();
        if (currentTime > originalMeet.getScheduledStartTime() && currentTime < originalMeet.getScheduledEndTime() + longer) {
            currentTime = originalMeet.getScheduledStartTime();
        }
        // The calendar still holds the real current time, so the window ends 31 days after now,
        // even when currentTime was moved back to the head's start.
        calendar.add(Calendar.DATE, 31);
        long maxDate = calendar.getTimeInMillis();

        IcalParserImpl ipc = new IcalParserImpl();
        long[] time = ipc.parse(originalMeet.getTimezone(), originalMeet.getRRule(), originalMeet.getMeetExDate(), originalMeet.getScheduledStartTime(), currentTime, maxDate, true);
        // The parser's results are read as ascending start times, so element 0 is the earliest
        // occurrence in the window. 0 means no occurrence.
        return time != null && time.length > 0 ? time[0] : 0;
    }

    /**
     * True for the series head itself: either the very same object, or a copy with equal binder id
     * and identical scheduled start and end times. Non-recurring meets, a null meet, or a missing
     * head give false.
     */
    public static boolean isRecurringOriginalMeet(UserBinder meet) {
        if (meet == null) {
            return false;
        }
        boolean isOriginal = false;
        if (meet.isRecurringMeet()) {
            UserBinder originalMeet = meet.getOriginalRecurringMeet();
            if (originalMeet == null) {
                return false;
            }
            // Reference equality covers the common case cheaply, before falling back to the field
            // comparison.
            if (meet == originalMeet) {
                isOriginal = true;
            } else if (!StringUtils.isEmpty(meet.getBinderId()) &&
                    !StringUtils.isEmpty(originalMeet.getBinderId())) {
                //not same java object, but same meet
                if (meet.getBinderId().equals(originalMeet.getBinderId()) &&
                        meet.getScheduledStartTime() == originalMeet.getScheduledStartTime() &&
                        meet.getScheduledEndTime() == originalMeet.getScheduledEndTime()) {
                    isOriginal = true;
                }
            }
        }
        return isOriginal;
    }

    /**
     * Compares the last occurrence of a bounded series with this meet by calendar day, not by
     * exact time. So an occurrence moved within its day still counts as last.
     */
    public static boolean isLastMeetInRecurringMeet(UserBinder meet) {
        if (meet == null) {
            return false;
        }
        boolean islast = false;
        if (meet.isRecurringMeet()) {
            UserBinder originalmeet = meet.getOriginalRecurringMeet();
            String rrule = originalmeet.getRRule();
            RepeatEntity repeatEntity = ApplicationDelegate.getInstance().getIcalFactory().getProvider().fromRRule(rrule);
            Date endEntity = repeatEntity.getEndDate();
            // An open-ended series has no last occurrence, so the answer is false.
            if (endEntity == null) {
                return false;
            }

            // setTimeInMillis followed by getTimeInMillis returns the same value. The window is
            // simply from the head's start to the rule's end date.
            Calendar calendartemp = Calendar.getInstance();
            calendartemp.setTimeInMillis(originalmeet.getScheduledStartTime());
            long startTime = calendartemp.getTimeInMillis();
            calendartemp.setTimeInMillis(endEntity.getTime());

            long endTime = calendartemp.getTimeInMillis();

            IcalParserImpl ipc = new IcalParserImpl();
            long[] times = ipc.parse(originalmeet.getTimezone(), rrule, originalmeet.getMeetExDate(), originalmeet.getScheduledStartTime(), startTime, endTime, true);
            if (times != null && times.length > 0) {
                // The last element is the final occurrence up to the end date. Exception dates
                // passed to the parser are already left out.
                long lastTime = times[times.length - 1];
                islast = DateFormatUtil.isSameDay(lastTime, meet.getScheduledStartTime());
            }
        }
        return islast;
    }

    /**
     * True only when a bounded series expands to exactly one occurrence between its first start
     * and its end date. An open-ended rule or a null parse result gives false.
     */
    public static boolean isTheOnlyOneMeetInRecurringMeet(UserBinder meet) {
        if (meet == null) {
            return false;
        }
        boolean onlyone = false;
        if (meet.isRecurringMeet()) {
            UserBinder originalmeet = meet.getOriginalRecurringMeet();
            String rrule = originalmeet.getRRule();
            RepeatEntity repeatEntity = ApplicationDelegate.getInstance().getIcalFactory().getProvider().fromRRule(rrule);
            Date endEntity = repeatEntity.getEndDate();
            if (endEntity == null) {
                return false;
            }

            Calendar calendartemp = Calendar.getInstance();
            calendartemp.setTimeInMillis(originalmeet.getScheduledStartTime());
            long startTime = calendartemp.getTimeInMillis();
            calendartemp.setTimeInMillis(endEntity.getTime());

            long endTime = calendartemp.getTimeInMillis();

            IcalParserImpl ipc = new IcalParserImpl();
            long[] times = ipc.parse(originalmeet.getTimezone(), rrule, originalmeet.getMeetExDate(), originalmeet.getScheduledStartTime(), startTime, endTime, true);
            if (times != null) {
                onlyone = times.length == 1;
            }
        }
        return onlyone;
    }

    /**
     * Returns true after showing a confirmation dialog when the start is more than 30 minutes
     * away. The caller should then wait for the listener instead of starting right away. Example:
     * start in 45 minutes gives 45 > 30, so the dialog shows; exactly 30 minutes, or a past start,
     * returns false without a dialog.
     */
    public static boolean isShowEarlyDialog(UserBinder binder, Context act, DialogInterface.OnClickListener listener) {
        if (binder.getScheduledStartTime() - System.currentTimeMillis() > MEPMeetUtil.CHECK_EARlY_DIALOG_TIME) {
            BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(act);
            builder.setTitle(R.string.Start_meeting_early)
                    .setMessage(R.string.Are_you_sure_you_want_to_start_the_meeting_before_its_scheduled_time)
                    .setNegativeButton(R.string.Cancel, null)
                    .setPositiveButton(R.string.Start, listener);
            builder.show();
            return true;
        }
        return false;
    }

    /**
     * Opens the details screen for a result with request code 133. The meet is copied into a
     * parcelable value object, because the entity itself is not put into the bundle.
     */
    public static void showMeetDetail(Context meetingPanelView, Fragment fragment, UserBinder vo, boolean isRestart) {
        if (vo == null) {
            return;
        }
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(vo);
        Bundle lunchBundle = new Bundle();
        lunchBundle.putParcelable("arg_meet_from_calendar", Parcels.wrap(userBinderVO));
        // The restart flag travels to the details fragment under this key, next to the meet.
        lunchBundle.putBoolean("start_meet_is_restart_flag", isRestart);

        UIDevice
                .showAdaptiveUIForResult(meetingPanelView, fragment, 133, Navigator
                                .getActivity(8),
                        MeetFlowDetailsFragment.class.getName(), lunchBundle, "MeetDetails");
    }

    /**
     * Same screen and same meet argument as above, but without a result callback or restart flag.
     */
    public static void showMeetDetail(Context meetingPanelView, UserBinder vo) {
        if (vo == null) {
            return;
        }
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(vo);
        Bundle lunchBundle = new Bundle();
        lunchBundle.putParcelable("arg_meet_from_calendar", Parcels.wrap(userBinderVO));
        UIDevice
                .showAdaptiveUI(meetingPanelView, Navigator
                                .getActivity(8),
                        MeetFlowDetailsFragment.class.getName(), lunchBundle, "MeetDetails");
    }

    public static void showMeetDetailFromSearch(Context meetingPanelView, UserBinder vo) {
        if (vo == null) {
            return;
        }
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(vo);
        Bundle lunchBundle = new Bundle();
        lunchBundle.putParcelable("arg_meet_from_calendar", Parcels.wrap(userBinderVO));
        // The extra "arg_handler" flag is what sets the search entry point apart from the plain
        // showMeetDetail.
        lunchBundle.putBoolean("arg_handler", true);
        UIDevice
                .showAdaptiveUI(meetingPanelView, Navigator
                                .getActivity(8),
                        MeetFlowDetailsFragment.class.getName(), lunchBundle, "MeetDetails");
    }

    /**
     * Uses the application context, so it needs no caller context. iJoined picks the "unable to
     * join" text, otherwise the "unable to start" text.
     */
    public static void showMeetInProgressAlert(boolean iJoined) {
        Context context = ApplicationDelegate.getContext();
        MXAlertDialog.showAlert(context, ApplicationDelegate.getString(iJoined ?
                R.string.Msg_Unable_Join_Meet : R.string.Msg_Unable_Start_Meet), null);
    }

    /**
     * True only when the current user owns the meet, is its sole member, and is an external user.
     * A null meet gives false before the profile is read.
     */
    public static boolean isOnlyClientHostInMeet(UserBinder meet) {
        return meet != null && meet.isOwner() && meet.getMemberCount() == 1 && MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser();
    }

    /**
     * The window ends 1 ms before this meet's start, so this occurrence is excluded. The last
     * element is then the closest earlier one; 0 means this is the first occurrence.
     */
    public static long getPreviousMeetStartDateTime(UserBinder meet) {
        UserBinder originalmeet = meet.getOriginalRecurringMeet();
        Calendar calendartemp = Calendar.getInstance();
        calendartemp.setTimeInMillis(originalmeet.getScheduledStartTime());
        long startTime = calendartemp.getTimeInMillis();
        calendartemp.setTimeInMillis(meet.getScheduledStartTime() - 1);

        long endTime = calendartemp.getTimeInMillis();

        IcalParserImpl ipc = new IcalParserImpl();
        long[] times = ipc.parse(originalmeet.getTimezone(), originalmeet.getRRule(), originalmeet.getMeetExDate(), originalmeet.getScheduledStartTime(), startTime, endTime, true);
        return times != null && times.length > 0 ? times[times.length - 1] : 0;
    }

    /**
     * Works on this meet's own start, not on the series: it moves back one day in the default time
     * zone and sets 23:59:59.999. Example: a meet at 09:00 gives 23:59:59.999 of the day before.
     */
    public static Date getPreviousDayDateTime(UserBinder meet) {
        Date previousDate = new Date(meet.getScheduledStartTime());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(previousDate.getTime());
        calendar.add(Calendar.DATE, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * Returns the end of the previous occurrence's day, or null when there is no earlier
     * occurrence.
     */
    public static Date getPreviousMeetDateTimeWithLaseSecond(UserBinder meet) {
        long previouTime = getPreviousMeetStartDateTime(meet);
        if (previouTime != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(previouTime);
            //set to the last millisecond of the day
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            return calendar.getTime();
        } else {
            return null;
        }
    }

    /**
     * The window starts 1 ms after this meet ends and runs 31 days from there. An occurrence that
     * begins before this one ends is therefore not returned. 0 means none was found.
     */
    public static long getNextMeetDateTime(UserBinder meet) {
        UserBinder originalmeet = meet.getOriginalRecurringMeet();
        Calendar calendartemp = Calendar.getInstance();
        calendartemp.setTimeInMillis(meet.getScheduledEndTime() + 1);
        long startTime = calendartemp.getTimeInMillis();
        calendartemp.add(Calendar.DATE, 31);
        long endTime = calendartemp.getTimeInMillis();

        IcalParserImpl ipc = new IcalParserImpl();
        long[] times = ipc.parse(originalmeet.getTimezone(), originalmeet.getRRule(), originalmeet.getMeetExDate(), originalmeet.getScheduledStartTime(), startTime, endTime, true);
        return times != null && times.length > 0 ? times[0] : 0;
    }

    /**
     * Wraps getNextMeetDateTime as a Date, turning the 0 sentinel into null.
     */
    public static Date getNextMeetStartDateTime(UserBinder meet) {
        Date date = null;
        long startTime = getNextMeetDateTime(meet);
        if (startTime != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime);
            date = calendar.getTime();
        }
        return date;
    }

    /**
     * Adds one calendar day to this meet's start and keeps the time of day unchanged. Example:
     * 14:00 gives 14:00 the next day.
     */
    public static Date getNextDayStartDateTime(UserBinder meet) {
        Date nextDate = new Date(meet.getScheduledStartTime());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(nextDate.getTime());
        calendar.add(Calendar.DATE, 1);

        return calendar.getTime();
    }

    /**
     * Fills the repeat entity's selected days from the start time in the given time zone, rather
     * than the device zone. Other frequency types keep their existing selection.
     */
    public static void getRepeatInitValue(TimeZone timeZone, long startTime, RepeatEntity repeatEntity) {

        Calendar startCal = new GregorianCalendar();
        startCal.setTimeZone(timeZone);
        startCal.setTimeInMillis(startTime);

        List<String> selectDays = new ArrayList<>();

        // weekly: select the start week day; monthly: select the start day of month
        if ((repeatEntity.getFreqType() == 2)) {
            selectDays.add(AndroidUtils.getWeekName(startCal.get(Calendar.DAY_OF_WEEK)));
            repeatEntity.setSelectDays(selectDays);
        } else if (repeatEntity.getFreqType() == 3) {
            // Day of month as text. Example: a start on the 15th selects "15".
            selectDays.add(String.valueOf(startCal.get(Calendar.DATE)));
            repeatEntity.setSelectDays(selectDays);
        }
    }

    /**
     * Finds the first coming occurrence with the same window rule as
     * getFirstComingMeetDateTimeOfRecurringMeet. The meet counts as the immediate next one when
     * that occurrence falls on the same day as the meet's start. No occurrence within 31 days
     * gives false.
     */
    public static boolean isImmediateNextMeetOfRecurringMeet(UserBinder meet) {
        UserBinder originalMeet = meet.getOriginalRecurringMeet();
        Calendar calendar = Calendar.getInstance();
        Date currentDate = new Date();
        calendar.setTime(currentDate);
        long longer = BinderUtil.MEET_EXTENDED_TIME;
        long currentTime = calendar.getTimeInMillis();
        if (currentTime > originalMeet.getScheduledStartTime() && currentTime < originalMeet.getScheduledEndTime() + longer) {
            currentTime = originalMeet.getScheduledStartTime();
        }
        calendar.add(Calendar.DATE, 31);
        long maxDate = calendar.getTimeInMillis();

        IcalParserImpl ipc = new IcalParserImpl();
        long[] time = ipc.parse(originalMeet.getTimezone(), originalMeet.getRRule(), originalMeet.getMeetExDate(), originalMeet.getScheduledStartTime(), currentTime, maxDate, true);
        if (time != null && time.length > 0) {
            long nextMeetStartTime = time[0];
            return DateFormatUtil.isSameDay(nextMeetStartTime, meet.getScheduledStartTime());
        }
        return false;
    }

    /**
     * Builds one list with every invitee marked not joined, followed by roster entries that match
     * no invitee, marked joined. Neither list may be null, because both are iterated directly.
     */
    public static List<MeetParticipantData> mergeMeetInviteMemberAndRoster(List<BinderMember> inviteMembers, List<SessionRoster> rosters) {
        List<MeetParticipantData> dataList = new ArrayList<>();
        Map<String, MeetParticipantData> idToMember = new HashMap<>();
        Map<String, MeetParticipantData> emailToMember = new HashMap<>();
        Map<String, MeetParticipantData> mobileToMember = new HashMap<>();

        for (BinderMember member : inviteMembers) {
            MeetParticipantData data = MeetParticipantData.wrap(member);
            data.setJoined(false);
            dataList.add(data);
            // Index maps let each roster entry be matched in constant time. Invitees sharing an
            // email or phone number overwrite each other, so the later one wins.
            idToMember.put(member.getUserId(), data);
            if (!TextUtils.isEmpty(member.getEmail())) {
                emailToMember.put(member.getEmail(), data);
            }
            if (!TextUtils.isEmpty(member.getPhoneNum())) {
                mobileToMember.put(member.getPhoneNum(), data);
            }

        }
        for (SessionRoster roster : rosters) {
            String userId = roster.getUserId();
            String email = roster.getEmail();
            String mobile = roster.getPhoneNum();
            MeetParticipantData data = null;
            // match invite member list and roster
            if (!TextUtils.isEmpty(userId)) {
                data = idToMember.get(userId);
            } else if (!TextUtils.isEmpty(email)) {
                data = emailToMember.get(email);
            } else if (!TextUtils.isEmpty(mobile)) {
                data = mobileToMember.get(mobile);
            }
            if (data != null) {
                data.setJoined(true);
            } else {
                // add the roster as a joined participant
                data = MeetParticipantData.wrap(roster);
                data.setJoined(true);
                dataList.add(data);
                if (!TextUtils.isEmpty(userId)) {
                    idToMember.put(userId, data);
                }
                if (!TextUtils.isEmpty(email)) {
                    emailToMember.put(email, data);
                }
                if (!TextUtils.isEmpty(mobile)) {
                    mobileToMember.put(mobile, data);
                }
            }
        }
        return dataList;
    }

    /**
     * Sends status value 10 for the meet's binder id. No callback is passed, so the caller learns
     * nothing about success or failure.
     */
    public static void updateRSVPAccepted(UserBinder meet) {
        UserMeetsInteractor interactor = new UserMeetsInteractorImpl();
        interactor.updateAOSMStatus(meet.getBinderId(), 10, null);
    }
}
