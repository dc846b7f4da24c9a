package com.belrazo.binder.ui.page.media;

import android.os.Handler;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.eventbus.CoreEvent;

import ext.org.apache.commons.lang3.StringUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Presenter for a media page. initialize must supply the page before onViewCreate, which shows a
 * cached background or starts a download. The download retries every second while it returns an
 * empty path and the view is still attached, and it forwards progress. playOnline picks video or
 * audio by page type. Status updates either start playback or are posted as events. onViewDestroy
 * clears the view so that later callbacks do nothing.
 */
public class MediaPagePresenterImpl implements MediaPagePresenter {

    private BinderPage page;
    private String backgroundPath;
    private MediaPageView view;
    /**
     * Makes only the first state 10 after a reset start playback; state 0 clears it.
     */
    private boolean videoStarted = false;

    private void downloadBackgroundPath() {
        view.showProgress();
        page.downloadBackgroundPath(new EntityBase.OnDownloadListener() {

            @Override
            public void onComplete(String id, String filePath) {
                if (TextUtils.isEmpty(filePath)) {
                    // A Handler built here is tied to the looper of the thread that runs
                    // onComplete. The retry stops only once onViewDestroy has cleared the view;
                    // until then an empty path repeats indefinitely.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                downloadBackgroundPath();
                            }
                        }
                    }, 1000);
                    return;
                }
                // Cached so a later onViewCreate shows the background at once instead of
                // downloading again.
                backgroundPath = filePath;
                if (view != null) {
                    view.hideProgress();
                    view.showBackground(filePath);
                }
            }

            @Override
            public void onError(String id, int errorCode, String errorDescription) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onProgressUpdate(String id, long current, long max) {
                if (view != null) {
                    // Casting long to int wraps values above Integer.MAX_VALUE; for example,
                    // 3,000,000,000 bytes would become a negative number.
                    view.setProgress((int) current, (int) max);
                }
            }
        });
    }

    @Override
    public void initialize(BinderPage page) {
        this.page = page;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void onVideoStatusUpdate(BinderPage page, int state, long timeStamp) {
        if (page != null && this.page != null) {
            if (page == this.page || TextUtils.equals(page.getId(), this.page.getId())) {
                // Trace: the first state 10 sets the flag, calls playOnline and returns without
                // posting; a second 10 posts an event; a 0 clears the flag, so the next 10 plays
                // again.
                if (state == 10) {
                    if (!videoStarted) {
                        videoStarted = true;
                        playOnline();
                        return;
                    }
                } else if (state == 0) {
                    videoStarted = false;
                }
                // The timestamp is boxed as the event's source object; the state goes in as the
                // argument after the code.
                CoreEvent event = CoreEvent.obtain(Long.valueOf(timeStamp), 505, state, 0);
                EventBus.getDefault().post(event);
            }
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void playOnline() {
        if (page != null) {
            String url = page.getVectorUrl();
            int type = page.getType();
            // Types 30 and 70 go to playVideo with the vector name and type 40 goes to playAudio;
            // any other type, or a null page, does nothing.
            if (type == 30 || type == 70) {
                view.playVideo(url, this.page.getVectorName());
                return;
            }
            if (type == 40) {
                view.playAudio(url);
                return;
            }
        }
    }

    @Override
    public void onViewCreate(MediaPageView view) {
        // Fails fast if initialize has not supplied a page, because the download and the callbacks
        // both read it.
        if (page == null) {
            throw new IllegalStateException();
        }

        this.view = view;
        if (StringUtils.isEmpty(backgroundPath)) {
            downloadBackgroundPath();
        } else {
            view.showBackground(backgroundPath);
        }
    }
}
