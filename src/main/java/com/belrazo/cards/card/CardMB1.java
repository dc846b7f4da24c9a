/*
 * Media card that hands BaseMediaView a ratio of 4.0 / 3.0, about 1.33 units of width per unit of
 * height.
 */
package com.belrazo.cards.card;

import android.content.Context;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * Media in a 4:3 frame.
 */
public class CardMB1 extends BaseMediaView {
    public CardMB1(Context context, ComponentEntity entity, CardsFactory.CardsFactoryActionListener listener) {
        super(context, entity, listener);
    }

    @Override
    public double getRatio() {
        return 4.0 / 3.0;
    }
}
