package com.belrazo.binder.ui.meet.telephony;

import android.content.Context;

import com.belrazo.binder.ui.base.MvpView;

/*
    This is the DialInView interface which defines the methods to fetch data within the DialInFragment class that
    displays a telephone number for dial-in.
 */
public interface DialInView extends MvpView {
    /**
     * The fragment's own getContext implements this.
     */
    Context getContext();

    /**
     * DialInFragment ignores empty values and keeps the text already shown.
     */
    void setLocationNumber(String location, String number);
    void setMeetId(String id);
    void setParticipantNumber(String number);
    void setMeetPassword(String password);

    /**
     * Receives the full dial string with pauses and tones, not just the call-in number.
     */
    void dial(String number);
}
