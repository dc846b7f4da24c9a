/*
 * Card with an image, a title and a subtitle in the hc_1 layout pair. bindData fills both texts
 * and has Glide load img_url into image_view with no transformation, so cropping and scaling are
 * left to the ImageView's settings in the layout.
 */
package com.belrazo.cards.card;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * 图文卡片
 */

public class ImageSubtitleCardView extends BaseCardView {
    public ImageSubtitleCardView(Context context, ComponentEntity entity, String viewMode, boolean enabled) {
        super(context, entity, viewMode, enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_hc_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_hc_1_d;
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
            Glide.with(this).load(img_url).into(imageView);
        }

    }
}
