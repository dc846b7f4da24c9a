/*
 * Relays calls to the attached LocationView, keeping no place data of its own. mView is set in
 * onViewCreate; each forwarding method checks it for null and otherwise does nothing, so calls
 * made before the view is attached are dropped.
 */
package com.belrazo.binder.ui.location;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenterBase;

import java.util.ArrayList;

public class LocationPresenterImpl extends MvpPresenterBase<LocationView, UserBinder> implements LocationPresenter
{
    @Override
    public void initialize(UserBinder binder)
    {

    }

    @Override
    public void cleanup()
    {
        super.cleanup();
    }

    @Override
    public void onViewCreate(LocationView view)
    {
        super.onViewCreate(view);
        // mView is assigned after the base class handles the view, so every forwarding method
        // below finds it.
        mView = view;
    }

    @Override
    public void clearListItems() {
        if (mView != null) {
            mView.clearListItems();
        }
    }

    @Override
    public void setListItems(ArrayList<MXPlace> mxPlaces) {
        if (mView != null) {
            mView.setListItems(mxPlaces);
        }
    }

    @Override
    public void setSearchResultListItems(ArrayList<MXPlace> mxPlaces) {
        if (mView != null) {
            mView.setSearchResultListItems(mxPlaces);
        }
    }

    @Override
    public void setPlace(MXPlace mxPlace, boolean isEditable, boolean isCurrentLocation) {
        if (mView != null){
            mView.setPlace(mxPlace, isEditable, isCurrentLocation);
        }
    }

    @Override
    public void setAddressText() {
        if (mView != null) {
            mView.setAddressText();
        }
    }

    @Override
    public void closeForResult() {
        if (mView != null) {
            mView.closeForResult();
        }
    }

    @Override
    public void showList(boolean isShow) {
        if (mView != null) {
            mView.showList(isShow);
        }
    }

    @Override
    public void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter adapter) {
        if (mView != null) {
            mView.setAutoCompleteAdapter(adapter);
        }
    }

    @Override
    public void setFilePath(String mOriginalPath, String mThumbnailPath) {
        if (mView != null) {
            mView.setFilePath(mOriginalPath, mThumbnailPath);
        }
    }

    @Override
    public void showProgress() {
        if (mView != null) {
            mView.showProgress();
        }
    }

    @Override
    public void hideProgress() {
        if (mView != null) {
            mView.hideProgress();
        }
    }
}
