package com.belrazo.mepsdk.chat.pin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.Util;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.PinObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DateFormatNewUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.URLPreviewUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.URLUtil;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list for every position-based call. Each method that changes it re-sorts it with the
     * comparator before notifying, so row positions follow creation time, newest first.
     */
    private List<PinObject> pinObjects = new ArrayList<>();
    /**
     * Adapter position written through setPosition, which selectPinObject calls on every permitted
     * long press; it starts at 0.
     */
    private int position;
    /**
     * Pin from the last permitted long press, null until one happens; getPinObjectByPosition
     * returns it.
     */
    private PinObject selectedPinObject;
    private OnPinItemClickListener itemClickListener;
    /**
     * Holds the delayed URL-preview refreshes posted by bindUrlPreview. Every data-changing method
     * clears all of its pending callbacks before redrawing, and rows still loading post new ones
     * when they are bound again.
     */
    private Handler handler = new Handler();
    /**
     * Sorts in descending creation time by comparing the second argument to the first: pins
     * created at 200 and 100 come out as 200, then 100. Equal times keep their relative order
     * because Collections.sort is stable.
     */
    private Comparator<PinObject> comparator = new Comparator<PinObject>() {
        @Override
        public int compare(PinObject pinObject, PinObject t1) {
            return Long.compare(t1.getCreateTime(), pinObject.getCreateTime());
        }
    };

    /**
     * Builds a SignatureFile from the pin's base object id and binder id, shows its name and a
     * "creator • time" line, then picks the icon along the same three paths as bindFileItem.
     * loadFileThumbnail accepts the SignatureFile because it is passed as a BinderFile.
     */
    private void bindSignatureItem(ItemViewHolder holder, PinObject pinObject) {
        SignatureFile signatureFile = new SignatureFile();
        signatureFile.setId(pinObject.getPinBaseObject());
        signatureFile.setObjectId(pinObject.getObjectId());
        BinderMember creator = signatureFile.getCreator();
        holder.titleView.setText(signatureFile.getName());
        String infoValue = UserNameUtil.getDisplayName((UserObject) creator) + " \u2022 " + DateFormatNewUtil.formatTime(signatureFile.getCreatedTime());
        holder.contentView.setText(infoValue);
        // A first page of type 0 with no local thumbnail path gets a whiteboard drawable made from
        // that page, which serves as the load source, the placeholder and the error image.
        if (signatureFile.getFirstPage() != null && TextUtils.isEmpty(signatureFile.getFirstPage().getThumbnailPath()) && signatureFile.getFirstPage().getType() == 0) {
            RequestOptions options = new RequestOptions();
            options.transform(new RoundedCornersTransform(ApplicationDelegate.getDimen(R.dimen.dimen_4))).placeholder(BinderPageUtil.createWhiteboardHolder(signatureFile.getFirstPage())).error(BinderPageUtil.createWhiteboardHolder(signatureFile.getFirstPage()));
            Glide.with(holder.icon).load(BinderPageUtil.createWhiteboardHolder(signatureFile.getFirstPage()))
                    .apply(options).skipMemoryCache(false).into(holder.icon);
        } else if (signatureFile.getFirstPage() != null && signatureFile.getFirstPage().hasThumbnail() && TextUtils.isEmpty(signatureFile.getFirstPage().getThumbnailPath())) {
            // The page has a thumbnail that is not yet on disk, so it is downloaded first and
            // loaded only in onComplete. Progress and error callbacks do nothing, so a failed
            // download loads nothing.
            signatureFile.getFirstPage().downloadThumbnailPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onProgressUpdate(String objectId, long time, long totalTime) {

                }

                @Override
                public void onError(String objectId, int err, String errMsg) {

                }

                @Override
                public void onComplete(String objectId, String path) {
                    loadFileThumbnail(holder.icon, signatureFile);
                }
            });
        } else {
            // With no first page, or with a thumbnail path already present, the load starts at
            // once and falls back to the file-type icon.
            loadFileThumbnail(holder.icon, signatureFile);
        }
    }

    private void bindTodoItem(ItemViewHolder holder, PinObject pinObject) {
        BinderTodo todo = new BinderTodo();
        todo.setId(pinObject.getPinBaseObject());
        todo.setObjectId(pinObject.getObjectId());

        BinderMember creator = todo.getCreator();
        holder.titleView.setText(todo.getName());
        String infoValue = UserNameUtil.getDisplayName((UserObject) creator) + " \u2022 " + DateFormatNewUtil.formatTime(todo.getCreatedTime());
        holder.contentView.setText(infoValue);
        holder.icon.setImageResource(R.drawable.ic_pin_item_todo);
    }

    private void bindTransactionItem(ItemViewHolder holder, PinObject pinObject) {
        BinderTransaction transaction = new BinderTransaction();
        transaction.setId(pinObject.getPinBaseObject());
        transaction.setObjectId(pinObject.getObjectId());

        BinderMember creator = transaction.getCreator();
        holder.titleView.setText(transaction.getTitle());
        String infoValue = UserNameUtil.getDisplayName((UserObject) creator) + " \u2022 " + DateFormatNewUtil.formatTime(transaction.getCreatedTime());
        holder.contentView.setText(infoValue);
        // The transaction type picks the icon: 10, 20 and 30 get the approval, acknowledgement and
        // file-request icons, and any other value gets the generic transaction icon.
        if (transaction.getType() == 10) {
            holder.icon.setImageResource(R.drawable.ic_notifications_approval);
        } else if (transaction.getType() == 20) {
            holder.icon.setImageResource(R.drawable.ic_notifications_acknowledgement);
        } else if (transaction.getType() == 30) {
            holder.icon.setImageResource(R.drawable.ic_notifications_file_request);
        } else {
            holder.icon.setImageResource(R.drawable.ic_pin_transaction_item);
        }
    }

    /**
     * Appends the pins without filtering duplicates, so a pin added twice appears twice, then
     * re-sorts the whole list and redraws every row.
     */
    public void addPinObjects(Collection<PinObject> collection) {
        pinObjects.addAll(collection);
        Collections.sort(pinObjects, comparator);
        // Pending preview refreshes refer to rows bound before this change. Clearing them here
        // leaves the rebind to schedule fresh ones.
        handler.removeCallbacksAndMessages(null);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pinObjects.size();
    }

    /**
     * Type 1 marks comment pins and type 2 everything else. onCreateViewHolder relies on this
     * mapping and onBindViewHolder casts on the same "comment" string, so the two checks must stay
     * in step.
     */
    @Override
    public int getItemViewType(int position) {
        if ("comment".equals(pinObjects.get(position).getPinBaseObjectType())) {
            return 1;
        }
        return 2;
    }

    /**
     * Returns the pin stored by the last permitted long press, or null before any; its position is
     * kept apart and read through getPosition.
     */
    public PinObject getPinObjectByPosition() {
        return selectedPinObject;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Dispatches on the base object type string. A type other than these five is bound to an item
     * row, but only the click listeners below are set on it.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PinObject pinObject = pinObjects.get(position);
        String pinBaseObjectType = pinObject.getPinBaseObjectType();
        if ("comment".equals(pinBaseObjectType)) {
            bindCommentItem((CommentViewHolder) holder, pinObject);
        } else if ("file".equals(pinBaseObjectType)) {
            bindFileItem((ItemViewHolder) holder, pinObject);
        } else if ("signature".equals(pinBaseObjectType)) {
            bindSignatureItem((ItemViewHolder) holder, pinObject);
        } else if ("todo".equals(pinBaseObjectType)) {
            bindTodoItem((ItemViewHolder) holder, pinObject);
        } else if ("transaction".equals(pinBaseObjectType)) {
            bindTransactionItem((ItemViewHolder) holder, pinObject);
        }

        // The position is read from the holder when the press happens, not captured at bind time,
        // so it stays correct after rows above shift without a rebind.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return selectPinObject(pinObject, holder.getAdapterPosition());
            }
        });

        // A tap is forwarded only while a listener is registered, and the listener receives the
        // pin captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onPinItemClick(pinObject);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pin_item_message_layout, parent, false);
            return new CommentViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pin_item_file_todo_layout, parent, false);
            return new ItemViewHolder(view);
        }
    }

    /**
     * Drops every element equal to one in the collection, as List.removeAll does, and ignores pins
     * that are not present. It then re-sorts, cancels pending refreshes and redraws everything.
     */
    public void removePinObjects(Collection<PinObject> collection) {
        pinObjects.removeAll(collection);
        Collections.sort(pinObjects, comparator);
        handler.removeCallbacksAndMessages(null);
        notifyDataSetChanged();
    }

    public void setPinItemClickListener(OnPinItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Replaces the whole list and re-sorts it. Pending preview refreshes are cancelled here.
     */
    public void setPinObjects(List<PinObject> allPinObjects) {
        pinObjects.clear();
        pinObjects.addAll(allPinObjects);
        Collections.sort(pinObjects, comparator);
        handler.removeCallbacksAndMessages(null);
        notifyDataSetChanged();
    }

    /**
     * Also called from selectPinObject on each permitted long press.
     */
    public void setPosition(int position) {
        this.position = position;
    }


    /**
     * Leaves the list as it is and only cancels pending refreshes and redraws, so each row is
     * bound again from a newly built entity.
     */
    public void updatePinObjects(Collection<PinObject> collection) {
        handler.removeCallbacksAndMessages(null);
        notifyDataSetChanged();
    }

    /**
     * Comment rows show the commenter's name and avatar, a separate time line and the comment
     * text, then the URL preview area.
     */
    private void bindCommentItem(CommentViewHolder holder, PinObject pinObject) {
        BinderComment comment = new BinderComment();
        comment.setId(pinObject.getPinBaseObject());
        comment.setObjectId(pinObject.getObjectId());

        BinderMember commenter = comment.getCommenter();
        holder.titleView.setText(UserNameUtil.getDisplayName((UserObject) commenter));
        holder.timeView.setText(DateFormatNewUtil.formatTime(comment.getCreatedTime()));
        MXCoverViewHelper.loadAvatar(holder.avatar, commenter,false);
        holder.contentView.setText(comment.getText());
        URLUtil.removeURLUnderLine(holder.contentView);

        // The content text gets the row's own tap and long-press handling, so presses that land on
        // the text act like presses on the row.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onPinItemClick(pinObject);
                }
            }
        });
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return selectPinObject(pinObject, holder.getAdapterPosition());
            }
        });


        bindUrlPreview(holder, comment, pinObject);
    }

    /**
     * The return value is the long-click result. True consumes the press without selecting
     * anything. False records the pin and position and lets the view continue its own long-click
     * handling, such as a context menu.
     */
    private boolean selectPinObject(PinObject pinObject, int position) {
        // External users can't select pins when the pin edit type is restricted.
        int editType = new BinderObject(pinObject.getObjectId()).getPinEditType();
        // Selection is blocked only when both conditions hold: the binder's pin edit type is
        // non-zero and the current user is external. An internal user, or an edit type of 0,
        // always gets through.
        if (editType != 0 && MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser()) {
            return true;
        }

        setPosition(position);
        selectedPinObject = pinObject;
        return false;
    }

    /**
     * 加载URL Preview数据
     */
    private void bindUrlPreview(CommentViewHolder holder, BinderComment comment, PinObject pinObject) {
        // Status 4 hides the preview area and stops there. Any other status shows the area only
        // when preview data exists.
        int status = URLPreviewUtil.getURLPreviewStatus(comment);
        if (status == 4) {
            holder.urlLayout.setVisibility(View.GONE);
            return;
        }
        final URLPreviewUtil.URLPreviewData urlPreviewData = URLPreviewUtil.getURLPreviewData(comment);
        // The area is hidden first so that a recycled holder which showed another comment's
        // preview does not keep it when this comment has no data.
        holder.urlLayout.setVisibility(View.GONE);
        if (urlPreviewData != null) {
            holder.urlLayout.setVisibility(View.VISIBLE);
            holder.urlLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        URL url = new URL(urlPreviewData.getUrl());
                        UIDevice.openURL(ApplicationDelegate.getContext(), url);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.urlLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return selectPinObject(pinObject, holder.getAdapterPosition());
                }
            });


            //首先处理错误状态和加载状态
            if (status == 1) {
                holder.loadStatusLayout.setVisibility(View.VISIBLE);
                holder.normalStatusLayout.setVisibility(View.GONE);
                holder.loadStatusProgress.setVisibility(View.VISIBLE);
                holder.invalidIcon.setVisibility(View.GONE);
                // Both the loading and the error rows show only the URL's host name.
                holder.loadStatusText.setText(URLPreviewUtil.getHostName(urlPreviewData.getUrl()));
                holder.loadStatusText.setTextColor(ApplicationDelegate.getColor(R.color.mxCommon3_60));
                //10s后重新刷新界面
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Re-runs the whole binding on the same holder after the delay. It keeps
                        // rescheduling every 10 s (10 * 1000 = 10000 ms) for as long as the holder
                        // still shows this pin and the status stays 1.
                        int current = holder.getAdapterPosition();
                        if (current == RecyclerView.NO_POSITION || current >= pinObjects.size() || !pinObject.equals(pinObjects.get(current))) {
                            return;
                        }
                        bindUrlPreview(holder, comment, pinObject);
                    }
                }, 10 * 1000);
            } else if (status == 2) {
                //错误状态
                holder.loadStatusLayout.setVisibility(View.VISIBLE);
                holder.normalStatusLayout.setVisibility(View.GONE);
                holder.loadStatusProgress.setVisibility(View.GONE);
                holder.invalidIcon.setVisibility(View.VISIBLE);
                holder.loadStatusText.setText(URLPreviewUtil.getHostName(urlPreviewData.getUrl()));
                holder.loadStatusText.setTextColor(ApplicationDelegate.getColor(R.color.color_black));
            } else {
                // 以下就是正常的显示
                holder.loadStatusLayout.setVisibility(View.GONE);
                holder.normalStatusLayout.setVisibility(View.VISIBLE);

                if (holder.normalTitle != null) {
                    holder.normalTitle.setText(urlPreviewData.getTitle());
                }
                if (holder.normalSubtitle != null) {
                    holder.normalSubtitle.setText(urlPreviewData.getSubtitle());
                }


                // A null or empty image URL swaps in the no-image icon; otherwise the image loads
                // with its corners rounded by the dimen_2 radius.
                if (android.text.TextUtils.isEmpty(urlPreviewData.getImage())) {
                    holder.normalImage.setVisibility(View.GONE);
                    holder.noImageIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.normalImage.setVisibility(View.VISIBLE);
                    holder.noImageIcon.setVisibility(View.GONE);
                    if (holder.normalImage != null) {
                        MXImageLoader.loadRoundImage(urlPreviewData.getImage(), holder.normalImage, ApplicationDelegate.getDimen(R.dimen.dimen_2));
                    }
                }
            }

            // Runs only in dark mode on Android 10 (API 29) and above. It runs after the status
            // branches, so its white text replaces the load-status colour set there.
            if (AndroidUtils.isDarkMode(ApplicationDelegate.getContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Dark mode colors for the URL preview
                GradientDrawable gradientDrawable = (GradientDrawable) holder.urlLayout.getBackground();
                gradientDrawable.setColor(ApplicationDelegate.getColor(R.color.url_preview_dark_bg));
                holder.urlLayout.setBackground(gradientDrawable);

                holder.urlLayout.setBackground(gradientDrawable);
                holder.normalTitle.setTextColor(Color.WHITE);
                holder.normalSubtitle.setTextColor(Color.WHITE);
                holder.loadStatusText.setTextColor(Color.WHITE);

                holder.noImageIcon.setColorFilter(ApplicationDelegate.getColor(R.color.url_preview_icon_invalid));
                holder.invalidIcon.setColorFilter(ApplicationDelegate.getColor(R.color.url_preview_icon_invalid));
            }
        }
    }


    /**
     * Uses the same three-way icon choice as signatures. A type-0 first page with no thumbnail
     * gets the whiteboard drawable, a thumbnail not yet on disk is downloaded and then loaded, and
     * anything else loads directly.
     */
    private void bindFileItem(ItemViewHolder holder, PinObject pinObject) {
        final BinderFile file = new BinderFile();
        file.setId(pinObject.getPinBaseObject());
        file.setObjectId(pinObject.getObjectId());

        BinderMember creator = file.getCreator();
        holder.titleView.setText(file.getName());
        String infoValue = UserNameUtil.getDisplayName((UserObject) creator) + " \u2022 " + DateFormatNewUtil.formatTime(file.getCreatedTime());
        holder.contentView.setText(infoValue);

        if (file.getFirstPage() != null && TextUtils.isEmpty(file.getFirstPage().getThumbnailPath()) &&
                file.getFirstPage().getType() == 0) {
            RequestOptions options = new RequestOptions();
            Drawable whiteBoard = BinderPageUtil.createWhiteboardHolder(file.getFirstPage());
            options.placeholder(whiteBoard).error(whiteBoard).transform(new RoundedCornersTransform(ApplicationDelegate.getDimen(R.dimen.dimen_4)));
            Glide.with(holder.icon).load(whiteBoard)
                    .apply(options).skipMemoryCache(false).into(holder.icon);
        } else if (file.getFirstPage() != null && file.getFirstPage().hasThumbnail() && TextUtils.isEmpty(file.getFirstPage().getThumbnailPath())) {
            file.getFirstPage().downloadThumbnailPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onProgressUpdate(String objectId, long time, long totalTime) {

                }

                @Override
                public void onError(String objectId, int err, String errMsg) {

                }

                @Override
                public void onComplete(String objectId, String path) {
                    loadFileThumbnail(holder.icon, file);
                }
            });
        } else {
            loadFileThumbnail(holder.icon, file);
        }
    }

    /**
     * Loads the first page's thumbnail path through Glide, or an empty string when there is no
     * first page. The placeholder and error images are both the file-type icon for the file's
     * extension, and the result is center-cropped and rounded with the dimen_4 radius.
     */
    private void loadFileThumbnail(ImageView imageView, BinderFile file) {
        RequestOptions options = new RequestOptions();
        options.placeholder(BinderFileUtil.getFileTypeIcon(CoreFileUtil.getFileExtension(file))).error(BinderFileUtil.getFileTypeIcon(CoreFileUtil.getFileExtension(file)));
        options.transform(new RoundedCornersTransform(ApplicationDelegate.getDimen(R.dimen.dimen_4)));
        Glide.with(imageView).load(file.getFirstPage() != null ? file.getFirstPage().getThumbnailPath() : "").apply(options).skipMemoryCache(false).into(imageView);
    }

    /**
     * 圆角矩形自定义
     */
    class RoundedCornersTransform extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
        /**
         * Fixed identifier bytes encoded with the inherited Glide key charset. updateDiskCacheKey
         * writes them before the radius, so the disk cache key names this transformation as well
         * as its radius.
         */
        private final byte[] ID_BYTES = "com.bumptech.glide.load.resource.bitmap.RoundedCorners".getBytes(CHARSET);

        private int radius;

        /**
         * Every caller here passes a pixel radius taken from a dimension resource. equals,
         * hashCode and the disk key depend only on radius, so two instances with equal radius
         * count as the same transformation in Glide's caches.
         */
        public RoundedCornersTransform(int radius) {
            this.radius = radius;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof RoundedCornersTransform)) {
                return false;
            }

            RoundedCornersTransform other = (RoundedCornersTransform) o;
            return radius == other.radius;
        }

        @Override
        public int hashCode() {
            // Combines a fixed seed with the radius hash, so equal radii give equal hashes, in
            // line with equals.
            return Util.hashCode(-569625254, Util.hashCode(radius));
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Bitmap centerCrop = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
            return TransformationUtils.roundedCorners(pool, centerCrop, radius);
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            messageDigest.update(ID_BYTES);
            // The radius is written as 4 big-endian bytes, so a radius of 8 adds 00 00 00 08 after
            // the identifier.
            byte[] radiusData = ByteBuffer.allocate(4).putInt(radius).array();
            messageDigest.update(radiusData);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView titleView;
        private TextView contentView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_item_pin);
            titleView = itemView.findViewById(R.id.tv_pin_item_title);
            contentView = itemView.findViewById(R.id.tv_pin_item_content);
        }
    }


    /**
     * Comment row. It looks up the same view ids as ItemViewHolder for the avatar, title and
     * content, and adds a time view and the URL preview views.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder {
        private MXCoverView avatar;
        private TextView titleView;
        private TextView contentView;
        private TextView timeView;
        /**
         * The preview container and its two alternate states: loadStatusLayout for loading or
         * error, and normalStatusLayout for a loaded preview. bindUrlPreview shows one and hides
         * the other.
         */
        public ConstraintLayout urlLayout, loadStatusLayout, normalStatusLayout;
        private AppCompatTextView loadStatusText, normalTitle, normalSubtitle;
        private ImageView normalImage, noImageIcon, invalidIcon;
        private ProgressBar loadStatusProgress;


        public CommentViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.iv_item_pin);
            titleView = itemView.findViewById(R.id.tv_pin_item_title);
            timeView = itemView.findViewById(R.id.tv_pin_item_time);
            contentView = itemView.findViewById(R.id.tv_pin_item_content);

            //URLPreview视图
            urlLayout = itemView.findViewById(R.id.row_talk_url_layout);
            loadStatusLayout = itemView.findViewById(R.id.url_load_status_layout);
            normalStatusLayout = itemView.findViewById(R.id.url_normal_status_layout);
            loadStatusText = itemView.findViewById(R.id.url_load_status_text);
            normalTitle = itemView.findViewById(R.id.url_normal_status_title);
            normalSubtitle = itemView.findViewById(R.id.url_normal_status_subtitle);
            normalImage = itemView.findViewById(R.id.url_normal_status_image);
            noImageIcon = itemView.findViewById(R.id.url_normal_status_no_image);
            invalidIcon = itemView.findViewById(R.id.url_load_invalid_icon);
            loadStatusProgress = itemView.findViewById(R.id.url_load_status_progress);
        }
    }

    /**
     * Implemented by the host to react to a tap on a row or on a comment's text.
     */
    public interface OnPinItemClickListener {
        public void onPinItemClick(PinObject pinObject);
    }
}
