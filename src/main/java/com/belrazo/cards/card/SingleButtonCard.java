/*
 * Binds one button to the component's first button entry, with the same layout in the feed and
 * detail views and no branding tint.
 */
package com.belrazo.cards.card;

import android.content.Context;
import android.widget.Button;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;

public class SingleButtonCard extends CardComponent {
    public SingleButtonCard(Context context, ComponentEntity hostEntity, String viewType, boolean readOnly, CardsFactory.CardsFactoryActionListener listener) {
        super(context, hostEntity, viewType, readOnly, listener);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_ae_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_ae_1;
    }

    @Override
    public void bindViews() {
        Button button = findViewById(R.id.button_1);

        if (entity != null) {
            List<ButtonEntity> buttonEntities = entity.getButtons();
            // Later entries are ignored; a null or empty list leaves the button with its layout
            // text and no click listener.
            if (!(buttonEntities == null || buttonEntities.isEmpty())) {
                button.setText(buttonEntities.get(0).getTitle());
                button.setTag(buttonEntities.get(0));
                button.setOnClickListener(this);
            }
        }

    }
}
