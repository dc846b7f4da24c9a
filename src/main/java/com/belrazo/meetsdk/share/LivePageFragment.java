package com.belrazo.meetsdk.share;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.PageContainerProvider;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.CorePageVO;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.screenshare.MxDSPageContainerView;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.util.Log;

public class LivePageFragment extends PageFragment {

    private static final String logTag = "LivePageFragment";
    private MxDSPageContainerView pageContainerView;
    private MxScreenShareProvider screenShareProvider;

    /**
     * The pageType is stored under the "position" key, and MeetPagerAdapter passes the pager
     * position here. Only a BinderPage produces an "entity" argument: a CorePageVO holding just
     * its id and object id. Any other entity leaves "entity" absent.
     */
    public static LivePageFragment newInstance(EntityBase entity, int pageType) {
        LivePageFragment fragment = new LivePageFragment();
        Bundle args = new Bundle();
        args.putInt("position", pageType);
        if (entity instanceof BinderPage) {
            BinderPage page = (BinderPage) entity;
            CorePageVO pg = new CorePageVO();
            pg.setId(page.getId());
            pg.setObjectId(page.getObjectId());
            args.putParcelable("entity", pg);
        }

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing unless the fragment is the user-visible page and its container has already been
     * built by getPageContainer.
     */
    private void restoreScreenShare() {
        if (getUserVisibleHint()) {
            if (pageContainerView != null) {
                pageContainerView.restoreScreenShareView();
            }
        }
    }

    /**
     * For type 80 the screen share container is created, and then handed to the screen share
     * provider only when both a session provider and its screen share provider exist. Otherwise
     * the container exists but receives no attendee view.
     */
    @Override
    protected PageContainer getPageContainer(int type) {
        PageContainer ret;
        switch (type) {
            // screen share page type
            case 80:
                pageContainerView = new MxDSPageContainerView(getContext());
                ret = pageContainerView;
                if (MxSessionManager.getInstance().getSessionProvider() != null) {
                    screenShareProvider = MxSessionManager.getInstance().getSessionProvider().getScreenShareProvider();
                    if (screenShareProvider != null) {
                        screenShareProvider.setAttendeeViewContainer((MxDSPageContainerView) ret);
                    }
                }
                break;
            default:
                ret = PageContainerProvider.getPageContainerFactory().create(getContext(), type);
                break;
        }
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Drops the provider reference and releases the container's resources, so a recreated view
     * starts from a fresh getPageContainer call.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(logTag, "onDestroyView mScreenShareProvider=" + screenShareProvider);
        if (screenShareProvider != null) {
            screenShareProvider = null;
        }
        if (pageContainerView != null) {
            pageContainerView.releaseResource();
            pageContainerView = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        restoreScreenShare();
        // Runs after restoreScreenShare. Whatever the caller asks, position comments end up
        // disabled.
        setPositionCommentEnable(false);
    }

    /**
     * Ignores enable and always passes false, so position comments can never be switched on for
     * live pages.
     */
    @Override
    public void setPositionCommentEnable(boolean enable) {
        if (mPageContainer != null) {
            mPageContainer.setPositionCommentEnable(false);
        }
    }
}
