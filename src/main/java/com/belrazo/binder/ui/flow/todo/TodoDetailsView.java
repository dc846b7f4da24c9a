package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.flow.FlowDetailsView;

public interface TodoDetailsView extends FlowDetailsView {

    void onBinderDataReady(BinderTodo todo);

    /**
     * Choose binder to save to.
     */
    void selectTargetBinder(boolean isMoving);

    /**
     * Show move successful message
     */
    void showMoveSuccessMessage();

    /**
     * Show copy successful message
     */
    void showCopySuccessMessage();

    /**
     * close current view
     */
    void closeView();

    void setReminderDate(long reminderDate);

    /**
     * succeed reports whether the pin request worked, so the view can show the matching message.
     */
    void showPinMessage(boolean succeed);

    void updateUI();
}
