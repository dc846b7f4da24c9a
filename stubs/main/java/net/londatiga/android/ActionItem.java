/*
 * Stand-in for QuickAction's ActionItem (net.londatiga.android, never published; used under its shrunk names):
 * an action's id, a(), and the string resource of its title, b().
 */
package net.londatiga.android;

public class ActionItem {

    private final int actionId;
    private final int titleRes;

    public ActionItem(int actionId, int titleRes) {
        this.actionId = actionId;
        this.titleRes = titleRes;
    }

    /** The action id. */
    public int a() {
        return actionId;
    }

    /** The title's string resource. */
    public int b() {
        return titleRes;
    }
}
