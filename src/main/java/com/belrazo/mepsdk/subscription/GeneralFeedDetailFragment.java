/*
 * Renders one feed item's detail as a passive view for GeneralFeedDetailContract.Presenter.
 * onCreate reads the item from the fragment arguments and initializes a new presenter with it.
 * onViewCreated binds the widgets, then calls onViewCreate so the presenter fills them through the
 * setters. Each setter hides its widget when the value is empty, or zero for the time. The
 * presenter outlives view recreation: onDestroyView only detaches the view, while onDestroy cleans
 * up the presenter and drops it.
 */
package com.belrazo.mepsdk.subscription;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.webnote.MXWebView;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.dashboard.GeneralFeedData;

import java.util.List;

public class GeneralFeedDetailFragment extends MXFragment implements GeneralFeedDetailContract.View {
    private GeneralFeedDetailContract.Presenter presenter;

    private TextView titleView;
    private TextView subtitleView;
    private TextView authorView;
    private MXWebView bodyWebView;
    private TextView categoryView;
    private ImageView coverImage;
    private TextView postedTimeView;

    /**
     * The item goes into the arguments bundle so it is restored when the framework recreates the
     * fragment. A null item is stored as null and reaches the presenter unchanged.
     */
    static Fragment newInstance(GeneralFeedData feedData) {
        Bundle args = new Bundle();
        args.putParcelable("data", feedData);

        Fragment fragment = new GeneralFeedDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One presenter per fragment instance, created here so it exists before onViewCreated
        // calls it.
        presenter = new GeneralFeedDetailContract.Presenter();
        final GeneralFeedData feedData = getFeedData();
        presenter.initialize(feedData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_general_feed_detail,container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        if(presenter != null) {
            presenter.cleanup();
            presenter = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The fragment lifecycle runs onDestroyView before onDestroy, so the presenter is still
        // set here. Detaching it keeps a pending icon callback from touching released widgets.
        presenter.onViewDestroy();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All widgets must be looked up before presenter.onViewCreate, because that call invokes
        // every setter at once.
        coverImage = view.findViewById(R.id.iv_cover);
        postedTimeView = view.findViewById(R.id.tv_post_time);
        titleView = view.findViewById(R.id.tv_title);
        authorView = view.findViewById(R.id.tv_creator);
        bodyWebView = view.findViewById(R.id.webview);
        categoryView = view.findViewById(R.id.tv_category);
        subtitleView = view.findViewById(R.id.tv_subtitle);

        presenter.onViewCreate(this);
    }

    @Override
    public void setTitle(String title) {
        titleView.setVisibility(TextUtils.isEmpty(title)? View.GONE : View.VISIBLE);
        if(!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    @Override
    public void setSubtitle(String subtitle) {
        subtitleView.setVisibility(!TextUtils.isEmpty(subtitle) ? View.VISIBLE : View.GONE);
        subtitleView.setText(subtitle);
    }

    @Override
    public void setBodyText(List<GeneralFeedData.Pair> keyValues, String content) {
        // Builds the HTML body. Each key/value pair becomes an HTML-encoded line, so the pair
        // ("Size", "<3") renders as "<span>Size: <b>&lt;3</b></span></br>". String.valueOf turns a
        // null name or value into "null". The content string is then appended as markup without
        // encoding.
        StringBuffer buffer = new StringBuffer(100);

        if(keyValues != null && keyValues.size() > 0) {
            buffer.append("<p>");
            for (GeneralFeedData.Pair name : keyValues) {
                buffer.append("<span>");
                buffer.append(TextUtils.htmlEncode(String.valueOf(name.getName())));
                buffer.append(": <b>");
                buffer.append(TextUtils.htmlEncode(String.valueOf(name.getValue())));
                buffer.append("</b>");
                buffer.append("</span></br>");
            }
            buffer.append("</p>");
        }

        if(!TextUtils.isEmpty(content)) {
            buffer.append(content);
        }
        // The web view is hidden only when there are neither pairs nor content. Otherwise the page
        // is loaded with no base URL.
        bodyWebView.setVisibility((TextUtils.isEmpty(buffer))? View.GONE : View.VISIBLE);

        if(!TextUtils.isEmpty(buffer)) {
            bodyWebView.loadDataWithBaseURL(null, buffer.toString(),"text/html", "utf-8", null);
        }
    }

    @Override
    public void setCategory(String category) {
        categoryView.setVisibility(!TextUtils.isEmpty(category) ? View.VISIBLE : View.GONE);
        categoryView.setText(category);
    }

    @Override
    public void setAuthor(String author) {
        authorView.setVisibility(TextUtils.isEmpty(author)? View.GONE : View.VISIBLE);
        if(!TextUtils.isEmpty(author)) {
            authorView.setText(getString(R.string.general_feed_author, author));
        }
    }

    @Override
    public void setPostedTime(long createdTime) {
        // A zero timestamp hides the row, but the formatted text is still set.
        postedTimeView.setVisibility((createdTime != 0)? View.VISIBLE : View.GONE);
        postedTimeView.setText(DateFormatUtil.formatPostedDate(createdTime));
    }

    @Override
    public void showIntoView(String url) {
        // Glide is given the application context, so the load is not tied to this fragment's
        // lifecycle. The placeholder shows while loading and stays when the load fails.
        Glide.with(ApplicationDelegate.getContext())
                .load(url)
                .placeholder(R.drawable.general_feed_placeholder)
                .error(R.drawable.general_feed_placeholder)
                .into(coverImage);
    }

    /**
     * Returns null when the fragment was created without arguments.
     */
    private GeneralFeedData getFeedData() {
        if (getArguments() == null)
            return null;

        return getArguments().getParcelable("data");
    }
}
