/*
 * Compact form of the amount card, using the bh_1 layout pair. It binds the same way as the full
 * card: title, currency and amount text come from the entity, and the amount colour depends on
 * amount_color. The layout is inflated in the BaseCardView constructor before bindData runs.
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
public class AmountCompactCardView extends BaseCardView {
    public AmountCompactCardView(Context context, ComponentEntity entity, String viewMode, boolean enabled) {
        super(context, entity, viewMode, enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_bh_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_bh_1_d;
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

            // Start from the normal text colour, so an amount_color that is neither black nor
            // brand still gets a defined colour.
            int color = getResources().getColor(R.color.card_text_color_5);
            if(entity.getAmount_color() == CardsDef.Color.black){
                color = getResources().getColor(R.color.card_text_color_5);
            } else if(entity.getAmount_color() == CardsDef.Color.brand){
                // Branch on the runtime branding colour from CardsFactory, where 0 means none was
                // set and the card_branding_color resource is used.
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
