/*
 * Runs convertToWrappers off the main thread and publishes the outcome to the view model's
 * feedListState. It then keeps feedWrappers in step: a fresh load replaces its contents and a
 * load-more appends to them. A throwable from the conversion is posted as FAILED.
 */
package com.belrazo.mepsdk.mentions;

import com.belrazo.mepsdk.data.DataState;
import com.belrazo.util.ThreadHelper;

import java.util.List;

class MentionsLoadTask extends ThreadHelper.Task<List<BinderFeedWrapper>> {
    final MentionsFetchCallback fetchCallback;
    final List feeds;

    MentionsLoadTask(MentionsFetchCallback fetchCallback, List feeds) {
        this.fetchCallback = fetchCallback;
        this.feeds = feeds;
    }

    @Override
    public List<BinderFeedWrapper> doInBackground() throws Throwable {
        return fetchCallback.viewModel.convertToWrappers(feeds);
    }

    @Override
    public void onFail(Throwable fail) {
        fetchCallback.viewModel.feedListState.setValue(new DataState(DataState.State.FAILED, fail));
    }

    @Override
    public void onSuccess(List<BinderFeedWrapper> result) {
        if (fetchCallback.loadMore) {
            fetchCallback.viewModel.feedListState.setValue(new DataState(result, DataState.State.LOAD_MORE_COMPLETED));
        } else {
            fetchCallback.viewModel.feedListState.setValue(new DataState(result, DataState.State.COMPLETED));
            fetchCallback.viewModel.feedWrappers.clear();
        }
        // convertToWrappers returns null when the page was empty, so nothing is added; after a
        // fresh load the list is then left empty.
        if (result != null) {
            fetchCallback.viewModel.feedWrappers.addAll(result);
        }
    }

    @Override
    public void onCancel() {
        /* do nothing */
    }
}
