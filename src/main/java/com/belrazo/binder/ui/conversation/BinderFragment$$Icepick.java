/*
 * Saves and restores BinderFragment's two @State fields, mSelectedTab and mCurrentFragmentTag, in
 * a Bundle through a helper keyed by this class's name, chaining to the superclass injector;
 * restore does nothing when the Bundle is null.
 */
package com.belrazo.binder.ui.conversation;

import android.os.Bundle;

import icepick.Injector;

public class BinderFragment$$Icepick<T extends BinderFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.conversation.BinderFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.mSelectedTab = H.getInt(state, "mSelectedTab");
    target.mCurrentFragmentTag = H.getString(state, "mCurrentFragmentTag");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mSelectedTab", target.mSelectedTab);
    H.putString(state, "mCurrentFragmentTag", target.mCurrentFragmentTag);
  }
}
