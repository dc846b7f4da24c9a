/*
 * Receives one page of mention feeds from retrievePagedMentionFeeds and records the next cursor
 * and whether more pages may follow on the owning MentionsViewModel. It then hands the raw feeds
 * to a MentionsLoadTask on the CPU pool for conversion. The loadMore flag is kept so that task can
 * tell a fresh load from an appended page.
 */
package com.belrazo.mepsdk.mentions;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.mepsdk.data.DataState;
import com.belrazo.util.Log;
import com.belrazo.util.ThreadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class MentionsFetchCallback implements Interactor.Callback<HashMap<Long, List<BinderFeed>>> {
    final MentionsViewModel viewModel;
    final boolean loadMore;

    MentionsFetchCallback(MentionsViewModel viewModel, boolean loadMore) {
        this.viewModel = viewModel;
        this.loadMore = loadMore;
    }

    @Override
    public void onCompleted(final HashMap<Long, List<BinderFeed>> result) {
        Log.d("MentionsViewModel", "fetchMentionsList() onCompleted");
        List<BinderFeed> feeds = new ArrayList<>(0);
        Iterator<Map.Entry<Long, List<BinderFeed>>> items = result.entrySet().iterator();
        // Only the first map entry is read, and its key becomes the next cursor. On an empty map
        // the cursor and hasMore stay as they were, and an empty list still goes to the load task.
        if (items.hasNext()) {
            Map.Entry<Long, List<BinderFeed>> entry = items.next();
            viewModel.pageCursor = entry.getKey();
            feeds.addAll(entry.getValue());
            // 200 is the page size fetchMentionsList requests, so a full page means another may
            // exist: 200 feeds sets true, 150 sets false.
            viewModel.hasMore.set(feeds.size() >= 200);
        }
        ThreadHelper.executeByCpu(new MentionsLoadTask(this, feeds));
    }

    @Override
    public void onError(int errCode, String message) {
        Log.e("MentionsViewModel", "fetchMentionsList() onError, errorCode={}, message={}", errCode, message);
        viewModel.feedListState.setValue(new DataState(DataState.State.FAILED, errCode, message));
    }
}
