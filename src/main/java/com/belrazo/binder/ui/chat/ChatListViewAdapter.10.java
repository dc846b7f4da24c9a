package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DateFormatNewUtil;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.URLPreviewUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Adapter for the chat feed list. Text colour fields left at 0 count as unset: every apply method
 * below skips a colour of 0, so fully transparent black can never be applied and the colour from
 * the layout stays.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed>  implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG5;

    private Context context2;
    private List<Boolean> expandedStates;
    private final static ForegroundColorSpan colorSpan;
    private int myTextColor = 0;
    private int mineTextColor = 0;
    private int otherTextColor = 0;
    private int expiryColor = 0;
    private int defaultTextColor = 0;
    private ChatConfig chatConfig;
    private Handler handler = new Handler();

    /**
     * Null feeds are rejected. Type 200 is allowed unless its page-create subtype is 5 or 6. Every
     * type listed in the switch is rejected, and any other type, including one not listed, is
     * allowed.
     */
    private boolean isFeedTypeAllowed(BinderFeed feed) {
        if (feed == null) return false;

        int feedType = feed.getType();
        if (feedType == 200) {
            // page sub types 5 and 6 are excluded
            int subType = BinderFeedUtil.getFeedPageCreateSubType(feed);
            return 5 != subType && 6 != subType;
        }
        switch (feedType) {
            case 100:
            case 101:
            case 102:
            case 250:
            case 270:
            case 271:
            case 272:
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
            case 700:
            case 701:
            case 702:
            case 703:
                return false;
            default:
                return true;
        }
    }

    /**
     * Line breaks are removed so the reply title stays on one line. An empty or null title still
     * sets "" so a recycled row does not keep the previous title.
     */
    private void setReplyTitle(ViewHolder holder, String title, boolean fold) {
        if (null == holder.replyTitle) return;

        if (!TextUtils.isEmpty(title)) {
            title = title.replaceAll("\n", "");
            holder.replyTitle.setText(title);
        } else {
            holder.replyTitle.setText("");
        }
    }

    /**
     * Layout params persist on recycled rows, so the commenter's own text width is set on every
     * bind. With no preview (status 4) it wraps its content. When preview data exists it takes the
     * fixed chat_message_max_width instead.
     */
    private void bindUrlPreview(final ViewHolder holder, final BinderComment comment) {
        int status = URLPreviewUtil.getURLPreviewStatus(comment);

        /*no preview to show*/
        if (status == 4) {
            holder.urlPreviewLayout.setVisibility(View.GONE);

            // make the text layout not full width for myself.
            if (comment.getCommenter().isMyself()) {
                LinearLayout text = holder.flexibleRichTextView;
                if (text != null) {
                    LinearLayout.LayoutParams textLP = (LinearLayout.LayoutParams) text.getLayoutParams();
                    textLP.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    textLP.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    holder.flexibleRichTextView.setLayoutParams(textLP);
                }
            }
        } else { /*preview data may be present*/
            final URLPreviewUtil.URLPreviewData data = URLPreviewUtil.getURLPreviewData(comment);
            if (data != null) {
                if (comment.getCommenter().isMyself()) {
                    LinearLayout text = holder.flexibleRichTextView;
                    if (text != null) {
                        LinearLayout.LayoutParams textLP = (LinearLayout.LayoutParams) text.getLayoutParams();
                        textLP.width = ApplicationDelegate.getDimen(R.dimen.chat_message_max_width);
                        textLP.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        holder.flexibleRichTextView.setLayoutParams(textLP);
                    }
                }

                holder.urlPreviewLayout.setVisibility(View.VISIBLE); /*url layout is visible*/

                holder.urlPreviewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A URL that fails to parse is only logged, so the click does nothing.
                            UIDevice.openURL(ApplicationDelegate.getContext(), new URL(data.getUrl()));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                });
                holder.urlPreviewLayout.setOnLongClickListener(this);

                if (status == 1) { /*preparing...*/
                    holder.urlPreviewLoadingLayout.setVisibility(View.VISIBLE);
                    holder.urlPreviewNormalLayout.setVisibility(View.GONE);

                    holder.loadingBar.setVisibility(View.VISIBLE);
                    holder.badgeIv.setVisibility(View.GONE);

                    holder.nameTv.setTextColor(ApplicationDelegate.getColor(R.color.mxCommon3_60));
                    holder.nameTv.setText(URLPreviewUtil.getHostName(data.getUrl()));

                    // While the preview is preparing, the bind runs again after 10 * 1000 ms (10
                    // s). It keeps repeating every 10 s for as long as the status stays 1.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            /*rebind to check the status again*/
                            bindUrlPreview(holder, comment);
                        }
                    }, 10 * 1000);
                } else if (status == 2) { /*failed*/
                    holder.urlPreviewLoadingLayout.setVisibility(View.VISIBLE);
                    holder.urlPreviewNormalLayout.setVisibility(View.GONE);

                    holder.loadingBar.setVisibility(View.GONE);
                    holder.badgeIv.setVisibility(View.VISIBLE);

                    holder.nameTv.setText(URLPreviewUtil.getHostName(data.getUrl()));
                    holder.nameTv.setTextColor(Color.BLACK);
                } else {
                    /*success*/
                    holder.urlPreviewLoadingLayout.setVisibility(View.GONE);
                    holder.urlPreviewNormalLayout.setVisibility(View.VISIBLE);

                    if (holder.contentTv != null) {
                        holder.contentTv.setText(data.getTitle());
                    }
                    if (holder.timeTv != null) {
                        holder.timeTv.setText(data.getSubtitle());
                    }
                    if (TextUtils.isEmpty(data.getImage())) {
                        holder.iconIv.setVisibility(View.GONE);
                        holder.statusIv.setVisibility(View.VISIBLE);
                    } else {
                        holder.iconIv.setVisibility(View.VISIBLE);
                        holder.statusIv.setVisibility(View.GONE);
                        if (holder.iconIv != null) {
                            MXImageLoader.loadRoundImage(data.getImage(), holder.iconIv, ApplicationDelegate.getDimen(R.dimen.dimen_2));
                        }
                    }
                }

                // This runs after the status branches, so in dark mode on Android Q and later the
                // white name colour replaces the colour set above. On older versions, or outside
                // dark mode, the layout's colours are kept.
                if (AndroidUtils.isDarkMode(context2) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    GradientDrawable drawable = (GradientDrawable) holder.urlPreviewLayout.getBackground();
                    drawable.setColor(ApplicationDelegate.getColor(R.color.url_preview_dark_bg));
                    holder.urlPreviewLayout.setBackground(drawable);

                    holder.urlPreviewLayout.setBackground(drawable);

                    holder.contentTv.setTextColor(Color.WHITE);
                    holder.timeTv.setTextColor(Color.WHITE);
                    holder.nameTv.setTextColor(Color.WHITE);

                    holder.statusIv.setColorFilter(ApplicationDelegate.getColor(R.color.url_preview_icon_invalid));
                    holder.badgeIv.setColorFilter(ApplicationDelegate.getColor(R.color.url_preview_icon_invalid));
                }
            }
        }
    }

    /**
     * Own messages use myTextColor and others use otherTextColor. If that colour is 0, the timer
     * keeps its current colour.
     */
    private void applyVoiceTimerColor(DecoratedFeed feed, VoiceFeedHolder holder) {
        if (feed == null || holder == null) return;

        int color = 0;
        if (feed.isMyself()) {
            color = myTextColor;
        } else {
            color = otherTextColor;
        }

        if (color != 0) {
            holder.setTimerTextColor(color);
        }
    }

    /**
     * Title and subtext share one colour. Link text uses mineTextColor for own messages and
     * expiryColor for others.
     */
    private void applyTextColors(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null || holder == null) return;
        int color = 0;
        int weblinkColor = 0;
        if (feed.isMyself()) {
            color = myTextColor;
            weblinkColor = mineTextColor;
        } else {
            color = otherTextColor;
            weblinkColor = expiryColor;
        }

        if (holder.title != null && color != 0) {
            holder.title.setTextColor(color);
        }

        if (holder.subtext != null && color != 0) {
            holder.subtext.setTextColor(color);
        }

        if (holder.weblinkUrl != null && weblinkColor != 0) {
            holder.weblinkUrl.setTextColor(weblinkColor);
            holder.weblinkUrl.setLinkTextColor(weblinkColor);
        }
    }

    /**
     * Sets the minimum size of the file thumbnail, then shows either a file-type icon (no page) or
     * the first page scaled to fit. Feed type 22 takes the original signature file rather than the
     * feed's file.
     */
    private void bindFilePreview(ViewHolder holder, DecoratedFeed decoratedFeed, boolean playIfGif) {

        BinderFeed feed = decoratedFeed.getOriginalFeed();

        BinderFlow flow = feed.getFlow();
        int todoMinWidth = (int) context2.getResources().getDimension(R.dimen.page_min_width);
        if (flow != null && flow.hasTodoFlag()) {
            if (holder.picContainer != null) {
                int dimen = (int) holder.mNameAndTimeTextView.getRealWidth() + UIDevice.dip2px(context2, 40);
                holder.picContainer.setMinimumWidth(dimen > todoMinWidth ? dimen : todoMinWidth);
            }
        } else {
            holder.picContainer.setMinimumWidth(todoMinWidth);
        }

        if (holder.pageCountTv != null)
            holder.pageCountTv.setVisibility(View.GONE);

        BinderPage page = feed.getFirstPage();
        if (holder.playButton != null)
            holder.playButton.setVisibility(View.GONE);

        BinderFile file = null;
        if (decoratedFeed.getFeedType() == 22) {
            file = feed.getOriginalSignatureFile();
        } else {
            file = feed.getFile();
        }
        if (page == null) {
            // With no page, the container is 1.2 times as wide as it is tall. For example, a
            // page_min_width of 100 px gives a minimum of 120 x 100.
            holder.picContainer.setMinimumWidth((int) (todoMinWidth * 1.2));
            holder.picContainer.setMinimumHeight(todoMinWidth * 1);

            holder.pic.setVisibility(View.VISIBLE);
            // This branch shows a drawable resource, not a loaded image, so the image tag is reset
            // to empty.
            holder.pic.setTag(R.id.glide_image_view_tag, "");
            if (holder.pic != null) {

                RelativeLayout.LayoutParams daLP = (RelativeLayout.LayoutParams) holder.pic.getLayoutParams();
                daLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                daLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                holder.pic.setLayoutParams(daLP);
            }

            BinderResource resource = feed.getResource();
            // If the feed has no file, the resource's file is used for the icon. With neither, the
            // default large icon is shown.
            if (file == null && resource != null) {
                file = resource.getFile();
            }
            if (file != null) {
                int resId = CoreFileUtil.getFileTypeIcon(file, true);
                holder.pic.setImageResource(resId);
            } else {
                holder.pic.setImageResource(R.drawable.file_type_default_large);
            }
        } else {
            holder.picContainer.setMinimumWidth(todoMinWidth);
            holder.picContainer.setMinimumHeight(todoMinWidth);

            holder.pic.setVisibility(View.VISIBLE);

            int pageCount = 0;
            if (file != null) {
                pageCount = file.getPageCount();
            }

            if (holder.pageCountTv != null && pageCount > 1) {
                holder.pageCountTv.setVisibility(View.VISIBLE);
                holder.pageCountTv.setText(ApplicationDelegate.getString(R.string._Pages, pageCount));
            }

            int width, height;
            // A rotation of 90 or 270 swaps width and height so the box matches the page as it is
            // displayed.
            if (page.getRotation() % 180 == 0) {
                width = (int) page.getWidth();
                height = (int) page.getHeight();
            } else {
                width = (int) page.getHeight();
                height = (int) page.getWidth();
            }
            float ratio = ImageUtil.getImageRatioForFeedPage(width, height);

            int clientWidth = width;
            int clientHeight = height;
            width = (int) (width * ratio);
            height = (int) (height * ratio);
            int maxWidth = context2.getResources().getDimensionPixelSize(R.dimen.chat_page_max_width_h);
            // A zero size after scaling falls back to a square of chat_page_max_width_h. Otherwise
            // the larger side is clamped to that maximum and the other side is taken from the
            // unscaled page dimensions, so the aspect ratio is kept. Example: 1000 x 500 at ratio
            // 0.5 gives 500 x 250. With a max of 400 this becomes 400 x (500 / 1000 * 400) = 400 x
            // 200.
            if (width == 0 || height == 0) {
                width = height = maxWidth;
            } else {
                // make sure it is not larger than the max size, keeping the aspect ratio
                if (width > maxWidth || height > maxWidth) {
                    if (width > height) {
                        width = maxWidth;
                        height = (int) ((float) clientHeight / (float) clientWidth * width);
                    } else {
                        height = maxWidth;
                        width = (int) ((float) clientWidth / (float) clientHeight * height);
                    }
                }
            }

            if (holder.pic != null) {
                RelativeLayout.LayoutParams daLP = (RelativeLayout.LayoutParams) holder.pic.getLayoutParams();
                daLP.width = width;
                daLP.height = height;

                holder.pic.setLayoutParams(daLP);
            }
            final Drawable holderDrawable = BinderPageUtil.createWhiteboardHolder(width, height);

            // A GIF is not auto-played when all of these hold: no Wi-Fi, no cached original, and
            // an original of more than 2 * 1024 * 1024 = 2,097,152 bytes. Instead the play button
            // is shown, carrying the page and the target ImageView as tags. Non-GIF pages, or
            // calls with playIfGif false, load a thumbnail at the computed size.
            if (playIfGif && page.isGif()) {
                if (!AndroidUtils.isWifiConnected()
                        && !page.existOriginalImage()
                        && page.getOriginalResource() != null && page.getOriginalResource().getContentLength() > 2 * 1024 * 1024) {
                    if (holder.playButton != null) {
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.playButton.setTag(R.id.tag_key_1, page);
                        holder.playButton.setTag(R.id.tag_key_2, holder.pic);
                    }
                } else {
                    if (holder.playButton != null)
                        holder.playButton.setVisibility(View.GONE);
                    BinderPageUtil.showOriginalResource(page, holder.pic, holderDrawable);
                }
            } else {
                MXImageLoader.loadPageThumbnail(page, holder.pic, width, height);
            }
        }
    }

    private void bindContentContainer(ViewHolder holder, DecoratedFeed feed) {
        BinderFlow flow = feed.getOriginalFeed().getFlow();
        if (flow != null && flow.hasTodoFlag()) {
            if (holder.contentContainer != null) {
                int dimen = (int) holder.mNameAndTimeTextView.getRealWidth() + UIDevice.dip2px(context2, 40);
                holder.contentContainer.setMinimumWidth(dimen);
            }
        } else {
            holder.contentContainer.setMinimumWidth(0);
        }

        if (holder.voiceCommentHolder != null) {
            holder.voiceCommentHolder.updateAudioState(feed);
        }

        setFeedTodoIcons(holder, feed);
    }

    private void applyContentTextColor(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null || holder == null) return;

        if (holder.text != null && defaultTextColor != 0) {
            holder.text.setTextColor(defaultTextColor);
        }
    }

    /**
     * A null or deleted page is logged, and the preview view is left unchanged. The drawing is
     * posted to the view's queue, so it runs after this bind returns. Without a thumbnail path, a
     * whiteboard placeholder bitmap at the page's size is drawn instead.
     */
    private void showPositionPreview(ViewHolder holder, final BinderPage page, final BinderPositionComment positionComment) {
        if (page == null || page.isDeleted()) {
            Log.e(TAG5, "showPositionPreview: the page is invalid!");
            return;
        }

        final String thumbnailUrl = page.getThumbnailPath();
        if (TextUtils.isEmpty(thumbnailUrl)) {
            holder.positionCommentPreview.post(new Runnable() {
                @Override
                public void run() {
                    Drawable pageDrawable = BinderPageUtil.createWhiteboardHolder(page);
                    holder.positionCommentPreview.showPositionComment(AndroidUtils.toBitmap(pageDrawable),
                            positionComment.getPagePosition(),
                            (int) page.getWidth(),
                            (int) page.getHeight(),
                            positionComment.getX(),
                            positionComment.getY(),
                            page.getRotation());
                }
            });
        } else {
            holder.positionCommentPreview.post(new Runnable() {
                @Override
                public void run() {
                    holder.positionCommentPreview.showPositionComment(thumbnailUrl,
                            positionComment.getPagePosition(),
                            (int) page.getWidth(),
                            (int) page.getHeight(),
                            positionComment.getX(),
                            positionComment.getY(),
                            page.getRotation());
                }
            });
        }
    }

    /**
     * The position preview replaces the thumbnail container. The feed is stored as the preview
     * view's tag.
     */
    private void bindPositionCommentPreview(ViewHolder holder, final BinderPage page, final BinderPositionComment positionComment, DecoratedFeed feed) {
        if (holder.playButton != null)
            holder.playButton.setVisibility(View.GONE);
        holder.positionCommentPreview.setVisibility(View.VISIBLE);
        holder.picContainer.setVisibility(View.GONE);
        holder.positionCommentPreview.setTag(feed);

        showPositionPreview(holder, page, positionComment);
    }

    /**
     * A null page hides the thumbnail and the object owner. A type 60 page without a thumbnail
     * shows the weblink icon at its natural size. Any other page is scaled using the reply ratio.
     */
    private void bindReplyPagePreview(ViewHolder holder, BinderFile firstFile, BinderPage page, boolean playIfGif) {
        if (holder.playButton != null)
            holder.playButton.setVisibility(View.GONE);
        if (holder.picContainer != null)
            holder.picContainer.setVisibility(View.VISIBLE);

        if (page == null) {
            if (holder.picContainer != null) {
                holder.picContainer.setVisibility(View.GONE);
            }
            holder.pic.setVisibility(View.GONE);
            holder.pic.setTag(R.id.glide_image_view_tag, "");

            if (holder.objectOwner != null) {
                holder.objectOwner.setVisibility(View.GONE);
            }
        } else if (page.getType() == 60 && !page.hasThumbnail()) {
            //weblink
            ViewGroup.LayoutParams vp = holder.picContainer.getLayoutParams();
            vp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            vp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.picContainer.setLayoutParams(vp);
            holder.pic.setImageResource(R.drawable.weblink);
            holder.pic.setTag(R.id.glide_image_view_tag, "");
        } else {
            holder.pic.setVisibility(View.VISIBLE);

            int width, height;
            if (page.getRotation() % 180 == 0) {
                width = (int) page.getWidth();
                height = (int) page.getHeight();
            } else {
                width = (int) page.getHeight();
                height = (int) page.getWidth();
            }
            float ratio = ImageUtil.getImageRatioForReplyFeedPage(width, height);

            width = (int) (width * ratio);
            height = (int) (height * ratio);

            // A zero size after scaling falls back to the small reply maximums for width and
            // height.
            if (width == 0 || height == 0) {
                width = context2.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_max_width_s);
                height = context2.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_max_height_s);
            }

            if (holder.picContainer != null) {
                // Each side of the container is raised to at least chat_reply_page_min_size. For
                // example, with a minimum of 48 px, a scaled 200 x 30 page gets a 200 x 48
                // container, while the image itself stays 200 x 30.
                int minPageSize = context2.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_min_size);
                ViewGroup.LayoutParams vp = holder.picContainer.getLayoutParams();
                vp.width = width < minPageSize ? minPageSize : width;
                vp.height = height < minPageSize ? minPageSize : height;
                holder.picContainer.setLayoutParams(vp);
            }
            final Drawable holderDrawable = BinderPageUtil.createWhiteboardHolder(width, height);

            if (playIfGif && page.isGif()) {
                if (!AndroidUtils.isWifiConnected()
                        && !page.existOriginalImage()
                        && page.getOriginalResource() != null && page.getOriginalResource().getContentLength() > 2 * 1024 * 1024) {
                    if (holder.playButton != null) {
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.playButton.setTag(R.id.tag_key_1, page);
                        holder.playButton.setTag(R.id.tag_key_2, holder.pic);
                    }
                } else {
                    if (holder.playButton != null)
                        holder.playButton.setVisibility(View.GONE);
                    BinderPageUtil.showOriginalResource(page, holder.pic, holderDrawable);
                }
            } else {
                MXImageLoader.loadPageThumbnail(page, holder.pic, width, height);
            }
        }
    }

    /**
     * Positions beyond expandedStates leave the timestamp view as it was. Otherwise the timestamp
     * is visible only when that row is expanded.
     */
    private void bindTimestamp(ViewHolder holder, int position, BinderFeed feed) {
        if (holder.timestamp != null && position < expandedStates.size()) {
            if (defaultTextColor != 0) {
                holder.timestamp.setTextColor(defaultTextColor);
            }

            if (expandedStates.get(position)) {
                long timestamp = feed.getTimestamp();
                holder.timestamp.setText(DateFormatNewUtil.formatDate(timestamp));
                holder.timestamp.setVisibility(View.VISIBLE);
            } else {
                holder.timestamp.setVisibility(View.GONE);
            }
        }
    }

    private void applyViewTextColor(DecoratedFeed feed, View view) {
        if (feed == null || view == null) return;

        int color = 0;
        if (feed.isMyself()) {
            color = myTextColor;
        } else {
            color = otherTextColor;
        }

        // FlexibleRichTextView is tested first because it is a LinearLayout, not a TextView, and
        // has its own setTextColor. Any other view type is left unchanged.
        if (view instanceof FlexibleRichTextView) {
            if (color != 0) {
                ((FlexibleRichTextView) view).setTextColor(color);
            }
        } else if (view instanceof TextView) {
            if (color != 0) {
                ((TextView) view).setTextColor(color);
            }
        }
    }
}
