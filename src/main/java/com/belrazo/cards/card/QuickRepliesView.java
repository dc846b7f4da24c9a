/*
 * Horizontal row of quick-reply buttons, one for each ButtonEntity in the entity's quick_replies
 * list. The constructor stores the entity, mode and flag, then sets up a horizontal
 * LinearLayoutManager and a ButtonAdapter over that list. The adapter inflates one button item for
 * each entry, sets its title, and stores the ButtonEntity as the button's tag so click handling
 * elsewhere can recover which reply it is.
 */
package com.belrazo.cards.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;

/**
 * 快速回复
 */

public class QuickRepliesView extends RecyclerView {
    public boolean enabled;
    public String viewMode;
    private ComponentEntity entity;

    public QuickRepliesView(Context context, ComponentEntity entity, String mode, boolean enabled) {
        super(context);
        this.entity = entity;
        this.viewMode = mode;
        this.enabled = enabled;
        setupRecycler(context);
    }

    private void setupRecycler(Context context) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(HORIZONTAL);
        setLayoutManager(linearLayoutManager);
        // The entity must be non-null here. A null quick_replies list still works and shows no
        // buttons, because getItemCount returns 0 for it.
        setAdapter(new ButtonAdapter(entity.getQuick_replies()));
    }

    public class ButtonHolder extends RecyclerView.ViewHolder {
        protected Button button;

        public ButtonHolder(View itemView) {
            super(itemView);
            // Each item layout has to contain a Button with id button_1, or the holder's button
            // field is null.
            button = itemView.findViewById(R.id.button_1);
        }
    }

    public class ButtonAdapter extends RecyclerView.Adapter<ButtonHolder> {
        private List<ButtonEntity> buttons;

        public ButtonAdapter(List<ButtonEntity> buttons) {
            this.buttons = buttons;
        }

        @Override
        public ButtonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for layout params but not attached, since RecyclerView
            // adds item views itself.
            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_aq_item_1, parent, false);
            return new ButtonHolder(inflate);
        }

        @Override
        public void onBindViewHolder(ButtonHolder holder, int position) {
            ButtonEntity entity = buttons.get(position);
            holder.button.setText(entity.getTitle());
            // The tag carries the whole ButtonEntity, not just the title, so a handler can read
            // any of its fields from the tapped view.
            holder.button.setTag(entity);
        }

        @Override
        public int getItemCount() {
            return buttons != null ? buttons.size() : 0;
        }
    }
}
