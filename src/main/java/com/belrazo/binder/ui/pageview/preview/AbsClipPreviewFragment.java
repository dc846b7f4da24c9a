/*
 * Previews a recorded video clip before it is shared. The clip path, name and duration and the
 * target entity and folder come from the fragment arguments. The file's duration, frame size and
 * one frame are read, background and thumbnail JPEGs are written next to the file, and the
 * thumbnail is shown with a "time | size" line. onCreate reads the arguments and builds a
 * presenter only when an entity is given. onViewCreated binds the views, refreshes the metadata
 * and attaches the presenter; onDestroyView detaches it and onDestroy cleans it up. Back and
 * discard both delete the clip file, and subclasses handle the share button and progress display.
 */
package com.belrazo.binder.ui.pageview.preview;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.VideoClipVO;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.FileUtilsCompat;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

import org.parceler.Parcels;

public abstract class AbsClipPreviewFragment extends MXFragment
    implements ClipPreview, View.OnClickListener, MXActivity.IBackPressedListener {
    private static final String TAG = "AbsClipPreviewFragment";

    private ImageView thumbnailView;
    private Button shareButton;
    private Button discardButton;
    private TextView infoView;
    /**
     * Built from only the object id of the "entity" argument. It stays null when that argument is
     * missing, which leaves mPresenter null and makes showClipFile do nothing.
     */
    private BinderObject binderObject = null;
    protected BinderFolder mBinderFolder = null;

    /**
     * Never null once onCreate has run, because readArguments creates it before it looks at the
     * arguments.
     */
    protected VideoClipVO mClipInfo;

    protected ClipPreviewPresenter mPresenter;

    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;

    /**
     * Does nothing when there is no path. A failed delete is only printed and not rethrown, so
     * back and discard still go on.
     */
    private void deleteClipFile() {
        // delete the clip
        if (mClipInfo != null && !TextUtils.isEmpty(mClipInfo.getPath())) {
            Log.i(TAG, "deleting clip: {}", mClipInfo.getPath());
            try {
                FileUtilsCompat.forceDelete(new File(mClipInfo.getPath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * "duration", "recordName" and "path" default to 0 and empty strings. "entity" and "folder"
     * are Parcels-wrapped value objects, and a value of any other type is ignored.
     */
    private void readArguments() {
        mClipInfo = new VideoClipVO();
        Bundle args = super.getArguments();
        if (args != null) {
            mClipInfo.setLength(args.getLong("duration", 0L));
            mClipInfo.setName(args.getString("recordName", ""));
            mClipInfo.setPath(args.getString("path", ""));
            Object obj;
            obj = Parcels.unwrap(args.getParcelable("entity"));
            if (obj instanceof EntityVO) {
                binderObject = new BinderObject();
                binderObject.setObjectId(((EntityVO) obj).getObjectId());
            }
            obj = Parcels.unwrap(args.getParcelable("folder"));
            if (obj != null && obj instanceof BinderFolderVO) {
                mBinderFolder = ((BinderFolderVO) obj).toBinderFolder();
            }
        }

        // The presenter and chat controller are set up only when an entity argument was found. The
        // controller is looked up under "ChatController" using the id of the object's user binder.
        if (null != binderObject) {
            mPresenter = new ClipPreviewPresenterImpl();
            mPresenter.initialize(binderObject);

            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(
                    binderObject.getUserBinder().getBinderId(), "ChatController");
            if (chatController != null) {
                chatConfig = chatController.getChatConfig();
            }

        }
    }

    /**
     * Extraction must run before binding, because binding reads the thumbnail path and length that
     * extraction fills in.
     */
    private void refreshClip() {
        extractClipMetadata(mClipInfo);
        bindClipInfo();
    }

    private void bindClipInfo() {
        if (mClipInfo == null || isDetached()) {
            return;
        }
        thumbnailView.setImageDrawable(Drawable.createFromPath(mClipInfo.getThumbnailPath()));

        String size = null;
        if (!TextUtils.isEmpty(mClipInfo.getPath())) {
            File file = new File(mClipInfo.getPath());
            if (file.exists()) {
                size = FileUtilsCompat.byteCountToDisplaySize(FileUtilsCompat.sizeOf(file));
            }
        }

        // A missing file gives "0" as the size. For example, a path with no file on disk shows the
        // formatted length followed by " | 0".
        if (TextUtils.isEmpty(size)) {
            size = "0";
        }
        infoView.setText(String.format("%s | %s", AndroidUtils.formatClipTime(mClipInfo.getLength()), size));
    }

    @Override
    public void dismiss() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * Prefers a "BinderPageVO" argument over a "BinderFileVO" one, and returns null when neither
     * is present.
     */
    public EntityBase getPage() {
        if (super.getArguments().containsKey("BinderPageVO")) {
            return ((BinderPageVO) Parcels.unwrap(super.getArguments().getParcelable("BinderPageVO"))).toBinderPage();
        } else if (super.getArguments().containsKey("BinderFileVO")) {
            return ((BinderFileVO) Parcels.unwrap(super.getArguments().getParcelable("BinderFileVO"))).toBinderFile();
        } else {
            return null;
        }
    }

    /**
     * The recorded clip is deleted on every back press, and the method then returns false.
     */
    @Override
    public boolean onBack() {
        deleteClipFile();
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Play turns the clip path into a Uri through FileUriParser and hands it to UIDevice to
        // play. It does nothing when the path is empty.
        if (id == R.id.image_play) {
            if (!TextUtils.isEmpty(mClipInfo.getPath())) {
                Uri videoFileUri = FileUriParser.fileToUri(ApplicationDelegate.getContext(),
                        new File(mClipInfo.getPath()));
                UIDevice.playVideo(ApplicationDelegate.getContext(), videoFileUri);
            }
        } else if (id == R.id.clip_discard_button) {
            deleteClipFile();
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onViewCreated, because refreshClip and the presenter attach there rely
        // on mClipInfo and mPresenter.
        readArguments();

        // show message if any
        String message = null;
        if (getArguments() != null) {
            message = getArguments().getString("message");
        }
        // A one-button dialog appears only when the "message" argument is present and non-empty.
        if (message != null && !message.isEmpty()) {
            // Show dialog
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton(R.string.OK, this);
            AlertDialogFragment dialogFragment = builder.create();
            super.showDialog(dialogFragment, "dialog_message");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_clip_preview, container, false);

        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleaning up releases the presenter's interactors. Nulling the field makes a later
        // onDestroyView skip the presenter.
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        // The view is detached before super runs, so presenter callbacks that arrive later find a
        // null view and skip UI work.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_clip_preview);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        thumbnailView = (ImageView) view.findViewById(R.id.iv_thumbnail);
        infoView = (TextView) view.findViewById(R.id.tv_info);
        view.findViewById(R.id.image_play).setOnClickListener(this);
        // Share clicks reach onClick, where this base class takes no action for them;
        // SaveClipFragment handles that id.
        shareButton = (Button) view.findViewById(R.id.clip_share_button);
        shareButton.setOnClickListener(this);
        discardButton = (Button) view.findViewById(R.id.clip_discard_button);
        discardButton.setOnClickListener(this);

        // Metadata is refreshed before the presenter is attached, so length, size and image paths
        // are filled in before a share can start.
        refreshClip();
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }


    @Override
    public void showClipFile(BinderFile file) {
        // Navigation needs both the binder object from the arguments and the uploaded file.
        if (binderObject == null || file == null) {
            return;
        }
        Navigator.navigateToPageView(getActivity(), binderObject, file, true);
    }

    @Override
    public void showUploadFileErrorDialog(int errorCode, String errorMessage) {
        AndroidUtils.showUploadFileErrorDialog(getContext(), errorCode, errorMessage);
    }

    /**
     * Reads the duration, width and height metadata and grabs one frame. From that frame it writes
     * two JPEGs, named by the current millisecond timestamp, into the video's folder and stores
     * their paths on the clip. It returns early when the path is empty or the file is missing.
     */
    private void extractClipMetadata(VideoClipVO clipEntity) {
        if (TextUtils.isEmpty(clipEntity.getPath())) {
            return;
        }

        File videoFile = new File(clipEntity.getPath());
        if (!videoFile.exists()) {
            return;
        }
        File containingFolder = videoFile.getParentFile();

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(clipEntity.getPath());
            String meta = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                // If the duration cannot be parsed, the length from the "duration" argument is
                // kept.
                clipEntity.setLength(Long.parseLong(meta));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // The time is in microseconds, so 500000 asks for the frame at 0.5 s. A negative time
            // lets the retriever pick a representative frame, and the no-argument call is the last
            // resort.
            Bitmap originFrameBmp = retriever.getFrameAtTime((int) 500000f);
            // fall back to other frame positions if the 0.5 sec frame is unavailable
            if (originFrameBmp == null) {
                originFrameBmp = retriever.getFrameAtTime((int) (-500000f));
                if (originFrameBmp == null) {
                    originFrameBmp = retriever.getFrameAtTime();
                }
            }

            // Size and images are set only when some frame was obtained. A width or height that
            // cannot be parsed falls back to 1024.
            if (originFrameBmp != null) {
                meta = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                try {
                    clipEntity.setWidth(Integer.parseInt(meta));
                } catch (NumberFormatException e) {
                    clipEntity.setWidth(1024);
                }

                meta = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                try {
                    clipEntity.setHeight(Integer.parseInt(meta));
                } catch (NumberFormatException e) {
                    clipEntity.setHeight(1024);
                }

                // Both files share one timestamp prefix, for example "<millis>background.jpg" and
                // "<millis>thumbnail.jpg".
                String timestamp = String.valueOf(System.currentTimeMillis());

                // save background file
                File backgroundFile = new File(containingFolder, timestamp.concat("background.jpg"));
                // The background is scaled to the size ImageProcessor computes for fitting the
                // clip's aspect into a 1024 by 1024 frame. The thumbnail below uses a 380 by 336
                // frame.
                int[] size = ImageProcessor.getSizeInFrameWithAspect(clipEntity.getWidth(), clipEntity.getHeight(), 1024, 1024);
                String backgroundPath = ImageUtil.createScaledBitmap(originFrameBmp, backgroundFile, size[0], size[1], 85);
                clipEntity.setBackgroundPath(backgroundPath);

                // save thumbnail file
                File thumbnailFile = new File(videoFile.getParentFile(), timestamp.concat("thumbnail.jpg"));
                size = ImageProcessor.getSizeInFrameWithAspect(clipEntity.getWidth(), clipEntity.getHeight(), 380, 336);
                String thumbnailPath = ImageUtil.createThumbnail(originFrameBmp, thumbnailFile, size[0], size[1], 90);
                clipEntity.setThumbnailPath(thumbnailPath);
            }
        } catch (Exception e) {
            Log.e(TAG, "createRecord()", e);
        } finally {
            // Release runs in finally, so the retriever is freed on every path, including early
            // exceptions.
            try {
                // release() declares IOException on newer platforms.
                retriever.release();
            } catch (IOException e) {
                Log.e(TAG, "retriever.release()", e);
            }
        }
    }

}
