/*
 * View contract for mentions: the presenter pushes the feeds grouped per day. The day list fixes
 * the group order and the map gives each day's feeds.
 */
package com.belrazo.binder.ui.search;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface MentionsView extends MvpView {

    /**
     * @param feedsByDate the mention feeds of each day, newest first
     * @param dates       the days, newest first
     */
    void setListItems(Map<Date, List<DecoratedFeed>> feedsByDate, List<Date> dates);
}
