/*
 * Same fields as the status card, but the label appears as a count badge in a ColorTextView, and
 * both modes use one layout.
 */
package com.belrazo.cards.card;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.belrazo.cards.widget.ColorTextView;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * Title and subtitle with a count badge. The transaction lists put the unread count
 * into the label; an empty label or a count of 0 hides the badge.
 */
public class CardBE4 extends BaseCardView {
    public CardBE4(Context context, ComponentEntity entity, String viewMode, boolean enabled) {
        super(context, entity, viewMode, enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_be_4;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_be_4;
    }

    @Override
    public void bindData() {
        TextView title = findViewById(R.id.tv_title);
        TextView subtitle = findViewById(R.id.tv_subtitle);
        ColorTextView badge = findViewById(R.id.tv_label);
        if (entity != null) {
            title.setText(entity.getTitle());
            subtitle.setText(entity.getSubtitle());
            // The label is passed through as text; nothing here parses it as a number.
            String count = entity.getLabel();
            badge.setText(count);
            // Only the exact string "0" hides a present badge. "00" or " 0" stays visible, and so
            // does any non-numeric text.
            badge.setVisibility(TextUtils.isEmpty(count) || "0".equals(count) ? GONE : VISIBLE);
        }
    }
}
