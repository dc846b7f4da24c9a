/*
 * Holds the mentions screen state: it pages through mention feeds, keeps only those whose comment
 * text contains "@" plus the current user's name, and exposes results and request outcomes as
 * LiveData of DataState. Requests go through MentionsInteractor. Fetched pages pass through
 * MentionsFetchCallback and MentionsLoadTask, which write pageCursor, hasMore and feedWrappers
 * back here. Removals also edit feedWrappers, and removeAllMentions derives its cut-off time from
 * that list. Changes pushed by the interactor arrive separately on feedListUpdateState.
 */
package com.belrazo.mepsdk.mentions;

import android.app.Application;
import android.text.TextUtils;

import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MentionsInteractor;
import com.belrazo.binder.model.interactor.MxTag;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.util.RequestCacheManager;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.core.ConversationManager;
import com.belrazo.mepsdk.data.DataState;
import com.belrazo.util.Log;
import com.belrazo.util.ThreadHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Its dependencies arrive through the constructor, so the ViewModelProvider that creates it needs
 * a factory that supplies the interactors and the ConversationManager.
 */
public class MentionsViewModel extends AndroidViewModel {
    /**
     * Paging cursor passed to retrievePagedMentionFeeds. It starts at -1, the same value
     * fetchLatestUpdatedTime always passes. MentionsFetchCallback replaces it with the key of each
     * returned page, and a fresh load in fetchMentionsList sets it back to -1.
     */
    long pageCursor = -1;
    /**
     * Paged results as wrappers, plus the REQUESTING, LOAD_MORE_REQUESTING and FAILED states;
     * written by fetchMentionsList, MentionsFetchCallback and MentionsLoadTask.
     */
    final MutableLiveData<DataState<List<BinderFeedWrapper>>> feedListState = new MutableLiveData<>();
    /**
     * Receives the feeds from the interactor's create, delete and update callbacks, all posted as
     * COMPLETED, so the state alone does not show which of the three events happened.
     */
    private final MutableLiveData<DataState<List<BinderFeed>>> feedListUpdateState = new MutableLiveData<>();
    private final MutableLiveData<DataState<Long>> latestUpdatedTimeState = new MutableLiveData<>();
    private final MutableLiveData<DataState<BinderFeedWrapper>> removeMentionState = new MutableLiveData<>();
    private final MutableLiveData<DataState<Boolean>> removeAllMentionsState = new MutableLiveData<>();

    /**
     * True when the last page that returned an entry held at least 200 feeds; only
     * MentionsFetchCallback sets it.
     */
    final ObservableBoolean hasMore = new ObservableBoolean();

    /**
     * Wrappers loaded so far across pages: replaced on a fresh load, appended on load more,
     * trimmed by removeMention, cleared by removeAllMentions, and read by removeAllMentions for
     * its cut-off.
     */
    final List<BinderFeedWrapper> feedWrappers = new ArrayList<>();

    private final ConversationManager conversationManager;
    private final MyProfileInteractor myProfileInteractor;
    private final MentionsInteractor mentionsInteractor;

    private final Comparator<BinderFeedWrapper> updatedTimeComparator = new Comparator<BinderFeedWrapper>() {
        @Override
        public int compare(BinderFeedWrapper o1, BinderFeedWrapper o2) {
            long left = o1.getUpdatedTime();
            long right = o2.getUpdatedTime();
            if (left < right) {
                return 1;
            } else if (left > right) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Orders wrappers by descending binder creation time, which puts the largest time at index 0
     * for removeAllMentions.
     */
    private final Comparator<BinderFeedWrapper> binderCreatedTimeComparator = new Comparator<BinderFeedWrapper>() {
        @Override
        public int compare(BinderFeedWrapper o1, BinderFeedWrapper o2) {
            long left = o1.getBinderCreatedTime();
            long right = o2.getBinderCreatedTime();
            if (left < right) {
                return 1;
            } else if (left > right) {
                return -1;
            }
            return 0;
        }
    };

    private final Comparator<BinderFeed> feedUpdatedTimeComparator = new Comparator<BinderFeed>() {
        @Override
        public int compare(BinderFeed o1, BinderFeed o2) {
            long left = o1.getUpdatedTime();
            long right = o2.getUpdatedTime();
            if (left < right) {
                return 1;
            } else if (left > right) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Registers with the interactor for the current user during construction, so mention changes
     * can reach feedListUpdateState from then on.
     */
    public MentionsViewModel(Application application, MentionsInteractor mentionsInteractor,
                             MyProfileInteractor myProfileInteractor,
                             ConversationManager conversationManager) {
        super(application);
        this.mentionsInteractor = mentionsInteractor;
        this.myProfileInteractor = myProfileInteractor;
        this.conversationManager = conversationManager;
        mentionsInteractor.init(myProfileInteractor.getCurrentUser(), new MentionsInteractor.OnMentionFeedCallback() {
            @Override
            public void onMentionFeedsCreated(List<BinderFeed> feeds) {
                feedListUpdateState.setValue(new DataState(feeds, DataState.State.COMPLETED));
            }

            @Override
            public void onMentionFeedsDeleted(List<BinderFeed> feeds) {
                feedListUpdateState.setValue(new DataState(feeds, DataState.State.COMPLETED));
            }

            @Override
            public void onMentionFeedsUpdated(List<BinderFeed> feeds) {
                feedListUpdateState.setValue(new DataState(feeds, DataState.State.COMPLETED));
            }
        });
    }

    /**
     * Stores the current time in milliseconds, as a decimal string, in the user tag
     * Mention_List_Last_Timestamp, creating the tag if absent and updating it otherwise. The work
     * is handed to RequestCacheManager.sendOrCacheRequest rather than run directly.
     */
    public void updateLatestMentionTimestamp() {
        RequestCacheManager.getInstance().sendOrCacheRequest(new RequestCacheManager.RequestRunnable(null) {
            @Override
            public void run(Map<String, String> key) {
                long time = System.currentTimeMillis();
                // The tag is looked up and written through the MyProfileInteractorImpl singleton,
                // not the injected myProfileInteractor.
                MxTag tag = MyProfileInteractorImpl.getInstance().getTag("Mention_List_Last_Timestamp");
                if (tag == null) {
                    MyProfileInteractorImpl.getInstance().createUserTag("Mention_List_Last_Timestamp", String.valueOf(time), null);
                } else {
                    MyProfileInteractorImpl.getInstance().updateUserTag(tag, String.valueOf(time), null);
                }
            }
        });
    }

    /**
     * Requests the first page (cursor -1, up to 200 feeds) and posts on latestUpdatedTimeState the
     * timestamp of the first feed in that page that mentions the current user, or 0 when none
     * does. pageCursor, hasMore and feedWrappers are not touched.
     */
    public void fetchLatestUpdatedTime() {
        Log.d("MentionsViewModel", "fetchLatestUpdatedTime()");
        latestUpdatedTimeState.setValue(new DataState(DataState.State.REQUESTING));
        mentionsInteractor.retrievePagedMentionFeeds(new Interactor.Callback<HashMap<Long, List<BinderFeed>>>() {
            @Override
            public void onCompleted(final HashMap<Long, List<BinderFeed>> result) {
                Log.d("MentionsViewModel", "fetchLatestUpdatedTime() onCompleted");
                ThreadHelper.executeByCpu(new ThreadHelper.Task<Long>() {
                    @Override
                    public Long doInBackground() throws Throwable {
                        List<BinderFeed> feeds = new ArrayList<>();
                        Iterator<Map.Entry<Long, List<BinderFeed>>> items = result.entrySet().iterator();
                        // As in MentionsFetchCallback, only the first map entry is used; an empty
                        // map gives an empty list and so a time of 0.
                        if (items.hasNext()) {
                            Map.Entry<Long, List<BinderFeed>> entry = items.next();
                            feeds.addAll(entry.getValue());
                        }
                        return findLatestMentionTime(feeds);
                    }

                    @Override
                    public void onFail(Throwable fail) {
                        latestUpdatedTimeState.setValue(new DataState(DataState.State.FAILED, fail));
                    }

                    @Override
                    public void onSuccess(Long result1) {
                        latestUpdatedTimeState.setValue(new DataState(result1, DataState.State.COMPLETED));
                    }

                    @Override
                    public void onCancel() {
                        /* do nothing */
                    }
                });
            }

            @Override
            public void onError(int errCode, String message) {
                latestUpdatedTimeState.setValue(new DataState(DataState.State.FAILED, errCode, message));
            }
        }, -1L, 200L);
    }

    /**
     * A fresh load resets the cursor to -1 so paging starts over, while a load more reuses the
     * cursor saved from the previous page.
     */
    public void fetchMentionsList(boolean loadMore) {
        Log.d("MentionsViewModel", "fetchMentionsList()");
        if (!loadMore) {
            pageCursor = -1;
            feedListState.setValue(new DataState(DataState.State.REQUESTING));
        } else {
            feedListState.setValue(new DataState(DataState.State.LOAD_MORE_REQUESTING));
        }
        // Each call asks for 200 feeds, the threshold MentionsFetchCallback uses for hasMore, and
        // passes loadMore on so MentionsLoadTask knows whether to replace or append.
        mentionsInteractor.retrievePagedMentionFeeds(new MentionsFetchCallback(this, loadMore), pageCursor, 200L);
    }

    /**
     * Walks the feeds in the given order and returns the timestamp of the first one that mentions
     * the user, or 0 for null, empty or no match. A feed without an ID gets one from the binder
     * SDK's last_feed property of its object, so the passed feeds are mutated.
     */
    private long findLatestMentionTime(List<BinderFeed> result) {
        if (result != null && result.size() > 0) {
            String mentionTag = "@" + myProfileInteractor.getCurrentUser().getName();
            for (BinderFeed feed : result) {
                if (TextUtils.isEmpty(feed.getId())) {
                    feed.setId(SdkFactory.getBinderSdk()
                            .getPropertyStringValue(feed.getObjectId(), "", "last_feed"));
                }
                if (containsMentionOf(feed, mentionTag)) {
                    return feed.getTimestamp();
                }
            }
        }
        return 0L;
    }

    /**
     * Builds one wrapper per feed that mentions the current user, copying ids, sequence, times,
     * actor, display title and comment. Null or empty input returns null, not an empty list, while
     * feeds that exist but do not match give an empty list; MentionsLoadTask checks for the null.
     */
    final List<BinderFeedWrapper> convertToWrappers(List<BinderFeed> result) {
        List<BinderFeedWrapper> resultItems = null;
        if (result != null && result.size() > 0) {
            resultItems = new ArrayList<>();
            String mentionTag = "@" + myProfileInteractor.getCurrentUser().getName();
            for (BinderFeed feed : result) {
                if (containsMentionOf(feed, mentionTag)) {
                    BinderComment comment = BinderFeedUtil.getComment(feed);

                    BinderFeedWrapper item = new BinderFeedWrapper();
                    item.setId(feed.getObjectId());
                    item.setSequence(feed.getSequence());
                    item.setCreatedTime(feed.getCreatedTime());
                    item.setUpdatedTime(feed.getUpdatedTime());
                    // This binder creation time is what removeAllMentions later uses to choose its
                    // cut-off.
                    item.setBinderCreatedTime(feed.getBinderObject().getCreatedTime());
                    item.setActor(feed.getActor());
                    item.setDisplayTitle(BinderUtil.getDisplayTitle(feed));
                    item.setBinderId(feed.getBinderId());
                    item.setBinderComment(comment);
                    resultItems.add(item);
                }
            }
        }
        return resultItems;
    }

    /**
     * A feed counts only if its binder is known to ConversationManager, is neither ACD nor SR, and
     * has a comment whose text contains the tag; each failing check returns false.
     */
    private boolean containsMentionOf(BinderFeed feed, String mentionTag) {
        if (feed == null) {
            return false;
        }

        UserBinder binder = conversationManager.find(feed.getBinderId());
        if (binder == null) {
            return false;
        }

        if (binder.isACD() || binder.isSR()) {
            return false;
        }

        BinderComment comment = BinderFeedUtil.getComment(feed);
        if (comment == null) {
            return false;
        }
        String content = BinderCommentUtil.getComment(comment);
        // Pattern.quote makes the tag match literally, so a '.' in a user name is not regex
        // syntax. CASE_INSENSITIVE with find() lets "@Ann" match "hi @ann" and also the start of
        // "@Anna".
        Pattern targetPattern = Pattern.compile(Pattern.quote(mentionTag), Pattern.CASE_INSENSITIVE);
        Matcher matcher = targetPattern.matcher(content);
        return matcher.find();
    }

    public MutableLiveData<DataState<List<BinderFeedWrapper>>> getFeedListState() {
        return feedListState;
    }

    public ObservableBoolean getHasMore() {
        return hasMore;
    }

    public MutableLiveData<DataState<List<BinderFeed>>> getFeedListUpdateState() {
        return feedListUpdateState;
    }


    public void subscribeMentions() {
        mentionsInteractor.subscribe(null, false);
    }

    public MutableLiveData<DataState<Long>> getLatestUpdatedTimeState() {
        return latestUpdatedTimeState;
    }

    /**
     * Posts REQUESTING, then on success carries the wrapper itself in the COMPLETED state.
     */
    public void removeMention(BinderFeedWrapper wrapper) {
        Log.d("MentionsViewModel", "removeMention(), feedWrapper={}", wrapper);
        removeMentionState.setValue(new DataState(DataState.State.REQUESTING));
        mentionsInteractor.removeMention(wrapper.getId(), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.d("MentionsViewModel", "removeMention() omCompleted");
                removeMentionState.setValue(new DataState(wrapper, DataState.State.COMPLETED));
                // List.remove(Object) matches by equals, and it runs only after observers have
                // received COMPLETED.
                feedWrappers.remove(wrapper);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e("MentionsViewModel", "removeMention() onError, errorCode={}, message={}", errorCode, message);
                // Codes 404 and 406 are posted as COMPLETED with the wrapper, like a success, but
                // feedWrappers is left unchanged in this branch.
                if (errorCode == 404 || errorCode == 406) {
                    removeMentionState.setValue(new DataState(wrapper, DataState.State.COMPLETED));
                } else {
                    removeMentionState.setValue(new DataState(DataState.State.FAILED,
                            errorCode, message));
                }
            }
        });
    }

    public MutableLiveData<DataState<BinderFeedWrapper>> getRemoveMentionState() {
        return removeMentionState;
    }

    /**
     * Deletes mentions up to a cut-off taken from the loaded wrappers, namely their largest binder
     * creation time. With none loaded it posts FAILED without sending a request. Only REQUESTING,
     * COMPLETED or FAILED is posted; the Boolean payload is never set.
     */
    public void removeAllMentions() {
        removeAllMentionsState.setValue(new DataState(DataState.State.REQUESTING));
        ThreadHelper.executeByCpu(new ThreadHelper.Task<Long>() {
            @Override
            public Long doInBackground() throws Throwable {
                if (feedWrappers.size() > 0) {
                    // Sorting a copy leaves the shared list's order untouched. With binder created
                    // times 100, 300 and 200 the sorted copy starts with 300, which becomes
                    // beforeTime.
                    List<BinderFeedWrapper> tmp = new ArrayList<>(feedWrappers);
                    Collections.sort(tmp, binderCreatedTimeComparator);
                    return tmp.get(0).getBinderCreatedTime();
                } else {
                    return -1L;
                }
            }

            @Override
            public void onFail(Throwable fail) {
                removeAllMentionsState.setValue(new DataState(DataState.State.FAILED, fail));
            }

            @Override
            public void onSuccess(Long beforeTime) {
                Log.d("MentionsViewModel", "removeAllMentions(), beforeTime={}", beforeTime);
                // -1 is the marker returned above when no wrappers are loaded.
                if (beforeTime != -1) {
                    mentionsInteractor.removeAllMentions(beforeTime, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            Log.d("MentionsViewModel", "removeAllMentions() omCompleted");
                            removeAllMentionsState.setValue(new DataState(DataState.State.COMPLETED));
                            // After the server call succeeds, the local list is cleared to match.
                            feedWrappers.clear();
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e("MentionsViewModel", "removeAllMentions() onError, errorCode={}, message={}", errorCode, message);
                            removeAllMentionsState.setValue(new DataState(DataState.State.FAILED, errorCode, message));
                        }
                    });
                } else {
                    removeAllMentionsState.setValue(new DataState(DataState.State.FAILED));
                }
            }

            @Override
            public void onCancel() {
                /* do nothing */
            }
        });
    }

    public MutableLiveData<DataState<Boolean>> getRemoveAllMentionsState() {
        return removeAllMentionsState;
    }

    /**
     * Pairs with the init call in the constructor, releasing the interactor when the view model is
     * destroyed.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        mentionsInteractor.cleanup();
    }
}
