/*
 * Contract for a pluggable location UI that is bound to the location presenter and fragment
 * through UIDelegate. It receives the fragment's start, pause and stop events and offers map
 * actions and keyword place search. getCurrentLocation reports its result through an Interactor
 * callback instead of returning it.
 */
package com.belrazo.binder.ui.provider;

import android.content.Context;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.UIDelegate;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.LocationPresenter;
import com.belrazo.binder.ui.location.MXPlace;

public interface LocationServiceProvider extends UIDelegate<LocationPresenter, LocationFragment> {

    public void onStart(LocationFragment fragment);

    public void onPause(LocationFragment fragment);

    public void onStop(LocationFragment fragment);

    public void animateTo(MXPlace marker);

    public void animateToCurrentLocation();

    public void getSnapshot();

    public void notifyItemClick();

    public void OnItemClickAutoTextView(int position);

    public void searchPlaceByKeyWord(String search);


    void getCurrentLocation(Context context, Interactor.Callback<MXPlace> callback);
}
