package com.belrazo.mepsdk.util;

/**
 * Helps track the visibility ("UserVisibleHint" and "Hidden") of a Fragment for convenience.
 */
public final class FragmentVisibilityHelper {
    /**
     * Starts not visible until the lifecycle says otherwise. hidden and userVisibleHint default to
     * shown, matching Fragment's own defaults.
     */
    private boolean lifecycleVisible = false;
    private boolean hidden = false;
    private boolean userVisibleHint = true;
    
    /**
     * Returns whether the Fragment is visible to the user: it is in the visible lifecycle
     * state, not hidden, and its user visible hint is set.
     */ 
    public boolean isVisible() {
        return lifecycleVisible && !hidden && userVisibleHint;
    }
    
    /**
     * Called by Fragment#onHiddenChanged(boolean) to keep track of visibility
     * @param hidden whether the Fragment is hidden.
     */
    public void onHiddenChanged(boolean hidden) {
        // Only records the state and notifies nobody. Callers must query isVisible.
        this.hidden = hidden;
    }
    
    /**
     * Called by the enclosing Fragment to signal when it has gone into the visible lifecycle state.
     * 
     * @param visible visible.
     */
    public void setLifecycleVisible(boolean visible) {
        lifecycleVisible = visible;
    }
    
    /**
     * Called by Fragment#setUserVisibleHint(boolean) to signal when the Fragment 
     * has become visible to the user.
     * 
     * @param visible visible.
     */
    public void setUserVisibleHint(boolean visible) {
        this.userVisibleHint = visible;
    }
}
