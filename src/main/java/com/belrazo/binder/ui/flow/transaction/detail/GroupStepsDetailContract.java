package com.belrazo.binder.ui.flow.transaction.detail;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.Collection;

public interface GroupStepsDetailContract {

    /**
     * The presenter takes no initial data (Void).
     */
    interface Presenter extends MvpPresenter<View, Void> {
    }

    interface View extends MvpView {
        /**
         * Header values: step position, display name, and the required and total assignee counts.
         */
        void showIndexAndName(int index, String name, int requiredAssigneeCount, int assigneeCount);

        void showSteps(Collection<BinderTransaction.Step> steps);

        /**
         * Show the related UI when the step has not started yet, with a progress of 0 out of the given count.
         */
        void showNotStartedProgress(int progress, boolean isYoursStep);

        void showStartedProgress(int finishedCount, int assigneeCount);

        /**
         * The fragment treats progress as the assignee count and fills the bar completely.
         */
        void showFinishedProgress(int progress, boolean isYoursStep);

        void showDeclinedLabel(boolean isYoursStep);

        void showCanceledLabel(boolean isYoursStep);

        /**
         * Finish the hosting activity when the details are no longer needed.
         */
        void close();
    }
}
