/*
 * Concrete preview that uploads the clip when share is tapped. It shows a progress HUD over the
 * activity and destroys it when the fragment is destroyed.
 */
package com.belrazo.binder.ui.pageview.preview;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.mepsdk.R;

public class SaveClipFragment extends AbsClipPreviewFragment {

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.clip_share_button) {
            shareClip();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MXProgressHUD.destroy(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(getActivity(), false);
    }

    /**
     * Does nothing when no presenter exists, which happens when no entity argument was given.
     */
    private void shareClip() {
        if (mPresenter != null) {
            mPresenter.share(mClipInfo, mBinderFolder);
        }
    }
}
