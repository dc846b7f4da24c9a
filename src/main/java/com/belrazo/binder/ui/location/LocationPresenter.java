/*
 * Presenter contract for the place picker, bound to a UserBinder; most methods mirror LocationView
 * one to one, and showProgress and hideProgress are the only ones without a view counterpart.
 */
package com.belrazo.binder.ui.location;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.ArrayList;

/**
 * Presenter layer for the place picker: the location provider reports its places, search results
 * and snapshot here, and the presenter passes them to the view.
 */
public interface LocationPresenter extends MvpPresenter<LocationView, UserBinder> {

    void clearListItems();

    void setListItems(ArrayList<MXPlace> mxPlaces);

    void setSearchResultListItems(ArrayList<MXPlace> mxPlaces);

    void setPlace(MXPlace mxPlace, boolean isEditable, boolean isCurrentLocation);

    void setAddressText();

    void closeForResult();

    void showList(boolean isShow);

    void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter adapter);

    /**
     * Takes the snapshot's original and thumbnail file paths.
     */
    void setFilePath(String mOriginalPath, String mThumbnailPath);

    void showProgress();

    void hideProgress();
}
