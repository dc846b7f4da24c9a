/*
 * Holds SR binders from an SRManager subscription, sorted by routing status into an open list and
 * a closed list. It pushes the list for the current tab, plus both counts, to the view. initialize
 * must run first to create the manager and subscribe. onViewCreate then attaches the view and
 * rebuilds both lists from manager.retrieve(). After that, the create, delete and update callbacks
 * adjust the lists in place and push again. Each push is skipped while no view is attached, but
 * the lists keep changing.
 */
package com.belrazo.mepsdk.sr;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.core.MXObjectsListener;
import com.belrazo.core.SRManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SRListPresenterImpl implements SRListContract.SRListPresenter, MXObjectsListener<UserBinder> {

    public final static String SR_STATUS_OPEN_TAG = "sr_status_open_tag";
    public final static String SR_STATUS_CLOSE_TAG = "sr_status_close_tag";
    private SRListContract.View view;
    private SRManager manager;
    /**
     * Starts as open to match tab 0, which is the tab selected first.
     */
    private String currentTag = SR_STATUS_OPEN_TAG;
    private List<UserBinder> openBinders = new ArrayList<>();
    private List<UserBinder> closedBinders = new ArrayList<>();

    // Routing status 10/20 counts as open, 30/40 as closed
    private void classifyBinder(UserBinder binder) {
        // A binder whose status is in neither pair lands in neither list, so the two counts can
        // add up to less than the number of binders received.
        if (binder.getRoutingStatus() == 10L || binder.getRoutingStatus() == 20L)
            openBinders.add(binder);
        else if (binder.getRoutingStatus() == 30L || binder.getRoutingStatus() == 40L) {
            closedBinders.add(binder);
        }
    }

    @Override
    public void onCreated(Collection<UserBinder> collection) {
        for (UserBinder binder : collection) {
            classifyBinder(binder);
        }
        if (view != null)
            view.setSRBinderData(currentTag.equals(SR_STATUS_OPEN_TAG) ? openBinders : closedBinders, openBinders.size(), closedBinders.size());
    }

    @Override
    public void onDeleted(Collection<UserBinder> collection) {
        for (UserBinder binder : collection) {
            // contains and remove compare with UserBinder.equals; a binder found in neither list
            // is ignored.
            if (openBinders.contains(binder)) {
                openBinders.remove(binder);
            } else if (closedBinders.contains(binder)) {
                closedBinders.remove(binder);
            }
        }
        if (view != null)
            view.setSRBinderData(currentTag.equals(SR_STATUS_OPEN_TAG) ? openBinders : closedBinders, openBinders.size(), closedBinders.size());
    }

    @Override
    public void onUpdated(Collection<UserBinder> collection) {
        // Removing and then reclassifying moves a binder whose status changed. For example, a
        // binder going from 20 to 30 leaves the open list and joins the closed one.
        for (UserBinder binder : collection) {
            if (openBinders.contains(binder)) {
                openBinders.remove(binder);
            } else if (closedBinders.contains(binder)) {
                closedBinders.remove(binder);
            }

            classifyBinder(binder);
        }
        if (view != null)
            view.setSRBinderData(currentTag.equals(SR_STATUS_OPEN_TAG) ? openBinders : closedBinders, openBinders.size(), closedBinders.size());

    }

    @Override
    public void cleanup() {
    }

    @Override
    public void onViewDestroy() {
        // Only the view reference is dropped; the subscription stays, and later callbacks still
        // update the lists.
        this.view = null;
    }

    @Override
    public void setCurrentTag(String tag) {
        // Any tag other than the open tag shows the closed list.
        this.currentTag = tag;
        if (view != null)
            view.setSRBinderData(tag.equals(SR_STATUS_OPEN_TAG) ? openBinders : closedBinders, openBinders.size(), closedBinders.size());
    }

    @Override
    public void initialize(Void aVoid) {
        // If this has not run, manager stays null and reloadBinders does nothing.
        manager = new SRManager(SdkFactory.getBinderSdk());
        manager.subscribe(this);
    }

    @Override
    public void onViewCreate(SRListContract.View view) {
        this.view = view;
        reloadBinders();
    }

    private void reloadBinders() {
        if (manager != null) {
            List<UserBinder> binders = manager.retrieve();
            // Both lists are cleared first so that binders added by earlier callbacks are not
            // counted twice after the reload.
            this.openBinders.clear();
            this.closedBinders.clear();
            if (binders != null) {
                for (UserBinder binder : binders) {
                    classifyBinder(binder);
                }
            }
            if (view != null)
                view.setSRBinderData(currentTag.equals(SR_STATUS_OPEN_TAG) ? openBinders : closedBinders, openBinders.size(), closedBinders.size());
        }
    }
}
