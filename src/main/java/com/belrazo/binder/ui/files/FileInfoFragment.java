/*
 * Shows read-only details of one binder file. The file is rebuilt from a parcelled value object in
 * the fragment arguments and handed to a presenter in onCreate. The presenter is attached once the
 * views are bound in onViewCreated, and it then calls back showFileInfo to fill in the name,
 * uploader, type and created time. The modified row stays hidden, and the toolbar close button
 * tears down the adaptive UI.
 */
package com.belrazo.binder.ui.files;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.DateFormatNewUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

public class FileInfoFragment extends MvpFragment<FileInfoContract.Presenter> implements FileInfoContract.View, View.OnClickListener {

    private ImageView iconView;
    private TextView nameView;
    private TextView uploadedByView;
    private TextView typeView;
    private TextView createdView;
    private TextView modifiedView;

    /**
     * Reads the "vo" argument. Sign files are rebuilt as SignatureFile so the subtype survives,
     * and anything else becomes a plain BinderFile; missing arguments or a missing value object
     * give null.
     */
    private BinderFile getFile() {
        Bundle bundle = getArguments();
        if (bundle == null) return null;
        BinderFileVO fileVO = Parcels.unwrap(bundle.getParcelable("vo"));
        if (fileVO != null) {
            return fileVO.isSignFile() ? fileVO.toSignatureFile() : fileVO.toBinderFile();
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BinderFile file = getFile();
        // The presenter is created and given the file before any view exists; it receives null
        // when the arguments were missing.
        mPresenter = new FileInfoPresenterImpl();
        mPresenter.initialize(file);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_file_info, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar_file_info);
        toolbar.setTitle(R.string.File_info);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIDevice.destroyAdaptiveUI(getActivity());
            }
        });

        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        uploadedByView = (TextView) view.findViewById(R.id.tv_uploaded_by);
        typeView = (TextView) view.findViewById(R.id.tv_type);
        createdView = (TextView) view.findViewById(R.id.tv_created);
        modifiedView = (TextView) view.findViewById(R.id.tv_modified);
        modifiedView.setVisibility(View.GONE);
        // Must come after the findViewById calls, because the presenter may call showFileInfo
        // right away, and that method writes to these views.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void showFileInfo(BinderFile file) {
        nameView.setText(BinderFileUtil.getFileName(file));
        if (file.getCreator() != null) {
            // The creator's name is resolved in the context of the file's binder, unlike
            // DecoratedFile.getAuthor, which passes only the member.
            BinderObject binder = new BinderObject(file.getBinderId());
            uploadedByView.setText(UserNameUtil.getMemberFullName(file.getCreator(), binder));
        } else {
            uploadedByView.setText("");
        }
        // An empty or null type string falls back to the localized Unknown label.
        String fileType = BinderFileUtil.getFileType(file);
        if (!TextUtils.isEmpty(fileType)) {
            typeView.setText(fileType);
        } else {
            typeView.setText(R.string.Unknown);
        }
        createdView.setText(DateFormatNewUtil.formatTime(file.getCreatedTime()));
    }
}
