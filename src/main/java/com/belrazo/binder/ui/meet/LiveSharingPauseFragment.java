/*
 * Displays the static screen shown while sharing is paused, inflated from
 * fragment_screen_share_pause.
 */
package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.mepsdk.R;

public class LiveSharingPauseFragment extends MXFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mRootView, a field inherited from MXFragment. attachToRoot
        // is false because the fragment manager attaches the returned view itself.
        mRootView = inflater.inflate(R.layout.fragment_screen_share_pause, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
