/*
 * Lets subclasses react in onRotationSettingChanged whenever the system accelerometer rotation
 * setting changes, between calls to registerObserver and unregisterObserver.
 */
package com.belrazo.binder.ui.util;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

/**
 * Told when the system's auto-rotate setting is switched.
 */
public abstract class ScreenRotationObserver extends ContentObserver {

    public ScreenRotationObserver(Handler handler) {
        super(handler);
    }

    public abstract void onRotationSettingChanged();

    @Override
    public void onChange(boolean selfChange) {
        onRotationSettingChanged();
    }

    public void registerObserver(ContentResolver resolver) {
        // Passing false for notifyForDescendants limits notifications to this exact setting Uri.
        // The handler given to the constructor decides which thread onChange runs on.
        resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
    }

    public void unregisterObserver(ContentResolver resolver) {
        // Must be called with the resolver used to register, or that resolver keeps holding this
        // observer.
        resolver.unregisterContentObserver(this);
    }
}
