/*
 * Collects a signer's full name and initials and a signature image, then accepts them. onCreate
 * unpacks the binder object, the signature file and two flags from the arguments and sets up two
 * presenters. Tapping the signature area opens SignatureActivity for result. The result records a
 * font id and an image path, and the path is also kept in AnnotationDataMgr, which the accept
 * button check reads. Typing a name redraws a text signature bitmap in that font. Accept sends the
 * name to the presenter. The view callback updateLegalNameDone saves any text signature and then
 * creates the initials, and gotoSign closes the flow.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature.SignatureModel;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureEditPresenter;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureEditPresenterImpl;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.parceler.Parcels;

/**
 * Serves as the presenter's view and also as the click listener for the accept button and the
 * three signature views. It is the TextWatcher for the initials field as well, while the name
 * field uses nameTextWatcher. onFocusChange does nothing.
 */
public class SignatureInitialsFragment extends MXFragment implements SignatureInitialsView, View.OnClickListener, TextWatcher, View.OnFocusChangeListener {
    private static final String TAG = SignatureInitialsFragment.class.getSimpleName();
    private SignatureInitialsPresenter presenter;
    private SignatureEditPresenter signatureEditPresenter;

    private TextInputEditText initialsEditText;

    private TextInputEditText nameEditText;

    private ConstraintLayout signatureLayout;

    private ImageView signatureImage;
    private ImageView signatureDeleteImage;

    private BrandingBgButton acceptButton;
    private BinderObject binderObject;
    private SignatureFile signatureFile;
    private boolean signNow;
    private boolean anonymous;
    private SignatureModel signatureModel;
    private Bitmap textSignatureBitmap;

    /**
     * With 0 as the start value, the first tap always passes the interval check, because the
     * current time in milliseconds is far above 2000.
     */
    private long lastLaunchTime = 0L;
    /**
     * Taps closer together than this are ignored. For example, a launch at 10000 ms blocks a tap
     * at 11500 (a gap of 1500) but lets one through at 12001 (a gap of 2001).
     */
    private int launchIntervalMs = 2000;

    /**
     * A value of 0 means no font has been chosen. The field is package-private so the Icepick
     * helper can read and write it across recreation.
     */
    @State
    int mLastFontId = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The arguments must be present, because a fragment created without them throws a
        // NullPointerException here.
        BinderObjectVO binderObjectVO = (BinderObjectVO) Parcels.unwrap(arguments.getParcelable("BinderObjectVO"));
        if (binderObjectVO != null) {
            binderObject = binderObjectVO.toBinderObject();
        }

        BinderFileVO binderFileVO = (BinderFileVO) Parcels.unwrap(arguments.getParcelable("BinderFileVO"));
        if (binderFileVO != null) {
            signatureFile = binderFileVO.toSignatureFile();
        }

        // Missing keys default to false, which means a normal, non-anonymous flow that is not
        // sign-now.
        signNow = getArguments().getBoolean("key_sign_now", false);
        anonymous = getArguments().getBoolean("key_anonymous_sign", false);

        // Runs after the arguments are read and only changes mLastFontId. On first creation the
        // bundle is null and the font id stays 0.
        Icepick.restoreInstanceState(this, savedInstanceState);

        String savePath = ApplicationDelegate.getTempFolder();
        // This model is only used in updateLegalNameDone, where it writes the text signature
        // bitmap to the temp folder.
        signatureModel = new SignatureModel(savePath, false);


        presenter = new SignatureInitialsPresentImpl();
        // signatureFile and binderObject may still be null here if their arguments were absent.
        presenter.initialize(signatureFile);
        presenter.setsSignatureFileCallback(binderObject);
        signatureEditPresenter = new SignatureEditPresenterImpl();
        signatureEditPresenter.initialize(Boolean.FALSE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.signature_initials_fragment, container, false);
        // Hides the keyboard when a touch lands outside the initials field. Returning false leaves
        // the event unconsumed, so the root view's normal touch handling still runs.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isTouchOutsideInitials(v, event)) {
                    UIDevice.hideSoftKeyboard(getActivity());
                }
                return false;
            }
        });
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // The presenter is cleaned up once per fragment life, while onDestroyView only tells it
        // that the view is gone, since a view can be rebuilt for the same fragment.
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The watchers are removed before the bitmap is recycled, so edits made while the view is
        // torn down cannot redraw into a view that is going away.
        initialsEditText.removeTextChangedListener(this);
        nameEditText.removeTextChangedListener(nameTextWatcher);

        recycleTextSignature();

        if (presenter != null) {
            presenter.onViewDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar_signature_initials);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        initialsEditText = (TextInputEditText) mRootView.findViewById(R.id.ab_editText);
        initialsEditText.addTextChangedListener(this);

        nameEditText = mRootView.findViewById(R.id.name_editText);
        nameEditText.addTextChangedListener(nameTextWatcher);

        signatureLayout = (ConstraintLayout) mRootView.findViewById(R.id.signature_layout);
        // The styling is wrapped in a try block, so any failure, such as the focus drawable not
        // being a GradientDrawable, is only logged. The default background is kept and the view
        // wiring below still runs.
        try {
            StateListDrawable shape = new StateListDrawable();
            Drawable noFocusState = ApplicationDelegate.getDrawable(R.drawable.select_signer_edittext_normal);
            // The normal shape is bound to the window-unfocused state, and the shape stroked in
            // the branding color is bound to the view-focused state.
            shape.addState(new int[]{-android.R.attr.state_window_focused}, noFocusState);

            GradientDrawable focusShape = (GradientDrawable) ApplicationDelegate.getDrawable(R.drawable.select_signer_edittext_focus);
            focusShape.setStroke(ApplicationDelegate.getDimen(R.dimen.dimen_2), OrgBranding.getInstance().getBrandingColor());
            shape.addState(new int[]{android.R.attr.state_focused}, focusShape);
            signatureLayout.setBackground(shape);

            // The title uses the branding color while focused and the flow_todo_title_disable
            // color otherwise.
            ColorStateList textColorState = new ColorStateList(new int[][]{{android.R.attr.state_focused}, {-android.R.attr.state_focused}},
                    new int[]{OrgBranding.getInstance().getBrandingColor(), ApplicationDelegate.getColor(R.color.flow_todo_title_disable)});

            TextView signatureInputTitle = mRootView.findViewById(R.id.signature_input_title);
            signatureInputTitle.setTextColor(textColorState);
        } catch (Exception e) {
            Log.e(TAG, "set background error");
        }
        // The layout, the image and the delete icon all go to onClick, which opens the signature
        // picker for each of them.
        signatureLayout.setOnClickListener(this);
        signatureLayout.setOnFocusChangeListener(this);

        signatureImage = (ImageView) mRootView.findViewById(R.id.signature_image);
        signatureImage.setOnClickListener(this);
        signatureDeleteImage = (ImageView) mRootView.findViewById(R.id.signature_image_delete);
        signatureDeleteImage.setOnClickListener(this);

        acceptButton = (BrandingBgButton) mRootView.findViewById(R.id.accept_signature);
        acceptButton.setOnClickListener(this);

        if (presenter != null) {
            presenter.onViewCreate(this);
            // Anonymous signers get no prefilled initials and no lookup of a saved signature path.
            if (!anonymous) {
                showInitials(presenter.getInitials());
                presenter.getSignaturePath();
            }
            // Runs whether or not the signer is anonymous, so the button starts disabled until the
            // name, the initials and a signature are all present.
            updateAcceptButtonState();
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Every edit of the initials asks the presenter for the signature path again. The accept
     * button is not rechecked directly here.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (presenter != null) {
            presenter.getSignaturePath();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    /**
     * Sends the anonymous flag and the typed name, plus the last font id only when it is non-zero
     * and the temp image URI only when a text bitmap exists. The request code 202 is the one
     * onActivityResult matches.
     */
    private void launchSignatureActivity() {
        // Ignore repeated taps within the launch interval
        if (System.currentTimeMillis() - lastLaunchTime > launchIntervalMs) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isAnonymous", anonymous);
            bundle.putString("full_name", nameEditText.getText().toString());
            if (mLastFontId != 0) {
                bundle.putInt("last_font_id", mLastFontId);
            }
            Uri uri = createTextSignatureUri();
            if (uri != null) {
                bundle.putParcelable("temp_text_signature_uri", uri);
            }
            UIDevice.showAdaptiveUIForResult(getActivity(), SignatureInitialsFragment.this, 202, SignatureActivity.class, SignatureFragment.class.getName(), bundle);
            // The timestamp only moves when a launch actually happens, so ignored taps do not
            // extend the blocking window.
            lastLaunchTime = System.currentTimeMillis();
        }
    }

    private boolean hasTextSignature() {
        // A recycled bitmap cannot be drawn, so it counts the same as having none.
        return textSignatureBitmap != null && !textSignatureBitmap.isRecycled();
    }

    private void recycleTextSignature() {
        if (hasTextSignature()) {
            textSignatureBitmap.recycle();
            textSignatureBitmap = null;
        }
    }

    /**
     * Writes the text bitmap to a fixed file in the cache directory as a PNG, overwriting any
     * earlier one, and returns its absolute path parsed as a Uri. If the bitmap is recycled or
     * writing throws IOException, the same path is still returned, holding whatever the file last
     * contained.
     */
    private Uri createTextSignatureUri() {
        if (textSignatureBitmap == null) {
            android.util.Log.w(TAG, "createTextSignatureUri: no temp signature");
            return null;
        }
        File file = new File(getContext().getCacheDir(), "temp_text_signature.png");
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            if (!textSignatureBitmap.isRecycled()) {
                FileOutputStream out = new FileOutputStream(file);
                textSignatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.parse(file.getAbsolutePath());
    }

    @Override
    public void showInitials(String initials) {
        if (initialsEditText != null) {
            initialsEditText.setText(initials);
            if (!TextUtils.isEmpty(initials)) {
                initialsEditText.setSelection(initials.length());
            }
        }
    }

    @Override
    public void showFullName(String fullName) {
        // An empty name leaves the field as typed. A non-empty name goes through setText, which
        // fires nameTextWatcher and so redraws the text signature.
        if (!TextUtils.isEmpty(fullName)) {
            nameEditText.setText(fullName);
        }
    }

    private void drawTextSignature(String fullName) {
        // The old bitmap is always recycled first. With no font chosen, the method then returns
        // with no text signature, and hasTextSignature becomes false.
        recycleTextSignature();
        Log.i(TAG, "createTextSignature: mLastFontId={}", mLastFontId);
        if (mLastFontId == 0) {
            return;
        }

        // An empty name falls back to the presenter's default full name. The new bitmap replaces
        // whatever the image view was showing.
        if (TextUtils.isEmpty(fullName)) {
            if (presenter != null) {
                fullName = presenter.getDefaultFullName();
            }
        }

        textSignatureBitmap = SignatureModel.createTextImage(fullName, ResourcesCompat.getFont(getContext(), mLastFontId));

        signatureImage.setImageBitmap(textSignatureBitmap);
    }

    @Override
    public void showSignature(String bitmapPath) {
        // The path is stored before the view check, so the accept button state reflects it even
        // when the image view is gone.
        AnnotationDataMgr.getInstance().setMySignaturePath(bitmapPath);
        if (signatureImage != null) {
            Glide.with(this).load(bitmapPath).into(signatureImage);
        }
        updateAcceptButtonState();
    }

    @Override
    public void showFileWasDeletedError(String fileName) {
        // Dismissing the alert finishes the host activity, ending the flow for a file that no
        // longer exists.
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, fileName), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {
                getActivity().finish();
            }
        });
    }


    @Override
    public void clearSignatureResult(boolean mode) {
        // Acts only when mode is true. The button check reads the fields, the stored path and the
        // text bitmap, not the image view, so clearing the image afterwards does not affect it.
        if (mode && signatureImage != null) {
            updateAcceptButtonState();
            signatureImage.setImageDrawable(null);
        }
    }

    @Override
    public void gotoSign() {
        // Sign-now callers get RESULT_OK with no data. Otherwise the flow opens signing at the
        // file, using a feed sequence that defaults to 0. Both paths then pass the activity to
        // destroyAdaptiveUI.
        if (signNow) {
            getActivity().setResult(Activity.RESULT_OK, null);
        } else {
            Navigator.navigateToSignAtFile(getActivity(), binderObject, signatureFile, false, getArguments().getLong("file_page_feed_sequence", 0L));
        }
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void showSomeError() {
        Toast.makeText(ApplicationDelegate.getContext(), R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue, Toast.LENGTH_LONG).show();
    }

    @Override
    public void updateLegalNameDone() {
        // A typed-name signature is saved first, through signatureModel, and then read back from
        // its clone path. Anonymous signers keep that path only in AnnotationDataMgr, while others
        // save it through signatureEditPresenter with the profile's signature style.
        if (hasTextSignature()) {
            if (signatureModel != null && signatureEditPresenter != null) {
                signatureModel.saveSignatureImage(textSignatureBitmap);
                String path = signatureModel.getCloneSignatureFile();
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.isFile() && file.exists()) {
                        if (anonymous) {
                            AnnotationDataMgr.getInstance().setMySignaturePath(path);
                        } else {
                            signatureEditPresenter.saveSignature(path, MyProfileInteractorImpl.getInstance().getSignatureStyle());
                        }

                    }
                }
            }
        }

        // Runs whether or not a text signature was saved, so the initials are always created after
        // any signature save.
        presenter.createInitials(initialsEditText.getText().toString(),
                MyProfileInteractorImpl.getInstance().getSignatureStyle(), anonymous);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from launchSignatureActivity with RESULT_OK are handled. A missing font_id
        // resets mLastFontId to 0, so later name edits draw no text bitmap.
        if (requestCode == 202 && resultCode == Activity.RESULT_OK) {

            mLastFontId = data.getIntExtra("font_id", 0);
            String path = data.getStringExtra("KEY_SIGN_FILE_PATH");
            AnnotationDataMgr.getInstance().setMySignaturePath(path);
            if (signatureImage != null) {
                signatureImage.setImageDrawable(null);
            }
            // The picked image replaces the text signature, so its bitmap is freed before the
            // image is loaded at the image view's current size.
            recycleTextSignature();
            if (signatureImage != null) {
                MXImageLoader.load(path, 0, 0, signatureImage.getWidth(), signatureImage.getHeight(), signatureImage);
                updateAcceptButtonState();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.accept_signature) {
            // Accept only starts the legal name update. Saving the signature and the initials
            // continues in updateLegalNameDone.
            presenter.updateLegalName(nameEditText.getText().toString());
        } else if(v.getId() == R.id.signature_image || v.getId() == R.id.signature_image_delete || v.getId() == R.id.signature_layout){
            launchSignatureActivity();
        }
    }

    private void updateAcceptButtonState() {

        // The name and initials count only after trimming, so a name of three spaces leaves the
        // button disabled.
        boolean fullNameValid = nameEditText != null && !TextUtils.isEmpty(nameEditText.getText().toString().trim());
        boolean initialsValid = initialsEditText != null && !TextUtils.isEmpty(initialsEditText.getText().toString().trim());
        boolean signatureValid = false;
        // A signature exists if a stored path is set or a live text bitmap is present. All three
        // conditions must hold to enable the button.
        if (!TextUtils.isEmpty(AnnotationDataMgr.getInstance().getMySignaturePath())) {
            signatureValid = true;
        } else if (hasTextSignature()) {
            signatureValid = true;
        }
        if (acceptButton != null) {
            if (initialsValid && signatureValid && fullNameValid) {
                acceptButton.setEnabled(true);
            } else {
                acceptButton.setEnabled(false);
            }
        }
    }

    /**
     * Compares the touch's raw screen coordinates against the initials field's on-screen bounds,
     * using strict inequalities. For a field whose left edge is at 100 and whose width is 200,
     * rawX 150 is inside, while 100 and 300 count as outside. If the field is missing, this
     * returns false and the keyboard is left alone.
     */
    private boolean isTouchOutsideInitials(View v, MotionEvent event) {
        boolean result = false;
        if (initialsEditText != null) {
            int[] location = new int[2];
            initialsEditText.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + initialsEditText.getHeight();
            int right = left + initialsEditText.getWidth();
            if (event.getRawX() > left && event.getRawX() < right && event.getRawY() > top
                    && event.getRawY() < bottom) {// The finger position in initialsEditText

            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Each name change redraws the text signature before rechecking the accept button, so the
     * check sees the new bitmap, or its absence when no font is chosen.
     */
    private TextWatcher nameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            drawTextSignature(nameEditText.getText().toString());
            updateAcceptButtonState();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

}
