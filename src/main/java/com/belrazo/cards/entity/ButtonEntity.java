/*
 * Read-only holder of a button's fields. CardComponent passes the type and value to the action
 * listener on a tap, and a null type is passed on as it is.
 */
package com.belrazo.cards.entity;

import com.belrazo.cards.Util.CardsDef;

/**
 * One button of a card or one quick reply, as read from the card JSON.
 */
public class ButtonEntity {
    private String title;
    private String icon_url;
    private CardsDef.ButtonType type;
    private String value;

    public String getTitle() {
        return title;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public CardsDef.ButtonType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
