/*
 * Reuses the file flow details fragment unchanged and adds only a public tag string equal to the
 * class's simple name.
 */
package com.belrazo.binder.ui.flow.sign;

import com.belrazo.binder.ui.flow.file.FileFlowDetailsFragment;

/**
 * Details of a sign flow. Its base object is a SignatureFile, a kind of BinderFile, so the file
 * details screen serves it; the file screen already treats signature files apart when sharing.
 */
public class SignFlowDetailsFragment extends FileFlowDetailsFragment {

    public static final String TAG = "SignFlowDetailsFragment";
}
