/*
 * Binds a text button from the first button entry and an image button from the second entry's icon
 * URL, which is loaded with Glide; feed and detail share one layout.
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

public class ButtonImageCard extends CardComponent {
    public ButtonImageCard(Context context, ComponentEntity hostEntity, String viewType, boolean readOnly, CardsFactory.CardsFactoryActionListener listener) {
        super(context, hostEntity, viewType, readOnly, listener);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_ag_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_ag_1;
    }

    @Override
    public void bindViews() {
        Button button = findViewById(R.id.button_1);
        ImageButton imgButton = findViewById(R.id.img_button_1);

        if (entity != null) {
            List<ButtonEntity> buttonEntities = entity.getButtons();
            if (!(buttonEntities == null || buttonEntities.isEmpty())) {
                button.setText(buttonEntities.get(0).getTitle());
                button.setTag(buttonEntities.get(0));
                button.setOnClickListener(this);
                // With a single entry this returns early, so the image button stays unbound, with
                // no image, tag or click listener.
                if (buttonEntities.size() < 2) {
                    return;
                }
                // Glide is scoped to this view; entries past the second are ignored.
                Glide.with(this).load(buttonEntities.get(1).getIcon_url()).into(imgButton);
                imgButton.setTag(buttonEntities.get(1));
                imgButton.setOnClickListener(this);
            }
        }

    }
}
