/*
 * Presenter for a favorites list covering either one binder's favorites or the user's favorites,
 * chosen in initialize by the entity's type. initialize must run before onViewCreate, because it
 * creates the interactor that onViewCreate subscribes to; without it nothing loads. The view
 * reference lives between onViewCreate and onViewDestroy, and every callback checks it for null,
 * so results that arrive after the view is gone are dropped. cleanup releases the interactor,
 * after which unfavoriteFeed does nothing.
 */
package com.belrazo.binder.ui.search;

import android.content.Context;
import android.text.format.DateUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFavoritesInteractorImpl;
import com.belrazo.binder.model.interactor.FavoritesInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserFavoritesInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.util.Log;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FavoritesPresenterImpl implements FavoritesPresenter, PinFavoriteAdapter.OnPinFavoriteProvider {
    private static final String logTag = FavoritesPresenterImpl.class.getSimpleName();
    private FavoritesInteractor interactor;
    private FavoritesView view;
    /**
     * Set by initialize: true when the entity is not a BinderObject. It decides both the row title
     * and what tapping a row does.
     */
    private boolean isUserFavorites;

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public String getTitle(Context context, DecoratedFeed decoratedFeed) {
        BinderFeed feed = decoratedFeed.getOriginalFeed();
        // For user favorites the second part of the title is the feed's binder display title. For
        // a single binder it is the favorite timestamp, formatted with the flags from
        // getSystemHourFormat combined with fixed flags.
        if (isUserFavorites) {
            return String.format("%s  •  %s",
                    BinderFeedUtil.getActorFirstName(feed),
                    BinderUtil.getDisplayTitle(feed));
        }
        // show time, year and date, with capitalized AM/PM
        return String.format("%s  •  %s",
                BinderFeedUtil.getActorFirstName(feed),
                DateUtils.formatDateTime(context, feed.getFavoriteTimestamp(),
                AndroidUtils.getSystemHourFormat(context) | 0x115));
    }

    @Override
    public void jumpToFeed(BinderFeed feed) {
        if (view == null) {
            Log.w(logTag, "jumpToFeed(), <mView> cannot be null!");
            return;
        }
        // User favorites open the feed's binder through the view. Binder favorites close this
        // screen and post an ActionEvent carrying the feed on the default EventBus, so whatever
        // subscribes to it handles the jump.
        if (isUserFavorites) {
            view.openBinder(feed);
        } else {
            view.close();
            ActionEvent event = new ActionEvent(feed, 128);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void unfavoriteFeed(BinderFeed feed) {
        if (interactor != null) {
            // Both results are ignored: this method neither updates the view nor reports an error
            // itself.
            interactor.unfavoriteFeed(feed, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                }

                @Override
                public void onError(int errorCode, String msg) {
                }
            });
        }
    }

    @Override
    public void initialize(EntityBase entity) {
        if (entity instanceof BinderObject) {
            isUserFavorites = false;
            interactor = new BinderFavoritesInteractorImpl();
        } else {
            isUserFavorites = true;
            interactor = new UserFavoritesInteractorImpl();
        }
        // A null callback is passed, so this presenter receives data only through subscribe in
        // onViewCreate.
        interactor.init(entity, null);
    }

    @Override
    public void onViewCreate(FavoritesView favoritesView) {
        this.view = favoritesView;

        if (view != null) {
            // Progress shows before subscribing and is hidden on both success and error.
            view.showProgress();
        }

        // Load feeds and subscribe to the updates
        if (interactor != null) {
            interactor.subscribe(new Interactor.Callback<List<BinderFeed>>() {
                @Override
                public void onCompleted(List<BinderFeed> feeds) {
                    if (view != null) {
                        // The feeds go to the view as delivered, with no grouping or sorting here,
                        // unlike the mentions presenter.
                        view.setListItems(feeds);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String msg) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });

        }
    }

    @Override
    public boolean hasThumbnail(DecoratedFeed decoratedFeed) {
        // Rows from this presenter never get a thumbnail.
        return false;
    }
}
