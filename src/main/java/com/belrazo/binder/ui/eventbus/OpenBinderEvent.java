/*
 * Wraps the UserBinder to be opened. The value passed to the constructor can be replaced later
 * through setBinder.
 */
package com.belrazo.binder.ui.eventbus;

import com.belrazo.binder.model.entity.UserBinder;

public class OpenBinderEvent {

    private UserBinder binder = null;

    public OpenBinderEvent(UserBinder binder){
        this.binder = binder;
    }

    public UserBinder getBinder() {
        return binder;
    }

    public void setBinder(UserBinder binder) {
        this.binder = binder;
    }
}
