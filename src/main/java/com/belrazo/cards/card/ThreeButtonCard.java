/*
 * Binds up to three text buttons from the component's button entries, showing the second and third
 * buttons and their dividers only when enough entries exist. Every button's text takes the
 * branding color, and in the detail view their backgrounds are tinted with it as well.
 */
package com.belrazo.cards.card;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;

public class ThreeButtonCard extends CardComponent {

    public ThreeButtonCard(Context context, ComponentEntity hostEntity, String viewType, boolean readOnly, CardsFactory.CardsFactoryActionListener listener) {
        super(context, hostEntity, viewType, readOnly, listener);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_aa_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_aa_1_d;
    }

    @Override
    public void bindViews() {
        TextView button1 = findViewById(R.id.button_1);
        TextView button2 = findViewById(R.id.button_2);
        TextView button3 = findViewById(R.id.button_3);
        // The dividers are null-checked below, so a layout may leave them out.
        View divider2 = findViewById(R.id.divider_2);
        View divider3 = findViewById(R.id.divider_3);

        if (entity != null) {
            List<ButtonEntity> buttonEntities = entity.getButtons();
            if (!(buttonEntities == null || buttonEntities.isEmpty())) {
                // Buttons 2 and 3 are made visible only here; e.g. with two entries, button 2 and
                // divider 2 are shown while button 3 and divider 3 keep the visibility set in the
                // layout.
                if (buttonEntities.size() >= 3) {
                    button3.setText(buttonEntities.get(2).getTitle());
                    button3.setTag(buttonEntities.get(2));
                    button3.setOnClickListener(this);
                    button3.setVisibility(View.VISIBLE);
                    if (divider3 != null) {
                        divider3.setVisibility(View.VISIBLE);
                    }
                }
                if (buttonEntities.size() >= 2) {
                    button2.setText(buttonEntities.get(1).getTitle());
                    button2.setTag(buttonEntities.get(1));
                    button2.setOnClickListener(this);
                    button2.setVisibility(View.VISIBLE);
                    if (divider2 != null) {
                        divider2.setVisibility(View.VISIBLE);
                    }
                }
                // The first button is bound whenever any entry exists; entries past the third are
                // ignored.
                button1.setText(buttonEntities.get(0).getTitle());
                button1.setTag(buttonEntities.get(0));
                button1.setOnClickListener(this);
            }
        }

        int brandingColor;
        if (CardsFactory.getsBrandingColor() != 0) {
            brandingColor = CardsFactory.getsBrandingColor();
        } else {
            brandingColor = getResources().getColor(R.color.card_branding_color);
        }

        // Text color goes on all three buttons, even those with no entry.
        button1.setTextColor(brandingColor);
        button2.setTextColor(brandingColor);
        button3.setTextColor(brandingColor);

        // Only the detail view tints backgrounds; the zero multiply drops each RGB channel, so the
        // branding color's RGB replaces it.
        if (TextUtils.equals(viewType, "detail")) {
            button1.getBackground().setColorFilter(new LightingColorFilter(0xFF000000, brandingColor));
            button2.getBackground().setColorFilter(new LightingColorFilter(0xFF000000, brandingColor));
            button3.getBackground().setColorFilter(new LightingColorFilter(0xFF000000, brandingColor));
        }

    }
}
