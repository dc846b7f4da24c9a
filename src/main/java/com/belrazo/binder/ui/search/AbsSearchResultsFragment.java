/*
 * Base for search result list screens. It inflates a shared layout that holds a loading spinner,
 * and subclasses show or hide that spinner through showProgress and hideProgress. It also gives
 * subclasses a case-insensitive substring match and a routine to open a tapped feed. mPbLoading is
 * set only in onCreateView, so the progress calls need the view to have been created first.
 */
package com.belrazo.binder.ui.search;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

public abstract class AbsSearchResultsFragment<P extends MvpPresenter> extends MvpListFragment<P> {
    private static final String TAG = AbsSearchResultsFragment.class.getSimpleName();

    protected ProgressBar mPbLoading;

    /**
     * Matches when keyword occurs anywhere in name, ignoring case: name "Project Plan" with
     * keyword "plan" gives true. A null or empty name or keyword gives false, so an empty search
     * matches nothing.
     */
    protected boolean isMatched(String name, String keyword) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(keyword)) {
            return false;
        }
        String name2 = name.toLowerCase();
        String keyword2 = keyword.toLowerCase();
        return name2.indexOf(keyword2) != -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_searchresult_list, container, false);
        // The dark background is applied only on API 29 and above and only while the device is in
        // dark mode; otherwise the layout's own background stays.
        if (getContext() != null && Build.VERSION.SDK_INT >= 29 && AndroidUtils.isDarkMode(getContext())) {
            mRootView.setBackgroundColor(getContext().getResources().getColor(R.color.gray_dark));
        }
        mPbLoading = mRootView.findViewById(R.id.pb_loading);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void showProgress() {
        mPbLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        mPbLoading.setVisibility(View.GONE);
    }

    /**
     * A tapped feed goes to the host app's open-feed listener when it set one, else its conversation opens at it.
     */
    protected void openFeed(BinderFeed feed, ActionListener<FeedData> listener) {
        Log.i(TAG, "openFeed: binderId={}, listener={}", feed.getBinderId(), listener);
        if (listener != null) {
            // The listener receives a FeedData built from a chat for the feed's binder and the
            // feed sequence converted to a string, with null as the first argument.
            listener.onAction(null, new FeedData(new ChatImpl(UserBinderUtils.getUserBinder(feed.getBinderId())),
                    String.valueOf(feed.getSequence())));
        } else {
            // Opens the conversation positioned at the feed's sequence number.
            MEPClient.openChat(feed.getBinderId(), feed.getSequence(), null);
        }
    }
}
