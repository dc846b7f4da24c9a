/*
 * Binds two buttons from the first two button entries and tints only the second button's
 * background with the branding color.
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

public class TwoButtonCard extends CardComponent {
    public TwoButtonCard(Context context, ComponentEntity hostEntity, String viewType, boolean readOnly, CardsFactory.CardsFactoryActionListener listener) {
        super(context, hostEntity, viewType, readOnly, listener);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_af_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_af_1_d;
    }

    @Override
    public void bindViews() {
        Button button1 = findViewById(R.id.button_1);
        Button button2 = findViewById(R.id.button_2);

        if (entity != null) {
            List<ButtonEntity> buttonEntities = entity.getButtons();
            if (!(buttonEntities == null || buttonEntities.isEmpty())) {
                button1.setText(buttonEntities.get(0).getTitle());
                button1.setTag(buttonEntities.get(0));
                button1.setOnClickListener(this);
                // With a single entry the second button keeps its layout text and has no click
                // listener; entries past the second are ignored.
                if (buttonEntities.size() > 1) {
                    button2.setText(buttonEntities.get(1).getTitle());
                    button2.setTag(buttonEntities.get(1));
                    button2.setOnClickListener(this);
                }
            }
        }

        int brandingColor;
        // Zero counts as unset and falls back to the card_branding_color resource.
        if (CardsFactory.getsBrandingColor() != 0) {
            brandingColor = CardsFactory.getsBrandingColor();
        } else {
            brandingColor = getResources().getColor(R.color.card_branding_color);
        }

        // The tint goes on the second button whatever the entry count, while the first keeps its
        // layout background; zeroing each RGB channel before adding the branding color leaves that
        // color's RGB.
        button2.getBackground().setColorFilter(new LightingColorFilter(0xFF000000, brandingColor));
    }

}
