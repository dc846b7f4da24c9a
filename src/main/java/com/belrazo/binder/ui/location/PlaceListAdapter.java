/*
 * Renders MXPlace rows for the location screen's list, marking the row at selectPosition with a
 * check icon. newView inflates a row and attaches a ViewHolder as its tag, and bindView takes that
 * holder back to fill the row. Callers set selectPosition and then refresh or change the items so
 * rows redraw with the new mark.
 */
package com.belrazo.binder.ui.location;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.mepsdk.R;

public class PlaceListAdapter extends EnhancedArrayAdapter<MXPlace>
{

    /**
     * Index of the checked row; 0 by default, so the first row is checked until a caller sets
     * another.
     */
    public int selectPosition = 0;

    public PlaceListAdapter(Context context)
    {
        super(context);
    }


    @Override
    protected void bindView(View itemView, Context context, int position)
    {
        // The holder comes from the tag set in newView, so each row needs no further view lookups.
        ViewHolder holder = (ViewHolder) itemView.getTag();
        holder.bind(context, getItem(position), position);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(context);

        View itemView = inflater.inflate(R.layout.map_place_list_item, null);

        ViewHolder holder = new ViewHolder(itemView);
        itemView.setTag(holder);

        return itemView;
    }

    public class ViewHolder
    {
        public TextView titleTv;
        public TextView addressTv;
        public ImageView selectIv;
        public Space space;


        public ViewHolder(View itemView)
        {
            titleTv = (TextView) itemView.findViewById(R.id.map_title);
            addressTv = (TextView) itemView.findViewById(R.id.map_address);
            selectIv = (ImageView) itemView.findViewById(R.id.map_select_iv);
            space = (Space) itemView.findViewById(R.id.map_space);
        }

        public void bind(Context context, MXPlace place, int position)
        {
            String title = place.getTitle();
            String address = place.getAddress();
            // With neither title nor address, a bracketed Location placeholder fills the title;
            // with only an address, it takes the title slot; otherwise both show, even with an
            // empty address.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(address)) {
                titleTv.setText(ApplicationDelegate.getString(R.string.square_brackets, context.getString(R.string.Location)));
                space.setVisibility(View.GONE);
                addressTv.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(address)) {
                titleTv.setText(address);
                space.setVisibility(View.GONE);
                addressTv.setVisibility(View.GONE);
            } else {
                titleTv.setText(title);
                addressTv.setText(address);
                space.setVisibility(View.VISIBLE);
                addressTv.setVisibility(View.VISIBLE);
            }

            if (position == selectPosition) {
                selectIv.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so selected and unselected
                // rows line up.
                selectIv.setVisibility(View.INVISIBLE);
            }

        }
    }
}
