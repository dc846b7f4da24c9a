/*
 * Starts a meeting without its own screen by acting as the CallNowView of a CallNowPresenterImpl.
 * The constructor builds the presenter and attaches this object as its view; start() then asks the
 * presenter to start the meet with the stored topic, binder, config and contacts. The presenter
 * answers through the callbacks here with progress HUDs on the held activity, toasts, alerts, or
 * navigation to the meet or audio call screen. The constructor must finish before start() is
 * called.
 */
package com.belrazo.mepsdk.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.impl.UserImpl;

import java.util.List;

public class MeetStarterWrapper implements CallNowView {

    private Activity activity;
    private CallNowPresenter presenter;
    private String topic;
    private CallModel.CallConfig config;

    private List<ContactInfo> contacts;

    /**
     * A null topic is replaced by the _Meet string formatted with the current user's name.
     */
    public MeetStarterWrapper(Activity activity, String topic, CallModel.CallConfig config, List<ContactInfo> contacts) {
        this.activity = activity;
        this.topic = topic != null ? topic :
                ApplicationDelegate.getString(R.string._Meet, MyProfileInteractorImpl.getInstance().getCurrentUser().getName());
        this.config = config;
        this.contacts = contacts;

        presenter = new CallNowPresenterImpl();
        // The presenter is initialised and given this view before start() can trigger any
        // callback.
        presenter.initialize(null);
        presenter.onViewCreate(this);
    }


    /**
     * A null activity makes this a no-op; otherwise a wrapper is built with the default topic and
     * started at once.
     */
    public static void startMeetWithPermissions(Activity activity, CallModel.CallConfig config, List<ContactInfo> contacts) {
        if (activity == null) {
            return;
        }
        MeetStarterWrapper wrapper = new MeetStarterWrapper(activity, null, config, contacts);
        wrapper.start();
    }

    @Override
    public void hideProgress() {
        MXProgressHUD.dismiss();
    }

    @Override
    public void navigateToCall(UserObject contact) {
        Bundle arguments = new Bundle();
        UserImpl peerUser = new UserImpl(contact);
        arguments.putParcelable("call_peer_user", peerUser);
        // The peer is wrapped as a UserImpl under the "call_peer_user" key and navigation uses the
        // application context, not the activity.
        Navigator.navigateToAudioCall(activity.getApplicationContext(), null, arguments);
    }

    @Override
    public void navigateToMeet() {
        // Audio and video flags from config are handed to LiveMeetManager before navigating;
        // config must not be null here or in start().
        LiveMeetManager.getInst().setMeetFlags(config.isAudioOn, config.isVideoOn);
        Navigator.navigateToMeet(ApplicationDelegate.getContext(), null);
    }

    @Override
    public void onClose() {
        // Releases the HUD tied to this activity when the presenter closes, unlike hideProgress,
        // which only dismisses it.
        MXProgressHUD.destroy(activity);
    }

    @Override
    public void setAttendeeItems(List<ContactInfo> contacts) {

    }

    @Override
    public void showAlert() {
        MXAlertDialog.showAlert(activity.getApplicationContext(),
                activity.getString(R.string.There_is_a_problem_connecting_to_the_network_Please_check_your_network_connectivity_and_try_again),
                null);
    }

    @Override
    public void showAudioCallProgress() {
        MXProgressHUD.show(activity, ApplicationDelegate.getString(R.string.Connecting));
    }

    @Override
    public void showError(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(activity);
    }

    @Override
    public void showSomethingWentWrong() {
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Something_went_wrong_Please_try_again),
                R.string.Dismiss, null);
    }

    @Override
    public void showStartMeetProgress() {
        MXProgressHUD.show(activity, ApplicationDelegate.getString(R.string.Starting));
    }

    @Override
    public void updatePresenceStatus(List<ContactInfo> contacts) {

    }

    public void start() {
        // The binder passed is config.originalBinder, so any existing binder comes from the config
        // rather than a separate argument.
        presenter.startMeet(topic, config.originalBinder, config, contacts);
    }

}
