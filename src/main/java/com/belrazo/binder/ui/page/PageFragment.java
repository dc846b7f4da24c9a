/*
 * Shows one binder page or file inside a fragment by wrapping a PageContainer, picked by page
 * type, in a full-size RelativeLayout root. newInstance stores only the entity's id and object id
 * plus a position in the arguments, and onCreate rebuilds a bare entity from them. Nearly every
 * public method forwards to the container and does nothing, or returns a default, while it is
 * null. In attachment view mode a PageProfilePresenterImpl is attached to the view lifecycle, and
 * its activity events make the page control invalidate the page set.
 */
package com.belrazo.binder.ui.page;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.page.location.AbsLocationPageContainer;
import com.belrazo.binder.ui.page.web.WebPageContainer;
import com.belrazo.binder.ui.pager.CoreFileVO;
import com.belrazo.binder.ui.pager.CorePageVO;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Fragment class for one page
 */
public class PageFragment extends Fragment implements PageProfileContract.View {
    /**
     * Log tag used for every message from this fragment.
     */
    private static final String TAG = "PageFragment";
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate and getPagePosition,
     * which read them.
     */
    public static final String ARGS_KEY_POSITION = "position";
    public static final String ARGS_KEY_ENTITY = "entity";

    /**
     * Created in onCreate only in attachment view mode, so it is null otherwise and every use is
     * guarded.
     */
    private PageProfileContract.Presenter presenter;
    /**
     * A rebuilt entity holding only id and object id, not the instance passed to newInstance.
     */
    private EntityBase page;

    /**
     * Null until createRootView runs, and stays null if the factory returns null, which is why
     * every forwarding method checks it.
     */
    public PageContainer mPageContainer;
    private IPageControl pageControl;
    private View createRootView() {
        RelativeLayout rootView = new RelativeLayout(getContext());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Fallback type used when the entity is neither a page nor a file, or a file has no first
        // page.
        int pageType = 1;
        if (page instanceof BinderPage) {
            Log.i(TAG, "createRootView(), it is a page.");
            pageType = ((BinderPage) page).getType();
        } else if (page instanceof BinderFile) {
            Log.i(TAG, "createRootView(), it is a file.");
            BinderFile binderFile = (BinderFile) page;
            // A file takes the type of its first page, so the container chosen for a file matches
            // how that page renders.
            BinderPage firstPage = binderFile.getFirstPage();
            if (firstPage != null) {
                pageType = firstPage.getType();
            }
        }

        Log.i(TAG, "createRootView(), page type = " + pageType);
        mPageContainer = getPageContainer(pageType);
        // With no container the empty root is still returned, so the fragment shows a blank view
        // instead of failing.
        if (mPageContainer == null) {
            Log.e(TAG, "createRootView mPageContainer is null!");
            return rootView;
        }
        // Applies a control set before the view existed, since setPageControl could not reach a
        // container then.
        mPageContainer.setPageControl(pageControl);
        // The entity is stored as the container's view tag.
        mPageContainer.setTag(page);
        rootView.addView(mPageContainer, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        return rootView;
    }

    protected PageContainer getPageContainer(int pageType) {
        // The container comes from the shared factory, which may return null for a type it cannot
        // build; createRootView handles that case.
        return PageContainerProvider.getPageContainerFactory().create(getContext(), pageType);
    }

    public static PageFragment newInstance(EntityBase page, int position) {
        PageFragment fragment = new PageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_KEY_POSITION, position);
        // Only the id and object id travel in the bundle, so any other state of the entity is lost
        // and onCreate must rebuild it from these two values. Any other entity type adds no entity
        // parcel and leaves page null after onCreate.
        if (page instanceof BinderFile) {
            CoreFileVO fileVO = new CoreFileVO();
            fileVO.setId(page.getId());
            fileVO.setObjectId(page.getObjectId());
            bundle.putParcelable(ARGS_KEY_ENTITY, fileVO);
        } else if (page instanceof BinderPage) {
            CorePageVO pageVO = new CorePageVO();
            pageVO.setId(page.getId());
            pageVO.setObjectId(page.getObjectId());
            bundle.putParcelable(ARGS_KEY_ENTITY, pageVO);
        }
        fragment.setArguments(bundle);
        return fragment;

    }

    /**
     * get the page position of this page.
     *
     * @return page position
     */
    public int getPagePosition() {
        // Returns -1 both when there are no arguments and when the position key is missing.
        if (getArguments() == null) {
            return -1;
        }
        return getArguments().getInt(ARGS_KEY_POSITION, -1);
    }

    /**
     * Get current page or file
     */
    public EntityBase getPage() {
        return page;
    }

    /**
     * Always reports false, whatever the coordinates.
     */
    public boolean isInCenter(int layoutX, int layoutY) {
        return false;
    }

    public boolean isWebPage() {
        return mPageContainer instanceof WebPageContainer;
    }

    public boolean isLocationPage() {
        return mPageContainer instanceof AbsLocationPageContainer;
    }

    public void setColor(int color) {
        if (mPageContainer != null) {
            mPageContainer.setColor(color);
        }
    }

    public void setStrokeWidth(float width) {
        if (mPageContainer != null) {
            mPageContainer.setStrokeWidth(width);
        }
    }

    public void setAnnotationTool(ShapeDrawStyle style) {
        // The tool is reapplied only when it changes, except Image, which is reapplied every time
        // even if already active.
        if (mPageContainer != null && (mPageContainer.getAnnotationTool() != style
                || style == ShapeDrawStyle.Image)) {
            mPageContainer.setAnnotationTool(style);
        }
        // Text and audio bubble tools reset the text style to black, no outline, size 50,
        // replacing any earlier text style each time they are chosen.
        if (style == ShapeDrawStyle.Text || style == ShapeDrawStyle.AudioBubble) {
            TextTagData textTagData = new TextTagData();
            textTagData.mFontColor = Color.BLACK;
            textTagData.mOutlineColor = null;
            textTagData.mFontSize = 50f;
            setTextTagData(textTagData);
        }
    }

    /**
     * Returns null when there is no container, so callers must handle a missing tool.
     */
    public ShapeDrawStyle getCurrentAnnotationTool() {
        if (mPageContainer != null) {
            return mPageContainer.getAnnotationTool();
        }
        return null;
    }

    public boolean isScaled() {
        if (mPageContainer != null) {
            return mPageContainer.isScaled();
        }
        return false;
    }

    public void resetSuppMatrix() {
        if (mPageContainer != null) {
            mPageContainer.resetSuppMatrix();
        }
    }

    public void bringSelectedElementToFront() {
        if (mPageContainer != null) {
            mPageContainer.bringSelectedElementToFront();
        }
    }

    public void setPositionCommentEnable(final boolean enabled) {
        if (mPageContainer != null) {
            mPageContainer.setPositionCommentEnable(enabled);
        }
    }

    public void addImage(String filePath) {
        if (mPageContainer != null) {
            mPageContainer.addImage(filePath);
        }
    }

    public void startEdit() {
        if (mPageContainer != null) {
            mPageContainer.startEdit();
        }
    }

    public void doneEdit(boolean cancel) {
        if (mPageContainer != null) {
            mPageContainer.doneEdit(cancel);
        }
    }

    public void doneButtonPressed() {
    }

    public boolean isElementSelected() {
        if (mPageContainer != null) {
            return mPageContainer.isElementSelected();
        }
        return false;
    }

    public String getCurrentElementId() {
        if (mPageContainer != null) {
            return mPageContainer.getCurrentElementId();
        }
        return null;
    }

    public void selectElementById(String elementId) {
        if (mPageContainer != null) {
            mPageContainer.selectElementById(elementId);
        }
    }

    public void startSign(boolean certify) {
        if (mPageContainer != null) {
            mPageContainer.startSign(certify);
        }
    }

    public void startPreviewBeforeSign() {
        if (mPageContainer != null) {
            mPageContainer.startBeforeSign();
        }
    }

    public void donePreviewBeforeSign() {
        if (mPageContainer != null) {
            mPageContainer.doneBeforeSign();
        }
    }

    public void doneSign() {
        if (mPageContainer != null) {
            mPageContainer.doneSign();
        }
    }

    public void editSelectedElement() {
        if (mPageContainer != null) {
            mPageContainer.editSelectedElement();
        }
    }

    public void deleteSelectedElement() {
        if (mPageContainer != null) {
            mPageContainer.deleteSelectedElement();
        }
    }

    public void doneSelectedElement() {
        if (mPageContainer != null) {
            mPageContainer.doneSelectedElement();
        }
    }

    public void setTextTagData(TextTagData textTagData) {
        if (mPageContainer != null) {
            mPageContainer.setTextTagData(textTagData);
        }
    }

    public void addSignField(int signType, float x, float y, float pw, float ph) {
        if (mPageContainer != null) {
            mPageContainer.addSignField(signType, x, y, pw, ph);
        }
    }

    public void startAssignFields() {
        if (mPageContainer != null) {
            mPageContainer.startAssignFields();
        }
    }

    public void doneAssignFields() {
        if (mPageContainer != null) {
            mPageContainer.doneAssignFields();
        }
    }

    public void onSignatureSaved(String signPath) {
        if (mPageContainer != null) {
            mPageContainer.onSignatureSaved(signPath);
        }
    }

    public void onAudioBubbleSaved(BubbleTagData rwData) {
        if (mPageContainer != null) {
            mPageContainer.onAudioBubbleSaved(rwData);
        }
    }

    /**
     * The control is stored even when there is no container yet. createRootView applies it to a
     * container built later. onCreate also reads it, so it must be set before onCreate for the
     * attachment presenter to be created.
     */
    public void setPageControl(IPageControl pageControl) {
        // Logged at warning level so the control, including a null one, can be traced.
        Log.w(TAG, "setPageControl pageControl=" + pageControl);
        this.pageControl = pageControl;
        if (mPageContainer != null) {
            mPageContainer.setPageControl(pageControl);
        }
    }

    public void clearLaserPointer() {
        if (mPageContainer != null) {
            mPageContainer.clearLaserPointFromServer();
        }
    }

    public void moveLaserPointerTo(long x, long y) {
        if (mPageContainer != null) {
            mPageContainer.showLaserPointFromServer(x, y);
        }
    }

    public void onVideoStatusUpdate(final BinderPage page,
                                    final int status,
                                    final long position) {
        if (mPageContainer != null) {
            mPageContainer.onVideoStatusUpdate(page, status, position);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the hint arrives before the container exists it is not lost, because onResume
        // reapplies getUserVisibleHint.
        super.setUserVisibleHint(isVisibleToUser);

        if (mPageContainer != null) {
            mPageContainer.setUserVisibleHint(isVisibleToUser);
        }
    }

    public boolean isEditing() {
        if (mPageContainer != null) {
            return mPageContainer.isEditing();
        }
        return false;
    }

    public void onLaserSelected() {
        //not implemented
    }

    public void onLaserDeselected() {
        //not implemented
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the container built there, if any, gets its onCreate here
        // with the saved state.
        super.onActivityCreated(savedInstanceState);

        if (mPageContainer != null)
            mPageContainer.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the whole view tree in code and ignores the inflater and parent.
        return createRootView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Gives the presenter this fragment as its view; in PageProfilePresenterImpl this also
        // starts fetching the flow, so it repeats each time the view is recreated.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the arguments set by newInstance; getArguments() returning null here would
        // throw.
        Parcelable parcel = getArguments().getParcelable(ARGS_KEY_ENTITY);
        if (parcel instanceof CoreFileVO) {
            page = new BinderFile();
            page.setId(((CoreFileVO) parcel).getId());
            page.setObjectId(((CoreFileVO) parcel).getObjectId());
        } else if (parcel instanceof CorePageVO) {
            page = new BinderPage();
            page.setId(((CorePageVO) parcel).getId());
            page.setObjectId(((CorePageVO) parcel).getObjectId());
        }

        // The presenter is only built for attachment view mode, and initialize must run before
        // onViewCreated so the flow fetch can start.
        if (pageControl != null && pageControl.isAttachmentViewMode()) {
            presenter = new PageProfilePresenterImpl();
            presenter.initialize(page);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (mPageContainer != null) {
            mPageContainer.onResume();
            // Reapplies visibility after resuming, covering hints that came in before the
            // container was built.
            mPageContainer.setUserVisibleHint(getUserVisibleHint());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mPageContainer != null) {
            mPageContainer.onPause();
        }
    }

    public void dimBackground(boolean dim) {
        if (mPageContainer != null) {
            // Dimming sets half opacity; undimming restores full opacity.
            mPageContainer.setAlpha(dim ? 0.5f : 1f);
        }
    }

    public void getLocationOnScreen(int[] location) {
        if (mPageContainer != null) {
            mPageContainer.getLocationOnScreen(location);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is cleaned up and dropped only on destroy, while onDestroyView just
        // detaches its view, so it survives view recreation.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        if (mPageContainer != null) {
            mPageContainer.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // Clears the presenter's view reference so later callbacks do not reach a destroyed
            // view.
            presenter.onViewDestroy();
        }
        Log.w(TAG, "onDestroyView");
    }

    public void notifyFileUpdated(BinderFile file) {
        if (mPageContainer != null) {
            mPageContainer.notifyFileUpdated(file);
        }
    }

    public void showOriginalImage() {
        if (mPageContainer != null) {
            mPageContainer.showOriginalImage();
        }
    }

    public void invalidateSvgLayer() {
        if (mPageContainer != null) {
            mPageContainer.invalidateSvgLayer();
        }
    }

    public void setPrimary(boolean b) {
        if (mPageContainer != null) {
            mPageContainer.setPrimary(b);
        }
    }

    public void showValidatingPassword(BinderFile file) {
        if (mPageContainer != null) {
            mPageContainer.setValidatingPassword(file);
        }
    }

    @Override
    public void notifyActivitiesCreated(List<BinderFeed> activities) {
        // The activity list is not used; any created activity just tells the control the page set
        // is invalid.
        if (pageControl != null) {
            pageControl.notifyPageSetInvalid();
        }
    }

    @Override
    public void notifyActivitiesUpdated(List<BinderFeed> activities) {
        // Same as creation: updates only invalidate the page set through the control.
        if (pageControl != null) {
            pageControl.notifyPageSetInvalid();
        }
    }

    @Override
    public void notifyActivitiesDeleted(List<BinderFeed> activities) {
        // Deletions also only invalidate the page set; nothing happens without a control.
        if (pageControl != null) {
            pageControl.notifyPageSetInvalid();
        }
    }

    public PageContainer getPageContainer() {
        return mPageContainer;
    }

    /**
     * Overload that passes a completion callback; with no container the callback is never called.
     */
    public void doneSelectedElement(Interactor.Callback<Void> callback) {
        if (mPageContainer != null) {
            mPageContainer.doneSelectedElement(callback);
        }
    }
}
