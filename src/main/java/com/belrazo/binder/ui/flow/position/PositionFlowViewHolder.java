/*
 * Binds the header of a position-comment detail screen: a page preview with the comment's marker,
 * and below it the comment's author, time and text. setBaseObject decides where the page and
 * marker come from. Arguments carrying pageId, binderId, x and y describe a not-yet-saved comment;
 * otherwise the comment's own page is used. Binding defers thumbnail loading onto the preview's
 * message queue, downloads the thumbnail path first when none is cached, and falls back to a
 * whiteboard placeholder when the path is empty. Tapping the preview opens the page view unless
 * the holder is embedded, and long presses on the comment text are forwarded to the item view.
 */
package com.belrazo.binder.ui.flow.position;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionCommentPreview;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.mepsdk.R;

import java.net.MalformedURLException;
import java.net.URL;

public class PositionFlowViewHolder extends BaseFlowDetailsViewHolder<BinderPositionComment> {

    private PositionCommentPreview pagePreview;
    private BinderPage page;

    /**
     * Marker coordinates taken from the arguments, used only while the comment has no id;
     * setBaseObject stores them with their fractions dropped.
     */
    private float positionX;
    private float positionY;
    /**
     * Cleared through setShowBg, which makes onBindViewHolder remove the comment block's
     * background.
     */
    private boolean showBg = true;

    private RelativeLayout commentLayout;
    private MXAvatarImageView avatarView;
    private NameAndTimeTextView nameAndTimeView;
    private FlexibleRichTextView commentView;

    /**
     * Set by init, which must run before setBaseObject reads it.
     */
    private Bundle arguments;

    public void init(Bundle bundle) {
        arguments = bundle;
    }

    @Override
    public void onBindViewHolder(int position) {
        super.onBindViewHolder(position);

        if (showBg) {
            commentLayout.setBackgroundResource(R.drawable.flow_list_item_bg);
        } else {
            commentLayout.setBackgroundDrawable(null);
        }

        // Posted rather than run at once, so the thumbnail loads after the current bind pass.
        pagePreview.post(new Runnable() {
            @Override
            public void run() {
                loadPageThumbnail();
            }
        });

        // The condition groups as (embedded and has comments) or no comment or no object id. For
        // example, an embedded header whose flow has 3 comments hides the text block, and so does
        // any comment with an empty object id.
        if(mIsEmbedded && mFlow.getTotalCommentCount() != 0 || mBaseObject == null || TextUtils.isEmpty(mBaseObject.getObjectId())) {
            commentLayout.setVisibility(View.GONE);
        } else {
            commentLayout.setVisibility(View.VISIBLE);
            BinderMember member = mBaseObject.getCommenter();
            // The author's name is resolved against a BinderObject built from the comment's object
            // id.
            if (nameAndTimeView != null)
                nameAndTimeView.setValues(UserNameUtil.getMemberFullName(member, new BinderObject(mBaseObject.getObjectId())), DateFormatUtil.formatTime(mBaseObject.getCreatedTime()));
            String avatarPath = null;
            // A null member leaves avatarPath null, while its initials are still passed to the
            // avatar view.
            if (member != null)
                avatarPath = UserAvatarUtil.getCachedAvatar(member);

            if (avatarView != null)
                avatarView.setAvatarPicture(avatarPath, UserNameUtil.getInitials(member));

            if (commentView != null) {
                String content = BinderCommentUtil.getComment(mBaseObject);
                // marker appended so the text view renders an "edited" label
                if (mBaseObject.isModified())
                    content = content + "~!@#_EDIT_TAG_~!@#";
                commentView.setText(content);
            }
        }
    }

    public void setShowBg(boolean showBg) {
        this.showBg = showBg;
    }

    public PositionFlowViewHolder(Context context, View itemView, OnItemClickListener listener) {
        // Defaults to a non-embedded holder, so the preview gets its click handler.
        this(context, itemView, listener, false);
    }

    public PositionFlowViewHolder(Context context, final View itemView, OnItemClickListener listener, boolean embedded) {
        super(context, itemView, listener, embedded);

        pagePreview = (PositionCommentPreview) itemView.findViewById(R.id.page_preview);

        // Embedded holders get no click handler on the preview.
        if(!embedded) {
            pagePreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFlow != null) {
                        BinderObject binder = new BinderObject();
                        binder.setObjectId(mFlow.getBinderId());

                        // Folder type 20 selects the five-argument navigation call with both flags
                        // true. A missing page, file or folder, or any other folder type, uses the
                        // plain call.
                        boolean enableFlag = false;
                        BinderPage binderPage = mBaseObject.getPage();

                        if (binderPage != null) {
                            BinderFile binderFile = binderPage.getFile();
                            if (binderFile != null) {
                                BinderFolder binderFolder = binderFile.getParent();
                                if (binderFolder != null && binderFolder.getType() == 20) {
                                    enableFlag = true;
                                }
                            }
                        }

                        if (enableFlag) {
                            Navigator.navigateToPageView(mContext, binder, binderPage, true, true);
                        } else {
                            Navigator.navigateToPageView(mContext, binder, mBaseObject.getPage());
                        }
                    }
                }
            });
        }

        commentLayout = (RelativeLayout) itemView.findViewById(R.id.layout_text_comment);
        // Hidden until onBindViewHolder finds a comment with an object id.
        commentLayout.setVisibility(View.GONE);

        avatarView = (MXAvatarImageView) itemView.findViewById(R.id.iv_avatar);
        nameAndTimeView = (NameAndTimeTextView) itemView.findViewById(R.id.tv_name_and_time);
        commentView = (FlexibleRichTextView) itemView.findViewById(R.id.tv_comment);
        commentView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onAttClick(Attachment attachment) {

            }

            @Override
            public void onImgClick(ImageView img) {
                // The image address comes from the view's tag; an empty tag means the click does
                // nothing.
                String url = (String) img.getTag();
                if (!TextUtils.isEmpty(url)) {
                    URL imageUrl = null;
                    try {
                        imageUrl = new URL(url);
                    } catch (MalformedURLException e1) {
                        e1.printStackTrace();
                    }
                    UIDevice.openURL(ApplicationDelegate.getContext(), imageUrl);
                }
            }

            @Override
            public void onMxButtonClick(View mxButtonVIew) {

            }

            @Override
            public void onQuoteButtonClick(View QuoteButtonView, boolean visible) {
            }

            @Override
            public boolean onRootViewLongClick(View rootView) {
                // Forwards long presses on the rich text to the item view, so the item's own
                // long-click handling runs.
                itemView.performLongClick();
                return true;
            }

            @Override
            public void onRootViewClick(View rootView) {
            }
        });
        commentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemView.performLongClick();
                return true;
            }
        });

    }

    private void loadPageThumbnail() {
        // Nothing loads until setBaseObject has set the page.
        if (page != null) {
            String thumbnaliImage = page.getThumbnailPath();
            if (TextUtils.isEmpty(thumbnaliImage)) {
                // No cached path, so the path is downloaded first. Errors and progress are
                // ignored, so a failed download leaves the preview unchanged.
                page.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
                    @Override
                    public void onComplete(String s, String thumbnaliImage) {
                        showPositionPreview(thumbnaliImage);
                    }

                    @Override
                    public void onError(String s, int code, String msg) {
                    }

                    @Override
                    public void onProgressUpdate(String s, long done, long total) {

                    }
                });
            } else {
                showPositionPreview(thumbnaliImage);
            }
        }
    }

    @Override
    public void setBaseObject(BinderPositionComment comment) {
        super.setBaseObject(comment);
        if(arguments != null &&
        arguments.containsKey("pageId") &&
        arguments.containsKey("binderId") &&
        arguments.containsKey("x") &&
        arguments.containsKey("y")) {
            String binderId = arguments.getString("binderId");
            String pageId = arguments.getString("pageId");
            page = new BinderPage();
            page.setObjectId(binderId);
            page.setId(pageId);
            // The float is cast to int before it is stored, so an x of 12.7 is kept as 12.0.
            positionX = (int) arguments.getFloat("x");
            positionY = (int) arguments.getFloat("y");
        } else {
            // Without the full set of four arguments, the page comes from the comment itself.
            page = mBaseObject.getPage();
        }
    }

    private void showPositionPreview(String thumbnaliImage) {
        // Defaults come from the arguments with page position 0. Once the comment has an id, its
        // saved position and coordinates win; for example, a saved comment at (40, 85) ignores any
        // x and y arguments.
        int pos = 0;
        int x = (int) positionX;
        int y = (int) positionY;
        if (!TextUtils.isEmpty((mBaseObject).getId())) {
            pos = mBaseObject.getPagePosition();
            x = mBaseObject.getX();
            y = mBaseObject.getY();
        }

        // An empty path, including one delivered by the download, shows a whiteboard placeholder
        // built from the page and converted to a bitmap.
        if (TextUtils.isEmpty(thumbnaliImage)) {
            Drawable drawable = BinderPageUtil.createWhiteboardHolder(page);
            Bitmap bitmap = AndroidUtils.toBitmap(drawable);
            // Page width and height are cast to int before they are handed to the preview.
            pagePreview.showPositionComment(bitmap, pos, (int) page.getWidth(), (int) page.getHeight(), x, y, page.getRotation());
        } else {
            pagePreview.showPositionComment(thumbnaliImage, pos, (int) page.getWidth(), (int) page.getHeight(), x, y, page.getRotation());
        }
    }
}
