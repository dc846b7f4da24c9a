/*
 * Saves and restores the fragment's meeting info across instance-state bundles for Icepick.
 * ScheduleMeetFragment calls Icepick.saveInstanceState in onSaveInstanceState and
 * Icepick.restoreInstanceState in onCreate, which route to save and restore. Because applyMeetInfo
 * builds a new MeetInfo only when mMeetInfo is null, a restored value keeps the user's edits after
 * the fragment is recreated.
 */
package com.belrazo.mepsdk.calendar;

import android.os.Bundle;

import com.belrazo.binder.ui.vo.MeetInfo;

import icepick.Injector;

public class ScheduleMeetFragment$$Icepick<T extends ScheduleMeetFragment> extends Injector.Object<T> {
  /**
   * Bundle keys are prefixed with this class name so they do not clash with other entries in the
   * same bundle.
   */
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.mepsdk.calendar.ScheduleMeetFragment$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    // A null bundle means a first creation, so mMeetInfo stays null and applyMeetInfo later builds
    // it from presenter data.
    if (state == null) return;
    // This is why mMeetInfo is package-private and not private: this class assigns it directly.
    target.mMeetInfo = (MeetInfo) H.getParcelable(state, "mMeetInfo");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    // Stored after the superclass state, in the same bundle that restore later reads.
    H.putParcelable(state, "mMeetInfo", target.mMeetInfo);
  }
}
