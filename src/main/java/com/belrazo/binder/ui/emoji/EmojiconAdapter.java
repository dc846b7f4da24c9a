/*
 * Adapts an array of Emojicon items into item views inflated from emojicon_item. Each view is
 * built once and then recycled, with its two child views cached in a ViewHolder stored as the
 * view's tag. Two shared marker items, one for an empty slot and one for delete, are drawn as a
 * blank cell or as the image-only cell instead of emoji text.
 */
package com.belrazo.binder.ui.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.belrazo.binder.ui.widget.emoji.EmojiconTextView;
import com.belrazo.mepsdk.R;

class EmojiconAdapter extends ArrayAdapter<Emojicon>
{
    public EmojiconAdapter(Context context, Emojicon[] data)
    {
        super(context, R.layout.emojicon_item, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        ViewHolder holder;
        // Without a recycled view, inflate one and store the looked-up children in its tag, so
        // later reuse skips findViewById.
        if(v==null) {
            v = View.inflate(getContext(), R.layout.emojicon_item, null);
            holder = new ViewHolder();
            holder.emojiconView = (EmojiconTextView) v.findViewById(R.id.emojicon_icon);
            holder.iconView = (ImageView) v.findViewById(R.id.iv_other);
            v.setTag(holder);
        }else {
            holder = (ViewHolder) v.getTag();
        }


        Emojicon emoji = getItem(position);
        // Either marker hides the emoji text; only the delete marker shows the image. The empty
        // marker leaves both INVISIBLE, which still takes up space.
        if(emoji.equals(EmojiconAdapter.emptyEmojicon)||
                emoji.equals(EmojiconAdapter.deleteEmojicon)){
            holder.emojiconView.setVisibility(View.INVISIBLE);
            holder.iconView.setVisibility(emoji.equals(EmojiconAdapter.deleteEmojicon)?View.VISIBLE:View.INVISIBLE);
        }else {
            holder.emojiconView.setVisibility(View.VISIBLE);
            holder.emojiconView.setText(emoji.getEmoji());
            // A real emoji uses GONE for the image, so it takes no layout space next to the text.
            holder.iconView.setVisibility(View.GONE);
        }
        return v;
    }

    static class ViewHolder
     {
        EmojiconTextView emojiconView;
        ImageView iconView;
    }

    /**
     * Marker items that getView compares each entry against with equals.
     */
    public static Emojicon emptyEmojicon = new Emojicon("Emoji_empty");
    public static Emojicon deleteEmojicon = new Emojicon("Emoji_delete");

}
