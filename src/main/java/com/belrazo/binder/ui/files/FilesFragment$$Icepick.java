/*
 * Saves and restores four FilesFragment fields in a Bundle, under keys prefixed with this class's
 * name, through icepick's Injector.Helper. restore returns at once on a null bundle; otherwise it
 * reads the view mode, the parcelable and the two sort enums, which are stored as Serializable and
 * cast back. save writes the same four keys after the superclass's state.
 */
package com.belrazo.binder.ui.files;

import android.os.Bundle;

import icepick.Injector;

@SuppressWarnings("ALL")
public class FilesFragment$$Icepick<T extends com.belrazo.binder.ui.files.FilesFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.files.FilesFragment$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.mLastViewMode = H.getInt(state, "mLastViewMode");
    target.mParcelable = H.getParcelable(state, "mParcelable");
    target.mSortType = (com.belrazo.binder.ui.files.FilesAdapter.SortType) H.getSerializable(state, "mSortType");
    target.mOrdering = (com.belrazo.binder.ui.files.FilesAdapter.SortOrdering) H.getSerializable(state, "mOrdering");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mLastViewMode", target.mLastViewMode);
    H.putParcelable(state, "mParcelable", target.mParcelable);
    H.putSerializable(state, "mSortType", target.mSortType);
    H.putSerializable(state, "mOrdering", target.mOrdering);
  }
}
