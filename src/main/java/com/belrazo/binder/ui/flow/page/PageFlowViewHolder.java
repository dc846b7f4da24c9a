/*
 * Binds one page entry in a flow details list: the page's title, type label, creator and time, and
 * a file-type icon. It also offers an optional to-do switch. When shownBaseObject is false, the
 * file info block is hidden and page binding is skipped. The to-do block shows only if
 * shownBaseObject, mCanWrite and a feature flag all hold. Its changes go to
 * OnPageFlowItemListener, and the title is recolored to match. Thumbnail taps and item clicks both
 * go to the listener's onThumbnailClick. The play button shows the original resource only for GIF
 * pages.
 */
package com.belrazo.binder.ui.flow.page;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

public class PageFlowViewHolder extends BaseFlowDetailsViewHolder<BinderPage> implements View.OnClickListener {

    private static final String TAG = "PageFlowViewHolder";
    /**
     * True by default. It controls both the file info binding in onBindViewHolder and the to-do
     * option's visibility.
     */
    private boolean shownBaseObject = true;

    private ViewGroup fileInfoLayout;
    private ImageView thumbnail;
    private TextView titleText;
    private ImageView playButton;
    private RelativeLayout picContainer;
    private TextView fileInfoText;
    private BrandingSwitch todoSwitch;
    private RelativeLayout todoOptionLayout;
    private TextView todoTitle;
    private View lineLayout;

    private OnPageFlowItemListener itemListener;

    public PageFlowViewHolder(Context context, View view, BaseFlowDetailsViewHolder.OnItemClickListener clickListener, View.OnClickListener viewClickListener, boolean isEditable) {
        super(context, view, clickListener, isEditable, !isEditable);

        fileInfoLayout = (ViewGroup) view.findViewById(R.id.layout_file_info);
        thumbnail = (ImageView) view.findViewById(R.id.iv_pic_src);
        thumbnail.setVisibility(View.GONE);
        thumbnail.setOnClickListener(this);

        titleText = (TextView) view.findViewById(R.id.tv_title);
        playButton = (ImageView) view.findViewById(R.id.iv_play_btn);
        playButton.setOnClickListener(this);
        picContainer = (RelativeLayout) view.findViewById(R.id.l_pic_container);
        fileInfoText = (TextView) view.findViewById(R.id.tv_file_info);
        todoSwitch = (BrandingSwitch) view.findViewById(R.id.btn_todo_switch);
        todoOptionLayout = (RelativeLayout) view.findViewById(R.id.layout_todo_option);
        // Uses the current mCanWrite and shownBaseObject's default of true. A later
        // setShownBaseObject(false) does not hide the block until setTodoOptionVisibility runs
        // again.
        setTodoOptionVisibility();
        todoTitle = (TextView) view.findViewById(R.id.switch_todo_title);
        if (todoSwitch != null) {
            if (todoTitle != null) {
                // The title color starts out matching the switch's initial checked state.
                todoTitle.setTextColor(ApplicationDelegate.getColor(todoSwitch.isChecked() ? R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
            }
            todoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Clears the inherited mNeedAlert before the switch reacts to the touch.
                    // Returning false lets the switch handle the touch and toggle as usual.
                    PageFlowViewHolder.super.mNeedAlert = false;
                    return false;
                }
            });
            todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A state change from setSwitchCheck also reaches this listener, but then the
                    // touch handler has not cleared mNeedAlert first.
                    if (itemListener != null) {
                        itemListener.onSwitchCheckedChange(buttonView, isChecked);
                    }
                    if (todoTitle != null) {
                        todoTitle.setTextColor(ApplicationDelegate.getColor(isChecked ? R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
                    }
                }
            });
        }
        lineLayout = view.findViewById(R.id.line_layout);
    }

    public PageFlowViewHolder(Context context, View view, BaseFlowDetailsViewHolder.OnItemClickListener clickListener, View.OnClickListener viewClickListener) {
        this(context, view, clickListener, viewClickListener, false);
    }

    @Override
    protected boolean canEdit() {
        // Editing needs write permission and a flow that exists and is not completed.
        return mCanWrite && mFlow != null && !mFlow.isCompleted();
    }

    protected void setSwitchCheck(boolean isCheck) {
        if (todoSwitch != null) {
            todoSwitch.setChecked(isCheck);
        }
    }

    public void setTodoOptionVisibility() {
        if (todoOptionLayout != null) {
            todoOptionLayout.setVisibility(shownBaseObject && mCanWrite &&
                    Flaggr.getInstance().isEnabled(R.bool.enable_todo_option) ?
                    View.VISIBLE : View.GONE);
        }
    }

    /**
     * The to-do block is swapped for the divider line. setTodoOptionVisibility does not show that
     * line again.
     */
    protected void hideTodoOption() {
        if (todoOptionLayout != null) {
            todoOptionLayout.setVisibility(View.GONE);
        }
        if (lineLayout != null) {
            lineLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(int position) {
        // In editor mode, position 0 is skipped completely, including the base class binding.
        if (mIsEditorMode && position == 0) {
            return;
        }

        super.onBindViewHolder(position);

        if (shownBaseObject) {
            if (fileInfoLayout != null) {
                fileInfoLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (fileInfoLayout != null) {
                fileInfoLayout.setVisibility(View.GONE);
            }
            return;
        }

        updateThumbnail(true);

        // The title falls back like this: the page name, then fileName. fileName is the attached
        // file's type, or a default name when there is no file. For example, a page with an
        // attached file and an empty name shows the file type as its title.
        BinderPage binderPage = mBaseObject;
        String fileName = null;
        if (binderPage != null) {
            BinderFile file = binderPage.getFile();
            if (file != null) {
                fileName = BinderFileUtil.getFileType(file);
            } else {
                fileName = BinderPageUtil.getDefaultFileName(binderPage);
            }
            String name = BinderPageUtil.getPageName(binderPage);
            name = TextUtils.isEmpty(name) ? fileName : name;
            titleText.setText(name);
            // The page's creation time is what gets shown as the time.
            long modifiedTime = binderPage.getCreatedTime();
            setCreatorAndTime(binderPage.getCreator(), modifiedTime);

            // A non-empty fileName is uppercased into the x_file string, so "pdf" is shown through
            // x_file as "PDF". An empty one shows the Unknown string.
            if (!TextUtils.isEmpty(fileName)) {
                fileInfoText.setText(mContext.getString(R.string.x_file, fileName.toUpperCase()));
            } else {
                fileInfoText.setText(mContext.getString(R.string.Unknown));
            }
        } else {
            Log.w(TAG, "onBindViewHolder: no base object!");
        }
    }

    /**
     * Always shows a type icon, never an image preview, and hides the play button. When isNeed is
     * true, the tag under glide_image_view_tag is also set to an empty string.
     */
    private void updateThumbnail(boolean isNeed) {
        BinderPage page = mBaseObject;
        thumbnail.setVisibility(View.VISIBLE);
        if (playButton != null) {
            playButton.setVisibility(View.GONE);
        }
        BinderFile file = page != null ? page.getFile() : null;
        if (file != null) {
            thumbnail.setImageResource(CoreFileUtil.getFileTypeIcon(file, false));
        } else {
            thumbnail.setImageResource(R.drawable.file_type_default);
        }

        if (isNeed) {
            thumbnail.setTag(R.id.glide_image_view_tag, "");
        }

        if (picContainer != null) {
            picContainer.setBackgroundDrawable(null);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (itemListener != null) itemListener.onThumbnailClick(view, mFlow, mBaseObject);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_play_btn) {
            // The page and target ImageView must already be stored as tags on the button under
            // tag_key_1 and tag_key_2. Only a GIF page reacts, and the button then hides itself.
            BinderPage page = (BinderPage)view.getTag(R.id.tag_key_1);
            ImageView v = (ImageView)view.getTag(R.id.tag_key_2);
            if (page != null && page.isGif()) {
                BinderPageUtil.showOriginalResource(page, v);
                view.setVisibility(View.GONE);
            }
        } else if (id == R.id.iv_pic_src) {
            if (itemListener != null) itemListener.onThumbnailClick(view, mFlow, mBaseObject);
        } else {
            // Any other view id falls back to the base class click handling.
            super.onClick(view);
        }
    }

    public void setOnPageFlowItemListener(OnPageFlowItemListener listener) {
        itemListener = listener;
    }

    /**
     * Only stores the flag; views change on the next bind or setTodoOptionVisibility call.
     */
    public void setShownBaseObject(boolean isShown) {
        shownBaseObject = isShown;
    }

    /**
     * onThumbnailClick gets the current flow and base page, whether the click came from the
     * thumbnail or the whole item.
     */
    public interface OnPageFlowItemListener {
       void onSwitchCheckedChange(CompoundButton view, boolean isChecked);
       void onThumbnailClick(View view, BinderFlow flow, BinderPage page);
   }

    @Override
    public void updateViewsAfterRoleChange(boolean isAdmin) {
        super.updateViewsAfterRoleChange(isAdmin);
        // The to-do option depends on mCanWrite, so its visibility is applied again after the base
        // class handles the role change.
        setTodoOptionVisibility();
    }

 }
