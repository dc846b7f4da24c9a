/*
 * Simplest card: one title view filled from the entity's text field rather than its title field,
 * in the ba_1 feed or detail layout that BaseCardView picks.
 */
package com.belrazo.cards.card;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * 标题卡片
 */

public class TitleCardView extends BaseCardView {
    public TitleCardView(Context context, ComponentEntity entity, String viewMode, boolean enabled) {
        super(context, entity, viewMode, enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_ba_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_ba_1_d;
    }

    @Override
    public void bindData() {
        TextView title = findViewById(R.id.tv_title);
        if(entity!=null){
            title.setText(entity.getText());
        }
    }
}
