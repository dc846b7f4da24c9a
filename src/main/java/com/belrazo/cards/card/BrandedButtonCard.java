/*
 * Shows one button built from the component's first button entry and tints its background with the
 * branding color, using separate layouts for the feed and detail views.
 */
package com.belrazo.cards.card;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.widget.Button;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;

public class BrandedButtonCard extends CardComponent {
    public BrandedButtonCard(Context context, ComponentEntity hostEntity, String viewType, boolean readOnly, CardsFactory.CardsFactoryActionListener listener) {
        super(context, hostEntity, viewType, readOnly, listener);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_ad_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_ad_1_d;
    }

    @Override
    public void bindViews() {
        Button button = findViewById(R.id.button_1);

        if (entity != null) {
            List<ButtonEntity> buttonEntities = entity.getButtons();
            // Entries after the first are ignored; with none, the button keeps its layout text and
            // gets no click listener, though it is still tinted.
            if (!(buttonEntities == null || buttonEntities.isEmpty())) {
                button.setText(buttonEntities.get(0).getTitle());
                button.setTag(buttonEntities.get(0));
                button.setOnClickListener(this);
            }
        }

        int brandingColor;
        // A branding color of zero counts as unset and falls back to the card_branding_color
        // resource.
        if (CardsFactory.getsBrandingColor() != 0) {
            brandingColor = CardsFactory.getsBrandingColor();
        } else {
            brandingColor = getResources().getColor(R.color.card_branding_color);
        }

        // The zero multiply clears each RGB channel and the add color refills it, so the
        // background shows the branding color's RGB.
        button.getBackground().setColorFilter(new LightingColorFilter(0xFF000000, brandingColor));
    }
}
