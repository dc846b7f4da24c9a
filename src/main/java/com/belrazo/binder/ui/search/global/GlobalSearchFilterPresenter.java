/*
 * Connects the filter screen to the event bus. onViewCreate stores the view and registers, and
 * onViewDestroy clears the view and unregisters, so events reach the view only between those
 * calls. ActionEvent 207 and 208 both carry a contact list that is passed to updateSharedBy.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GlobalSearchFilterPresenter implements GlobalSearchFilterContract.Presenter {

    private GlobalSearchFilterContract.View view;


    @Override
    public void onViewDestroy() {
        view = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreate(GlobalSearchFilterContract.View view) {
        this.view = view;
        EventBus.getDefault().register(this);
    }

    @Override
    public void initialize(Void initializer) {
    }

    @Override
    public void cleanup() {
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Both ids share one branch; the event source is cast to a contact list without a check,
        // and the event is dropped once the view has detached.
        switch (event.getId()) {
            case 207:
            case 208: {
                @SuppressWarnings("unchecked")
                List<ContactInfo> contacts = (List<ContactInfo>) event.getSource();
                if (view != null) {
                    view.updateSharedBy(contacts);
                }
            }
        }
    }
}
