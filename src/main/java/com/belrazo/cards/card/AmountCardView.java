/*
 * Shows a card with a title, a currency and an amount, with its amount text coloured by the
 * entity's amount_color. BaseCardView's constructor inflates the bg_1 feed or detail layout and
 * then calls bindData, so the three views looked up here already exist. With a null entity nothing
 * is inflated and bindData is never reached.
 */
package com.belrazo.cards.card;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * 金额标题卡片
 */

public class AmountCardView extends BaseCardView {
    public AmountCardView(Context context, ComponentEntity entity, String viewMode, boolean enabled) {
        super(context, entity, viewMode, enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_bg_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_bg_1_d;
    }

    @Override
    public void bindData() {
        TextView title = findViewById(R.id.tv_title);
        TextView currency = findViewById(R.id.tv_currency);
        TextView amount = findViewById(R.id.tv_amount);
        if(entity!=null){
            title.setText(entity.getTitle());
            currency.setText(entity.getCurrency());
            amount.setText(entity.getAmount());

            // The default colour also covers any amount_color other than black or brand; the black
            // branch only sets the same colour again.
            int color = getResources().getColor(R.color.card_text_color_5);
            if(entity.getAmount_color() == CardsDef.Color.black){
                color = getResources().getColor(R.color.card_text_color_5);
            } else if(entity.getAmount_color() == CardsDef.Color.brand){
                // A branding colour of 0 from CardsFactory counts as unset, so the card falls back
                // to the bundled card_branding_color resource.
                if(CardsFactory.getsBrandingColor() != 0){
                    color = CardsFactory.getsBrandingColor();
                } else {
                    color = getResources().getColor(R.color.card_branding_color);
                }
            }
            amount.setTextColor(color);
        }

    }
}
