/*
 * Media block that fills itself, chosen by the entity's media type, with one of four things: an
 * image, a video thumbnail with a play button, a file image that the host supplies, or a chart. It
 * then sizes itself to the aspect ratio a subclass returns. The listener handles play clicks and
 * file image loading; when it is null, those hooks are skipped. The entity must be non-null, since
 * initView reads its type at once.
 */
package com.belrazo.cards.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.ComponentEntity;
import com.belrazo.cards.widget.GraphChartFactory;

/**
 * 媒体基类
 */

public abstract class BaseMediaView extends RelativeLayout {
    private ComponentEntity entity;
    private CardsFactory.CardsFactoryActionListener listener;

    public BaseMediaView(Context context, ComponentEntity entity ,CardsFactory.CardsFactoryActionListener listener) {
        super(context);
        this.entity = entity;
        this.listener = listener;
        initView(context);
    }

    public abstract double getRatio();

    private void initView(Context context) {
        // The background is set before any content is added, so it shows wherever the media does
        // not cover, and it is the whole view for an unmatched type.
        setBackgroundColor(getResources().getColor(R.color.card_branding_color));
        // Image and video types both load the entity url into image_view with Glide; the video
        // type also hands that url to the listener when the play icon is tapped.
        if(entity.getType() == CardsDef.MediaType.img_url){
            LayoutInflater.from(context).inflate(R.layout.layout_media_image, this, true);
            ImageView imageView = findViewById(R.id.image_view);
            Glide.with(this).load(entity.getUrl()).into(imageView);
        } else if(entity.getType() == CardsDef.MediaType.video_url){
            LayoutInflater.from(context).inflate(R.layout.layout_media_video, this, true);
            ImageView imageView = findViewById(R.id.image_view);
            Glide.with(this).load(entity.getUrl()).into(imageView);
            findViewById(R.id.iv_video_play).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onVideoPlayButtonClick(v,entity.getUrl());
                    }
                }
            });
        } else if(entity.getType() == CardsDef.MediaType.file){
            LayoutInflater.from(context).inflate(R.layout.layout_media_image, this, true);
            ImageView imageView = findViewById(R.id.image_view);
            // File media is not loaded here: the host gets the ImageView and the file id and fills
            // the image itself.
            if(listener != null){
                listener.setFileImageView(imageView,entity.getFile_id());
            }
        } else if(entity.getType() == CardsDef.MediaType.graph){
            // Graph media builds its chart view directly and stretches it to fill this view in
            // both directions.
            GraphChartFactory factory  = new GraphChartFactory();
            View view = factory.createChart(context, entity);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a positive ratio (width divided by height), the exact dimension drives the other
        // one, and sizes are taken with padding removed. For example, ratio 1.5 with an exact
        // width of 300 and no padding gives height (int)(300 / 1.5 + 0.5) = 200. If neither
        // dimension is exact, both available sizes are used as they are. A ratio of 0 or less
        // leaves normal measuring.
        if (getRatio() > 0) {
            int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);

            int width = wSpecSize - getPaddingLeft() - getPaddingRight();
            int height = hSpecSize - getPaddingBottom() - getPaddingTop();
            if (wSpecMode == MeasureSpec.EXACTLY) {
                double v = width;
                height = (int) ((v / getRatio()) + 0.5);
            } else if (hSpecMode == MeasureSpec.EXACTLY) {
                // Reached only when the height is exact and the width is not. For example, height
                // 200 with ratio 1.5 gives width 300.
                width = (int) ((height * getRatio()) + 0.5);
            }
            // Both specs are forced to EXACTLY so the children measure against the computed box.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
