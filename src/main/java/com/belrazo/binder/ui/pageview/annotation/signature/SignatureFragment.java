/*
 * Lets the user draw a signature or initials on a SignaturePad, or pick one of four typed name
 * styles, then reports the resulting file path to the hosting activity. onCreate reads the
 * arguments (initials or signature mode, anonymous mode, last font, temporary text-signature URI)
 * and creates the presenter. onCreateView wires the buttons and tags each style view with a font
 * resource. onViewCreated preselects the last font and attaches the view to the presenter, and
 * showSignature, a SignatureEditView callback, loads any existing image. onSave saves the pad,
 * returns the current path unchanged, or deletes the image after Clear; anonymous mode keeps paths
 * only in AnnotationDataMgr.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature.SignatureModel;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.mepsdk.R;

import java.io.File;

public class SignatureFragment extends MvpFragment<SignatureEditPresenter> implements SignatureEditView, View.OnClickListener, ColorPenPanel.OnPanelListener {

    private static final String TAG = "SignatureFragment";

    private View rootView;
    private SignaturePad signaturePad;
    /**
     * Set from the "isAnonymous" argument; when true, signature paths are kept in
     * AnnotationDataMgr instead of being saved or deleted through the presenter.
     */
    private boolean anonymous;
    /**
     * Last non-empty URL given to showSignature outside anonymous mode; onSave falls back to it
     * when AnnotationDataMgr has no signature path.
     */
    private String signaturePath;
    private TextView styleView0;
    private TextView styleView1;
    private TextView styleView2;
    private TextView styleView3;
    /**
     * Bitmap of the typed name currently on the pad, kept so it can be recycled before the next
     * style is rendered.
     */
    private Bitmap textSignatureBitmap;

    /**
     * True when the screen edits initials rather than the signature, which changes every storage
     * call in onSave.
     */
    private boolean initialEdit = false;

    private SignatureModel signatureModel;

    /**
     * Font resource id from the "last_font_id" argument, compared against the style views' tags to
     * preselect one.
     */
    private int lastFontId;

    /**
     * Image path that showSignature prefers over any stored signature; read only on first
     * creation, so after recreation it stays null.
     */
    private Uri tempTextSignatureUri;

    /**
     * Set by Clear; with an empty pad it makes onSave delete the stored image instead of returning
     * the existing path.
     */
    private boolean cleared = false;

    /**
     * Without arguments this returns 0, which matches no style tag, so selectLastFontStyle leaves
     * every style unselected.
     */
    private int getLastFontId() {
        if (getArguments() == null) {
            return 0;
        }
        return getArguments().getInt("last_font_id", 0);
    }

    private Uri getTempTextSignatureUri() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getParcelable("temp_text_signature_uri");
    }

    /**
     * onSave turns this into the second argument of saveSignature: 10 when a style is selected,
     * otherwise 20.
     */
    private boolean hasSelectedStyle() {
        return (styleView0.isSelected() || styleView1.isSelected() || styleView2.isSelected() || styleView3.isSelected());
    }

    /**
     * Reads the tags set in onCreateView, so it must run after the views exist. It only highlights
     * the matching style and does not render it onto the pad.
     */
    private void selectLastFontStyle() {
        if ((int) styleView0.getTag(R.id.style0) == lastFontId) {
            setSelectedStyle(R.id.style0);
        } else if ((int) styleView1.getTag(R.id.style1) == lastFontId) {
            setSelectedStyle(R.id.style1);
        } else if ((int) styleView2.getTag(R.id.style2) == lastFontId) {
            setSelectedStyle(R.id.style2);
        } else if ((int) styleView3.getTag(R.id.style3) == lastFontId) {
            setSelectedStyle(R.id.style3);
        } else {
            setSelectedStyle(-1);
        }
    }

    /**
     * Finishing the activity delivers whatever result was set just before.
     */
    protected void dismiss() {
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_save) {
            onSave();
        } else if (id == R.id.btn_clear) {
            // Re-enables drawing, which showSignatureFile and showTextSignature turn off, and
            // drops the style selection so a later save is not reported with a font_id.
            cleared = true;
            signaturePad.setEnabled(true);
            setSelectedStyle(-1);
            signaturePad.clear();
        } else if (id == R.id.style0) {
            // Each style click highlights that view and renders its text in its own typeface onto
            // the pad as a fixed image.
            setSelectedStyle(id);
            showTextSignature(styleView0.getText().toString(), styleView0.getTypeface());
        } else if (id == R.id.style1) {
            setSelectedStyle(id);
            showTextSignature(styleView1.getText().toString(), styleView1.getTypeface());
        } else if (id == R.id.style2) {
            setSelectedStyle(id);
            showTextSignature(styleView2.getText().toString(), styleView2.getTypeface());
        } else if (id == R.id.style3) {
            setSelectedStyle(id);
            showTextSignature(styleView3.getText().toString(), styleView3.getTypeface());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getBoolean("KEY_IS_INITIAL_EDIT", false))
            initialEdit = true;

        if (getArguments() != null && getArguments().getBoolean("isAnonymous", false)) {
            anonymous = true;
            // The shared flag is what onSave checks when deciding how to store initials.
            AnnotationDataMgr.getInstance().setAnonymousSign(true);
        }

        if (savedInstanceState == null) {
            tempTextSignatureUri = getTempTextSignatureUri();
        }

        lastFontId = getLastFontId();

        // The model is built once per fragment in the chosen mode; onSave uses it to write the pad
        // bitmap and get the cloned file path.
        signatureModel = new SignatureModel(ApplicationDelegate.getTempFolder(), initialEdit);
        mPresenter = new SignatureEditPresenterImpl();
        // The presenter is only initialized here; the view is attached later in onViewCreated.
        mPresenter.initialize(initialEdit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_signature, container, false);

        rootView.findViewById(R.id.btn_clear).setOnClickListener(this);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.btn_save).setOnClickListener(this);

        signaturePad = (SignaturePad) rootView.findViewById(R.id.signature_pad);
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

            }

            @Override
            public void onSigned() {

            }

            @Override
            public void onClear() {

            }
        });

        // Used as the text of all four style views; when empty, each view keeps its layout text.
        String fullName = getDefaultSignerName();

        styleView0 = rootView.findViewById(R.id.style0);
        // The tag, keyed by the view's own id, holds the font resource id that selectLastFontStyle
        // matches and putFontIdExtra returns as "font_id".
        styleView0.setTag(R.id.style0, R.font.vibur_regular);
        styleView0.setTypeface(ResourcesCompat.getFont(getContext(), R.font.vibur_regular));
        styleView0.setOnClickListener(this);
        if (!TextUtils.isEmpty(fullName)) {
            styleView0.setText(fullName);
        }

        styleView1 = rootView.findViewById(R.id.style1);
        styleView1.setTag(R.id.style1, R.font.grandhotel_regular);
        styleView1.setTypeface(ResourcesCompat.getFont(getContext(), R.font.grandhotel_regular));
        styleView1.setOnClickListener(this);
        if (!TextUtils.isEmpty(fullName)) {
            styleView1.setText(fullName);
        }

        styleView2 = rootView.findViewById(R.id.style2);
        styleView2.setTag(R.id.style2, R.font.cookie_regular);
        styleView2.setTypeface(ResourcesCompat.getFont(getContext(), R.font.cookie_regular));
        styleView2.setOnClickListener(this);
        if (!TextUtils.isEmpty(fullName)) {
            styleView2.setText(fullName);
        }

        styleView3 = rootView.findViewById(R.id.style3);
        styleView3.setTag(R.id.style3, R.font.delius_regular);
        styleView3.setTypeface(ResourcesCompat.getFont(getContext(), R.font.delius_regular));
        styleView3.setOnClickListener(this);
        if (!TextUtils.isEmpty(fullName)) {
            styleView3.setText(fullName);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void onSave() {
        // With content on the pad, it is saved and reported; otherwise the result depends on
        // whether Clear was pressed.
        if (!signaturePad.isEmpty()) {
            // The pad has content: store it as the new signature or initial image
            signatureModel.saveSignatureImage(signaturePad.getTransparentSignatureBitmap());
            // The local name hides the field, so the fallback path from showSignature plays no
            // part in this branch.
            String signaturePath = signatureModel.getCloneSignatureFile();
            if (!TextUtils.isEmpty(signaturePath)) {
                File file = new File(signaturePath);
                // A result is set only when the cloned file exists; the screen is closed at the
                // end either way.
                if (file.isFile() && file.exists()) {
                    if (initialEdit) {
                        // Initials mode checks the shared anonymous flag, while signature mode
                        // checks the field.
                        if (AnnotationDataMgr.getInstance().isAnonymousSign()) {
                            AnnotationDataMgr.getInstance().setMyInitialPath(signaturePath);
                        } else {
                            mPresenter.saveInitials(signaturePath);
                        }
                    } else {
                        if (anonymous) {
                            AnnotationDataMgr.getInstance().setMySignaturePath(signaturePath);
                        } else {
                            mPresenter.saveSignature(signaturePath, hasSelectedStyle() ? 10 : 20);
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("KEY_SIGN_FILE_PATH", signaturePath);
                    // Adds font_id only when a style is highlighted, including one preselected
                    // from lastFontId.
                    putFontIdExtra(intent);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            }
            dismiss();
        } else {
            // The pad is empty: return the existing path, or remove it if the user cleared it
            String currentPath;
            Intent intent = new Intent();
            if (!cleared) {
                // Example: the screen opens with a stored signature and Save is pressed untouched,
                // so the manager's path, or the path from showSignature, is returned unchanged.
                if (initialEdit) {
                    currentPath = AnnotationDataMgr.getInstance().getMyInitialPath();
                } else {
                    currentPath = AnnotationDataMgr.getInstance().getMySignaturePath();
                    if (TextUtils.isEmpty(currentPath)) {
                        currentPath = signaturePath;
                    }
                }
                intent.putExtra("KEY_SIGN_FILE_PATH", currentPath);
                getActivity().setResult(Activity.RESULT_OK, intent);
                dismiss();
            } else {
                // Example: Clear then Save with nothing drawn reaches this branch and reports an
                // empty path once the image is deleted.
                if (!anonymous) {
                    Interactor.Callback<Void> callback = new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void v) {
                            if (initialEdit) {
                                AnnotationDataMgr.getInstance().setMyInitialPath(null);
                            } else {
                                AnnotationDataMgr.getInstance().setMySignaturePath(null);
                            }
                            intent.putExtra("KEY_SIGN_FILE_PATH", "");
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            dismiss();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                        }
                    };
                    if (initialEdit) {
                        mPresenter.deleteInitials(callback);
                    } else {
                        mPresenter.deleteSignature(callback);
                    }
                } else {
                    // Anonymous mode has nothing to delete through the presenter, so only the
                    // shared path is cleared.
                    if (initialEdit) {
                        AnnotationDataMgr.getInstance().setMyInitialPath(null);
                    } else {
                        AnnotationDataMgr.getInstance().setMySignaturePath(null);
                    }
                    intent.putExtra("KEY_SIGN_FILE_PATH", "");
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    dismiss();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        selectLastFontStyle();
        // Attaching the view lets the presenter call back showSignature with the stored image.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void showSignature(String signatureUrl) {
        // Priority: the temporary text image, then anonymous mode, then the URL passed in.
        if (tempTextSignatureUri != null) {
            showSignatureFile(tempTextSignatureUri.getPath());
        } else if (anonymous) {
            // Anonymous mode tests the shared signature path for emptiness but displays the URL
            // argument, and does not record signaturePath.
            if (TextUtils.isEmpty(AnnotationDataMgr.getInstance().getMySignaturePath())) {
                onNoSignature();

            } else {
                showSignatureFile(signatureUrl);
            }
        } else {
            if (TextUtils.isEmpty(signatureUrl)) {
                onNoSignature();
            } else {
                signaturePath = signatureUrl;
                showSignatureFile(signatureUrl);
            }
        }
    }

    /**
     * Called when no signature is stored; currently does nothing.
     */
    private void onNoSignature() {
    }

    /**
     * Each view is selected only if its id matches, so passing -1 deselects all four.
     */
    private void setSelectedStyle(int id) {
        styleView0.setSelected(id == R.id.style0);
        styleView1.setSelected(id == R.id.style1);
        styleView2.setSelected(id == R.id.style2);
        styleView3.setSelected(id == R.id.style3);
    }

    /**
     * The first selected view wins; with none selected no font_id is added.
     */
    private void putFontIdExtra(Intent intent) {
        if (styleView0.isSelected()) {
            intent.putExtra("font_id", (Integer) styleView0.getTag(R.id.style0));
        } else if (styleView1.isSelected()) {
            intent.putExtra("font_id", (Integer) styleView1.getTag(R.id.style1));
        } else if (styleView2.isSelected()) {
            intent.putExtra("font_id", (Integer) styleView2.getTag(R.id.style2));
        } else if (styleView3.isSelected()) {
            intent.putExtra("font_id", (Integer) styleView3.getTag(R.id.style3));
        }
    }

    private void showSignatureFile(String path) {
        // The pad is disabled so the loaded image cannot be drawn over until Clear re-enables it;
        // an empty path leaves the pad's contents as they are.
        signaturePad.setEnabled(false);
        if (!TextUtils.isEmpty(path)) {
            signaturePad.setSignatureBitmap(BitmapFactory.decodeFile(path));
        }
    }

    private void showTextSignature(String name, Typeface typeface) {
        if (textSignatureBitmap != null) {
            // The previous text image is recycled first so repeated style taps do not keep old
            // bitmaps.
            textSignatureBitmap.recycle();
            textSignatureBitmap = null;
        }
        textSignatureBitmap = SignatureModel.createTextImage(name, typeface);
        signaturePad.setEnabled(false);
        signaturePad.setSignatureBitmap(textSignatureBitmap);
    }

    /**
     * Priority: the "full_name" argument, then the profile's legal name, then the current user's
     * full name.
     */
    private String getDefaultSignerName() {
        String fullName = MyProfileInteractorImpl.getInstance().getLegalName();
        if (TextUtils.isEmpty(fullName)) {
            fullName = UserNameUtil.getActorFullName(MyProfileInteractorImpl.getInstance().getCurrentUser());
        }
        if (getArguments() == null) {
            return fullName;
        }
        String signer = getArguments().getString("full_name");
        if (TextUtils.isEmpty(signer)) {
            return fullName;
        }
        return signer;
    }

    /**
     * Color and pen size changes from ColorPenPanel have no effect on this screen.
     */
    @Override
    public void onColorChanged(int color) {

    }

    @Override
    public void onPenSizeChanged(int penSize) {

    }
}
