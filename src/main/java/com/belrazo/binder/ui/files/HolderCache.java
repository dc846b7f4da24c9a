/*
 * Remembers view holders keyed by item id or by adapter position, chosen once in the constructor,
 * and holds them only weakly so the cache alone keeps no holder alive.
 */
package com.belrazo.binder.ui.files;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class HolderCache {

    private boolean useItemId;
    private SparseArray<WeakReference<SelectableHolder>> holders = new SparseArray<>();

    public HolderCache(boolean useItemId) {
        this.useItemId = useItemId;
    }

    public SelectableHolder getHolder(int idInt) {
        WeakReference<SelectableHolder> holderWR = holders.get(idInt);
        if (holderWR == null) return null;

        SelectableHolder holder = holderWR.get();
        int holderId = -1;
        if (holder != null) {
            // Ids beyond int range are narrowed by the cast, so callers must pass keys narrowed
            // the same way for a match.
            holderId = useItemId ? (int) holder.getItemId() : holder.getPosition();
        }

        // Drop entries whose holder was collected or has been rebound to another item
        if (holder == null || holderId != idInt) {
            holders.remove(idInt);
            return null;
        }

        return holder;
    }

    public void putHolder(SelectableHolder holder, int itemId) {
        holders.put(itemId, new WeakReference<SelectableHolder>(holder));
    }

    public List<SelectableHolder> getAllHolders() {
        List<SelectableHolder> selected = new ArrayList<SelectableHolder>();
        // Keys are walked from the end because getHolder may remove the current entry, which
        // leaves lower indices untouched; inserting at index 0 keeps ascending key order, so keys
        // 3, 7, 9 with 7 stale yield holders for 3 and 9.
        for (int i = holders.size() - 1; i >= 0; i--) {
            int key = holders.keyAt(i);
            SelectableHolder sh = getHolder(key);
            if (sh != null) {
                selected.add(0, sh);
            }
        }
        return selected;
    }
}
