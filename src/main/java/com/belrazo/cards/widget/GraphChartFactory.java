/*
 * Builds a plain ImageView for a graph component and starts a Glide load of the component's url
 * into it.
 */
package com.belrazo.cards.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * Makes the view of a graph media component. The chart arrives already drawn, as an image at the
 * component's url, so the view shows that image fitted to the card.
 */
public class GraphChartFactory {

    public View createChart(Context context, ComponentEntity entity) {
        ImageView chart = new ImageView(context);
        chart.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Glide is tied to the context passed in, not to the view; the image appears once it has
        // loaded.
        Glide.with(context).load(entity.getUrl()).into(chart);
        return chart;
    }
}
