package com.belrazo.binder.ui.call.uc;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.sdk2.meet.model.CallState;

/**
 * The MVP view interface of incoming Call
 */
public interface IncomingCallView extends MvpView {
    /**
     * close this activity
     */
    void dismiss();

    /**
     * update the call status and determine whether to adjust the UI
     * @param newState the new call state
     */
    void onCallStateChanged(CallState newState);

}
