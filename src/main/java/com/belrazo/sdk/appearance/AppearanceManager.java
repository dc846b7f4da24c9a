/*
 * Two getters, one per screen family; nothing is set through the manager itself, only through the
 * objects it returns.
 */
package com.belrazo.sdk.appearance;

import com.belrazo.sdk.appearance.model.Appearance;

/**
 * Holds the appearance of the chat screens and of the meet screens. Change the returned objects
 * to customize them.
 */
public interface AppearanceManager {

    Appearance getChatAppearance();

    Appearance getMeetAppearance();
}
