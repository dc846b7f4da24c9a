/*
 * Supplies the list of search types as RecyclerView rows in one of two styles, fixed at
 * construction. SEARCH_TYPE_FROM_RESULT draws text chips with a tracked selection and edge
 * margins. Any other value draws icon and title rows. initData builds the list using the same
 * visibility rules as the tabbed result layout, so type strings and their order match its pages. A
 * click on a row passes that row's type string to the registered SearchTypeListener.
 */
package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchTypeAdapter extends RecyclerView.Adapter<GlobalSearchTypeAdapter.TypeViewHolder> {
    public static final int SEARCH_TYPE_FROM_RESULT = 1;
    public static final int SEARCH_TYPE_FROM_CONDITIONS = 2;
    private SearchTypeListener typeListener;
    private List<SearchTypeItem> items = new ArrayList<>();
    /**
     * Used only by the result style to mark which chip is selected.
     */
    private int selectedPos = 0;
    /**
     * Every row uses this one style, as getItemViewType below returns it for all positions.
     */
    private int viewType;
    private Context context;

    public GlobalSearchTypeAdapter(Context context, int viewType) {
        super();
        this.context = context;
        this.viewType = viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    /**
     * Appends rows in tab order. Actions is skipped when the group hides action entries or the
     * binder reports isACD. Meetings is added only when no binder is given and meetings are
     * allowed.
     */
    public void initData(BinderObject binderObject) {
        items.add(new SearchTypeItem(ApplicationDelegate.getString(R.string.Messages), R.drawable.ic_search_messages, "search_type_message"));
        items.add(new SearchTypeItem(ApplicationDelegate.getString(R.string.Files), R.drawable.ic_search_files, "search_type_files"));
        boolean showAction = true;
        if ((binderObject != null && binderObject.isACD()) || MEPCoreManager.getInstance().getGroupManager().getGroupObject().hideActionEntries()) {
            showAction = false;
        }
        if (showAction) {
            items.add(new SearchTypeItem(ApplicationDelegate.getString(R.string.Actions), R.drawable.ic_search_todos, "search_type_actions"));
        }
        if (MEPCoreManager.getInstance().getACLManager().canStartMeet() && binderObject == null) {
            items.add(new SearchTypeItem(ApplicationDelegate.getString(R.string.Meetings), R.drawable.ic_search_meetings, "search_type_meetings"));
        }
        notifyDataSetChanged();
    }

    /**
     * Selects the first row whose type matches. An unknown type changes nothing and triggers no
     * redraw.
     */
    public void setSelectPos(String type) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType().equals(type)) {
                selectedPos = i;
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void setTypeActionListener(SearchTypeListener listener) {
        typeListener = listener;
    }

    @NonNull
    @Override
    public TypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        if (this.viewType == SEARCH_TYPE_FROM_RESULT) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_global_search_type, null);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_type_item, parent, false);
        }
        return new TypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TypeViewHolder holder, int position) {
        SearchTypeItem item = items.get(position);

        if (viewType == SEARCH_TYPE_FROM_RESULT) {
            holder.textView.setText(item.getTitle());
            // The position is stored as a tag so the click handler reads the row it was bound for.
            holder.itemView.setTag(position);
            holder.textView.setSelected(selectedPos == position);
            int margin8 = UIDevice.dip2px(context, 8.0F);
            int margin16 = UIDevice.dip2px(context, 16.0F);

            // Edge margins: the first chip gets 16dp on the left, and the last gets 16dp on the
            // right unless it is also the first. With four chips, chip 0 gets left 16 and right 0,
            // and chip 3 gets left 8 and right 16. Top and bottom are always 8dp.
            int left = position == 0 ? margin16 : margin8;
            int right = position != 0 && position == (getItemCount() - 1) ? margin16 : 0;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.textView.getLayoutParams();
            params.setMargins(left, margin8, right, margin8);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves the highlight to the tapped row and redraws all rows so the old one
                    // clears, then reports the type.
                    selectedPos = (Integer) v.getTag();
                    notifyDataSetChanged();
                    if (typeListener != null) {
                        typeListener.onSearchTypeClick(item.getType());
                    }
                }
            });
        } else {
            holder.iconView.setImageResource(item.getIconRes());
            holder.titleView.setText(item.getTitle());

            // The icon style keeps no selection; it only reports the type.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (typeListener != null) {
                        typeListener.onSearchTypeClick(item.getType());
                    }
                }
            });
        }
    }

    /**
     * Receives the type string of a tapped row, such as "search_type_files".
     */
    interface SearchTypeListener {
        void onSearchTypeClick(String type);
    }

    /**
     * One row: display title, icon resource id, and the type key matched against search type
     * strings.
     */
    class SearchTypeItem {
        private String title;
        private int iconRes;
        private String type;

        public SearchTypeItem(String title, int iconRes, String type) {
            this.title = title;
            this.iconRes = iconRes;
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getType() {
            return type;
        }
    }

    class TypeViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView iconView;
        TextView titleView;

        /**
         * Looks up the views of both layouts. findViewById returns null for views the inflated
         * layout lacks, so only one style's fields are filled.
         */
        public TypeViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_text);
            iconView = itemView.findViewById(R.id.search_type_icon);
            // setForceDarkAllowed exists from Android Q, and turning it off stops the system's
            // force-dark mode from recoloring the icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (iconView != null) {
                    iconView.setForceDarkAllowed(false);
                }
            }
            titleView = itemView.findViewById(R.id.search_type_title);
        }
    }
}
