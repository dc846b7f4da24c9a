/*
 * Lists the callbacks an image page's presenter uses on its view: changes to page elements, error
 * and progress display, id remapping, position comments, background display, a network check and
 * the play button. ImagePageContainer implements them mostly by forwarding to its annotation view.
 */
package com.belrazo.binder.ui.page.image;

import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.ui.page.PageView;

import java.util.List;

public interface ImagePageView extends PageView {
    void addElements(List<BinderPageElement> elements);

    void updateElements(List<BinderPageElement> elements);

    void deleteElements(List<BinderPageElement> elements);

    void showElements(List<BinderPageElement> elements);

    void showGenericError();

    void showNetworkError();

    void checkSigneeHasElement(BinderPageElement element);

    /**
     * ImagePageContainer forwards this pair to the annotation view, which maps the first id to the
     * second.
     */
    void idMap(String oldId, String newId);

    void showPositionComments(List<BinderPositionComment> positionComments);

    boolean isNetworkAvailable();

    void hiddenNewPositionCommets();

    void loadResourceForElement(String id);

    void showWhiteBoardBackground();

    void showBackground(String filePath, int Rotate, boolean exists, boolean finishSign);

    void showPlayButton(boolean show);
}
