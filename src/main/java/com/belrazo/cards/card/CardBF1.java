/*
 * Text-only card. bindData copies the entity's text into the one view in both modes, which share a
 * layout.
 */
package com.belrazo.cards.card;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * Plain text with no title.
 */
public class CardBF1 extends BaseCardView {
    public CardBF1(Context context, ComponentEntity entity, String viewMode, boolean enabled) {
        super(context, entity, viewMode, enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_bf_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_bf_1;
    }

    @Override
    public void bindData() {
        TextView text = findViewById(R.id.tv_text);
        // Without an entity, the view keeps the text the layout gives it.
        if (entity != null) {
            text.setText(entity.getText());
        }
    }
}
