/*
 * Shows a full-screen ringing screen for an incoming meet. It wakes the device, shows over the
 * lock screen, and rings and vibrates while in the foreground. It finishes when the screen turns
 * off, a user joins or the meet ends. initRinger builds the views from abstract hooks that
 * subclasses supply (topic, owner, meet id and the normal-meet check), so those hooks and
 * mPresenter must be ready before onCreate reaches it. Accept and decline clicks go to subclass
 * hooks and then notify the notification helper with the meet id. onDestroy releases the player,
 * presenter, receiver and notifications set up here.
 */
package com.belrazo.binder.ui.meet.ring;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.notification.MEPNotificationHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.util.UserPhoneNumberUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MEPUIUtil;
import com.belrazo.util.Log;
import com.skyfishjy.library.RippleBackground;

import mehdi.sakout.fancybuttons.FancyButton;

public abstract class AbsRingerActivity extends MXActivity implements MeetRingView, View.OnClickListener {
    private static final String TAG = AbsRingerActivity.class.getSimpleName();

    /**
     * Boolean intent extra; when true, initRinger calls onAccept right after the screen is built.
     */
    public static final String EXTRA_AUTO_ACCEPT = "auto_accept";

    private boolean ringing = true;

    protected static final int RC_ACCEPT = 8210;
    protected TextView mTvBrandName;
    protected Space mSpace4;

    /**
     * Finishes the screen through super.finish(), not finish(), once the display turns off; it is
     * registered in initRinger and unregistered in onDestroy.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                stopRing();
            }
        }
    };
    /**
     * Looping ringtone; it stays null when MediaPlayer.create fails, so each use checks for null.
     */
    private MediaPlayer ringtonePlayer;
    private Vibrator vibrator;
    private MXAvatarImageView avatarView;
    protected View mRootView;
    private Space spacer;
    private TextView subtitleView;
    private RippleBackground rippleBackground;
    private TextView statusView;

    private ImageView meetAvatarView;
    private TextView callerNameView;
    protected MeetRingPresenter mPresenter;
    private FancyButton acceptButton;
    private TextView declineTextView;
    private FancyButton declineButton;

    /**
     * Picks the target activity by Navigator key 5 when meetType is empty and by key 22 otherwise;
     * an empty userId adds no extra. Starting an activity from an Application context requires
     * FLAG_ACTIVITY_NEW_TASK, hence the flag.
     */
    public static Intent getStartIntent(Context context, String userId, String meetType) {
        Intent intent = new Intent(context, Navigator.getActivity(TextUtils.isEmpty(meetType) ? 5 : 22));
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (!TextUtils.isEmpty(userId)) {
            intent.putExtra("user_id", userId);
        }
        return intent;
    }

    public static void navigateToMeet(Context context) {
        Log.d(TAG, "navigateToMeet: ");
        Navigator.navigateToMeet(context, null);
    }

    /**
     * Opens the meet screen with no binder argument, then finishes this ringer through
     * super.finish().
     */
    @Override
    public void navigateToMeet() {
        navigateToMeet(this);
        stopRing();
    }

    @Override
    public void enterWaitingRoom(BinderObject binder, String message) {

    }

    @Override
    public void showNotAvailable(BinderObject binder) {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void onUserJoined() {
        Log.d(TAG, "onUserJoined: ");
        stopRing();
    }

    @Override
    public void onMeetEnded() {
        stopRing();
    }

    /**
     * False when there is no intent; otherwise it reads the fromNormalMIA extra, defaulting to
     * false.
     */
    protected boolean isFromNormalMIA() {
        if (getIntent() == null) {
            return false;
        }
        return getIntent().getBooleanExtra("fromNormalMIA", false);
    }

    /**
     * Reports false while mPresenter is null, so initRinger then shows the real caller name and
     * identity subtitle.
     */
    protected boolean isPrivacyPushEnabled() {
        return mPresenter != null && mPresenter.isPrivacyPushEnabled();
    }

    protected boolean canShowDisplayID() {
        return mPresenter != null && mPresenter.canShowDisplayID();
    }

    protected boolean isLoggedOut() {
        return false;
    }

    protected abstract String getMeetTopic();

    protected abstract boolean isNormalMeet();

    protected abstract BinderMember getOwner();

    protected abstract String getMeetId();

    /**
     * A new intent rebuilds the whole layout and reruns all setup through initRinger.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        initRinger(intent);
    }

    /**
     * Rebuilds everything on each call: the window flags that show the screen over the lock screen
     * and turn it on, the screen-off receiver, a fresh looping ringtone player and all view
     * bindings. The abstract hooks and presenter queries it calls must already work. Normal meets
     * show the meet avatar, the status and the topic; other calls show the owner's avatar, name
     * and identity subtitle. With privacy push on, the name becomes a generic string and the
     * subtitle is skipped.
     */
    private void initRinger(Intent intent) {
        // setShowWhenLocked and setTurnScreenOn exist from API 27 (O_MR1); older releases get the
        // keep-screen-on window flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);

        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }

        // These keyguard and wake flags are added on every release, on top of the branch above.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_ringing);

        mRootView = findViewById(R.id.MX_RootView);

        ringing = true;
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, intentFilter);

        ringtonePlayer = MediaPlayer.create(this, R.raw.meetcalling);
        if (ringtonePlayer != null)
            ringtonePlayer.setLooping(true);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        rippleBackground = (RippleBackground) findViewById(R.id.ripple);
        meetAvatarView = (ImageView) findViewById(R.id.iv_meet_avatar);
        callerNameView = (TextView) findViewById(R.id.tv_caller_name);
        subtitleView = findViewById(R.id.tv_caller_subtitle);
        spacer = findViewById(R.id.space3);
        statusView = (TextView) findViewById(R.id.tv_status);

        // Decline button
        declineButton = (FancyButton) findViewById(R.id.btn_decline);
        declineButton.setOnClickListener(this);
        // Both buttons start disabled; enableButtons below enables them in either branch, after
        // the other views are bound.
        declineButton.setEnabled(false);
        Drawable drawable = ApplicationDelegate.getDrawable(R.drawable.tel_calling_dismiss);
        // Multiplying by black and adding white turns every pixel of the icon white while keeping
        // its alpha.
        drawable.setColorFilter(new LightingColorFilter(Color.BLACK, Color.WHITE));
        declineButton.setIconResource(drawable);

        // Accept button
        acceptButton = (FancyButton) findViewById(R.id.btn_accept);
        acceptButton.setBackgroundColor(ApplicationDelegate.getColor(R.color.meet_ring_accept_bg));
        acceptButton.setOnClickListener(this);
        acceptButton.setEnabled(false);

        avatarView = (MXAvatarImageView) findViewById(R.id.iv_avatar);
        declineTextView = (TextView) findViewById(R.id.tv_decline);
        mTvBrandName = (TextView) findViewById(R.id.tv_caller_brand_name);
        mTvBrandName.setVisibility(View.VISIBLE);
        mSpace4 = (Space) findViewById(R.id.space4);

        if (isNormalMeet()) {
            // update button state
            enableButtons();
            statusView.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
            meetAvatarView.setVisibility(View.VISIBLE);
            // An empty or null topic shows the Unknown string, even when privacy push is on.
            if (TextUtils.isEmpty(getMeetTopic())) {
                callerNameView.setText(R.string.Unknown);
            } else {
                if (isPrivacyPushEnabled()) {
                    Log.i(TAG, "onNewIntent: privacy push enabled");
                    callerNameView.setText(R.string.Someone_is_calling_you);
                } else {
                    callerNameView.setText(getMeetTopic());
                }
            }
        } else {
            // update button state
            enableButtons();
            BinderMember caller = null;
            statusView.setVisibility(View.GONE);
            caller = getOwner();
            // With site names enabled, the meet avatar replaces the caller's picture. Otherwise a
            // null owner falls back to the default avatar, and a known owner gets the cached image
            // with initials.
            if (AndroidUtils.isSiteNameEnabled(this)) {
                meetAvatarView.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.GONE);
            } else {
                meetAvatarView.setVisibility(View.GONE);
                avatarView.setVisibility(View.VISIBLE);
                avatarView.setBorderWidth(2);
                if(caller == null){
                    avatarView.setAvatarPictureResource(R.drawable.user_default_avatar);
                } else {
                    String imageUri = UserAvatarUtil.getCachedAvatar4x(caller);
                    avatarView.setAvatarPicture2x(imageUri, UserNameUtil.getInitials(caller.getFirstName(), caller.getLastName()));
                }
            }
            // The name line is hidden when there is no owner or the owner's name is empty.
            if (caller != null && !TextUtils.isEmpty(caller.getName())) {
                if (isPrivacyPushEnabled()) {
                    Log.i(TAG, "onNewIntent: privacy push enabled");
                    callerNameView.setText(R.string.Someone_is_calling_you);
                } else {
                    callerNameView.setText(caller.getName());
                }
                callerNameView.setVisibility(View.VISIBLE);
            } else {
                callerNameView.setVisibility(View.GONE);
            }
            if (caller != null && !isPrivacyPushEnabled()) {
                showIdentitySubtitle(caller);
            }
        }

        // Runs after the view setup, so onAccept receives the bound accept button and finds the
        // layout ready.
        if (intent != null && intent.getBooleanExtra(EXTRA_AUTO_ACCEPT, false)) {
            onAccept(acceptButton);
        }
    }

    protected abstract void onAccept(View v);

    protected abstract void onDecline(View v);

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ringtone and vibration only run while the screen is in the foreground; onResume restarts
        // them.
        clearKeepScreenOn();
        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
            ringtonePlayer.pause();
        }
        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        keepScreenOn();

        // start vibration
        if (AndroidUtils.isVibrateOn(this) && vibrator.hasVibrator()) {
            // Vibrator pattern: 0 ms delay, 1000 ms on, 1000 ms off. Repeat index 0 loops it from
            // the start until cancelled.
            long[] pattern = { 0, 1000, 1000 };
            vibrator.vibrate(pattern, 0);
        }

        // start ringtone
        if(AndroidUtils.isRingerOn(this) && !LiveMeetManager.isMeetInProgress()) {
            if (ringtonePlayer != null && !ringtonePlayer.isPlaying()) {
                ringtonePlayer.start();
            }
        }
    }

    /**
     * Cancels notification id 4112 before finishing. stopRing, dismiss and navigateToMeet call
     * super.finish directly and skip this step, though onDestroy's cleanup cancels the same id.
     */
    @Override
    public void finish() {
        ringing = false;

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(4112);
        super.finish();
    }

    @Override
    public void stopRing() {
        super.finish();
    }

    @Override
    public void dismiss() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home key-downs are consumed here and not passed to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle viewReuse) {
        super.onCreate(viewReuse);
        Intent intent = getIntent();
        initRinger(intent);
    }

    /**
     * The decline label reads Dismiss for normal meets or when logged out, and Decline otherwise;
     * each view is null-checked before use.
     */
    private void enableButtons() {
        if (declineButton != null) {
            declineButton.setBackgroundColor(ApplicationDelegate.getColor(R.color.meet_ring_decline_bg));
            declineButton.setIconResource(R.drawable.tel_end_call);
            declineButton.setEnabled(true);
        }

        if (declineTextView != null) {
            if (isNormalMeet() || isLoggedOut()) {
                declineTextView.setText(R.string.Dismiss);
            } else
                declineTextView.setText(R.string.Decline);
        }

        if (acceptButton != null) {
            acceptButton.setEnabled(true);
        }
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Asks MEPUIUtil for the subtitle, using the presenter's display-ID and contact-info
     * permissions. An empty result hides both the subtitle and its spacer; any other result shows
     * them. mPresenter is dereferenced directly, so it must be set whenever this runs.
     */
    private void showIdentitySubtitle(final BinderMember caller) {
        String identity = MEPUIUtil.getIdentitySubtitle(caller, canShowDisplayID(), mPresenter.canShowContactInfo(caller));
        if (TextUtils.isEmpty(identity)) {
            if (subtitleView != null) {
                subtitleView.setVisibility(View.GONE);
            }
            if (spacer != null) {
                spacer.setVisibility(View.GONE);
            }
        } else {
            if (subtitleView != null) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(identity);
            }
            if (spacer != null) {
                spacer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tears down in one place: clears the last ring call in RingManager, unregisters the
     * screen-off receiver, cancels notifications, releases the media player and the presenter, and
     * recycles the avatar image.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RingManager.getInstance().setLastRingCall(null);
        unregisterReceiver(screenOffReceiver);
        cleanup();
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }

        ImageRecycler.recycle(avatarView);
    }


    /**
     * Cancels id 4112, then the notification whose id is the meet id parsed as an integer. A null
     * or non-numeric meet id makes parseInt throw NumberFormatException, which is printed and
     * leaves only the first cancel done.
     */
    private void cleanup() {

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(4112);
        try {
            mNotificationManager.cancel(Integer.parseInt(getMeetId()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the caller's fields in a fixed order. If contact info may be shown or a job title is
     * present, the result is false. Otherwise a display ID (when allowed), email, phone, display
     * email or display phone makes it true. A null owner, privacy push, or none of these fields
     * gives false. Example: no contact permission, empty job title and an email set gives true.
     */
    private boolean shouldShowExtraInfo() {
        BinderMember caller = getOwner();
        if (caller != null && !isPrivacyPushEnabled()) {
            if (MEPUIUtil.canShowContactInfo(caller)) {
                return false;
            } else if (!TextUtils.isEmpty(caller.getJobTitle())) {
                return false;
            } else if (MEPUIUtil.canShowDisplayID() && !TextUtils.isEmpty(caller.getDisplayId())) {
                return true;
            } else if (!TextUtils.isEmpty(caller.getEmail())) {
                return true;
            } else if (!TextUtils.isEmpty(UserPhoneNumberUtil.formatInternational(caller.getPhoneNum()))) {
                return true;
            } else if (!TextUtils.isEmpty(caller.getDisplayEmail())) {
                return true;
            } else if (!TextUtils.isEmpty(UserPhoneNumberUtil.formatInternational(caller.getDisplayPhoneNum()))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setBrandName(String brandName) {
        Log.d(TAG, "setBrandName: name={}", brandName);
        if (!TextUtils.isEmpty(brandName) && AndroidUtils.isSiteNameEnabled(this)) {
            if (shouldShowExtraInfo()) {
                mTvBrandName.setVisibility(View.GONE);
                mSpace4.setVisibility(View.GONE);
            } else {
                mTvBrandName.setText(brandName);
                mTvBrandName.setVisibility(View.VISIBLE);
                mSpace4.setVisibility(View.VISIBLE);
            }
        } else {
            mTvBrandName.setVisibility(View.GONE);
            mSpace4.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_accept) {
            onAccept(v);
            MEPNotificationHelper.getInstance().handleRingingMeet(getMeetId());
        } else if (i == R.id.btn_decline) {
            onDecline(v);
            MEPNotificationHelper.getInstance().handleRingingMeet(getMeetId());
        }
    }

    /**
     * Only a null context stops this. Otherwise it builds an accept-to-join intent for Navigator
     * key 24 carrying the meet ID and user ID, and hands it to
     * MEPUIUtil.forceCheckingSessionTimeout instead of starting it here.
     */
    protected void showSessionExpiredDialog(Activity context, String userId) {
        Log.d(TAG, "showSessionExpiredDialog: activity={}, userId={}", context, userId);
        if (context == null) {
            Log.w(TAG, "showSessionExpiredDialog: invalid context!");
            return;
        }
        Intent intent = new Intent("com.belrazo.action.ACCEPT_TO_JOIN_MEET");
        intent.setClass(this, Navigator.getActivity(24));
        intent.putExtra("meetId", getMeetId());
        intent.putExtra("userId", userId);

        MEPUIUtil.forceCheckingSessionTimeout(intent);
    }
}
