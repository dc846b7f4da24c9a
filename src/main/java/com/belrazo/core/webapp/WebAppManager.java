/*
 * Holds the one dependency shared by web-app managers, a MyProfileInteractor that is set once at
 * construction and never replaced.
 */
package com.belrazo.core.webapp;

import com.belrazo.binder.model.interactor.MyProfileInteractor;

/**
 * Base of the web-app managers: holds the profile interactor they read the current user and org
 * from.
 */
public abstract class WebAppManager {
    protected final MyProfileInteractor myProfileInteractor;

    /**
     * The constructor is package-private, so only classes in this package can subclass.
     */
    WebAppManager(MyProfileInteractor myProfileInteractor) {
        this.myProfileInteractor = myProfileInteractor;
    }
}
