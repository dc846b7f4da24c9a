/*
 * Declares sending app statistics to the server, with success reported through a Boolean callback.
 */
package com.belrazo.binder.model.interactor;

public interface AppInteractor extends Interactor {

    void updateAppStatistics(String appStats, Callback<Boolean> resultCallback);

}
