/*
 * Media card that gives BaseMediaView a 16:9 ratio, about 1.78 units of width per unit of height.
 */
package com.belrazo.cards.card;

import android.content.Context;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * Media in a 16:9 frame.
 */
public class CardMA1 extends BaseMediaView {
    public CardMA1(Context context, ComponentEntity entity, CardsFactory.CardsFactoryActionListener listener) {
        super(context, entity, listener);
    }

    @Override
    public double getRatio() {
        return 16.0 / 9.0;
    }
}
