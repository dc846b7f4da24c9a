/*
 * Title and subtitle card whose feed and detail modes share one layout, so the view mode changes
 * nothing here.
 */
package com.belrazo.cards.card;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * Title with a subtitle line.
 */
public class CardBC1 extends BaseCardView {
    public CardBC1(Context context, ComponentEntity entity, String viewMode, boolean enabled) {
        super(context, entity, viewMode, enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_bc_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_bc_1;
    }

    @Override
    public void bindData() {
        TextView title = findViewById(R.id.tv_title);
        TextView subtitle = findViewById(R.id.tv_subtitle);
        // With no entity, the views keep the layout's own text; a null title or subtitle shows as
        // empty.
        if (entity != null) {
            title.setText(entity.getTitle());
            subtitle.setText(entity.getSubtitle());
        }
    }
}
