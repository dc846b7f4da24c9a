/*
 * Lists call-in numbers by location for SelectRegionFragment and marks the entry equal to the
 * location and number given at construction. newView inflates a row and attaches a ViewHolder as
 * its tag; bindView reads that tag back and binds the item at the position.
 */
package com.belrazo.binder.ui.meet.telephony;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.PhoneNumberInfo;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.mepsdk.R;

/*
    This class is to implement the adapter which will be shown in the SelectRegionFragment.
 */

public class DialInListAdapter extends EnhancedArrayAdapter<PhoneNumberInfo> {
    /**
     * The current selection, compared with each item in ViewHolder.bind to decide which row shows
     * the check icon.
     */
    private String location;
    private String number;

    public DialInListAdapter(Context context, String location, String number) {
        super(context);
        this.location = location;
        this.number = number;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        PhoneNumberInfo number = this.getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.bind(number);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.dial_in_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.locationView = (TextView) view.findViewById(R.id.tv_location);
        holder.iconView = (ImageView) view.findViewById(R.id.iv_select);
        view.setTag(holder);
        return view;
    }


    private class ViewHolder {
        public TextView locationView;
        public ImageView iconView;

        public ViewHolder() {
        }

        public void bind(PhoneNumberInfo number) {
            locationView.setText(number.getLocation());
            // The icon shows only when both location and number match, so a second number at the
            // same location stays unmarked. TextUtils.equals treats two nulls as equal.
            iconView.setVisibility((TextUtils.equals(number.getLocation(), location)
                    && TextUtils.equals(number.getNumber(), DialInListAdapter.this.number))
                    ? View.VISIBLE : View.GONE);
        }
    }

}
