/*
 * Root of the card JSON; getData returns null when the data key is absent.
 */
package com.belrazo.cards.entity;

import java.util.List;

/**
 * A whole card as read from its JSON: the list of components under "data".
 */
public class CardsEntity {
    private List<ComponentEntity> data;

    public List<ComponentEntity> getData() {
        return data;
    }
}
