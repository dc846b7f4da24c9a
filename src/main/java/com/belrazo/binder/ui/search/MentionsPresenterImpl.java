/*
 * Presenter for a mentions list that loads mention feeds for either one binder or the user, groups
 * them by calendar day and hands the result to the view. initialize picks the interactor from the
 * entity type and must come before onViewCreate, which builds the comparators, shows progress and
 * subscribes. Each delivered list rebuilds the shared dates list and feedsByDate map in place. It
 * then sorts days newest first and, within each day, feeds newest first, and passes both
 * collections to the view.
 */
package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderMentionsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MentionsInteractor;
import com.belrazo.binder.model.interactor.UserMentionsInteractorImpl;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.time.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MentionsPresenterImpl implements MentionsPresenter, MentionsInteractor.OnMentionFeedCallback {
    private static final String logTag = MentionsPresenterImpl.class.getSimpleName();
    private MentionsInteractor interactor;
    private MentionsView view;
    /**
     * Built by initComparators from onViewCreate, so both are null until the view is created.
     */
    private Comparator<Date> dateComparator;
    private Comparator<DecoratedFeed> feedComparator;

    /**
     * Reused for every load and passed to the view by reference, so the adapter holds the same
     * collections that prepareData clears and refills.
     */
    private Map<Date, List<DecoratedFeed>> feedsByDate = new HashMap<>();
    private List<Date> dates = new ArrayList<>();

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    private void initComparators() {
        dateComparator = new Comparator<Date>() {
            @Override
            public int compare(Date o1, Date o2) {
                // Reversed natural order, so newer days sort first.
                return o2.compareTo(o1);
            }
        };

        feedComparator = new Comparator<DecoratedFeed>() {
            @Override
            public int compare(DecoratedFeed o1, DecoratedFeed o2) {
                BinderFeed f1 = o1.getOriginalFeed();
                BinderFeed f2 = o2.getOriginalFeed();
                // Later timestamps first: feeds with timestamps 2000 and 1000 sort as 2000, then
                // 1000.
                return Long.compare(f2.getTimestamp(), f1.getTimestamp());
            }
        };
    }

    @Override
    public void initialize(EntityBase entity) {
        if (entity instanceof BinderObject) {
            interactor = new BinderMentionsInteractorImpl();
        } else {
            interactor = new UserMentionsInteractorImpl();
        }
        // This presenter registers itself as the interactor's OnMentionFeedCallback.
        interactor.init(entity, this);
    }

    @Override
    public void onViewCreate(MentionsView mentionsView) {
        this.view = mentionsView;

        initComparators();

        if (view != null) {
            view.showProgress();
        }

        // Load feeds and subscribe to the updates
        if (interactor != null) {
            interactor.subscribe(new Interactor.Callback<List<BinderFeed>>() {
                @Override
                public void onCompleted(List<BinderFeed> feeds) {
                    List<DecoratedFeed> builtFeeds = DecoratedFeed.wrap(feeds);

                    // Caching is turned on for each feed during grouping and sorting, which read
                    // getTimestamp repeatedly, and turned off again afterwards.
                    for(DecoratedFeed decoratedFeed : builtFeeds) {
                        decoratedFeed.getOriginalFeed().setCacheEnabled(true);
                    }

                    prepareData(builtFeeds);
                    // Sorting runs after prepareData has filled both collections: days first, then
                    // the feeds within each day.
                    Collections.sort(dates, dateComparator);

                    for(List<DecoratedFeed> list : feedsByDate.values()) {
                        Collections.sort(list, feedComparator);
                    }

                    for(DecoratedFeed decoratedFeed : builtFeeds) {
                        decoratedFeed.getOriginalFeed().setCacheEnabled(false);
                    }

                    if (view != null) {
                        view.setListItems(feedsByDate, dates);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String msg) {
                    Log.e(logTag, "errorCode={}, message={}", errorCode, msg);

                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });

        }
    }

    /**
     * Rebuilds the grouping from scratch: both collections are cleared, then each feed is filed
     * under the day its timestamp falls on. dates keeps first-seen order until the caller sorts
     * it. Because contains scans the list, the cost grows with the number of distinct days times
     * the number of feeds.
     */
    private void prepareData(List<DecoratedFeed> feeds) {
        if (feeds == null) {
            Log.w(logTag, "prepareData(), no feeds!!");
            return;
        }

        List<DecoratedFeed> feedsList = null;

        dates.clear();
        feedsByDate.clear();

        for(DecoratedFeed feed : feeds) {
            BinderFeed f = feed.getOriginalFeed();
            long timestamp = f.getTimestamp();

            // Truncating to Calendar.DATE zeroes the time of day in the default time zone, so
            // feeds at 09:15 and 17:40 on the same day get equal Date keys.
            Date date = DateUtils.truncate(new Date(timestamp), Calendar.DATE);
            if (!dates.contains(date)) {
                dates.add(date);
            }

            // The first feed of a day creates that day's list, and later feeds for the same day
            // are appended to it.
            feedsList = feedsByDate.get(date);
            if (feedsList == null) {
                feedsList = new ArrayList<>();
                feedsByDate.put(date, feedsList);
            }
            feedsList.add(feed);
        }
    }

    @Override
    public void onMentionFeedsCreated(List<BinderFeed> listFeeds) {

    }

    @Override
    public void onMentionFeedsUpdated(List<BinderFeed> listFeeds) {

    }

    @Override
    public void onMentionFeedsDeleted(List<BinderFeed> listFeeds) {

    }
}
