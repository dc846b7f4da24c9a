/*
 * Card with a title and up to three text lines, in the bb_1 layout pair. The title is always set,
 * while each line is written only when its text is non-empty, so empty lines keep whatever text
 * and visibility the layout defines.
 */
package com.belrazo.cards.card;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * 三行文本卡片
 */

public class TitleLinesCardView extends BaseCardView {
    public TitleLinesCardView(Context context, ComponentEntity entity, String viewMode, boolean enabled) {
        super(context, entity, viewMode, enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_bb_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_bb_1_d;
    }

    @Override
    public void bindData() {
        TextView title = findViewById(R.id.tv_title);
        TextView line1 = findViewById(R.id.tv_line1);
        TextView line2 = findViewById(R.id.tv_line2);
        TextView line3 = findViewById(R.id.tv_line3);
        if(entity!=null){
            title.setText(entity.getTitle());
            String text1 = entity.getLine1();
            String text2 = entity.getLine2();
            String text3 = entity.getLine3();
            if (!TextUtils.isEmpty(text1)) {
                line1.setText(text1);
            }
            if (!TextUtils.isEmpty(text2)) {
                line2.setText(text2);
                line2.setVisibility(VISIBLE);
            }
            if (!TextUtils.isEmpty(text3)) {
                line3.setText(text3);
                line3.setVisibility(VISIBLE);
            }
        }

    }
}
