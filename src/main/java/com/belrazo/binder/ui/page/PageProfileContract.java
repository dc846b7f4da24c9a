/*
 * Pairs the view and presenter of the page profile. The presenter is initialized with an entity,
 * reports activities to the view as created, updated and deleted lists between onViewCreate and
 * onViewDestroy, and is ended by cleanup.
 */
package com.belrazo.binder.ui.page;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

/**
 * The page profile: the activities of the flow an attached page belongs to.
 */
public interface PageProfileContract {

    interface View {
        void notifyActivitiesCreated(List<BinderFeed> activities);

        void notifyActivitiesUpdated(List<BinderFeed> activities);

        void notifyActivitiesDeleted(List<BinderFeed> activities);
    }

    interface Presenter {
        void initialize(EntityBase entity);

        void onViewCreate(View view);

        void onViewDestroy();

        void cleanup();
    }
}
