/*
 * Represents one node of a search result tree. Each node holds an arbitrary payload object, the
 * search text, a numeric id, a title, a parent id, a depth level and expanded/child flags, plus a
 * loading status. The parent is kept twice: as an int id through getParent/setParent, and as a
 * direct SearchResult reference in the public field parent; neither updates the other.
 * setChildCount keeps hasChild in step with the count, and updateTitleByChildCount appends that
 * count to a given title.
 */
package com.belrazo.binder.ui.vo;

public class SearchResult {
    public Object itemObject;
    public String searchString;

    /**
     * Each constant carries an explicit int returned by getVal. The values run 0 to 9 in
     * declaration order, so as written getVal equals ordinal().
     */
    public enum E_SearchItemType {
        ItemNone(0),
        ItemContact(1),
        ItemBinder(2),
        ItemBinderFeed(3),
        ItemBinderTodo(4),
        ItemBinderPage(5),
        ItemBinderUser(6),
        ItemBinderSearchRoot(7),
        ItemBinderFile(8),
        ItemMaxId(9);
        private int mVal;

        E_SearchItemType(int val) {
            mVal = val;
        }

        public int getVal() {
            return mVal;
        }
    }

    public enum E_SearchSectionType {
        SectionContact,
        SectionBinder,
    }

    /**
     * itemStatus starts null, so isLoaded, isLoading and isReadyToLoad all return false until a
     * status is assigned.
     */
    public enum E_SearchItemStatus {
        ItemInitial,
        ItemReadyToLoad,
        ItemLoading,
        ItemLoaded,
    }

    private int id;
    private String title;
    private boolean hasParent;
    private boolean hasChild;
    private int parentId;
    private int level;
    private boolean expanded;

    /**
     * This field is public; writing it directly bypasses setChildCount and leaves hasChild
     * unchanged.
     */
    public int childCount;
    public SearchResult parent;
    public SearchResult.E_SearchItemType itemType;
    public SearchResult.E_SearchSectionType sectionType;
    public SearchResult.E_SearchItemStatus itemStatus;

    /**
     * The int parameter named parent is stored as parentId. The parent reference, itemType,
     * sectionType and itemStatus stay null, and childCount stays 0, until set separately.
     */
    public SearchResult(int id, String title, boolean hasParent, boolean hasChild,
            int parent, int level, boolean expanded) {
        this.id = id;
        this.title = title;
        this.hasParent = hasParent;
        this.hasChild = hasChild;
        this.parentId = parent;
        this.level = level;
        this.expanded = expanded;
    }

    public int getChildCount() {
        return childCount;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public int getParent() {
        return parentId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public boolean isHasParent() {
        return hasParent;
    }

    public boolean isLoaded() {
        return itemStatus == E_SearchItemStatus.ItemLoaded;
    }

    public boolean isLoading() {
        return itemStatus == E_SearchItemStatus.ItemLoading;
    }

    public boolean isReadyToLoad() {
        return itemStatus == E_SearchItemStatus.ItemReadyToLoad;
    }

    /**
     * Derives hasChild from the count: 0 or any negative value makes it false, and 1 or more makes
     * it true.
     */
    public void setChildCount(int childCount) {
        this.childCount = childCount;
        setHasChild(this.childCount > 0);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public void setHasParent(boolean hasParent) {
        this.hasParent = hasParent;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setParent(int parent) {
        this.parentId = parent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Uses the current childCount, so call it after setChildCount. For example, title "Docs" with
     * childCount 3 becomes "Docs(3)". The argument replaces the stored title rather than extending
     * it.
     */
    public void updateTitleByChildCount(String title) {
        setTitle(String.format("%1$s(%2$d)", title, childCount));
    }
}
