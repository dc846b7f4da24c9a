/*
 * Media card that hands BaseMediaView a ratio of 1.0, so width and height are equal.
 */
package com.belrazo.cards.card;

import android.content.Context;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * Media in a square frame.
 */
public class CardMC1 extends BaseMediaView {
    public CardMC1(Context context, ComponentEntity entity, CardsFactory.CardsFactoryActionListener listener) {
        super(context, entity, listener);
    }

    @Override
    public double getRatio() {
        return 1.0;
    }
}
