/*
 * View contract for the text-message detail screen, adding the pin, menu-refresh and
 * URL-preview-removal callbacks that the presenter invokes.
 */
package com.belrazo.binder.ui.flow.textmessage;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.flow.FlowDetailsView;

public interface TextMessageFlowDetailsView extends FlowDetailsView {

    public void setFeed(BinderFeed feed);

    void showPinMessage(boolean isPinned);

    void updateMenu();

    void showRemoveURLPreviewSuccess();

    void showRemoveURLPreviewFailed();
}
