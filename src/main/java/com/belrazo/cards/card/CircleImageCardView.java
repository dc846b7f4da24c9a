/*
 * Card with a title and a round image in the he_1 layout pair. bindData sets the title text and
 * has Glide load img_url into image_view with a circle crop.
 */
package com.belrazo.cards.card;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * 圆形图片标题卡片
 */

public class CircleImageCardView extends BaseCardView {
    public CircleImageCardView(Context context, ComponentEntity entity, String viewMode, boolean enabled) {
        super(context, entity, viewMode, enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_he_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_he_1_d;
    }

    @Override
    public void bindData() {
        ImageView imageView = findViewById(R.id.image_view);
        TextView title = findViewById(R.id.tv_title);
        if(entity!=null){
            title.setText(entity.getTitle());
            String img_url = entity.getImg_url();
            // The circle crop is applied to the loaded bitmap by Glide, so the image is round
            // whatever the ImageView's scale type. The request is tied to the lifecycle of the
            // screen that hosts this view.
            Glide.with(this).load(img_url).apply(RequestOptions.circleCropTransform()).into(imageView);
        }
    }
}
