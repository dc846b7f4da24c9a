/*
 * Lets the user pick a binder as the target for content opened into the app, built on the shared
 * binder chooser. A tapped binder goes through the share-file warning check first, while a newly
 * created binder goes straight on. Both paths end in returnSelectedBinder, which accepts only
 * binders the user can write to and closes the screen with an OK result carrying the binder.
 */
package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderPresenterImpl;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class OpenInFragment extends SelectBinderFragment {
    private static final String TAG = OpenInFragment.class.getSimpleName();

    /**
     * Returns false unconditionally to the base chooser.
     */
    @Override
    protected boolean hasCurrentBinder() {
        return false;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        AndroidUtils.hideSoftKeyboard(getActivity(), v);
        final UserBinder binder = (UserBinder) getListAdapter().getItem(position);
        // A null item ends the chooser with RESULT_CANCELED and no result data.
        if (binder == null) {
            UIDevice.destroyAdaptiveUIForResult(
                    OpenInFragment.this.getActivity(),
                    Activity.RESULT_CANCELED, null);
            return;
        }
        // The binder is returned only from this listener's onClick, so nothing comes back unless
        // that callback fires.
        AndroidUtils.checkIfShowShareFileWarningDialog(getContext(), true, binder, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                returnSelectedBinder(binder);
            }
        });
    }


    @Override
    public void onNewBinderCreateSuccess(UserBinder binder) {
        Log.v(TAG, "onNewBoardCreated()");
        returnSelectedBinder(binder);
    }

    /**
     * A binder without write access is only logged, and the chooser stays open. Otherwise the
     * fragment's own arguments, or a fresh bundle when there are none, get the binder under
     * "extra_open_in_binder" and return to the caller with RESULT_OK.
     */
    private void returnSelectedBinder(UserBinder binder) {
        if (!SelectBinderPresenterImpl.canWrite(binder)) {
            Log.w(TAG, "onBinderClick(), you're viewer!");
            return;
        }

        Intent data = new Intent();
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        UserBinderVO binderVO = new UserBinderVO();
        // The caller receives a UserBinderVO copy wrapped by Parceler, not the entity itself.
        binderVO.copyFrom(binder);
        bundle.putParcelable("extra_open_in_binder", Parcels.wrap(binderVO));
        data.putExtras(bundle);
        UIDevice.destroyAdaptiveUIForResult(
                OpenInFragment.this.getActivity(),
                Activity.RESULT_OK, data);
    }
}
