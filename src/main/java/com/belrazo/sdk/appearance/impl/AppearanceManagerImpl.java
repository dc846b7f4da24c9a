/*
 * Creates both appearances once, with the manager, and always returns those same instances, so
 * edits made through a getter persist and every later caller sees them.
 */
package com.belrazo.sdk.appearance.impl;

import com.belrazo.sdk.appearance.AppearanceManager;
import com.belrazo.sdk.appearance.model.Appearance;

/**
 * Keeps one Appearance for chat and one for meet, both unset until the app changes them.
 */
public class AppearanceManagerImpl implements AppearanceManager {
    private final Appearance chatAppearance = new Appearance();
    private final Appearance meetAppearance = new Appearance();

    @Override
    public Appearance getChatAppearance() {
        return chatAppearance;
    }

    @Override
    public Appearance getMeetAppearance() {
        return meetAppearance;
    }
}
