/*
 * A fragment that shows every page of one file as a preview grid. onCreate rebuilds a
 * SignatureFile or a BinderFile from the "vo" argument and hands it to PageGroupPresenterImpl.
 * onViewCreated sets up the toolbar and the preview container before calling
 * presenter.onViewCreate. setListItems forwards to that container, so it must not run before
 * onViewCreated assigns pagesContainer. Tapping a preview posts an ActionEvent with the page on
 * the default EventBus and closes the adaptive UI; the close button only closes it.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.files.MultiPagesAdapter;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.MultiPagesContainer;
import com.belrazo.mepsdk.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

/**
 * 多页预览页面
 */
public class PageGroupFragment extends MXFragment implements PageGroupView,
    MultiPagesAdapter.OnPreviewClickListener, View.OnClickListener {

    private BinderFile file;
    private MultiPagesContainer pagesContainer;

    private PageGroupPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in the inherited mRootView field as well as returned.
        mRootView = inflater.inflate(R.layout.fragment_page_group, container, false);
        return mRootView;
    }

    /**
     * Posts the page with code 169 and then tears down the adaptive UI, so the post happens while
     * the activity is still attached.
     */
    @Override
    public void onPreviewClick(BinderPage binderPage) {
        // 通知打开对应的 page
        ActionEvent event = new ActionEvent(binderPage, 169);
        EventBus.getDefault().post(event);
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    // 点击close按钮
    @Override
    public void onClick(View v) {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void setListItems(List<BinderPage> data) {
        pagesContainer.setListItems(data);
    }

    @Override
    public void onPreviewSelected(BinderPage binderPage, boolean selected) {
    }

    /**
     * Returns null when the fragment has no arguments; the "vo" key must hold a Parcels-wrapped
     * BinderFileVO.
     */
    private BinderFileVO getBinderFileVO() {
        if (getArguments() == null) {
            return null;
        }
        BinderFileVO fileVO = Parcels.unwrap(getArguments().getParcelable("vo"));
        return fileVO;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PageGroupPresenterImpl();
        BinderFileVO fileVO = getBinderFileVO();
        // Arguments are required here: without them fileVO is null and this call throws
        // NullPointerException. isSignFile picks the SignatureFile subclass for signature files.
        if(fileVO.isSignFile()) {
            this.file = new SignatureFile();
        }else{
            this.file = new BinderFile();
        }
        // Only the id and object id are copied from the VO; the presenter is given the file after
        // they are set.
        this.file.setId(fileVO.getItemId());
        this.file.setObjectId(fileVO.getObjectId());
        this.presenter.initialize(this.file);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_page_group);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) getActivity().onBackPressed();
            }
        });
        /**
         * 文件名过长时只显示首尾
         */
        toolbar.setTitle(file.getName());
        // Assumes the title TextView is the Toolbar's second child; the instanceof check keeps
        // other layouts from failing on the cast, and middle ellipsis keeps both the start and the
        // end of a long name visible.
        View tvFileName = toolbar.getChildAt(1);
        if (tvFileName instanceof TextView) {
            ((TextView) tvFileName).setEllipsize(TextUtils.TruncateAt.MIDDLE);
        }
        pagesContainer = (MultiPagesContainer) view.findViewById(R.id.multi_pages_container);
        pagesContainer.setOnPreviewClickListener(this);

        // Runs after pagesContainer is assigned and its listener set, so any list the presenter
        // delivers has a container to go to.
        presenter.onViewCreate(this);
        view.findViewById(R.id.btn_close).setOnClickListener(this);
    }
}
