/*
 * Image, title and subtitle card. Both modes share one layout, and the image is fetched with Glide
 * from img_url.
 */
package com.belrazo.cards.card;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * A small image beside a title and a subtitle.
 */
public class CardBI1 extends BaseCardView {
    public CardBI1(Context context, ComponentEntity entity, String viewMode, boolean enabled) {
        super(context, entity, viewMode, enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_bi_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_bi_1;
    }

    @Override
    public void bindData() {
        ImageView imageView = findViewById(R.id.image_view);
        TextView title = findViewById(R.id.tv_title);
        TextView subtitle = findViewById(R.id.tv_subtitle);
        if (entity != null) {
            title.setText(entity.getTitle());
            subtitle.setText(entity.getSubtitle());
            // Glide.with(this) ties the request to the lifecycle of the screen holding this view.
            // The image loads asynchronously, so it appears after bindData returns.
            Glide.with(this).load(entity.getImg_url()).into(imageView);
        }
    }
}
