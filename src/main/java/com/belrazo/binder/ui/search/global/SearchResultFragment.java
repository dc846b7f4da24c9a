/*
 * Shows one results tab of the search screen, fixed to a search type given in its arguments and
 * mapped to a type filter string in onCreate. search stores the query and filters, then hands them
 * to this fragment's own presenter. The contract's view methods update the screen: showProgress
 * clears the list and shows the spinner, setResults and addResults fill the adapter, and showError
 * shows an inline retry link. The stored inputs let doTry and load-more on scrolling to the end
 * repeat the same search. Counts and retry requests go to a CountUpdateListener owner. Click
 * listeners may arrive before the view exists, so they are stored and applied in onViewCreated.
 */
package com.belrazo.binder.ui.search.global;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Global search result fragment.
 */
public class SearchResultFragment extends MvpFragment<GlobalSearchContract.GlobalSearchPresenter>
        implements GlobalSearchContract.View {

    private RecyclerView resultRecyclerView;
    private SearchResultAdapter resultAdapter;
    /**
     * A presenter field of this class, created and initialized in onCreate and given this view in
     * onViewCreated.
     */
    private GlobalSearchContract.GlobalSearchPresenter presenter;
    /**
     * Comma-separated item kinds sent with each search. Stays null when the type argument matches
     * none of the four known values.
     */
    private String typeFilter;
    private ProgressBar progressBar;
    private ConstraintLayout emptyContainer;
    private boolean isScrolling;
    /**
     * keywords, binderIds, contactIds and dateRange hold the last search inputs, so retry and
     * load-more can repeat that search.
     */
    private String keywords;
    private List<String> binderIds;
    private List<String> contactIds;
    private GlobalSearchInteractor.DateRange dateRange;
    private String searchType;
    /**
     * Owner that receives result counts and retry requests.
     */
    private CountUpdateListener countListener;
    private LinearLayout centerLayout;
    private TextView errorTitle;
    private TextView errorMessage;
    /**
     * Both listeners may be set before the views exist. They are kept here and applied in
     * onViewCreated.
     */
    private View.OnClickListener emptyClickListener;
    private View.OnClickListener filterClickListener;
    private MaterialButton retryButton;

    public static SearchResultFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);

        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void addResults(List<GlobalSearchInteractor.Item> items) {
        if (resultAdapter != null) {
            resultAdapter.addItems(items);
        }
        updateEmptyState();
    }

    /**
     * Repeats the last stored search as a fresh search, not a load-more.
     */
    public void doTry() {
        search(keywords, binderIds, contactIds, dateRange, false);
    }

    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (resultRecyclerView != null) {
            resultRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new GlobalSearchPresenterImpl();
        presenter.initialize(null);
        if (getArguments() != null) {
            searchType = getArguments().getString("type");
            // Example: "search_type_actions" maps to the six action kinds, while
            // "search_type_files" maps to "file".
            if (searchType.equals("search_type_message")) {
                typeFilter = "message";
            } else if (searchType.equals("search_type_files")) {
                typeFilter = "file";
            } else if (searchType.equals("search_type_actions")) {
                typeFilter = "esign,todo,transaction,approval,acknowledge,file_request";
            } else if (searchType.equals("search_type_meetings")) {
                typeFilter = "meeting";
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_global_search_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resultRecyclerView = view.findViewById(R.id.search_result_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        resultRecyclerView.setLayoutManager(linearLayoutManager);

        resultAdapter = new SearchResultAdapter(getContext());
        if (filterClickListener != null) { // listener may have been set before the view was created
            resultAdapter.setOnFilterClickListener(filterClickListener);
        }
        resultRecyclerView.setAdapter(resultAdapter);
        resultRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops with the last adapter row visible, the same search is
                // repeated as a load-more. Example: 20 rows with last visible position 19 triggers
                // it. The check runs every time scrolling comes to rest at the bottom.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isScrolling = false;
                    int lastVisibleItemPosition = -1;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                    if (layoutManager instanceof LinearLayoutManager) {
                        lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }
                    if (lastVisibleItemPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                        search(keywords, binderIds, contactIds, dateRange, true);
                    }
                } else {
                    isScrolling = true;
                }
            }
        });

        progressBar = view.findViewById(R.id.search_progressbar);
        emptyContainer = view.findViewById(R.id.search_result_empty);
        centerLayout = view.findViewById(R.id.search_center_empty_layout);
        errorTitle = view.findViewById(R.id.tv_search_error_title);
        retryButton = view.findViewById(R.id.button_result_empty);
        retryButton.setOnClickListener(emptyClickListener); //set the empty result fragment action
        errorMessage = view.findViewById(R.id.tv_search_error_msg);
        // From API 29 on, dark mode turns off force-dark on the retry button and gives it grey
        // text on black. Otherwise it gets a transparent tint and the common text colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (AndroidUtils.isDarkMode(getContext())) {
                retryButton.setForceDarkAllowed(false);
                retryButton.setTextColor(ApplicationDelegate.getColor(R.color.mxGrey40));
                ColorStateList bgColor = ColorStateList.valueOf(Color.BLACK);
                retryButton.setBackgroundTintList(bgColor);
            } else {
                ColorStateList bgColor = ColorStateList.valueOf(ApplicationDelegate.getColor(R.color.transparent_color));
                retryButton.setBackgroundTintList(bgColor);
                retryButton.setTextColor(ApplicationDelegate.getColor(R.color.mxCommon3_60));
            }
        }
        // The view is attached to the presenter only after every view above has been looked up.
        presenter.onViewCreate(this);
    }

    public void search(String keywords, List<String> binderIds, List<String> contactIds,
                                          GlobalSearchInteractor.DateRange range, boolean isLoadMore) {
        this.keywords = keywords;
        this.binderIds = binderIds;
        this.contactIds = contactIds;
        this.dateRange = range;
        // Before onCreate has run, the presenter is null and the call only records the inputs.
        if(presenter != null){
            presenter.search(keywords, typeFilter, binderIds, contactIds, range, isLoadMore);
        }
    }

    /**
     * set the empty result fragment click action
     */
    public void setEmptyButtonClickListener(View.OnClickListener listener) {
        emptyClickListener = listener;
        if (retryButton != null) {
            retryButton.setOnClickListener(listener);
        }
    }

    /**
     * set the error message
     *
     * @param clickText the clickable retry text, drawn in the branding color
     * @param srcMsg    the default error message
     */
    public void setErrorTag(String clickText, String srcMsg) {
        // Builds srcMsg followed by clickText. The click span starts at indexOf(clickText). The
        // image span covers the last clickText.length() characters and draws them as a bitmap of a
        // TextView in the branding colour. Example: a 40-character message and "Try again" (9
        // characters) give 49 characters, with the image over 40 to 49.
        StringBuffer srcStrBuffer = new StringBuffer(srcMsg);
        srcStrBuffer.append(clickText);
        SpannableString spanMsg = new SpannableString(srcStrBuffer);
        TextView tryTextView = new TextView(getContext());
        tryTextView.setText(clickText);
        tryTextView.setTextColor(OrgBranding.getInstance().getBrandingColor());
        tryTextView.setGravity(Gravity.CENTER_VERTICAL);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // retry the search
                if (countListener != null) {
                    // Retry is handed to the owner rather than run by this fragment itself.
                    countListener.doTry();
                }
            }
        };

        spanMsg.setSpan(clickableSpan, srcStrBuffer.indexOf(clickText)
                , srcStrBuffer.indexOf(clickText) + clickText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The TextView is never attached to a window, so measureToBitmap measures and lays it out
        // before the drawing cache is read. The drawable bounds then use that laid-out size.
        Bitmap bitmap = measureToBitmap(tryTextView);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        drawable.setBounds(0, 0, tryTextView.getWidth(), tryTextView.getHeight());
        ImageSpan imageSpan = new ImageSpan(drawable);
        spanMsg.setSpan(imageSpan, srcStrBuffer.length() - clickText.length(), srcStrBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        errorMessage.setText(spanMsg);
        errorMessage.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent highlight
        // hides the press highlight.
        errorMessage.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setFilterActive(boolean active, int count) {
        if (resultAdapter != null) {
            resultAdapter.setFilterActive(active, count);
        }
    }

    @Override
    public void setKeyWords(String keywords) {
        // No null check, so this needs onViewCreated to have created the adapter.
        resultAdapter.setKeywords(keywords);

    }

    public void setOnFilterClickListener(View.OnClickListener listener) {
        filterClickListener = listener;
        if (resultAdapter != null) {
            resultAdapter.setOnFilterClickListener(listener);
        }

    }

    @Override
    public void setResults(List<GlobalSearchInteractor.Item> items) {
        if (resultAdapter != null) {
            resultAdapter.setItems(items);

        }
        if (resultRecyclerView != null) {
            // A new result list always starts scrolled to the top.
            resultRecyclerView.scrollToPosition(0);
        }
        if (countListener != null) {
            // Reports this tab's item count, with isInitCount false to mark a finished search.
            countListener.updateCount(searchType, items.size(), false);
        }
        updateEmptyState();

    }

    /**
     * set the count listener callback
     */
    public void setUpdateListener(CountUpdateListener listener) {
        countListener = listener;
    }

    @Override
    public void showError() {
        // Error state: count 0, the empty container with the error title, the retry button hidden
        // and an inline retry link in its place. The centre layout is shrunk to wrap its content.
        if (countListener != null) {
            countListener.updateCount(searchType, 0, false);
        }
        //show the result empty fragment content when search result error
        if (emptyContainer != null) {
            emptyContainer.setVisibility(View.VISIBLE);

        }
        if (errorTitle != null) {
            errorTitle.setText(R.string.Something_went_wrong);
        }
        if (retryButton != null) {
            retryButton.setVisibility(View.GONE);
        }
        if (errorMessage != null) {
            errorMessage.setVisibility(View.VISIBLE);
            setErrorTag(ApplicationDelegate.getString(R.string.Try_again), ApplicationDelegate.getString(R.string.We_were_not_able_to_complete_your_search));
        }

        if (centerLayout != null) {
            ViewGroup.LayoutParams params = centerLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            centerLayout.setLayoutParams(params);
        }
    }

    @Override
    public void showProgress() {
        if (countListener != null) {
            // isInitCount true with count 0 marks a search that has started.
            countListener.updateCount(searchType, 0, true);
        }
        if (resultAdapter != null) { // clear the data before search
            resultAdapter.setItems(new ArrayList<>());
        }
        if (resultRecyclerView != null) {
            resultRecyclerView.setVisibility(View.GONE);
        }
        if (emptyContainer != null) {
            emptyContainer.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    private void updateEmptyState() {
        if (resultAdapter != null && emptyContainer != null) {
            // The adapter count minus one is compared with zero, so one adapter row is not counted
            // as a result. Example: count 1 shows the empty view and count 3 hides it. Each call
            // also restores the "No results" title, shows the retry button and hides the error
            // message, even while the container is hidden.
            emptyContainer.setVisibility((resultAdapter.getItemCount() - 1) > 0 ? View.GONE : View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
            errorTitle.setText(ApplicationDelegate.getString(R.string.No_Results_Found));
            errorMessage.setVisibility(View.GONE);
        }
    }

    /**
     * measure the view
     *
     * @param tryTv should measure the textview
     * @return the bitmap after measure and layout
     */
    private Bitmap measureToBitmap(View tryTv) {
        // UNSPECIFIED specs let the text take its natural size on both axes.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tryTv.measure(width, height);
        int measuredWidth = tryTv.getMeasuredWidth();
        int measuredHeight = tryTv.getMeasuredHeight();
        tryTv.layout(0, 0, measuredWidth, measuredHeight);
        tryTv.buildDrawingCache();
        return tryTv.getDrawingCache();
    }

    /**
     * Implemented by the owner. updateCount reports a tab's count, with isInitCount true when a
     * search has just started. doTry asks for the search to be retried.
     */
    interface CountUpdateListener {
        void doTry();

        void updateCount(String searchType, int count, boolean isInitCount);
    }
}
