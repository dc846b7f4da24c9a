/*
 * Banner card: a title under an image loaded by Glide from img_url, with one layout for both
 * modes.
 */
package com.belrazo.cards.card;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * A full-width image banner over a title.
 */
public class CardHB1 extends BaseCardView {
    public CardHB1(Context context, ComponentEntity entity, String viewMode, boolean enabled) {
        super(context, entity, viewMode, enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_hb_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_hb_1;
    }

    @Override
    public void bindData() {
        ImageView imageView = findViewById(R.id.image_view);
        TextView title = findViewById(R.id.tv_title);
        if (entity != null) {
            title.setText(entity.getTitle());
            // The title is set first. The image shows later, once Glide has fetched it, so the
            // banner can appear empty at first.
            Glide.with(this).load(entity.getImg_url()).into(imageView);
        }
    }
}
