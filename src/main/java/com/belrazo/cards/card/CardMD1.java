/*
 * Media card that hands BaseMediaView a ratio of 0, the only media card shown whose ratio is not
 * positive.
 */
package com.belrazo.cards.card;

import android.content.Context;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * Media at its own size: no aspect frame.
 */
public class CardMD1 extends BaseMediaView {
    public CardMD1(Context context, ComponentEntity entity, CardsFactory.CardsFactoryActionListener listener) {
        super(context, entity, listener);
    }

    @Override
    public double getRatio() {
        return 0;
    }
}
