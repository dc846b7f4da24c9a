/*
 * View contract for the place picker, receiving place lists, the chosen place and snapshot paths
 * from LocationPresenter and closing the screen with the result.
 */
package com.belrazo.binder.ui.location;

import com.belrazo.binder.ui.base.MvpView;

import java.util.ArrayList;

/**
 * View layer for the place picker.
 */
public interface LocationView extends MvpView {

    void clearListItems();

    void setListItems(ArrayList<MXPlace> mxPlaces);

    void setSearchResultListItems(ArrayList<MXPlace> mxPlaces);

    void setPlace(MXPlace mxPlace, boolean isEditable, boolean isCurrentLocation);

    void setAddressText();

    void closeForResult();

    void showList(boolean isShow);

    void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter adapter);

    void setFilePath(String mOriginalPath, String mThumbnailPath);
}
