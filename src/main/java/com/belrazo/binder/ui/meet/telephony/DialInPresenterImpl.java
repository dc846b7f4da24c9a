/*
 * Fills the dial-in screen from the live meeting state and builds the string handed to the dialer.
 * initialize stores the saved location and number before any view exists. onViewCreate then
 * chooses which call-in entry to show and pushes the meeting id, participant number and password
 * to the view. onSelectPhoneNumber appends meeting id and participant number to the chosen number.
 * The view is cleared in onViewDestroy, and dial is called only while one is attached.
 */
package com.belrazo.binder.ui.meet.telephony;

import android.net.Uri;

import com.belrazo.binder.model.entity.PhoneNumberInfo;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.List;

/*
This class is to implement the DialInPresenterImpl which will be used in the DialInFragment
 */
public class DialInPresenterImpl implements DialInPresenter {
    private static final String TAG = "DialInPresenterImpl";

    private DialInView view;
    /**
     * Saved pair from initialize, may be null: index 0 is compared with locations, index 1 with
     * numbers.
     */
    private String[] args;

    @Override
    public void onSelectPhoneNumber(String number) {
        /**
         * <number1>,,,<meetid>#,,<participantnum>#
         * Take a break (",") after dialing the number to insert a pause. If you need a longer pause, add multiple ","'s to insert longer pauses.
         * Insert a "#" in a string of digits to initiate a tone.
         */
        String phoneCall = number
                + ",,," + LiveMeetManager.getInst().getMeetId() + Uri.encode("#");
        // Example: number 5551234, meet id 123456789 and participant 42 give
        // 5551234,,,123456789%23,,42%23, since Uri.encode turns # into %23. Without a roster the
        // participant part is left out.
        if (null != LiveMeetManager.getInst().getMyRoster()) {
            phoneCall += ",," + LiveMeetManager.getInst().getMyRoster().getParticipantNum() + Uri.encode("#");
        }
        Log.d(TAG, "Call " + phoneCall);

        if (view != null) {
            view.dial(phoneCall);
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void onViewCreate(DialInView view) {
        this.view = view;

        List<PhoneNumberInfo> telephonyCallinNumbers = LiveMeetManager.getInst().getTelephonyCallinNumbers();
        // With no call-in numbers, location and number are not set at all, but the meeting id and
        // the rest still are.
        if (!telephonyCallinNumbers.isEmpty()) {
            // Selection order: first entry whose number equals the saved number, else first whose
            // location equals the saved location, else the first default entry, else entry 0. E.g.
            // a saved London pair whose number is no longer listed picks the first London entry.
            int index = -1;
            if (args != null && args.length > 0) {
                int i = -1;
                for (PhoneNumberInfo it : telephonyCallinNumbers) {
                    i++;
                    if (StringUtils.equals(it.getNumber(), args[1])) {
                        index = i;
                        break;
                    }
                }
                i = -1;
                if (index == -1) {
                    for (PhoneNumberInfo it : telephonyCallinNumbers) {
                        i++;
                        if (StringUtils.equals(it.getLocation(), args[0])) {
                            index = i;
                            break;
                        }
                    }
                }
            }
            if (index == -1) {
                int i = -1;
                for (PhoneNumberInfo it : telephonyCallinNumbers) {
                    i++;
                    if (it.isIs_default()) {
                        index = i;
                        break;
                    }
                }
                if (index == -1) {
                    index = 0;
                }
            }
            this.view.setLocationNumber(telephonyCallinNumbers.get(index).getLocation(), telephonyCallinNumbers.get(index).getNumber());
        }
        this.view.setMeetId(LiveMeetManager.getInst().getMeetId());
        if (null != LiveMeetManager.getInst().getMyRoster()) {
            this.view.setParticipantNumber(String.valueOf(LiveMeetManager.getInst().getMyRoster().getParticipantNum()));
        }
        if (null != LiveMeetManager.getInst().getBinderObject()) {
            this.view.setMeetPassword(LiveMeetManager.getInst().getBinderObject().getMeetPassword());
        }
    }

    @Override
    public void initialize(String[] params) {
        this.args = params;
    }

    @Override
    public void cleanup() {
    }
}
