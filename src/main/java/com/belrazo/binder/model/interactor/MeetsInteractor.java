/*
 * Only two scope constants are declared; the all-meets value 30 has none.
 */
package com.belrazo.binder.model.interactor;

/**
 * Scopes of a change to a recurring meet, as the edit dialogs pass them (all meets is 30).
 */
public interface MeetsInteractor {
    int SELECT_THISMEETS = 10;
    int SELECT_THISANDFOLLOWINGMEET = 20;
}
