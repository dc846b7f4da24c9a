/*
 * Card with an image, a title and a subtitle in the ha_1 layout pair. The entity's img_shape
 * decides how Glide crops the image before it goes into image_view.
 */
package com.belrazo.cards.card;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.cards.R;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * 图文卡片
 */

public class ImageTextCardView extends BaseCardView {
    public ImageTextCardView(Context context, ComponentEntity entity, String viewMode, boolean enabled) {
        super(context, entity, viewMode, enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_ha_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_ha_1_d;
    }

    @Override
    public void bindData() {
        ImageView imageView = findViewById(R.id.image_view);
        TextView title = findViewById(R.id.tv_title);
        TextView subtitle = findViewById(R.id.tv_subtitle);
        if(entity!=null){
            title.setText(entity.getTitle());
            subtitle.setText(entity.getSubtitle());
            String img_url = entity.getImg_url();
            RequestOptions options;
            // Only the round shape gets a circle crop; every other img_shape value gets
            // centerCrop, which fills the view and trims the overflow.
            if(entity.getImg_shape() == CardsDef.ImageShape.round){
                options = RequestOptions.circleCropTransform();
            } else {
                options = new RequestOptions();
                // On a fresh RequestOptions, centerCrop() changes that same object, so its return
                // value does not need to be kept.
                options.centerCrop();
            }
            Glide.with(this).load(img_url).apply(options).into(imageView);
        }
    }
}
