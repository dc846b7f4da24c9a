/*
 * Hosts an audio call, PBX call or live meet fragment, chosen by the intent's call type. It
 * prepares the window for a meet by turning the screen on, extending into the display cutout and
 * routing volume keys to the voice-call stream. On a fresh creation, and only when a flag allows
 * it, it also starts the meet service. On create and on every new intent it asks the manager which
 * permissions are missing and requests them. A grant, reported either through the permission
 * helper listener or through onRequestPermissionsResult, runs one-shot audio and video auto-join
 * blocks. Pausing hides screen sharing and resuming shows it again.
 */
package com.belrazo.binder.ui.meet;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.call.mxaudio.AudioCallFragment;
import com.belrazo.binder.ui.call.uc.PBXCallFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.mepsdk.R;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.ChatClientInternal;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.Arrays;
import java.util.List;

public class LiveMeetActivity extends MXActivity {
    private static final String TAG = LiveMeetActivity.class.getSimpleName();

    /**
     * Read from the intent in onCreate. When true, finishing the activity in onPause also
     * navigates to its parent activity.
     */
    private boolean mForegroundNotification;

    /**
     * Auto-joins audio once. A non-host starts muted only when the meet has mute-participant
     * turned on. A host, or a user with no own roster yet, joins unmuted. It runs only through
     * runJoinAudioBlock, which nulls this field afterwards.
     */
    private Runnable mJoinAudioBlock = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "mJoinAudioBlock: MyRoster = {}", LiveMeetManager.getInst().getMyRoster());
            // we should only auto join audio for participants
            if(LiveMeetManager.getInst().getMyRoster() != null && !LiveMeetManager.getInst().getMyRoster()
                    .isHost()) {
                // Set for every non-host before the meet is queried, whatever mute flag is later
                // passed to joinAudio.
                LiveMeetManager.getInst().mIsMuteAtFirstTime = true;
                // A linked client fetches the meet binder and wraps it in MeetImpl, and otherwise
                // the manager's meet object is fetched. On either path a fetch error falls back to
                // joining unmuted.
                if (ChatClientInternal.isLinked()) {
                    LiveMeetManager.getInst().retrieveMeetBinder(LiveMeetManager.getInst().getMeetId(), true,
                        new Interactor.Callback<UserBinder>() {
                            @Override
                            public void onCompleted(UserBinder userBinder) {
                                Log.i(TAG, "queryMeet: onCompleted");
                                MeetImpl meet = new MeetImpl(userBinder);
                                boolean isMuteAll = meet.hasMuteParticipantOn();
                                autoJoinAudio(isMuteAll);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "queryMeet: errorCode={}, message={}", errorCode, errorMessage);
                                autoJoinAudio(false);
                            }
                        });
                } else {
                    LiveMeetManager.getInst().getMeetObj(new Interactor.Callback<Meet>() {
                        @Override
                        public void onCompleted(Meet meet) {
                            Log.i(TAG, "getMeetObj: onCompleted");
                            // The cast requires getMeetObj to deliver a MeetImpl; any other Meet
                            // implementation would throw here.
                            boolean isMuteAll = ((MeetImpl) meet).hasMuteParticipantOn();
                            autoJoinAudio(isMuteAll);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "getMeetObj: errorCode={}, message={}", errorCode, errorMessage);
                            autoJoinAudio(false);
                        }
                    });
                }
            } else {
                autoJoinAudio(false);
            }
        }
    };

    /**
     * Starts video on the front camera and then resets the manager's video-on flag. Like the audio
     * block, it is run once through runJoinVideoBlock.
     */
    private Runnable mJoinVideoBlock = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "auto start video.");
            final int cameraId = MXCamerasUtil.getFrontCameraId();
            LiveMeetManager.getInst().startVideo(cameraId, null);
            LiveMeetManager.getInst().resetVideoOnFlag();
        }
    };

    /**
     * This method is used to get the activity start intent
     *
     * @param context   The caller context
     * @param data      Used to pass some data with intent
     * @param callType  Call type
     * @return Meet activity start intent
     */
    public static Intent getStartIntent(Context context, Bundle data, int callType) {
        // An application context has no activity task to join, so NEW_TASK is needed to start the
        // activity from it.
        Intent intent = new Intent(context, Navigator.getActivity(4));
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (data != null) {
            intent.putExtras(data);
        }
        // Written after the extras are copied, so a call_type already present in data is
        // overwritten by the argument.
        intent.putExtra("call_type", callType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        // add this flag to turn the screen on when this activity is shown
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // enable this activity to set content
            // out of the display cutout screen
            WindowManager.LayoutParams lp = win.getAttributes();
            // On Android P and later, short-edges mode lets the layout extend into the cutout area
            // along the short screen edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            win.setAttributes(lp);
        }

        // The service will be started only when the value is true
        if (savedInstanceState == null && Flaggr.getInstance().isEnabled(R.bool.enable_meet_service)) {
            LiveMeetManager.getInst().startMeetService(this);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This is a process-wide WebView setting that takes effect only if set before any
            // WebView is created, so it runs before the content view is inflated.
            WebView.enableSlowWholeDocumentDraw();
        }

        super.setContentView(R.layout.activity_live_meet);

        Bundle bundle = null;
        Intent intent = getIntent();
        if (intent != null) {
            mForegroundNotification = intent.getBooleanExtra("meet_foreground_notification", false);
            bundle = intent.getExtras();
        }

        // A fragment already in MX_RootView, for example one restored after recreation, is kept as
        // is. A different call type in the intent does not replace it.
        AbsMeetFragment meetFragment = (AbsMeetFragment) FragmentUtil.findFragmentById(getSupportFragmentManager(),
                R.id.MX_RootView);
        if (meetFragment == null) {
            // Example: with no intent, or no call_type extra, getCallType returns 2, which falls
            // to the default branch and adds a LiveMeetFragment.
            int callType = getCallType(intent);
            switch (callType) {
                case 0:
                    FragmentUtil.addFragmentById(getSupportFragmentManager(), new AudioCallFragment(),
                            bundle, "AudioCallFragment", R.id.MX_RootView);
                    break;
                case 1:
                    FragmentUtil.addFragmentById(getSupportFragmentManager(), new PBXCallFragment(),
                            bundle, "PBXCallFragment", R.id.MX_RootView);
                    break;
                default:
                    FragmentUtil.addFragmentById(getSupportFragmentManager(), new LiveMeetFragment(),
                            bundle, "LiveMeetFragment", R.id.MX_RootView);
            }
        }

        // Volume keys control the voice-call stream while this activity lives, and onDestroy
        // switches them back to the default stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        requestMeetPermissions();
    }

    @Override
    protected boolean isAutoRotate() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Permissions are checked again for the new intent. The join blocks are one-shot, though,
        // so once they have run, a later grant does not run them again.
        requestMeetPermissions();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Acting only when finishing means a pause caused by going to the background leaves
        // navigation alone.
        if (super.isFinishing() && mForegroundNotification) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent == null) {
                return;
            }
            // If the parent activity is not in this task, or this activity is the task root, a new
            // task with the parent's back stack is built. Otherwise the app navigates up within
            // the existing task.
            if (NavUtils.shouldUpRecreateTask(this, upIntent) || super.isTaskRoot()) {
                // Create a new task when navigating up, with a synthesized back stack.
                TaskStackBuilder.create(this)
                        // Add all of this activity's parents to the back stack
                        .addNextIntentWithParentStack(upIntent)
                        .startActivities();
            } else {
                NavUtils.navigateUpTo(this, upIntent);
            }
        }
        // Called on every pause, finishing or not; onResume reverses it with false.
        LiveMeetManager.getInst().hideScreenSharing(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only the request code used in requestMeetPermissions. An empty result array, as
        // from a cancelled request, is ignored.
        if (requestCode == 8225 && grantResults.length > 0) {
            Log.d(TAG, "onRequestPermissionsResult: permissions={}, grantResults={}", permissions, grantResults);
            List<String> permissionList = Arrays.asList(permissions);
            // Looks each permission up by name, because the arrays hold only the permissions
            // actually requested; an absent one gives -1 and is skipped. Example: a request for
            // [CAMERA, RECORD_AUDIO] with results [GRANTED, DENIED] sets the once-joined audio
            // flag and runs the video block.
            int index = permissionList.indexOf(Manifest.permission.RECORD_AUDIO);
            Log.d(TAG, "onRequestPermissionsResult: index={}", index);
            if (index != -1) {
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "onRequestPermissionsResult: mJoinAudioBlock");
                    runJoinAudioBlock();
                } else {
                    Log.d(TAG, "RECORD_AUDIO permission denied");
                    // A denial still sets the manager's once-joined audio flag instead of joining.
                    LiveMeetManager.getInst().setOnceJoinedAudio(true);
                }
            }

            index = permissionList.indexOf(Manifest.permission.CAMERA);
            Log.d(TAG, "onRequestPermissionsResult: index={}", index);
            if (index != -1) {
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    runJoinVideoBlock();
                } else {
                    Log.d(TAG, "CAMERA permission denied");
                    LiveMeetManager.getInst().setOnceJoinedVideo(true);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LiveMeetManager.getInst().hideScreenSharing(false);
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
    }

    private void requestMeetPermissions() {
        // The manager decides which permissions to request. An empty list skips the request, and
        // then neither join block is started from here.
        List<String> permissions = LiveMeetManager.getInst().requestPermissions();
        if (!permissions.isEmpty()) {
            mPermissionHelper.checkAndRequestPermissions(this, permissions.toArray(new String[0]),
                    8225,
                    new PermissionHelper.ResultListener() {

                        @Override
                        public void onAllPermissionsGranted(int requestCode) {
                            // Only the permissions in this request decide which blocks run; for
                            // example, a camera-only request never triggers the audio join.
                            if (permissions.contains(Manifest.permission.RECORD_AUDIO)) {
                                Log.i(TAG, "onCreate: mJoinAudioBlock");
                                runJoinAudioBlock();
                            }

                            if (permissions.contains(Manifest.permission.CAMERA)) {
                                runJoinVideoBlock();
                            }
                        }
                    });
        }
    }

    /**
     * The second argument to joinAudio is always true. Both result callbacks only log, so a failed
     * auto-join is not retried.
     */
    private void autoJoinAudio(boolean isMuteAtFirstTime) {
        LiveMeetManager.getInst().joinAudio(isMuteAtFirstTime, true,
            new LiveMeetManager.OnAudioAutoJoinCallback() {
                @Override
                public void onAudioAutoJoined() {
                    Log.d(TAG, "onAudioAutoJoined: ");
                }

                @Override
                public void onAudioAutoJoinFailed(SessionError err) {
                    Log.e(TAG, "onAudioAutoJoinFailed: err={}", err);
                }
            });
    }

    private void runJoinAudioBlock() {
        Log.i(TAG, "runJoinAudioBlock: ");
        // Nulling the field after the first run makes any later report of the same grant do
        // nothing, whether it comes from the helper listener or from onRequestPermissionsResult.
        if (mJoinAudioBlock != null) {
            mJoinAudioBlock.run();
            mJoinAudioBlock = null;
        }
    }

    private void runJoinVideoBlock() {
        Log.i(TAG, "runJoinVideoBlock: ");
        if (mJoinVideoBlock != null) {
            mJoinVideoBlock.run();
            mJoinVideoBlock = null;
        }
    }

    /**
     * Returns 2 for a missing intent or a missing extra, which selects LiveMeetFragment in
     * onCreate.
     */
    private int getCallType(Intent intent) {
        if (intent == null) {
            return 2;
        }

        return intent.getIntExtra("call_type", 2);
    }

    /**
     * This method is used to get the activity start intent
     *
     * @param context          The caller context
     * @param data             Used to pass some data with intent
     * @param floatOrientation Floating orientation
     * @param callType         Call type
     * @return Meet activity start intent
     */
    public static Intent getStartIntent(Context context, Bundle data, int floatOrientation, int callType) {
        Intent intent = new Intent(context, Navigator.getActivity(4));
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (data != null) {
            intent.putExtras(data);
        }
        // Adds the floating orientation as well, and otherwise builds the same intent as the
        // three-argument overload.
        intent.putExtra("floating_orientation", floatOrientation);
        intent.putExtra("call_type", callType);
        return intent;
    }
}
