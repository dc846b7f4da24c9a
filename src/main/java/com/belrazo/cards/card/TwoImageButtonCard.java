/*
 * Binds a text button from the first button entry and two image buttons from the icon URLs of the
 * second and third entries, loading the icons with Glide; feed and detail share one layout.
 */
package com.belrazo.cards.card;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageButton;

import com.bumptech.glide.Glide;
import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;

public class TwoImageButtonCard extends CardComponent{
    public TwoImageButtonCard(Context context, ComponentEntity hostEntity, String viewType, boolean readOnly, CardsFactory.CardsFactoryActionListener listener) {
        super(context, hostEntity, viewType, readOnly, listener);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_ah_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_ah_1;
    }

    @Override
    public void bindViews() {
        Button button = findViewById(R.id.button_1);
        ImageButton imgButton1 = findViewById(R.id.img_button_1);
        ImageButton imgButton2 = findViewById(R.id.img_button_2);

        if (entity != null) {
            List<ButtonEntity> buttonEntities = entity.getButtons();
            if (!(buttonEntities == null || buttonEntities.isEmpty())) {
                // Each control is bound only when its entry exists; e.g. two entries bind the text
                // button and the first image button, leaving the second image button with no
                // image, tag or click listener.
                if (buttonEntities.size() >= 1) {
                    button.setText(buttonEntities.get(0).getTitle());
                    button.setTag(buttonEntities.get(0));
                    button.setOnClickListener(this);
                }
                if (buttonEntities.size() >= 2) {
                    Glide.with(this).load(buttonEntities.get(1).getIcon_url()).into(imgButton1);
                    imgButton1.setTag(buttonEntities.get(1));
                    imgButton1.setOnClickListener(this);
                }
                if (buttonEntities.size() >= 3) {
                    // Entries past the third are ignored; Glide loads are scoped to this view.
                    Glide.with(this).load(buttonEntities.get(2).getIcon_url()).into(imgButton2);
                    imgButton2.setTag(buttonEntities.get(2));
                    imgButton2.setOnClickListener(this);
                }
            }
        }
    }
}
