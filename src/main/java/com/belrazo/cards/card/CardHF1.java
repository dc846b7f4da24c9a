/*
 * Image and title card where img_shape picks the Glide transform: circle crop for round, centre
 * crop otherwise. Both modes share one layout.
 */
package com.belrazo.cards.card;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.cards.Util.CardsDef;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * An image beside a title; the image is cut round when img_shape says so, as on the
 * image-text card.
 */
public class CardHF1 extends BaseCardView {
    public CardHF1(Context context, ComponentEntity entity, String viewMode, boolean enabled) {
        super(context, entity, viewMode, enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_hf_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_hf_1;
    }

    @Override
    public void bindData() {
        ImageView imageView = findViewById(R.id.image_view);
        TextView title = findViewById(R.id.tv_title);
        if (entity != null) {
            title.setText(entity.getTitle());
            // Enum constants compare with ==. Square and a null shape both fall to centre crop, so
            // only round changes the result.
            RequestOptions options = entity.getImg_shape() == CardsDef.ImageShape.round
                    ? RequestOptions.circleCropTransform() : new RequestOptions().centerCrop();
            // apply adds the crop to this request only; the options object is built fresh on each
            // bind.
            Glide.with(this).load(entity.getImg_url()).apply(options).into(imageView);
        }
    }
}
