/*
 * Shows a filterable list of new-client relations in a RecyclerView, each row with a title, an
 * added-on date and an action button. allClients holds the complete list and filteredClients holds
 * the rows on screen. search stores the query and the empty-query flag, then runs SearchFilter,
 * which builds a fresh matching list from allClients. When that list is published it is swapped
 * in, the rows refresh and the count goes to the NewClientActionListener. setNewClients replaces
 * the full list and reruns the last query with the flag off, so an empty query shows every client.
 */
package com.belrazo.mepsdk.profile.updates;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UpdatesAdapter extends RecyclerView.Adapter<UpdatesAdapter.ClientViewHolder> {

    private UpdatesFragment.NewClientActionListener newClientActionListener;
    private EditNameListener editNameListener;
    /**
     * Held only while the empty-query branch builds the filtered list.
     */
    protected final Object lock = new Object();
    private List<UserRelation> allClients = new ArrayList<>();
    private List<UserRelation> filteredClients = new ArrayList<>();
    protected Filter filter;
    private String query;
    /**
     * When true, an empty query yields no rows instead of the whole list; search sets it on every
     * call.
     */
    private boolean clearOnEmptyQuery;

    @Override
    public ClientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_inbox_entry, parent, false);
        return new ClientViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ClientViewHolder holder, int position) {
        // Positions index filteredClients, the published result, not allClients.
        final UserRelation relation = filteredClients.get(position);
        holder.titleView.setText(ApplicationDelegate.getString(R.string.x_has_been_added_to_your_contacts, relation.getName()));
        holder.subtitleView.setText(ApplicationDelegate.getString(R.string.Added_on_x, DateFormatUtil.formatMMMddyyyy(relation.getCreatedTime())));
        // The listener is read at click time, so one set after binding is still used; clicks are
        // ignored while it is null.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (newClientActionListener != null) {
                    newClientActionListener.onNewClientClicked(relation);
                }
            }

        });
    }

    @Override
    public int getItemCount() {
        // Counts only the filtered rows; a null list counts as zero.
        return (filteredClients != null) ? filteredClients.size() : 0;
    }

    public List<UserRelation> getShowClients() {
        return filteredClients;
    }

    /**
     * Creates the SearchFilter on first use and reuses it, so every search goes through the same
     * filter instance.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new SearchFilter();
        }
        return filter;
    }


    /**
     * Change to the search state
     *
     * @param query query for finding data
     */
    public void search(String query, boolean clearOnEmptyQuery) {
        this.query = query;
        this.clearOnEmptyQuery = clearOnEmptyQuery;
        final Filter filter = getFilter();
        if (filter != null) {
            filter.filter(this.query);
        }
    }

    public void setNewClientActionListener(UpdatesFragment.NewClientActionListener newClientActionListener) {
        this.newClientActionListener = newClientActionListener;
    }

    /**
     * Keeps the caller's list as allClients and refilters with clearOnEmptyQuery false, so the
     * rows follow the current query, or show everything when the query is empty.
     */
    public void setNewClients(List<UserRelation> newClients) {
        this.allClients = newClients;
        search(query, false);
    }

    public void setOnEditNameListener(EditNameListener editNameListener) {
        this.editNameListener = editNameListener;
    }

    /**
     * Reads the stored query rather than the filter constraint; search passes the same value to
     * the filter. Matching ignores case using English rules, so the query "ann" matches "Joanne".
     * A relation with an empty name never matches a non-empty query.
     */
    protected boolean matchesQuery(UserRelation relation) {
        if (TextUtils.isEmpty(query)) {
            return true;
        }
        String name = relation.getName();
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return name.toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH));
    }

    interface EditNameListener {
    }

    /**
     * Filtering builds a new list, and publishResults installs it as filteredClients on the main
     * thread before notifying.
     */
    class SearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final FilterResults results = new FilterResults();
            final List<UserRelation> filtered = new ArrayList<>();

            // With a non-empty constraint, only the relations whose names match are kept; with an
            // empty constraint, the else branch either clears the list or copies the full list
            // while holding lock.
            if (constraint != null && constraint.length() != 0) {
                filtered.clear();
                for (int i = 0; i < allClients.size(); i++) {
                    UserRelation relation = allClients.get(i);
                    if (matchesQuery(relation)) {
                        filtered.add(relation);
                    }
                }
                results.values = filtered;
                results.count = filtered.size();
            } else {
                synchronized (lock) {
                    if (clearOnEmptyQuery) {
                        filtered.clear();
                    } else {
                        filtered.clear();
                        filtered.addAll(allClients);
                    }
                }
                results.values = filtered;
                results.count = filtered.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // results.values is always the list built in performFiltering, so this cast holds.
            filteredClients = (List<UserRelation>) results.values;
            notifyDataSetChanged();
            if (newClientActionListener != null) {
                // The second argument is true only when a non-empty query matched nothing. For
                // example, the query "zz" over names that lack it gives (0, true), while an empty
                // query cleared by clearOnEmptyQuery gives (0, false).
                newClientActionListener.onResultsChanged(results.count, results.count == 0 && !TextUtils.isEmpty(query));
            }
        }
    }


    class ClientViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subtitleView;
        private BrandingTextView actionButton;
        private BrandingImageButton moreButton;

        public ClientViewHolder(View itemView) {
            super(itemView);
            // Each child view is looked up once here so that binding reuses the references.
            this.titleView = (TextView) itemView.findViewById(R.id.new_client_title);
            this.subtitleView = (TextView) itemView.findViewById(R.id.new_client_subtitle);
            this.actionButton = (BrandingTextView) itemView.findViewById(R.id.new_client_button);
            this.moreButton = (BrandingImageButton) itemView.findViewById(R.id.updates_more);
        }
    }
}
