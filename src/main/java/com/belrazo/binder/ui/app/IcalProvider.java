/*
 * Two-way conversion between RRULE text and RepeatEntity, implemented by the host.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.vo.RepeatEntity;

/**
 * Converts a repeat rule (iCalendar RRULE text) to repeat settings and back.
 */
public interface IcalProvider {

    RepeatEntity fromRRule(String rrule);

    String toRRule(RepeatEntity entity);
}
