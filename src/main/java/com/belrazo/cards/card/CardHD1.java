/*
 * Header card that binds a title, text and an img_url image; feed and detail use the same layout.
 */
package com.belrazo.cards.card;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * An image header with a title and a paragraph of text.
 */
public class CardHD1 extends BaseCardView {
    public CardHD1(Context context, ComponentEntity entity, String viewMode, boolean enabled) {
        super(context, entity, viewMode, enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_hd_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_hd_1;
    }

    @Override
    public void bindData() {
        ImageView imageView = findViewById(R.id.image_view);
        TextView title = findViewById(R.id.tv_title);
        TextView text = findViewById(R.id.tv_text);
        // All three values come from the entity; with no entity, nothing is loaded and the views
        // keep their layout defaults.
        if (entity != null) {
            title.setText(entity.getTitle());
            text.setText(entity.getText());
            // No RequestOptions are applied here, unlike the image-and-title card's choice of
            // crop.
            Glide.with(this).load(entity.getImg_url()).into(imageView);
        }
    }
}
