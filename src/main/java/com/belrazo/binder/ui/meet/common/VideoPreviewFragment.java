/*
 * Shows a front-camera preview before joining a meet and offers joining with or without video.
 * Arguments select one of two modes: anonymous, using the email, user name, password and session
 * code from newInstanceArgs, or a known meet unwrapped from a UserBinderVO into the static mMeet.
 * Clicks go to the presenter, which answers through navigateToMeet, openAudioCall, showJoinError
 * or onMeetEnded. Each of these ends by finishing the host activity, either directly or from the
 * error dialog's OK button. The camera starts once permissions are granted in onStart, restarts in
 * onResume and stops in onPause.
 */
package com.belrazo.binder.ui.meet.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.cameraview.CameraView;
import com.google.android.material.button.MaterialButton;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.meet.model.Meet;

import org.parceler.Parcels;

public class VideoPreviewFragment extends MvpFragment<VideoPreviewContract.Presenter> implements VideoPreviewContract.View, View.OnClickListener {
    /**
     * Static, so it is shared by every instance; it is set from arguments in onCreate and cleared
     * in onDestroy.
     */
    public static UserBinder mMeet;

    private Toolbar toolbar;
    /**
     * Set once all permissions are granted; onResume only restarts the camera when it is true.
     */
    private boolean permissionGranted;
    private boolean anonymous;
    private CameraView cameraView;
    private ImageView errorImage;
    private MaterialButton joinWithVideoButton;
    private MaterialButton joinWithoutVideoButton;

    /**
     * Always marks the arguments anonymous and stores the meet id under "sessioncode".
     */
    public static Bundle newInstanceArgs(String emailId,String userName,String password,String meetId) {
        Bundle args = new Bundle();
        args.putString("email",emailId);
        args.putString("userName",userName);
        args.putString("password",password);
        args.putString("sessioncode", meetId);
        args.putBoolean("is_anonymous", true);
        return args;
    }

    @Override
    public void navigateToMeet(String meetId) {
        Bundle args = new Bundle();
        Navigator.navigateToMeet(VideoPreviewFragment.this.getContext(), args);
        // Both navigation paths send this local broadcast and then finish the activity, so the
        // preview does not remain open behind the meet.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(
                "action_anonymous_join_close"));
        getActivity().finish();
    }

    @Override
    public void onMeetEnded() {
        // Reuses the join error dialog with code 60020, which selects the meet-ended message.
        showJoinError(60020, "");
    }

    @Override
    public void onClick(View v) {
        // Both buttons take the same path and differ only in the video flag. Anonymous mode joins
        // with the stored credentials and session code. Otherwise a UC meet joins as an audio call
        // and any other meet through joinMeet, and nothing happens when the presenter or meet is
        // null.
        if (v.getId() == R.id.join_with_video) {
            if (anonymous && getArguments() != null) {
                Bundle bundle = getArguments();
                mPresenter.joinMeet(bundle.getString("email"),bundle.getString("userName"),bundle.getString("password"),bundle.getString("sessioncode"),true);
            } else {
                if (mPresenter != null && mMeet != null) {
                    if (mMeet.isUCMeet()) {
                        mPresenter.joinAudioCall(true);
                    } else {
                        mPresenter.joinMeet(true);
                    }
                }
            }
        } else if (v.getId() == R.id.join_without_video) {
            if (anonymous && getArguments() != null) {
                Bundle bundle = getArguments();
                mPresenter.joinMeet(bundle.getString("email"),bundle.getString("userName"),bundle.getString("password"),bundle.getString("sessioncode"),false);
            } else {
                if (mPresenter != null && mMeet != null) {
                    if (mMeet.isUCMeet()) {
                        mPresenter.joinAudioCall(false);
                    } else {
                        mPresenter.joinMeet(false);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // A UserBinderVO argument overwrites the static mMeet; without one, mMeet keeps its
        // current value, which is null after a previous instance's onDestroy.
        if (getArguments() != null && getArguments().containsKey("UserBinderVO")) {
            mMeet = ((UserBinderVO) Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"))).toUserBinder();

        }
        if (getArguments() != null && getArguments().containsKey("is_anonymous")) {
            anonymous = getArguments().getBoolean("is_anonymous", false);
        }
        // The presenter is created before any view exists and receives mMeet, which is null when
        // no UserBinderVO has been supplied.
        mPresenter = new VideoPreviewPresenterImpl();
        mPresenter.initialize(mMeet);

        if (anonymous && getArguments() != null) {
            Bundle bundle = getArguments();
            mPresenter.setMeetId(bundle.getString("sessioncode"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_preview, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static field keeps a later instance without a UserBinderVO argument from
        // reusing this meet.
        mMeet = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes the whole activity; the item is still passed on to
        // super.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the preview whenever the fragment leaves the foreground; onResume reopens it.
        cameraView.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only when permission was already granted and the camera is closed. It also
        // requires MXCamerasUtil.getFrontCameraId() to equal CAMERA_FACING_FRONT; otherwise the
        // error image stays shown.
        if (!cameraView.isCameraOpened() && permissionGranted) {
            if (MXCamerasUtil.getFrontCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraView.setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
                cameraView.start();
                setErrorVisible(false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The error image is shown first and hidden only once the camera starts, so a refused
        // permission leaves it visible.
        setErrorVisible(true);
        // Only the all-granted case is handled. If any permission is refused, permissionGranted
        // stays false and the camera never starts.
        mPermissionHelper.checkAndRequestPermissions(getActivity(), 20210, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                permissionGranted = true;
                if (MXCamerasUtil.getFrontCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraView.setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
                    cameraView.start();
                    setErrorVisible(false);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.tool_bar);
        toolbar.setTitle(null);
        setupToolbar();
        cameraView = view.findViewById(R.id.video_preview);
        cameraView.setPreviewCallback(new CameraView.PreviewCallback() {
            @Override
            public void onDataAvailable(byte[] data, int width, int height, int orientation, int format) {
            }
        });
        errorImage = view.findViewById(R.id.iv_error);
        joinWithVideoButton = view.findViewById(R.id.join_with_video);
        joinWithVideoButton.setOnClickListener(this);
        joinWithoutVideoButton = view.findViewById(R.id.join_without_video);
        joinWithoutVideoButton.setOnClickListener(this);
        // Called last so the presenter can work with the already-bound views.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void openAudioCall(Meet meet, Bundle bundle) {
        Navigator.navigateToAudioCall(getActivity(), meet, bundle);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(
                "action_anonymous_join_close"));
        getActivity().finish();
    }

    @Override
    public void showAlert(String message) {
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(), message, null);
    }

    @Override
    public void showJoinError(int errorCode, String errorMessage) {
        String message;
        // Codes map to messages: 4 gives the participant-limit text, 60020 meet ended, 60030
        // incorrect password, and any other code, such as 5, the generic check-the-meet-ID text.
        if (errorCode == 4) {
            message = ApplicationDelegate.getString(R.string.you_cannot_join_this_because_it_has_reached_the_maximum_participant_limit_please_contact_the_host_fo);
        } else if (errorCode == 60020) {
            message = ApplicationDelegate.getString(R.string.Meet_ended);
        } else if (errorCode == 60030) {
            message = ApplicationDelegate.getString(R.string.Incorrect_meeting_password);
        } else {
            message = ApplicationDelegate.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again);
        }

        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getActivity());
        // The dialog cannot be cancelled, and OK finishes the activity only if the fragment is
        // still attached.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
        builder.show();
    }

    private void setErrorVisible(boolean visible) {
        if (errorImage != null) {
            errorImage.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setupToolbar() {
        // Skipped when detached; the host must be an AppCompatActivity for these casts.
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(null);
            toolbar.setNavigationIcon(R.drawable.chat_action_close);
            // The multiply color's RGB is zero, so LightingColorFilter drops the icon's own color
            // and paints it in the add color #8A8A8E while keeping its alpha.
            toolbar.getNavigationIcon().setColorFilter(new LightingColorFilter(0xff000000, Color.parseColor("#8A8A8E")));
        }
    }
}
