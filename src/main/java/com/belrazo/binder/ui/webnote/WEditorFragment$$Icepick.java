/*
 * Saves the int field mEditorType of a WEditorFragment into a state Bundle, and reads it back from
 * that Bundle when restoring, under a key prefixed with this class name.
 */
package com.belrazo.binder.ui.webnote;

import android.os.Bundle;

import icepick.Injector;

public class WEditorFragment$$Icepick<T extends WEditorFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.webnote.WEditorFragment$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    // A null Bundle means no saved state, so the field keeps its current value.
    if (state == null) return;
    target.mEditorType = H.getInt(state, "mEditorType");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mEditorType", target.mEditorType);
  }
}
