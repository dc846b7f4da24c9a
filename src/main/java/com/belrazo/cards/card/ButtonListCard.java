/*
 * Adds one clickable text row per button entry to the layout_items container, in list order; feed
 * and detail use the same layout.
 */
package com.belrazo.cards.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;

public class ButtonListCard extends CardComponent{
    public ButtonListCard(Context context, ComponentEntity hostEntity, String viewType, boolean readOnly, CardsFactory.CardsFactoryActionListener listener) {
        super(context, hostEntity, viewType, readOnly, listener);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_ai_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_ai_1;
    }

    @Override
    public void bindViews() {
        LinearLayout items = findViewById(R.id.layout_items);

        // A null entity or button list leaves the container as the layout defines it; an empty
        // list adds no rows.
        if (entity != null && entity.getButtons() != null) {
            List<ButtonEntity> buttonEntities = entity.getButtons();
            for (ButtonEntity buttonEntity : buttonEntities) {
                // Inflated without a parent; the item layout's root is cast to TextView, so that
                // root must be a TextView or the cast throws.
                View item = LayoutInflater.from(getContext()).inflate(R.layout.layout_ai_1_item, null, false);
                TextView tv = (TextView) item;
                tv.setText(buttonEntity.getTitle());
                // Each row keeps its ButtonEntity as its tag and shares this card as its click
                // listener.
                tv.setTag(buttonEntity);
                tv.setOnClickListener(this);
                items.addView(item);
            }
        }
    }

}
