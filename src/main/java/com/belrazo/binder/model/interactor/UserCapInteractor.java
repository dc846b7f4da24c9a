/*
 * Declares fetching of the user's and a meeting owner's caps, plus a keyed lookup in which the two
 * constants select the cap set.
 */
package com.belrazo.binder.model.interactor;

public interface UserCapInteractor extends Interactor {

    int USER_CAP_TYPE_MEET_OWNER = 0;
    int USER_CAP_TYPE_MYSELF = 1;

    public void fetchUserCap(final Callback<Void> callback);

    public void fetchSessionOwnerCap(final String sessionKey, final Callback<Void> callback);

    public void fetchSessionOwnerCap(final String sessionKey, boolean useLocal,
            final Callback<Void> callback);

    public long getValue(int type, String key, long defaultValue);

}
