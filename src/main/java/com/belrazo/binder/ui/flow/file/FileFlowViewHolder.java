/*
 * Binds the file details header: each bind fills the file's icon, name, creator, time and a type
 * label, and thumbnail taps and to-do switch changes go to an OnFileFlowItemListener. The to-do
 * row's visibility depends on shownBaseObject, the base holder's mCanWrite and a Flaggr flag, so
 * it is recomputed when the role changes. setShownBaseObject and setOnFileFlowItemListener only
 * store values; they take effect at the next bind or event.
 */
package com.belrazo.binder.ui.flow.file;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

/**
 * Header of the file details screen: the file's row (type icon, name, creator and time, type) and
 * the to-do switch.
 */
public class FileFlowViewHolder extends BaseFlowDetailsViewHolder<BinderFile> implements View.OnClickListener {

    private static final String TAG = "FileFlowViewHolder";
    /**
     * Starts true, so the file row and the to-do option show unless the owner turns them off.
     */
    private boolean shownBaseObject = true;

    private ViewGroup fileInfoLayout;
    private ImageView thumbnail;
    private TextView titleText;
    private TextView fileInfoText;
    private BrandingSwitch todoSwitch;
    private View todoOptionLayout;
    private TextView todoTitle;

    private OnFileFlowItemListener itemListener;

    public FileFlowViewHolder(Context context, View view, BaseFlowDetailsViewHolder.OnItemClickListener clickListener, View.OnClickListener viewClickListener) {
        super(context, view, clickListener, false, true);

        fileInfoLayout = (ViewGroup) view.findViewById(R.id.layout_file_info);
        thumbnail = (ImageView) view.findViewById(R.id.iv_pic_src);
        thumbnail.setOnClickListener(this);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        fileInfoText = (TextView) view.findViewById(R.id.tv_file_info);
        todoSwitch = (BrandingSwitch) view.findViewById(R.id.btn_todo_switch);
        todoOptionLayout = view.findViewById(R.id.layout_todo_option);
        setTodoOptionVisibility();
        todoTitle = (TextView) view.findViewById(R.id.switch_todo_title);
        if (todoSwitch != null) {
            if (todoTitle != null) {
                // The title's first color follows the switch's starting state, before any listener
                // is attached.
                todoTitle.setTextColor(ApplicationDelegate.getColor(todoSwitch.isChecked() ? R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
            }
            todoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A change made by the user raises no empty-title alert.
                    FileFlowViewHolder.super.mNeedAlert = false;
                    // Returning false leaves the touch unconsumed, so the switch still toggles.
                    return false;
                }
            });
            todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // This fires for programmatic changes as well as taps; the listener is told
                    // first, then the title is recolored.
                    if (itemListener != null) {
                        itemListener.onSwitchCheckedChange(buttonView, isChecked);
                    }
                    if (todoTitle != null) {
                        todoTitle.setTextColor(ApplicationDelegate.getColor(isChecked ? R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
                    }
                }
            });
        }
    }

    @Override
    protected boolean canEdit() {
        // A missing flow, a completed flow or a user without write access makes the header
        // read-only.
        return mCanWrite && mFlow != null && !mFlow.isCompleted();
    }

    public void setTodoOptionVisibility() {
        if (todoOptionLayout != null) {
            // Shown only when the file row is shown, the user can write and the enable_todo_option
            // flag is on; otherwise GONE, so the row takes no space.
            todoOptionLayout.setVisibility(shownBaseObject && mCanWrite &&
                    Flaggr.getInstance().isEnabled(R.bool.enable_todo_option) ?
                    View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(int position) {
        // In editor mode the first position is left untouched, including the base class binding.
        if (mIsEditorMode && position == 0) {
            return;
        }

        super.onBindViewHolder(position);

        if (fileInfoLayout != null) {
            fileInfoLayout.setVisibility(shownBaseObject ? View.VISIBLE : View.GONE);
        }
        // With the file hidden, nothing below is bound, although the base class binding above has
        // already run.
        if (!shownBaseObject) {
            return;
        }

        BinderFile binderFile = mBaseObject;
        if (binderFile == null) {
            Log.w(TAG, "onBindViewHolder: no base object!");
            return;
        }
        thumbnail.setImageResource(CoreFileUtil.getFileTypeIcon(binderFile, false));
        titleText.setText(BinderFileUtil.getFileName(binderFile));
        setCreatorAndTime(binderFile.getCreator(), binderFile.getCreatedTime());

        String fileType = BinderFileUtil.getFileType(binderFile);
        // For example, a type of "pdf" is shown through the x_file string as "PDF"; an empty or
        // null type shows the Unknown string instead.
        if (!TextUtils.isEmpty(fileType)) {
            fileInfoText.setText(mContext.getString(R.string.x_file, fileType.toUpperCase()));
        } else {
            fileInfoText.setText(mContext.getString(R.string.Unknown));
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Any item click, whatever its position, is handled as a thumbnail tap on the current flow
        // and file.
        if (itemListener != null) itemListener.onThumbnailClick(view, mFlow, mBaseObject);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_pic_src) {
            if (itemListener != null) itemListener.onThumbnailClick(view, mFlow, mBaseObject);
        } else {
            // Other views fall through to the base holder's click handling.
            super.onClick(view);
        }
    }

    public void setOnFileFlowItemListener(OnFileFlowItemListener listener) {
        itemListener = listener;
    }

    public void setShownBaseObject(boolean isShown) {
        // Only stores the value; the views change at the next onBindViewHolder or
        // setTodoOptionVisibility call.
        shownBaseObject = isShown;
    }

    @Override
    public void updateViewsAfterRoleChange(boolean canWrite) {
        super.updateViewsAfterRoleChange(canWrite);
        // Recomputed after the base class has handled the role, because the visibility reads
        // mCanWrite.
        setTodoOptionVisibility();
    }

    public interface OnFileFlowItemListener {
        void onSwitchCheckedChange(CompoundButton view, boolean isChecked);

        void onThumbnailClick(View view, BinderFlow flow, BinderFile file);
    }
}
