/*
 * Title and text card using one layout for both feed and detail modes; bindData copies the
 * entity's title and text into it.
 */
package com.belrazo.cards.card;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * Title over a paragraph of text.
 */
public class CardBD1 extends BaseCardView {
    public CardBD1(Context context, ComponentEntity entity, String viewMode, boolean enabled) {
        super(context, entity, viewMode, enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_bd_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_bd_1;
    }

    @Override
    public void bindData() {
        TextView title = findViewById(R.id.tv_title);
        TextView text = findViewById(R.id.tv_text);
        // A null entity leaves both views as the layout defines them.
        if (entity != null) {
            title.setText(entity.getTitle());
            text.setText(entity.getText());
        }
    }
}
