/*
 * Shows the current user's favorites. onCreate builds the presenter and initializes it with the
 * current user. onViewCreated gives that presenter to a PinFavoriteAdapter as its provider and
 * then attaches the view, after which the presenter drives setListItems, openBinder and close.
 */
package com.belrazo.binder.ui.search;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.chat.impl.MyFavoritesControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import java.util.List;

/**
 * The user's favorite messages, as MyFavoritesController.createMyFavoritesFragment gives them to the host app.
 */
public class FavoritesFragment extends AbsSearchResultsFragment<FavoritesPresenterImpl> implements FavoritesView {

    private PinFavoriteAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new FavoritesPresenterImpl();
        // Must follow the presenter's creation; the adapter made in onViewCreated uses this same
        // presenter.
        mPresenter.initialize(MyProfileInteractorImpl.getInstance().getCurrentUser());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new PinFavoriteAdapter(mPresenter);
        ((ExpandableListView) getListView()).setAdapter(mAdapter);
        // Comes after the adapter is set, because setListItems writes into mAdapter.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void setListItems(List<BinderFeed> feeds) {
        mAdapter.setListItems(feeds);
    }

    @Override
    public void openBinder(BinderFeed feed) {
        // The open-feed listener comes from the registered favorites controller, if there is one;
        // without it openFeed receives null.
        MyFavoritesControllerImpl controller = (MyFavoritesControllerImpl) ActionListenerManager.getInstance().getObject(null, ActionListenerManager.TAG_MYFAVORITES_CONTROLLER);
        openFeed(feed, controller != null ? controller.getOpenFeedActionListener() : null);
    }

    @Override
    public void close() {
        // Closing tears down the host activity's adaptive UI rather than only this fragment.
        UIDevice.destroyAdaptiveUI(getActivity());
    }
}
