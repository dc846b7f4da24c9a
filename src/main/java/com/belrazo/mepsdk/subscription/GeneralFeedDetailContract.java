/*
 * Defines the view and presenter for one feed item's detail screen. The fragment calls initialize
 * with the item before any view exists. onViewCreate then pushes each field into the view and, if
 * the item has an icon, resolves the icon to a URL asynchronously; the view loads the image when
 * the URL arrives. onViewDestroy clears the view reference so a late icon callback is dropped.
 * initialize must run before onViewCreate, because onViewCreate reads feedData without a null
 * check.
 */
package com.belrazo.mepsdk.subscription;

import android.text.TextUtils;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.mepsdk.dashboard.GeneralFeedData;
import com.belrazo.util.Log;

import java.util.List;

public interface GeneralFeedDetailContract {
    interface View extends MvpView {
        void setTitle(String title);

        void setSubtitle(String subtitle);

        void setBodyText(List<GeneralFeedData.Pair> keyValues, String content);

        void setCategory(String category);

        void setAuthor(String author);

        void setPostedTime(long createdTime);

        void showIntoView(String url);
    }

    class Presenter implements MvpPresenter<GeneralFeedDetailContract.View, GeneralFeedData> {
        /**
         * Set once by initialize and read by onViewCreate and loadIcon.
         */
        private GeneralFeedData feedData;
        /**
         * Null after onViewDestroy, so the icon callbacks check it before use.
         */
        private GeneralFeedDetailContract.View view;

        @Override
        public void onViewDestroy() {
            view = null;
        }

        @Override
        public void initialize(GeneralFeedData feedData) {
            this.feedData = feedData;
        }

        @Override
        public void cleanup() {

        }

        @Override
        public void onViewCreate(GeneralFeedDetailContract.View view) {
            this.view = view;

            view.setTitle(feedData.getName());
            view.setAuthor(null);
            view.setBodyText(feedData.getItems(), feedData.getDescription());
            view.setPostedTime(feedData.getCreatedTime());
            view.setAuthor(feedData.getAuthor());
            view.setCategory(feedData.getCategory());
            view.setSubtitle(feedData.getSubtitle());

            // icon
            String icon = feedData.getIcon();
            // The resource id is the last path segment with any query string removed. For
            // "a/b/img1?x=2", index is 3, pos is 8 and the id is "img1". An icon with no slash
            // gives index -1, so nothing loads.
            if (!TextUtils.isEmpty(icon)) {
                int index = icon.lastIndexOf("/");
                int pos = icon.indexOf("?", index + 1);
                if(index >= 0 && index < icon.length()) {
                    if(pos != -1) {
                        loadIcon(icon.substring(index + 1, pos));
                    } else {
                        loadIcon(icon.substring(index + 1));
                    }
                }
            }
        }

        /**
         * A board resource that has a board id is downloaded through the binder. A group resource
         * is fetched as an organization resource. Any other kind, or a board resource without a
         * board id, loads nothing. Errors are ignored in both branches, so the cover keeps its
         * placeholder.
         */
        private void loadIcon(String resId) {
            if(GeneralFeedData.isBoardResource(feedData) && !TextUtils.isEmpty(feedData.getBoardId())) {
                Log.d("Presenter", "loadIcon: board resource");
                BinderUtil.downloadBinderResource(feedData.getBoardId(), resId, new Interactor.Callback<String>() {
                    @Override
                    public void onCompleted(String url) {
                        // The view may have been destroyed while the download was in flight.
                        if(view != null) {
                            view.showIntoView(url);
                        }
                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });
            } else if(GeneralFeedData.isGroupResource(feedData)) {
                Log.d("Presenter", "loadIcon: group resource");
                MyProfileInteractorImpl.getInstance().getOrgResource(resId, new Interactor.Callback<String>() {
                    @Override
                    public void onCompleted(String url) {
                        if(view != null) {
                            view.showIntoView(url);
                        }
                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });
            }
        }
    }
}
