/*
 * Feeds a RecyclerView with global search results: a filter header always sits at adapter position
 * 0, and each later position shows items.get(position - 1). Each item's type string picks a row
 * layout in getItemViewType and onCreateViewHolder, and a bind method in onBindViewHolder. The
 * bind methods fill whichever views the holder found, highlight the current keywords, and load
 * file thumbnails through Glide with a rounded-corner transform. A tap queries the meet or binder
 * again through the user binders interactor. If it still comes back (and, for meets, lists the
 * current user), it goes to a listener of the controller fetched at construction; when it is gone,
 * a not-found dialog is shown. The header's look depends on state set by setFilterActive, setItems
 * and setOnFilterClickListener, and file-name truncation depends on one title width measured once
 * and shared by every row.
 */
package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.WordToSpan;
import com.belrazo.isdk.util.Log;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String logTag = SearchResultAdapter.class.getSimpleName();
    private Context context;
    /**
     * Starts empty and is then replaced by setItems with the caller's own list, not a copy, so a
     * later addItems appends into that same list.
     */
    private List<GlobalSearchInteractor.Item> items = new ArrayList<>();
    /**
     * Looked up once in the constructor and may be null, so every click path checks it before
     * calling a listener.
     */
    private GlobalSearchControllerImpl controller;
    /**
     * One shared highlighter formats every highlighted title and comment with the current
     * keywords; its colors are fixed in the constructor.
     */
    private WordToSpan highlighter;
    /**
     * Null until setKeywords is called; a change shows only on rows bound afterwards, because
     * setKeywords does not notify the adapter.
     */
    private String keywords;
    /**
     * Size of the list given to the last setItems call; addItems does not touch it, so the header
     * count can lag behind appended items.
     */
    private int resultCount = 0;
    /**
     * Types 1 to 5 must stay in step across getItemViewType, onCreateViewHolder and
     * onBindViewHolder, or a row gets a layout its bind method does not fill.
     */
    public static final int TYPE_HEADER = 0; //add filter  when header view create
    public static final int TYPE_MESSAGES = 1;
    public static final int TYPE_FILES = 2;
    public static final int TYPE_TODOS = 3;

    public static final int TYPE_MEETINGS = 4;
    public static final int TYPE_TRANSACTIONS = 5;

    /**
     * Holds the views of all five result layouts; a lookup yields null when the inflated layout
     * lacks that id, which is why every bind method checks each view before use.
     */
    class ResultViewHolder extends RecyclerView.ViewHolder {

        TextView binderNameView;//所属资源包名称
        MXCoverView avatarView;
        TextView userNameView;
        TextView timeView;
        TextView contentView;
        ImageView fileIcon;
        TextView titleView;
        View dateLayout;
        TextView monthView;
        TextView dateView;
        ImageView transactionIcon;


        public ResultViewHolder(View holderView) {
            super(holderView);
            binderNameView = (TextView) holderView.findViewById(R.id.tv_result_binder_name);
            avatarView = (MXCoverView) holderView.findViewById(R.id.user_avatar);
            userNameView = (TextView) holderView.findViewById(R.id.tv_user_name);
            timeView = (TextView) holderView.findViewById(R.id.tv_time);
            contentView = (TextView) holderView.findViewById(R.id.tv_content);
            fileIcon = (ImageView) holderView.findViewById(R.id.iv_file);
            titleView = (TextView) holderView.findViewById(R.id.tv_title);
            dateLayout = holderView.findViewById(R.id.layout_date);
            // Only layouts with a date block have this view; its background is tinted with the
            // branding color once, when the holder is created, not on each bind.
            if (null != dateLayout) {
                dateLayout.getBackground().setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            }
            monthView = (TextView) holderView.findViewById(R.id.tv_month);
            dateView = (TextView) holderView.findViewById(R.id.tv_date);
            transactionIcon = (ImageView) holderView.findViewById(R.id.iv_trans);
        }
    }


    /**
     * Views of the header row at position 0; bindFilterHeader uses the first three without null
     * checks, so the header layout must contain them, while resultCountView is checked.
     */
    class FilterViewHolder extends RecyclerView.ViewHolder {

        TextView filterText;
        ConstraintLayout filterLayout;
        TextView filterCountView;
        TextView resultCountView;

        public FilterViewHolder(View holderView) {
            super(holderView);
            filterText = (TextView) holderView.findViewById(R.id.tv_filter);
            filterLayout = (ConstraintLayout) holderView.findViewById(R.id.filter_layout);
            filterCountView = (TextView) holderView.findViewById(R.id.tv_filter_count);
            resultCountView = (TextView) holderView.findViewById(R.id.tv_result_count);
        }
    }

    public SearchResultAdapter(Context context) {
        this.context = context;
        // Fetched by name from the shared listener registry and cast; a null result is tolerated,
        // since taps still run their queries and dialogs but call no listener.
        controller = (GlobalSearchControllerImpl) ActionListenerManager.getInstance().getObject(null, "GlobalSearchController");
        highlighter = new WordToSpan();
        // Dark-mode highlight colors are chosen only on API 29 and above; older devices always get
        // the light highlight with black text.
        if (Build.VERSION.SDK_INT >= 29 && AndroidUtils.isDarkMode(this.context)) {
            highlighter.setBackgroundHIGHLIGHT(context.getResources().getColor(R.color.highlight_dark))
                    .setColorHIGHLIGHT(Color.WHITE);
        } else {
            highlighter.setBackgroundHIGHLIGHT(context.getResources().getColor(R.color.highlight_light))
                    .setColorHIGHLIGHT(Color.BLACK);
        }
    }

    /**
     * Appends and redraws every row, but leaves resultCount unchanged.
     */
    public void addItems(List<GlobalSearchInteractor.Item> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra slot for the filter header, so an empty result list still shows one row.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // Shifts by one because position 0 is the header; position 1 shows items.get(0).
        String type = items.get(position - 1).getType();
        if ("comment".equals(type) || "page_comment".equals(type) || "todo_comment".equals(type) || "reply_comment".equals(type)) {
            return TYPE_MESSAGES;
        }
        // Folders get the files layout and are bound there with files and signatures.
        if ("file".equals(type) || "signature".equals(type) || "folder".equals(type)) {
            return TYPE_FILES;
        }
        if ("todo".equals(type)) {
            return TYPE_TODOS;
        }
        if ("session".equals(type)) {
            return TYPE_MEETINGS;
        }
        if ("transaction".equals(type)) {
            return TYPE_TRANSACTIONS;
        }
        // Any other type string, including null, gets the messages layout; onBindViewHolder then
        // binds no content for it, though the row still gets a click listener.
        return TYPE_MESSAGES;
    }

    /**
     * Binds content by item type and attaches the tap handler; the header is rebound from adapter
     * state alone and gets no row click listener.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FilterViewHolder) {
            bindFilterHeader((FilterViewHolder) holder);
            return;
        }
        // Guards the cast below; onCreateViewHolder only creates the two holder types, so this
        // return is reached only for a holder from elsewhere.
        if (holder instanceof ResultViewHolder == false) {
            return;
        }
        // Same offset as getItemViewType; the type tests below mirror that mapping so each row is
        // bound by the method written for its layout.
        final GlobalSearchInteractor.Item item = items.get(position - 1);
        String type = item.getType();
        if ("comment".equals(type) || "page_comment".equals(type) || "todo_comment".equals(type) || "reply_comment".equals(type)) {
            bindComment((ResultViewHolder) holder, item);
        } else if ("file".equals(type) || "signature".equals(type) || "folder".equals(type)) {
            bindFile((ResultViewHolder) holder, item);
        } else if ("todo".equals(type)) {
            bindTodo((ResultViewHolder) holder, item);
        } else if ("session".equals(type)) {
            bindMeet((ResultViewHolder) holder, item);
        } else if ("transaction".equals(type)) {
            bindTransaction((ResultViewHolder) holder, item);
        }

        // A new listener is set on every bind so a tap acts on the item now in this recycled row;
        // it captures item and type, not the position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Meets are looked up by session key and board id, other results by board id
                // alone, so a result whose meet or binder no longer comes back is caught here
                // rather than opened.
                if ("session".equals(type)) {
                    InteractorFactory.getInstance()
                            .makeUserBindersInteractor()
                            .queryMeet(((UserBinder) item.getEntity()).getSessionKey(), item.getBoardId(), new Interactor.Callback<UserBinder>() {
                                @Override
                                public void onCompleted(UserBinder ub) {
                                    // The meet opens only when the current user appears in its
                                    // meet member list; an empty list or a null result counts as
                                    // not found and shows the dialog.
                                    boolean isMember = false;
                                    if (ub != null) {
                                        for (BinderMember member : ub.getMeetMembers()) {
                                            if (member.isMyself()) {
                                                isMember = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (ub != null && isMember) {
                                        if ((controller != null)
                                                && (controller.getOpenMeetActionListener() != null))
                                            controller.getOpenMeetActionListener().onAction(null, ub);
                                    } else {
                                        showNotFoundDialog();
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    // Unlike the binder query below, a failed meet query also
                                    // shows the not-found dialog before logging.
                                    showNotFoundDialog();
                                    Log.e(logTag, "queryMeet errorCode==" + errorCode + " ,message==" + errorMessage);
                                }
                            });
                } else {
                    InteractorFactory.getInstance()
                            .makeUserBindersInteractor()
                            .queryBinder(item.getBoardId(), new Interactor.Callback<UserBinder>() {
                                @Override
                                public void onCompleted(UserBinder binder) {
                                    // A null binder means the board is gone; the non-null result
                                    // is not passed on, since each branch reads the binder again
                                    // from UserBinderUtils by board id.
                                    if (binder == null) {
                                        showNotFoundDialog();
                                    } else {
                                        // Comments, of all four kinds, and transactions open the
                                        // conversation feed at the item's feed sequence, passed as
                                        // a string.
                                        if ("comment".equals(type) || "page_comment".equals(type) || "todo_comment".equals(type) || "reply_comment".equals(type) || "transaction".equals(type)) {
                                            if ((controller != null)
                                                    && (controller.getOpenFeedActionListener() != null)) {
                                                UserBinder ub = UserBinderUtils.getUserBinder(item.getBoardId());
                                                controller.getOpenFeedActionListener().onAction(null,
                                                        new FeedData(new ChatImpl(ub), String.valueOf(item.getFeedSequence())));
                                            }
                                        } else if ("file".equals(type) || "signature".equals(type)) {
                                            // Files and signatures first open the feed at their
                                            // sequence and then, as a second action, the file
                                            // itself through the open-file listener.
                                            if ((controller != null)
                                                    && (controller.getOpenFeedActionListener() != null)) {
                                                UserBinder ub = UserBinderUtils.getUserBinder(item.getBoardId());
                                                controller.getOpenFeedActionListener().onAction(null,
                                                        new FeedData(new ChatImpl(ub), String.valueOf(item.getFeedSequence())));
                                            }
                                            BinderObject parentBinder = new BinderObject();
                                            parentBinder.setObjectId(item.getBoardId());
                                            EntityBase fileOrDir = item.getEntity();
                                            // A signature's entity gets the board id as its object
                                            // id before it is handed to the open-file listener as
                                            // a BinderFile.
                                            if ("signature".equals(type)) {
                                                fileOrDir.setObjectId(item.getBoardId());
                                            }
                                            if ((controller != null)
                                                    && (controller.getOpenBinderFileListener() != null)) {
                                                controller.getOpenBinderFileListener().onAction(null,
                                                        (BinderFile) fileOrDir);
                                            }
                                        } else if ("todo".equals(type)) {
                                            if ((controller != null)
                                                    && (controller.getOpenFeedActionListener() != null)) {
                                                UserBinder ub = UserBinderUtils.getUserBinder(item.getBoardId());
                                                controller.getOpenFeedActionListener().onAction(null,
                                                        new FeedData(new ChatImpl(ub), String.valueOf(item.getFeedSequence())));

                                            }
                                            if ((controller != null)
                                                    && (controller.getOpenTodoActionListener() != null))
                                                controller.getOpenTodoActionListener().onAction(null,
                                                        new TodoImpl((BinderTodo) item.getEntity()));
                                        }
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    // Binder query failures are only logged; the user sees no
                                    // dialog on this path.
                                    Log.e(logTag, "errorCode==" + errorCode + " ,message==" + errorMessage);
                                }
                            });
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header layout for position 0; the chain below falls back to the messages layout for any
        // view type it does not know.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_filter, parent, false);
            return new FilterViewHolder(view);
        }
        View view = viewType == TYPE_MESSAGES ? LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_result_messages_item, parent, false) :
                viewType == TYPE_FILES ? LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_result_files_item, parent, false) :
                        viewType == TYPE_TODOS ? LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_result_todos_item, parent, false) :
                                viewType == TYPE_MEETINGS ? LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_result_meet_item, parent, false) :
                                        viewType == TYPE_TRANSACTIONS ? LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_result_transactions_item, parent, false) :
                                                LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_result_messages_item, parent, false);
        return new ResultViewHolder(view);
    }

    /**
     * Header state written by setFilterActive and read only in bindFilterHeader.
     */
    private boolean filterActive = false;

    private int filterCount;

    /**
     * Stores the state and rebinds only position 0, the header, leaving every result row
     * untouched.
     */
    public void setFilterActive(boolean isActive, int count) {
        this.filterActive = isActive;
        this.filterCount = count;
        notifyItemRangeChanged(0, 1); //filter header view
    }

    /**
     * Keeps the given list itself and records its size for the header's result count, then redraws
     * all rows including the header.
     */
    public void setItems(List<GlobalSearchInteractor.Item> newItems) {
        this.items = newItems;
        resultCount = newItems.size();
        notifyDataSetChanged();
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }


    /**
     * Attached to the header's filter text on each header bind; while null, that text has no click
     * handler set from here.
     */
    private View.OnClickListener filterClickListener;

    /**
     * Takes effect at the next header bind, since it does not notify the adapter.
     */
    public void setOnFilterClickListener(View.OnClickListener listener) {
        this.filterClickListener = listener;
    }

    /**
     * Shows the file-type icon at once. When the first page exists but has no thumbnail path yet,
     * it also starts a download and reloads on completion or error, so the thumbnail replaces the
     * icon when it arrives. A file with no first page takes the else branch and loads an empty
     * path, leaving the placeholder or error icon.
     */
    private void loadFirstPageThumbnail(ResultViewHolder holder, BinderFile file) {
        BinderPage page = file.getFirstPage();
        if (TextUtils.isEmpty(page != null ? page.getThumbnailPath() : "") && page != null) {
            loadFileTypeIcon(holder, file);
            page.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onComplete(String entityId, String thumbnailPath) {
                    // The holder may have been rebound by now; the tag check in loadFileTypeIcon
                    // skips the load if the row shows another item.
                    loadFileTypeIcon(holder, file);
                }

                @Override
                public void onProgressUpdate(String entityId, long completed, long total) {
                }

                @Override
                public void onError(String entityId, int errorCode, String errorMessage) {
                    loadFileTypeIcon(holder, file);
                }
            });
        } else {
            loadFileTypeIcon(holder, file);
        }
    }

    /**
     * Width of a file title view, taken from the first layout that reports one and shared by all
     * rows; 0 means not measured yet and turns name truncation off.
     */
    private int thumbnailWidth;

    /**
     * Comment rows show board title, commenter avatar and name, update time, and the comment text
     * with the keywords highlighted.
     */
    private void bindComment(ResultViewHolder holder, GlobalSearchInteractor.Item item) {
        BinderComment comment = (BinderComment) item.getEntity();
        if (holder.binderNameView != null) {
            holder.binderNameView.setText(BinderUtil.getDisplayTitle(item.getInnerBoard()));
        }
        if (holder.avatarView != null) {
            MXCoverViewHelper.loadAvatar(holder.avatarView, comment.getCommenter(), false);
        }
        if (holder.timeView != null) {
            String timeStr = DateFormatUtil.formatTime(comment.getUpdatedTime());
            holder.timeView.setText(timeStr);
        }
        if (holder.userNameView != null) {
            holder.userNameView.setText(UserNameUtil.getActorFullName(comment.getCommenter(), item.getInnerBoard()));
        }
        if (holder.contentView != null) {
            highlighter.setHighlight(comment.getText(), keywords).into(holder.contentView);
        }
    }

    private void bindFile(final ResultViewHolder holder, GlobalSearchInteractor.Item item) {
        if ("file".equals(item.getType())) {
            BinderFile file = (BinderFile) item.getEntity();
            if (holder.binderNameView != null) {
                holder.binderNameView.setText(BinderUtil.getDisplayTitle(item.getInnerBoard()));
            }
            if (holder.titleView != null) {
                // A listener is added on each bind. The first layout pass that reports a non-zero
                // width stores it and redraws all rows, so names bound before measuring are
                // truncated on the next pass; once the width is set, later callbacks do nothing.
                holder.titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (thumbnailWidth == 0) {
                            thumbnailWidth = holder.titleView.getWidth();
                            notifyDataSetChanged(); //refresh file name
                        }
                    }
                });

                // May run before the width is known, in which case the full name shows until the
                // redraw triggered above.
                setTruncatedFileName(holder.titleView, file);
            }
            if (holder.timeView != null) {
                String timeStr = DateFormatUtil.formatTime(file.getCreatedTime());
                // Shown as creator name, a bullet and the formatted creation time.
                holder.timeView.setText(UserNameUtil.getActorFullName(file.getCreator(), item.getInnerBoard()) + " " + "\u2022" + " " + timeStr);
            }

            if (holder.fileIcon != null) {
                // Files, signatures and folders share the TYPE_FILES layout and its recycled
                // holders, so every bind must set the icon size again: 58dp for files here, 44dp
                // for signatures and folders below.
                ViewGroup.LayoutParams lp = holder.fileIcon.getLayoutParams();
                lp.width = ApplicationDelegate.getDimen(R.dimen.dimen_58);
                lp.height = ApplicationDelegate.getDimen(R.dimen.dimen_58);
                holder.fileIcon.setLayoutParams(lp);
                // Tags the icon with this file's id; both thumbnail loaders compare against this
                // tag to skip loads for a row that has since been rebound.
                holder.fileIcon.setTag(file.getId());

                // A first page with no thumbnail path and page type 0 gets an image built by
                // BinderPageUtil; every other case, including a missing first page, goes through
                // the thumbnail download path.
                if (file.getFirstPage() != null
                        && TextUtils.isEmpty(file.getFirstPage().getThumbnailPath())
                        && file.getFirstPage().getType() == 0) {
                    loadPageThumbnail(holder, file);
                } else {
                    loadFirstPageThumbnail(holder, file);
                }
            }
        } else if ("signature".equals(item.getType())) {
            // Signatures show their name highlighted, a fixed e-sign icon, and their update time
            // rather than creation time.
            SignatureFile file = (SignatureFile) item.getEntity();

            if (holder.binderNameView != null) {
                holder.binderNameView.setText(BinderUtil.getDisplayTitle(item.getInnerBoard()));
            }
            if (holder.titleView != null) {
                highlighter.setHighlight(file.getName(), keywords).into(holder.titleView);
            }
            if (holder.timeView != null) {
                String timeStr = DateFormatUtil.formatTime(file.getUpdatedTime());
                holder.timeView.setText(UserNameUtil.getActorFullName(file.getCreator(), item.getInnerBoard()) + " " + "\u2022" + " " + timeStr);
            }

            if (holder.fileIcon != null) {
                ViewGroup.LayoutParams lp = holder.fileIcon.getLayoutParams();
                lp.width = ApplicationDelegate.getDimen(R.dimen.dimen_44);
                lp.height = ApplicationDelegate.getDimen(R.dimen.dimen_44);
                holder.fileIcon.setLayoutParams(lp);
                holder.fileIcon.setImageResource(R.drawable.ic_action_type_esign);
            }
        } else if ("folder".equals(item.getType())) {
            // Folder rows show only the creation time, without a creator name.
            BinderFolder folder = (BinderFolder) item.getEntity();
            if (holder.binderNameView != null) {
                holder.binderNameView.setText(BinderUtil.getDisplayTitle(item.getInnerBoard()));
            }
            if (holder.titleView != null) {
                highlighter.setHighlight(folder.getName(), keywords).into(holder.titleView);
            }
            if (holder.timeView != null) {
                holder.timeView.setText(DateFormatUtil.formatTime(folder.getCreatedTime()));
            }
            if (holder.fileIcon != null) {
                ViewGroup.LayoutParams lp = holder.fileIcon.getLayoutParams();
                lp.width = ApplicationDelegate.getDimen(R.dimen.dimen_44);
                lp.height = ApplicationDelegate.getDimen(R.dimen.dimen_44);
                holder.fileIcon.setLayoutParams(lp);
                // A thumbnail still loading for the file shown here before skips this row.
                holder.fileIcon.setTag(folder.getId());
                holder.fileIcon.setImageResource(R.drawable.file_folder_indicator_large);
            }
        }
    }

    /**
     * Loads the image BinderPageUtil builds from the first page, using the same image as
     * placeholder and error, cropped and rounded; rows whose tag names another item are skipped.
     */
    private void loadPageThumbnail(final ResultViewHolder holder, BinderFile file) {
        if (holder.fileIcon.getTag().equals(file.getId())) {
            RequestOptions options = new RequestOptions();
            options.transform(new RoundedCornersTransform(ApplicationDelegate.getDimen(R.dimen.dimen_6)))
                    .placeholder(BinderPageUtil.createWhiteboardHolder(file.getFirstPage()))
                    .error(BinderPageUtil.createWhiteboardHolder(file.getFirstPage()));
            Glide.with(context)
                    .load(BinderPageUtil.createWhiteboardHolder(file.getFirstPage()))
                    .apply(options)
                    .skipMemoryCache(false)
                    .into(holder.fileIcon);
        }
    }


    /**
     * Meet rows show display start and end times joined by the x_dash_x string, formatted with the
     * hour flag from AndroidUtils.getSystemHourFormat, plus a month and day badge taken from the
     * start time.
     */
    private void bindMeet(ResultViewHolder holder, GlobalSearchInteractor.Item item) {
        UserBinder ub = (UserBinder) item.getEntity();
        long startTime = BinderUtil.getDisplayMeetStartTime(ub);
        long endTime = BinderUtil.getDisplayMeetEndTime(ub);
        String startTimeStr = DateUtils.formatDateTime(context, startTime, AndroidUtils.getSystemHourFormat(context) | DateUtils.FORMAT_SHOW_TIME);
        String endTimeStr = DateUtils.formatDateTime(context, endTime, AndroidUtils.getSystemHourFormat(context) | DateUtils.FORMAT_SHOW_TIME);
        if (null != holder.timeView) {
            holder.timeView.setText(ApplicationDelegate.getString(R.string.x_dash_x, startTimeStr, endTimeStr));
        }

        // The badge uses the device's default time zone and locale: %tb gives the abbreviated
        // month name and %td the two-digit day, so a start on 5 March shows Mar and 05 in English.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startTime);

        if (null != holder.monthView) {
            holder.monthView.setText(String.format("%tb", cal));
        }
        if (null != holder.dateView) {
            holder.dateView.setText(String.format("%td", cal));
        }

        if (holder.titleView != null) {
            highlighter.setHighlight(ub.getName(), keywords).into(holder.titleView);
        }

    }

    private void bindTodo(ResultViewHolder holder, GlobalSearchInteractor.Item item) {
        BinderTodo todoTodo = (BinderTodo) item.getEntity();
        if (holder.binderNameView != null) {
            holder.binderNameView.setText(BinderUtil.getDisplayTitle(item.getInnerBoard()));
        }
        if (holder.titleView != null) {
            highlighter.setHighlight(todoTodo.getName(), keywords).into(holder.titleView);
        }
        if (holder.timeView != null) {
            String timeStr = DateFormatUtil.formatTime(todoTodo.getCreatedTime());
            holder.timeView.setText(UserNameUtil.getActorFullName(todoTodo.getCreator()) + " " + "\u2022" + " " + timeStr);
        }
    }

    /**
     * Picks an icon by transaction type code: 10, 20 and 30 each map to their own drawable, and
     * any other code to the generic transaction icon. Creator and creation time go in the content
     * view, not the time view.
     */
    private void bindTransaction(ResultViewHolder holder, GlobalSearchInteractor.Item item) {
        BinderTransaction todoTrans = (BinderTransaction) item.getEntity();
        if (null != holder.transactionIcon) {
            if (todoTrans.getType() == 10) {
                holder.transactionIcon.setImageResource(R.drawable.ic_action_type_approval);
            } else if (todoTrans.getType() == 20) {
                holder.transactionIcon.setImageResource(R.drawable.ic_action_type_ackownledgement);
            } else if (todoTrans.getType() == 30) {
                holder.transactionIcon.setImageResource(R.drawable.ic_action_type_file_request);
            } else {
                holder.transactionIcon.setImageResource(R.drawable.ic_action_type_transaction);
            }
        }
        if (holder.binderNameView != null) {
            holder.binderNameView.setText(BinderUtil.getDisplayTitle(item.getInnerBoard()));
        }
        if (holder.titleView != null) {
            highlighter.setHighlight(todoTrans.getTitle(), keywords).into(holder.titleView);
        }
        if (holder.contentView != null) {
            String timeStr = DateFormatUtil.formatTime(todoTrans.getCreatedTime());
            holder.contentView.setText(UserNameUtil.getActorFullName(todoTrans.getCreator()) + " " + "\u2022" + " " + timeStr);
        }
    }

    /**
     * Built on the adapter's context; called from interactor callbacks when a tapped result is
     * gone or, for meets, does not list the current user.
     */
    private void showNotFoundDialog() {
        new BrandingAlertDialog.Builder(context)
                .setTitle(ApplicationDelegate.getString(R.string.No_longer_exists))
                .setMessage(ApplicationDelegate.getString(R.string.This_content_may_have_been_deleted_or_otherwise_removed))
                .setNegativeButton(R.string.Dismiss, null)
                .show();
    }

    /**
     * Loads the first page's thumbnail path with the extension's type icon as placeholder and
     * error image, so that icon shows until, or instead of, a thumbnail; rows whose tag names
     * another item are skipped.
     */
    private void loadFileTypeIcon(final ResultViewHolder holder, BinderFile file) {
        if (holder.fileIcon.getTag().equals(file.getId())) {
            final String extension = CoreFileUtil.getFileExtension(file);
            RequestOptions options = new RequestOptions();
            options.placeholder(BinderFileUtil.getFileTypeIcon(extension))
                    .error(BinderFileUtil.getFileTypeIcon(extension))
                    .transform(new RoundedCornersTransform(ApplicationDelegate.getDimen(R.dimen.dimen_6)));

            Glide.with(context)
                    .load(file.getFirstPage() != null ? file.getFirstPage().getThumbnailPath() : "")
                    .apply(options)
                    .into(holder.fileIcon);
        }
    }

    /**
     * Glide transformation that center-crops to the target size and then rounds the corners by
     * radius; its cache identity depends only on that radius.
     */
    class RoundedCornersTransform extends BitmapTransformation {

        /**
         * Fixed id bytes written into the disk cache key ahead of the radius.
         */
        private final byte[] ID_BYTES = "com.bumptech.glide.load.resource.bitmap.RoundedCorners".getBytes(CHARSET);

        private int radius = 0;

        /**
         * The value is used as the corner radius exactly as given; callers here pass
         * ApplicationDelegate.getDimen results.
         */
        public RoundedCornersTransform(int dp) {
            this.radius = dp;
        }

        /**
         * Instances with the same radius are equal, so Glide can reuse cached results even though
         * every bind creates a new transform.
         */
        @Override
        public boolean equals(Object other) {
            if (other instanceof RoundedCornersTransform) {
                RoundedCornersTransform that = (RoundedCornersTransform) other;
                return this.radius == that.radius;
            }

            return false;
        }

        @Override
        public int hashCode() {
            // Mixes a fixed seed with the radius so equal radii give equal hashes, as equals
            // requires.
            return Util.hashCode(-569625254,
                    Util.hashCode(radius));
        }

        @Override
        protected Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int outWidth, int outHeight) {
            // Cropping first makes the rounded corners fall on the edges of the final output size.
            Bitmap nbitmap = TransformationUtils.centerCrop(bitmapPool, bitmap, outWidth, outHeight);
            return TransformationUtils.roundedCorners(bitmapPool, nbitmap, radius);
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // The key is the id bytes followed by the radius as four big-endian bytes, so radius
            // 12 adds 00 00 00 0C and different radii cache separately.
            messageDigest.update(ID_BYTES);

            byte[] radiusData = ByteBuffer.allocate(4).putInt(radius).array();
            messageDigest.update(radiusData);
        }
    }

    /**
     * With a measured width, a name longer than what fits on the first line is cut to index minus
     * 3 minus the extension length, then gets ... and the dotted extension. Example:
     * quarterly_report_final.pdf with 20 chars fitting and extension pdf gives 20 - 3 - 3 = 14, so
     * the title reads quarterly_repo....pdf.
     */
    private void setTruncatedFileName(TextView titleView, BinderFile file) {
        String fileName = file.getName();
        if (thumbnailWidth != 0) {
            int index = computeTruncateIndex(fileName, titleView.getPaint(), thumbnailWidth);
            if (fileName.length() > index) {
                String extension = CoreFileUtil.getFileExtension(file);
                int extensionLength = TextUtils.isEmpty(extension) ? 0 : extension.length();
                int substringIndex = index - 3 - extensionLength;
                // When the cut would keep no characters of the name, the full name is shown
                // unshortened.
                if (substringIndex > 0) {
                    fileName = fileName.substring(0, substringIndex) + "..." + (TextUtils.isEmpty(extension) ? "" : "." + extension);
                }
            }
        }
        highlighter.setHighlight(fileName, keywords).into(titleView);
    }

    /**
     * Lays the text out at the given width with no extra line spacing or padding and returns the
     * char offset where the first line ends, which is how many chars fit on one line; null or
     * empty text gives 0.
     */
    private int computeTruncateIndex(String s, TextPaint paint, int width) {
        if (s == null || "".equals(s)) {
            return 0;
        }
        StaticLayout layout = new StaticLayout(s, paint, width, Layout.Alignment.ALIGN_NORMAL,
                1.0f, 0.0f, false);

        return layout.getLineEnd(0);
    }


    /**
     * Rebuilds every header view from filterActive, filterCount, resultCount and
     * filterClickListener, so both branches must set the same properties or a reused header keeps
     * stale styling.
     */
    private void bindFilterHeader(FilterViewHolder filterViewHolder) {
        if (filterActive) {
            filterViewHolder.filterText.setTextColor(OrgBranding.getInstance().getBrandingColor());
            filterViewHolder.filterCountView.setTextColor(OrgBranding.getInstance().getBrandingColor());
            filterViewHolder.filterCountView.setVisibility(View.VISIBLE);
            filterViewHolder.filterCountView.setText("" + filterCount);
            // The active state re-tints the right-hand drawable the filter text already carries,
            // rather than fetching a new one.
            Drawable[] drawable = filterViewHolder.filterText.getCompoundDrawables();
            Drawable filterBg = ApplicationDelegate.getDrawable(R.drawable.search_filter_active_bg);
            filterBg.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            filterViewHolder.filterLayout.setBackground(filterBg);
            if (drawable != null) {
                if (drawable[2] != null) {
                    Drawable icon = drawable[2];
                    // setCompoundDrawables uses bounds exactly as set, so each drawable is sized
                    // explicitly before it is attached.
                    int dimension = ApplicationDelegate.getDimen(R.dimen.dimen_12);
                    icon.setBounds(0, 0, dimension, dimension);
                    icon.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                    filterViewHolder.filterText.setCompoundDrawables(null, null, icon, null);
                }
            }

        } else {
            filterViewHolder.filterText.setTextColor(ApplicationDelegate.getColor(R.color.mxCommon3_60));
            // A freshly fetched ic_filter drawable has any color filter cleared, so the inactive
            // icon shows without the branding tint.
            Drawable filter = ApplicationDelegate.getDrawable(R.drawable.ic_filter);
            filter.setColorFilter(null);
            int dimension = ApplicationDelegate.getDimen(R.dimen.dimen_12);
            filter.setBounds(0, 0, dimension, dimension);
            filterViewHolder.filterText.setCompoundDrawables(null, null, filter, null);
            filterViewHolder.filterCountView.setVisibility(View.GONE);
            filterViewHolder.filterLayout.setBackground(null);
        }
        filterViewHolder.filterText.setOnClickListener(filterClickListener);

        // set result count
        if (null != filterViewHolder.resultCountView) {
            // Exactly one result uses the singular string. Every other count, including 0, uses
            // the plural string, and counts above 20 show as 20+, so 21 shows 20+ and 7 shows 7.
            if (1 == resultCount) {
                filterViewHolder.resultCountView.setText(String.format(ApplicationDelegate.getString(R.string.x_Result), "" + resultCount));
            } else {
                // If more than 20, need show 20+ results
                filterViewHolder.resultCountView.setText(String.format(ApplicationDelegate.getString(R.string.x_Results), (resultCount > 20) ? "20+" : "" + resultCount));
            }
        }
    }
}
