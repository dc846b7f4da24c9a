/*
 * Presenter for the ringing screen. initialize stores the call and registers on the default
 * EventBus, onViewCreate attaches the view, and onViewDestroy and cleanup undo those two steps.
 * UPDATE call events are forwarded to the view as state changes, and declining goes through
 * ChatClientImpl.rejectCall.
 */
package com.belrazo.binder.ui.call.uc;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.chat.impl.ChatClientImpl;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IncomingCallPresenterImpl implements IncomingCallPresenter {

    private static final String TAG = "IncomingCallPresenterImpl";

    /**
     * Null before onViewCreate and after onViewDestroy. Every use checks it first.
     */
    private IncomingCallView view;

    private Call call;

    @Override
    public void cleanup() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void declineCall() {
        // Only a failed reject closes the view here. After a successful reject, closing relies on
        // a later state update reaching onCallStateChanged.
        ChatClientImpl.getInstance().rejectCall(call, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "rejectCall: completed");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "rejectCall: errorCode={}, errorMsg={}", errorCode, errorMessage);

                if (view != null) {
                    view.dismiss();
                }
            }
        });

    }

    /**
     * Delivered on the main thread, so the view can touch the UI directly. Only UPDATE events are
     * handled, and the state passed on is taken from the event's call, not the stored one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(PBXCallManager.CallEvent event) {
        if (event.getEventType() == PBXCallManager.CallEventType.UPDATE) {
            Log.i(TAG, "onCallUpdated");

            if (view != null) {
                view.onCallStateChanged(event.getCall().getState());
            }
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void initialize(Call call) {
        this.call = call;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreate(IncomingCallView view) {
        this.view = view;
    }
}
