/*
 * Abstract RelativeLayout for cards with buttons. Subclasses name two layouts and bind their
 * views, and this class routes the taps. readOnly and listener are read on each tap, so changing
 * them later takes effect at once.
 */
package com.belrazo.cards.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * Base of the button cards. Like BaseCardView it inflates the feed or the detail layout and binds
 * it from inside the constructor. Each bound button carries its ButtonEntity as tag and this card
 * as click listener; a tap reports the button's type and value to the factory listener, unless
 * the card is read-only.
 */
public abstract class CardComponent extends RelativeLayout implements View.OnClickListener {
    protected ComponentEntity entity;
    protected String viewType;
    protected boolean readOnly;
    protected CardsFactory.CardsFactoryActionListener listener;

    public CardComponent(Context context, ComponentEntity hostEntity, String viewType, boolean readOnly, CardsFactory.CardsFactoryActionListener listener) {
        super(context);
        this.entity = hostEntity;
        this.viewType = viewType;
        this.readOnly = readOnly;
        this.listener = listener;
        // Only the exact string "feed" picks the feed layout, as in BaseCardView.
        int layoutId = TextUtils.equals(viewType, "feed") ? getFeedLayoutId() : getDetailLayoutId();
        LayoutInflater.from(context).inflate(layoutId, this, true);
        // This runs inside the constructor chain, so a subclass's own field initialisers have not
        // run yet when bindViews starts; it should use only entity, viewType, readOnly and
        // listener.
        bindViews();
    }

    public abstract int getFeedLayoutId();

    public abstract int getDetailLayoutId();

    public abstract void bindViews();

    @Override
    public void onClick(View v) {
        if (readOnly || listener == null) {
            return;
        }
        Object tag = v.getTag();
        // Views with another tag type, or no tag, are ignored, so every button bound with this
        // listener needs its ButtonEntity tag.
        if (tag instanceof ButtonEntity) {
            ButtonEntity button = (ButtonEntity) tag;
            listener.onActionPerform(button.getType(), button.getValue());
        }
    }
}
