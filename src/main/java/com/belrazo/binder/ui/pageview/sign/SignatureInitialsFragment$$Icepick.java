/*
 * Saves and restores the SignatureInitialsFragment field mLastFontId in a Bundle through Icepick's
 * helper, which prefixes the key with the string given to H.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.os.Bundle;

import icepick.Injector;

public class SignatureInitialsFragment$$Icepick<T extends com.belrazo.binder.ui.pageview.sign.SignatureInitialsFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.pageview.sign.SignatureInitialsFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    // With no saved state, the field keeps its initializer value of 0.
    if (state == null) return;
    target.mLastFontId = H.getInt(state, "mLastFontId");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mLastFontId", target.mLastFontId);
  }
}
