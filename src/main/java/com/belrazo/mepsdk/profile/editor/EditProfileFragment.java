/*
 * Lets the user edit their first name, last name, job title and avatar, while an
 * EditProfilePresenter loads the current user and performs the save. onViewCreated binds the views
 * and calls the presenter's onViewCreate, which calls back into showUserInfo to fill the fields;
 * only then are the text watchers attached. Typing and picking a photo both rerun hasChanges to
 * enable or disable the save button. A photo comes from the camera (request 3) or the gallery
 * (request 2), is cropped, and then setSelectedPhoto writes it as three sized files. The save
 * click passes the names, the title and those paths to the presenter, which answers with
 * onSaveSuccess or showErrorDialog; the company field is only displayed and is never saved.
 */
package com.belrazo.mepsdk.profile.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the contract's view: it forwards user actions to mPresenter and reports navigation to an
 * optional ActionListener.
 */
public class EditProfileFragment extends MvpFragment<EditProfileContract.Presenter> implements
        View.OnClickListener, EditProfileContract.View {

    /**
     * Host callback: onBackClicked fires for the back button and after a successful save, and
     * showSuccessToast follows it only after a save.
     */
    public interface ActionListener {
        void onBackClicked();

        void showSuccessToast();
    }

    private static final String TAG = "EditProfileFragment";

    private ImageButton leftButton;
    private TextView titleView;
    private ImageButton rightButton;

    private MXAvatarImageView avatarView;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText titleEdit;
    private EditText companyEdit;

    private TextWatcher textWatcher;

    /**
     * Set only by setSelectedPhoto, so a new photo alone can enable saving while the text fields
     * are unchanged.
     */
    private boolean pictureChanged = false;
    /**
     * These stay null until a photo is chosen; the presenter treats any non-empty path as an
     * avatar change and uploads all three.
     */
    private String avatarPath1x;
    private String avatarPath2x;
    private String avatarPath4x;

    private ActionListener actionListener;

    /**
     * Degrees returned by AndroidUtils.readPictureDegree, applied to the cropped bitmap before it
     * is saved; on API 24 and above it is re-read from the crop output.
     */
    private int photoRotation = 0;

    private View firstNameGroup;
    private View lastNameGroup;
    private View titleGroup;
    private View companyGroup;

    /**
     * Built in the constructor so that mPresenter exists before onViewCreated calls onViewCreate
     * on it.
     */
    public EditProfileFragment() {
        mPresenter = new EditProfilePresenter();
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onClick(View v) {
        // Left button navigates back through the listener; right button sends the edits to the
        // presenter.
        int id = v.getId();
        if (id == R.id.btn_left_custom) {
            if (actionListener != null) {
                actionListener.onBackClicked();
            }
        } else if (id == R.id.btn_right_custom) {
            // The names are trimmed before saving, but the job title is passed as typed, while
            // hasChanges compares the title trimmed.
            String firstName = firstNameEdit.getText().toString().trim();
            String lastName = lastNameEdit.getText().toString().trim();
            String jobTitle = titleEdit.getText().toString();
            mPresenter.save(firstName, lastName, jobTitle, avatarPath1x, avatarPath2x, avatarPath4x);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.mep_fragment_edit_profile, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leftButton = view.findViewById(R.id.btn_left_custom);
        leftButton.setOnClickListener(this);
        titleView = view.findViewById(R.id.tv_title_custom);
        titleView.setText(R.string.Edit_Profile);
        rightButton = view.findViewById(R.id.btn_right_custom);
        rightButton.setOnClickListener(this);
        // Starts disabled; only updateSaveButton turns it on, once hasChanges reports an edit or a
        // new photo.
        rightButton.setEnabled(false);
        avatarView = view.findViewById(R.id.edit_profile_avatar);
        // setForceDarkAllowed exists only from API 29, so the call is guarded to keep the avatar
        // out of force-dark recoloring.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            avatarView.setForceDarkAllowed(false);
        }
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any rotation left from an earlier camera shot, so a gallery pick cropped
                // on a device below API 24 is not rotated by a stale value.
                photoRotation = 0;
                showPhotoMenu();
            }
        });

        firstNameEdit = view.findViewById(R.id.edit_profile_first_name);
        lastNameEdit = view.findViewById(R.id.edit_profile_last_name);
        titleEdit = view.findViewById(R.id.edit_profile_title);
        companyEdit = view.findViewById(R.id.edit_profile_company);

        firstNameGroup = view.findViewById(R.id.edit_profile_first_name_group);
        lastNameGroup = view.findViewById(R.id.edit_profile_last_name_group);
        titleGroup = view.findViewById(R.id.edit_profile_title_group);
        companyGroup = view.findViewById(R.id.edit_profile_company_group);

        // Runs before registerTextWatchers so the setText calls in showUserInfo do not trigger
        // updateSaveButton with the initial values.
        mPresenter.onViewCreate(this);
        registerTextWatchers();
    }

    @Override
    public void onDestroyView() {
        // Detaches the shared watcher so the destroyed view's edit texts no longer call back into
        // this fragment.
        if (firstNameEdit != null) {
            firstNameEdit.removeTextChangedListener(textWatcher);
        }
        if (lastNameEdit != null) {
            lastNameEdit.removeTextChangedListener(textWatcher);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(), requestCode={}, resultCode={}", requestCode, resultCode);
        // A cancelled or failed camera, gallery or crop activity leaves the current avatar and
        // paths untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Code 3 matches CameraUtil.takePhoto; the shot is read from taken_picture.jpg in the temp
        // folder, and its rotation is captured before cropping because the crop result is what
        // gets rotated later.
        if (requestCode == 3) {
            File tempOutput = new File(ApplicationDelegate.getTempFolder(),
                    "taken_picture.jpg");
            if (tempOutput.exists()) {
                photoRotation = AndroidUtils.readPictureDegree(tempOutput.getAbsolutePath());
                CameraUtil.cropImage(getActivity(),
                        EditProfileFragment.this,
                        tempOutput.getAbsolutePath());
            }
        } else if (requestCode == 2) {
            // Code 2 matches GalleryUtil.pickPhotos; the file is accepted by its name suffix
            // (case-sensitive, so "A.JPG" is rejected), and it must also exceed 400 by 400 by
            // BitmapHelper's check before cropping.
            if (getActivity() != null) {
                String fileName = FileInfo.fromUri(getActivity(), data.getData()).getName();
                Log.d(TAG, "onActivityResult(), pick \"{}\"", fileName);
                if (fileName != null
                        && (fileName.endsWith("jpg") || fileName.endsWith("jpeg") || fileName
                        .endsWith("png"))) {
                    if (BitmapHelper.isExceedImageRequiredSize(getActivity(), data.getData(),
                            400, 400)) {
                        CameraUtil.cropImage(getActivity(),
                                EditProfileFragment.this,
                                data.getData());
                    } else {
                        showImageTooSmallDialog();
                    }
                } else {
                    SnackbarUtil.show(avatarView, R.string.file_not_support, -1);
                }
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            Log.d(TAG, "crop completed");
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoRotation =
                            AndroidUtils.readPictureDegree(getContext(), Crop.getOutput(data));
                }
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity()
                        .getContentResolver(), Crop.getOutput(data));
                if (photoRotation != 0) {
                    bitmap = AndroidUtils.rotateImage(photoRotation, bitmap);
                }
                setSelectedPhoto(bitmap);
            } catch (IOException e) {
                Log.e(TAG, "Error when get bitmap from data.", e);
            }
        }
    }

    /**
     * Shows the photo source menu anchored to the avatar.
     */
    private void showPhotoMenu() {
        // Offers take-photo and choose-picture entries; the item ids from menu_update_image pick
        // the path, and any other id is consumed without action.
        PopupMenu menu = new PopupMenu(getContext(), avatarView);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int i = item.getItemId();
                if (i == R.id.take_photo) {
                    takePhoto();
                } else if (i == R.id.choose_picture) {
                    pickPhoto();
                }
                return true;
            }
        });
        menu.inflate(R.menu.menu_update_image);
        menu.show();
    }

    private void pickPhoto() {
        Log.d(TAG, "clickOnPickPhoto");
        FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        // The gallery opens only from onAllPermissionsGranted; if permissions are not all granted,
        // nothing further happens here.
        mPermissionHelper.checkAndRequestPermissions(context, 20151,
                new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestCode) {
                        GalleryUtil.pickPhotos(EditProfileFragment.this, 2, false);
                    }
                });
    }

    private void takePhoto() {
        Log.d(TAG, "clickOnTakePhoto()");
        FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        // The camera launches with request code 3 only after every requested permission is
        // granted, and that result is handled in onActivityResult.
        mPermissionHelper.checkAndRequestPermissions(context, 20170,
                new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestCode) {
                        CameraUtil.takePhoto(EditProfileFragment.this, 3);
                    }
                });
    }

    /**
     * An empty first name after trimming always disables saving, even with a new photo (for
     * example "  " gives "" and returns false). Otherwise any first name, last name or title that
     * differs from the presenter's Me, or a new picture, enables it.
     */
    private boolean hasChanges() {
        String firstName = firstNameEdit.getText().toString().trim();

        Me me = mPresenter.getMe();
        if (TextUtils.isEmpty(firstName)) {
            return false;
        }

        if (isFieldChanged(me.getFirstName(), firstName)) {
            return true;
        }

        if (isFieldChanged(me.getLastName(), lastNameEdit.getText().toString().trim())) {
            return true;
        }

        if (isFieldChanged(me.getJobTitle(), titleEdit.getText().toString().trim())) {
            return true;
        }

        return pictureChanged;
    }

    /**
     * One watcher serves three fields and recomputes the button on every text change; the company
     * field has no watcher because it is never saved.
     */
    private void registerTextWatchers() {
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSaveButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        firstNameEdit.addTextChangedListener(textWatcher);
        lastNameEdit.addTextChangedListener(textWatcher);
        titleEdit.addTextChangedListener(textWatcher);
    }

    private void updateSaveButton() {
        if (rightButton != null) {
            rightButton.setEnabled(hasChanges());
        }
    }

    /**
     * Downloads the 2x avatar; on failure the view shows only the initials built from the names
     * captured here for the callback.
     */
    private void loadAvatar(Me me) {
        final String firstName = me.getFirstName();
        final String lastName = me.getLastName();
        if (avatarView != null) {
            UserAvatarUtil.downloadAvatar2x(me, new EntityBase.OnDownloadListener() {
                @Override
                public void onProgressUpdate(String uri, long downloadSize, long fileSize) {
                }

                @Override
                public void onError(String id, int errorCode, String error) {
                    avatarView.setAvatarPicture2x(null,
                            UserNameUtil.getInitials(firstName, lastName));
                }

                @Override
                public void onComplete(String id, String filePath) {
                    avatarView.setAvatarPicture2x(filePath,
                            UserNameUtil.getInitials(firstName, lastName));
                }
            });
        }
    }

    /**
     * Which variants are scaled depends on the smaller side. For example, 300x500 fails the >400
     * test but passes >200, so the 1x and 2x files are scaled and the 4x slot gets the image saved
     * at its own size. The avatar then shows the first non-empty path in the order 2x, 4x, 1x. The
     * bitmap is recycled at the end, so it must not be used afterwards.
     */
    private void setSelectedPhoto(Bitmap bitmap) {
        if (bitmap == null) {
            Log.e(TAG, "onSelectPhoto(), REQUEST_CODE_CROP_FROM_CAMERA does not work");
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > 400 && height > 400) {
            avatarPath1x = BitmapHelper.create1xAvatar(bitmap);
            avatarPath2x = BitmapHelper.create2xAvatar(bitmap);
            avatarPath4x = BitmapHelper.create4xAvatar(bitmap);
        } else if (width > 200 && height > 200) {
            avatarPath1x = BitmapHelper.create1xAvatar(bitmap);
            avatarPath2x = BitmapHelper.create2xAvatar(bitmap);
            avatarPath4x = BitmapHelper.saveImage(bitmap, true);
        } else if (width > 100 && height > 100) {
            avatarPath1x = BitmapHelper.create1xAvatar(bitmap);
            avatarPath2x = BitmapHelper.saveImage(bitmap, true);
            avatarPath4x = BitmapHelper.saveImage(bitmap, true);
        } else {
            avatarPath1x = BitmapHelper.saveImage(bitmap, true);
            avatarPath2x = BitmapHelper.saveImage(bitmap, true);
            avatarPath4x = BitmapHelper.saveImage(bitmap, true);
        }
        if (!TextUtils.isEmpty(avatarPath2x)) {
            avatarView.setAvatarPicture(avatarPath2x);
        } else if (!TextUtils.isEmpty(avatarPath4x)) {
            avatarView.setAvatarPicture(avatarPath4x);
        } else if (!TextUtils.isEmpty(avatarPath1x)) {
            avatarView.setAvatarPicture(avatarPath1x);
        }
        ImageRecycler.recycle(bitmap);
        // Set even if every save returned an empty path, so the button still reflects that a photo
        // was chosen.
        pictureChanged = true;
        updateSaveButton();
    }

    @Override
    public void showErrorDialog(int error) {
        FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        if (error == 3000) {
            builder.setTitle(R.string.No_Internet_Connection)
                    .setMessage(R.string.Please_try_again_once_you_have_a_network_connection)
                    .setPositiveButton(R.string.OK, this);
        } else if (error == 400) {
            builder.setTitle(R.string.Error)
                    .setMessage(R.string.Character_limit_exceeded)
                    .setPositiveButton(R.string.OK, this);
        } else {
            builder.setTitle(R.string.Something_went_wrong)
                    .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue)
                    .setPositiveButton(R.string.OK, this);
        }
        AlertDialogFragment dialog = builder.create();
        super.showDialog(dialog, "error");
    }

    @Override
    public void showUserInfo(Me me) {
        loadAvatar(me);

        // External users may edit their names only when the group allows it, and their title and
        // company rows are hidden.
        boolean externalUser = me.isExternalUser();
        // The group object is dereferenced without a null check, so it must be loaded before this
        // view is shown.
        GroupObject groupObject = MEPCoreManager.getInstance().getGroupManager().getGroupObject();

        firstNameEdit.setText(me.getFirstName());
        lastNameEdit.setText(me.getLastName());

        if (externalUser) {
            boolean disableEdit = groupObject.isDisableClientFromEditingNameAndContactInfo();
            firstNameGroup.setEnabled(!disableEdit);
            lastNameGroup.setEnabled(!disableEdit);
        } else {
            // Internal users may edit names only if the group allows it and the stored
            // "tag_sso_login" preference is false; the title row follows the group flag alone.
            boolean ssoEnabled = (boolean) SPUtils.get(getContext(),
                    "tag_sso_login", false);
            boolean allow = groupObject.allowEditInternalPersonalInfo();
            firstNameGroup.setEnabled(allow && !ssoEnabled);
            lastNameGroup.setEnabled(allow && !ssoEnabled);
            titleGroup.setEnabled(allow);
        }
        titleEdit.setText(me.getJobTitle());
        titleGroup.setVisibility(externalUser ? View.GONE : View.VISIBLE);

        String company = me.getOrgName();
        companyEdit.setText(company);
        // The company row shows only for internal users who have a non-empty organization name.
        companyGroup.setVisibility(TextUtils.isEmpty(company)
                || externalUser ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSaveSuccess() {
        if (actionListener != null) {
            actionListener.onBackClicked();
            actionListener.showSuccessToast();
        }
    }

    /**
     * Null and empty count as equal. For example, old null and new "" returns false, old "" and
     * new "Bob" returns true, and old "Ann" and new "Ann" returns false.
     */
    private boolean isFieldChanged(String oldValue, String newValue) {
        boolean equals;
        if (!TextUtils.isEmpty(oldValue)) {
            equals = oldValue.equals(newValue);
        } else {
            if (TextUtils.isEmpty(newValue)) {
                return false;
            }
            equals = newValue.equals(oldValue);
        }
        return !equals;
    }

    private void showImageTooSmallDialog() {
        // The 400 by 400 in the message matches the minimum enforced by isExceedImageRequiredSize
        // in onActivityResult.
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(
                getActivity());
        builder.setTitle(R.string.Image_Size_Too_Samll)
                .setMessage(ApplicationDelegate.getString(R.string.We_recommend_using_a_png_or_jpg_image_that, 400, 400))
                .setPositiveButton(R.string.Dismiss, null);
        builder.show();
    }

    /**
     * Looks up a bool resource named enable_sso in the app package by name; a result of 0 means no
     * such resource, which gives false before Flaggr is consulted.
     */
    public static boolean isSsoEnabled(Context context) {
        int resId = context.getResources().getIdentifier("enable_sso", "bool",
                context.getPackageName());
        return 0 != resId && Flaggr.getInstance().isEnabled(resId);
    }
}
