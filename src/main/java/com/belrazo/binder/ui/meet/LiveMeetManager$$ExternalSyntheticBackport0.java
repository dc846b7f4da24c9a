package com.belrazo.binder.ui.meet;

/**
 * Declares no members, so it carries no state or behaviour.
 */
public final class LiveMeetManager$$ExternalSyntheticBackport0 {}
