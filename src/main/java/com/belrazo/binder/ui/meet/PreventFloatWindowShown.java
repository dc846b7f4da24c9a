package com.belrazo.binder.ui.meet;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an activity over which the meet's floating window is hidden while a meet is in progress
 * (see LiveMeetManager.isWhiteListActivityToHideFloatView). Read at runtime from the activity's
 * own class; subclasses do not inherit it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PreventFloatWindowShown {
}
