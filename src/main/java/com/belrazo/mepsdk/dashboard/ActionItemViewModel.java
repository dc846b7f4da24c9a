/*
 * Keeps a sorted snapshot of action items and an unread count, rebuilt in full from the
 * ActionItemManager on every create, update or delete event. It subscribes in the constructor and
 * unsubscribes in onCleared, so its subscription lasts as long as its ViewModel scope. The list
 * goes out through LiveData.postValue, which works from any thread. The count is an ObservableInt
 * set directly.
 */
package com.belrazo.mepsdk.dashboard;

import androidx.databinding.ObservableInt;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.core.ActionItemManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.MXObjectsListener;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The user's action items (e-sign, transaction, file request ... waiting for the user), newest
 * first, shared by the dashboard and the full action item list. The unread count is the number
 * of items enabled since the user last looked at them.
 */
public class ActionItemViewModel extends ViewModel implements MXObjectsListener<UserBinder> {
    private static final String TAG = "ActionItemViewModel";

    private final MutableLiveData<List<UserBinder>> showItems = new MutableLiveData<>();
    private final ObservableInt unReadCount = new ObservableInt();
    /**
     * May be null. In that case nothing is subscribed and the list stays empty.
     */
    private final ActionItemManager actionItemManager;

    public ActionItemViewModel() {
        actionItemManager = MEPCoreManager.getInstance().getActionItemManager();
        if (actionItemManager != null) {
            actionItemManager.subscribe(this);
        }
        // The first load runs in the constructor, so observers get a value without waiting for an
        // event.
        reload();
    }

    public LiveData<List<UserBinder>> getShowItems() {
        return showItems;
    }

    public ObservableInt getUnReadCount() {
        return unReadCount;
    }

    /**
     * All three callbacks ignore the collection passed in and reload everything.
     */
    @Override
    public void onCreated(Collection<UserBinder> collection) {
        reload();
    }

    /**
     * Also called with null when the user's access time changed, to recount the unread items.
     */
    @Override
    public void onUpdated(Collection<UserBinder> collection) {
        reload();
    }

    @Override
    public void onDeleted(Collection<UserBinder> collection) {
        reload();
    }

    private void reload() {
        List<UserBinder> items = new ArrayList<>();
        if (actionItemManager != null) {
            items.addAll(actionItemManager.retrieve());
        }
        // The sort puts the largest enabled time first: times 300, 100 and 200 give 300, 200, 100.
        Collections.sort(items, (lhs, rhs) -> Long.compare(rhs.getActionItemEnabledTime(), lhs.getActionItemEnabledTime()));

        int unread = 0;
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        // With no current user the access time is 0, so every item with a non-negative enabled
        // time counts as unread.
        long accessTime = me != null ? me.getActionItemAccessTime() : 0;
        for (UserBinder item : items) {
            // Using >= counts an item enabled at exactly the access time. With access time 200 and
            // items at 300, 200 and 100, unread is 2.
            if (item.getActionItemEnabledTime() >= accessTime) {
                unread++;
            }
        }
        Log.d(TAG, "reload: count={}, unread={}", items.size(), unread);
        // The count is set at once but the list is posted, so an observer can see the new count
        // before the matching list arrives.
        unReadCount.set(unread);
        showItems.postValue(items);
    }

    @Override
    protected void onCleared() {
        if (actionItemManager != null) {
            // Unsubscribing here stops the manager from calling reload on a cleared view model.
            actionItemManager.unsubscribe(this);
        }
        super.onCleared();
    }
}
