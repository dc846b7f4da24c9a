/*
 * Page view for audio and video pages. It looks up the background, action layer and play button,
 * and builds a presenter. On attach it takes a BinderPage from the view tag, either directly or as
 * a BinderFile's first page, passes it to the presenter and calls onViewCreate, which shows or
 * downloads the background. Play clicks, visibility changes and video status go to the presenter.
 * The presenter calls back into playAudio and playVideo, which post CoreEvents on the default
 * EventBus, and progress and background calls are passed on to the layers.
 */
package com.belrazo.binder.ui.page.media;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.page.layer.BackgroundLayer;
import com.belrazo.core.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MediaPageContainer extends PageContainer implements MediaPageView, View.OnClickListener {
    private MediaPagePresenter presenter;
    private BackgroundLayer backgroundLayer;
    private ActionLayer actionLayer;
    private ImageButton playButton;

    public MediaPageContainer(Context context) {
        super(context);
        // init looks views up right away, so the layout has to be in the hierarchy by now; if
        // btn_play is missing, setting its listener throws.
        init();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_media_page;
    }

    @Override
    public void hideProgress() {
        if (actionLayer != null) {
            actionLayer.hideProgress();
        }
    }

    protected void init() {
        backgroundLayer = (BackgroundLayer) super.findViewById(R.id.background);
        actionLayer = (ActionLayer) super.findViewById(R.id.top);
        playButton = (ImageButton) super.findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);

        // Created here rather than on attach so that click and visibility callbacks always have a
        // presenter.
        presenter = new MediaPagePresenterImpl();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Object tag = super.getTag();
        // The tag must be set before attaching. If it is neither type, or the file has no first
        // page, and the presenter was never given a page, the onViewCreate call below throws
        // IllegalStateException.
        if (tag instanceof BinderPage) {
            mPage = (BinderPage) tag;
            presenter.initialize((BinderPage) tag);
        } else if (tag instanceof BinderFile) {
            BinderFile file = (BinderFile) tag;
            BinderPage page = file.getFirstPage();
            if (page != null) {
                mPage = page;
                presenter.initialize(page);
            }
        }

        presenter.onViewCreate(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_play) {
            if (presenter != null) {
                presenter.playOnline();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    @Override
    public void onVideoStatusUpdate(BinderPage page, int state, long position) {
        if (page != null && mPage != null) {
            // A page matches if it is the same object or has the same id; for example, a status
            // for a page with a different id is dropped here, and the presenter checks again.
            if (page == mPage || TextUtils.equals(page.getId(), mPage.getId())) {
                if (presenter != null) {
                    presenter.onVideoStatusUpdate(page, state, position);
                }
            }
        }
    }

    @Override
    public void playAudio(String url) {
        // This container is the event's source and the URL is its only payload.
        CoreEvent event = CoreEvent.obtain(this, 503, url);
        EventBus.getDefault().post(event);
    }

    @Override
    public void playVideo(String url, String name) {
        // Receivers read the payload through the keys url and fileName.
        Map map = new HashMap();
        map.put("url", url);
        map.put("fileName", name);
        CoreEvent event = CoreEvent.obtain(this, 502, map);
        EventBus.getDefault().post(event);
    }

    @Override
    public void setProgress(int progress, int max) {
        if (actionLayer != null) {
            actionLayer.setProgress(progress, max);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //is hidden
        if (!isVisibleToUser) {
            // Hiding the page reports state 0 with the current time. This clears the presenter's
            // started flag, so the next state 10 starts playback again, and it posts the status
            // event; a null mPage is ignored by the presenter.
            presenter.onVideoStatusUpdate(mPage, 0, System.currentTimeMillis());
        }
    }

    @Override
    public void showBackground(String path) {
        if (backgroundLayer != null) {
            // The presenter passes either the downloaded file path or its cached copy here.
            backgroundLayer.setImageURI(Uri.parse(path));
        }
    }

    @Override
    public void showProgress() {
        if (actionLayer != null) {
            actionLayer.showProgress();
        }
    }

    public MediaPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MediaPageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
