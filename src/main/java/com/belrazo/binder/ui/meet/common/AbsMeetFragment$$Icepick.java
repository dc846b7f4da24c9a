/*
 * Saves and restores AbsMeetFragment's panel id and meet link in a Bundle, under keys prefixed
 * with this class's name, and delegates the rest to the parent injector. restore does nothing when
 * the bundle is null.
 */
package com.belrazo.binder.ui.meet.common;

import android.os.Bundle;

import icepick.Injector;
import icepick.Injector.Helper;

public class AbsMeetFragment$$Icepick<T extends com.belrazo.binder.ui.meet.common.AbsMeetFragment> extends Injector.Object<T> {
  private static final Helper H = new Helper("com.belrazo.binder.ui.meet.common.AbsMeetFragment$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.mPanelId = H.getInt(state, "mPanelId");
    target.mMeetLink = H.getString(state, "mMeetLink");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mPanelId", target.mPanelId);
    H.putString(state, "mMeetLink", target.mMeetLink);
  }
}
