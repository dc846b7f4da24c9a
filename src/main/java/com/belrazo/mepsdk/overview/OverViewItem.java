/*
 * Holds one row of an overview list: a type code from the constants below, a search result item, a
 * message to display and a separator flag. Every field has a setter, so a row can change its type
 * or content after it is created.
 */
package com.belrazo.mepsdk.overview;

import com.belrazo.binder.model.interactor.GlobalSearchInteractor;

public class OverViewItem {
    /**
     * Row type codes 1 to 12, all distinct. Nothing in this class checks that type holds one of
     * them.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_YOUR_TURN = 2;
    public static final int TYPE_EMPTY = 3;
    public static final int TYPE_PENDING = 4;
    public static final int TYPE_FOOT = 5;
    public static final int TYPE_COMPLETED = 6;
    public static final int TYPE_GUIDE = 7;
    public static final int TYPE_LOAD_MORE = 8;

    public static final int TYPE_HOME_NO_UNCOMPLETED = 9;
    public static final int TYPE_HOME_E_SIGN_ITEM = 10;
    public static final int TYPE_HOME_FILE_ITEM = 11;
    public static final int TYPE_HOME_TODO_ITEM = 12;


    private int type;
    /**
     * Nothing rejects null, so a row can exist without a search result.
     */
    private GlobalSearchInteractor.Item item;
    private String showMessage;
    private boolean showSeparator;

    /**
     * This form leaves showSeparator false, the Java default for the field.
     */
    public OverViewItem(int type, GlobalSearchInteractor.Item item, String showMessage) {
        this.type = type;
        this.item = item;
        this.showMessage = showMessage;
    }

    public OverViewItem(int type, GlobalSearchInteractor.Item item, String showMessage, boolean showSeparator) {
        this.type = type;
        this.item = item;
        this.showMessage = showMessage;
        this.showSeparator = showSeparator;
    }

    public GlobalSearchInteractor.Item getItem() {
        return item;
    }


    public String getShowMessage() {
        return showMessage;
    }

    public int getType() {
        return type;
    }


    public boolean isShowSeparator() {
        return showSeparator;
    }

    public void setItem(GlobalSearchInteractor.Item item) {
        this.item = item;
    }


    public void setShowMessage(String showMessage) {
        this.showMessage = showMessage;
    }

    public void setShowSeparator(boolean showSeparator) {
        this.showSeparator = showSeparator;
    }

    public void setType(int type) {
        this.type = type;
    }
}
