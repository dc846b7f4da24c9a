/*
 * Lifecycle contract for a pluggable helper. The screen passes in its presenter through initialize
 * and forwards its create, view-created, activity-result, resume and destroy callbacks, each with
 * the screen itself as the first argument.
 */
package com.belrazo.binder.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Work a screen hands to a pluggable provider: it is given the screen's presenter, then follows
 * the screen's (F) lifecycle.
 *
 * @param <P> the presenter of the screen
 * @param <F> the screen
 */
public interface UIDelegate<P, F> {

    void initialize(P presenter);

    void onCreate(F f, Bundle savedInstanceState);

    void onViewCreated(F f, View view, Bundle savedInstanceState);

    void onActivityResult(F f, int requestCode, int resultCode, Intent data);

    void onResume(F f);

    void onDestroy(F f);
}
