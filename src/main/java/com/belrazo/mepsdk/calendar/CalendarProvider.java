/*
 * Declares one lookup that returns a user name for a BinderObject.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.model.entity.BinderObject;

public interface CalendarProvider {
    String getUserName(BinderObject object);
}
