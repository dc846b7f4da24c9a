/*
 * Declares the model operations a layer can ask for on one annotation element: a synchronous check
 * that the element may be deleted, then create, delete and update calls, and a resource-path
 * lookup by name, whose results all arrive through an Interactor.Callback.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.callback;

import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

public interface ModelCallback {
    boolean canDeleteElement(String elementId);

    void createElement(String elementId, String content, int elementType, List<String> resourcePaths, List<String> resourceNames, Interactor.Callback<Void> callback);

    void deleteElement(String elementId, int elementType, Interactor.Callback<Void> callback);

    void updateElement(String elementId, String content, int elementType, List<String> resourcePaths, List<String> resourceNames, Interactor.Callback<Void> callback);

    void getResourcePath(String elementId, String resourceName, Interactor.Callback<String> callback);
}
