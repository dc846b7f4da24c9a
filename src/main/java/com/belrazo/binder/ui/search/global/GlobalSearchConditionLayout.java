/*
 * Shows one of three panes under a global search box: a no-data view, a list of search types, or
 * the user's recent search keywords, which it also keeps in preferences. Each constructor inflates
 * the layout in initViews, wires both lists, then lets showInit pick the history pane or the empty
 * view from what is stored. Keywords are stored as one JSON array per current user id, newest
 * first and capped at five. saveHistory and the delete icon in SearchHistoryAdapter both rewrite
 * that array, and taps on a keyword go out through actionListener.
 */
package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXNoDataView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GlobalSearchConditionLayout extends ConstraintLayout {

    /**
     * Kept for the preference reads and writes in getSearchHistory and setSearchHistory.
     */
    private Context context;

    private MXNoDataView emptyView;
    private ConstraintLayout searchTypeLayout;
    private RecyclerView searchTypeRecyclerView;
    private ConstraintLayout historyLayout;
    private RecyclerView historyRecyclerView;

    private SearchHistoryAdapter historyAdapter;
    private GlobalSearchTypeAdapter typeAdapter;
    private GlobalSearchTypeAdapter.SearchTypeListener typeActionListener;

    /**
     * Receives taps on history rows; while it is null, taps do nothing.
     */
    private SearchHistoryListener actionListener;

    public GlobalSearchConditionLayout(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    /**
     * Serializes the whole list to JSON and overwrites the entry keyed by the current user's id; a
     * null list leaves storage untouched.
     */
    private void setSearchHistory(List<String> history) {
        if (history != null) {
            Gson gson = new Gson();
            String historyStr = gson.toJson(history);
            SPUtils.put(context, MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId(), historyStr);
        }
    }

    /**
     * With no stored entry the "" default yields an empty list; otherwise Gson parses the JSON
     * back into an ArrayList, so every call returns a new list the caller may change.
     */
    private List<String> getSearchHistory() {
        List<String> history = new ArrayList<>();
        String historyStr = (String) SPUtils.get(this.context,MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId(), "");
        if (!TextUtils.isEmpty(historyStr)){
            Type type = new TypeToken<ArrayList<String>>(){}.getType();
            Gson gson = new Gson();
            history = gson.fromJson(historyStr,type);
        }

        return history;
    }

    /**
     * Moves a repeated keyword to the front instead of adding a copy, then keeps five. Example:
     * stored [a,b,c,d,e] plus c gives [c,a,b,d,e], saved as is; plus f gives [f,c,a,b,d,e], of
     * which only [f,c,a,b,d] is stored. Pane visibility is not changed here.
     */
    public void saveHistory(String keyword) {
        List<String> history = getSearchHistory();
        if (history != null) {
            Iterator<String> iterator = history.iterator();
            while (iterator.hasNext()) {
                // keyword must not be null, since equals is called on it.
                if (keyword.equals(iterator.next())) {
                    iterator.remove();
                    // Stopping at the first match is enough because saves through this method
                    // never leave two equal entries.
                    break;
                }
            }

            history.add(0,keyword);

            if (history.size() > 5) {
                setSearchHistory(history.subList(0,5));
            } else {
                setSearchHistory(history);
            }
        }
        if (historyAdapter != null) {
            historyAdapter.setHistory(history);
            historyAdapter.notifyDataSetChanged();
        }
    }

    public void setActionListener(SearchHistoryListener listener) {
        actionListener = listener;
    }

    public void setFromBinderSearch(BinderObject fromBinder) {
        if (typeAdapter != null) {
            typeAdapter.initData(fromBinder);
        }
    }

    /**
     * Stores the listener and also hands it to the type adapter created in initViews.
     */
    public void setTypeActionListener(GlobalSearchTypeAdapter.SearchTypeListener listener) {
        typeActionListener = listener;
        if (typeAdapter != null) {
            typeAdapter.setTypeActionListener(listener);
        }
    }

    /**
     * Shows the history pane when stored keywords exist and the empty view otherwise; the
     * search-type pane is hidden in both cases.
     */
    public void showInit() {
        if (getSearchHistory() == null || getSearchHistory().size() == 0) {
            showEmptyState();
        } else {
            showSearchHistory();
        }
    }

    /**
     * Hides the empty view and history in favour of the search-type pane; if that pane is already
     * visible, nothing changes.
     */
    public void showSearchType() {
        if (searchTypeLayout.getVisibility() != View.VISIBLE) {
            if (emptyView != null) {
                emptyView.setVisibility(GONE);
            }
            if (searchTypeLayout != null) {
                searchTypeLayout.setVisibility(View.VISIBLE);
            }
            if (historyLayout != null) {
                historyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reloads the adapter from preferences before showing it, so the list includes the latest
     * saves and deletions.
     */
    private void showSearchHistory() {
        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }
        if (historyAdapter != null) {
            historyAdapter.setHistory(getSearchHistory());
            historyAdapter.notifyDataSetChanged();
        }
        if (searchTypeLayout != null) {
            searchTypeLayout.setVisibility(View.GONE);
        }
        if (historyLayout != null) {
            historyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showEmptyState() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (searchTypeLayout != null) {
            searchTypeLayout.setVisibility(View.GONE);
        }
        if (historyLayout != null) {
            historyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Inflating with this as root attaches the layout's children to this view, so the ids are
     * looked up on the result. Both lists get vertical LinearLayoutManagers; the history adapter
     * starts empty and showInit fills it from storage.
     */
    private void initViews(Context context) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.layout_global_search_conditions, this);

        emptyView = (MXNoDataView) v.findViewById(R.id.global_search_empty);
        searchTypeLayout = (ConstraintLayout) v.findViewById(R.id.global_search_type);
        searchTypeRecyclerView = (RecyclerView) v.findViewById(R.id.global_search_type_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        searchTypeRecyclerView.setLayoutManager(layoutManager);
        typeAdapter = new GlobalSearchTypeAdapter(context, 2);
        searchTypeRecyclerView.setAdapter(typeAdapter);

        historyLayout = (ConstraintLayout) v.findViewById(R.id.global_search_history_layout);
        historyRecyclerView = (RecyclerView) v.findViewById(R.id.global_search_history);
        LinearLayoutManager historyLayoutManager = new LinearLayoutManager(context);
        historyAdapter = new SearchHistoryAdapter();
        historyRecyclerView.setAdapter(historyAdapter);
        historyRecyclerView.setLayoutManager(historyLayoutManager);

        showInit();
    }

    public GlobalSearchConditionLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    public GlobalSearchConditionLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
    }

    /**
     * Callback for a tapped history row, given that row's keyword.
     */
    interface SearchHistoryListener {
        void onSearchHistoryClick(String keyword);
    }

    /**
     * Inner rather than static so rows can reach the outer actionListener, historyAdapter and
     * setSearchHistory.
     */
    class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryViewHolder> {

        private List<String> history;

        public SearchHistoryAdapter() {
            history = new ArrayList<>();
        }

        @Override
        public int getItemCount() {
            return this.history.size();
        }

        /**
         * Takes the list by reference without redrawing; every caller here follows it with
         * notifyDataSetChanged.
         */
        public void setHistory(List<String> history) {
            this.history = history;
        }

        @Override
        public SearchHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_history_item, parent, false);
            return new SearchHistoryViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull SearchHistoryViewHolder holder, int position) {
            // Captured as final so both click listeners act on this row's keyword, not on whatever
            // later sits at this position.
            final String keyword = history.get(position);
            holder.contentView .setText(keyword);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onSearchHistoryClick(keyword);
                    }
                }
            });
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the first equal entry from the adapter's own list, redraws, then
                    // stores that same list; once it is empty, showInit switches to the empty
                    // view.
                    history.remove(keyword);
                    historyAdapter.notifyDataSetChanged();
                    // save data
                    setSearchHistory(history);
                    if (history.size() == 0) {
                        showInit();
                    }
                }
            });
        }

        class SearchHistoryViewHolder extends RecyclerView.ViewHolder {

            private TextView contentView;
            private ImageView deleteIcon;

            public SearchHistoryViewHolder(View itemView) {
                super(itemView);
                contentView = (TextView) itemView.findViewById(R.id.search_history_content);
                deleteIcon = (ImageView) itemView.findViewById(R.id.search_history_icon_delete);
            }
        }
    }
}
