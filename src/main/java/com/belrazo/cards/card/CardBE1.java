/*
 * Status card. bindData fills the title and subtitle and shows the label in a ColorTextView, whose
 * patch colour comes from the branding setting. Both modes share one layout.
 */
package com.belrazo.cards.card;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.belrazo.cards.widget.ColorTextView;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * Title and subtitle with a coloured status label beside them. An empty label hides
 * the patch.
 */
public class CardBE1 extends BaseCardView {
    public CardBE1(Context context, ComponentEntity entity, String viewMode, boolean enabled) {
        super(context, entity, viewMode, enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_be_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_be_1;
    }

    @Override
    public void bindData() {
        TextView title = findViewById(R.id.tv_title);
        TextView subtitle = findViewById(R.id.tv_subtitle);
        ColorTextView label = findViewById(R.id.tv_label);
        if (entity != null) {
            title.setText(entity.getTitle());
            subtitle.setText(entity.getSubtitle());
            String text = entity.getLabel();
            label.setText(text);
            // GONE, unlike INVISIBLE, gives the space back to the other views; null and "" both
            // count as empty.
            label.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        }
    }
}
