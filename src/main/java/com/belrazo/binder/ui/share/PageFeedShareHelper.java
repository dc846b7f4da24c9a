/*
 * Drives the share menu for one item at a time. A caller sets the activity, the data provider and
 * the source (a feed, page, file, signature file, resource or a list), then asks for save-to-album
 * or share options. Dialog choices lead to saveToAlbum, sharePublicLink or openIn, and each of
 * these picks a background task by the runtime type of the source. Everything lives in one
 * process-wide instance, so the setters must run before each menu is shown. cleanup cancels
 * running tasks and drops the activity when it goes away. Open-in tasks receive this helper as
 * their DownloadCallback, and onDownLoadCompleted logs failed downloads.
 */
package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.widget.ArrayAdapter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.PostActivityUtil;
import com.belrazo.binder.ui.widget.ESignDownloadConfirmDialog;
import com.belrazo.mepsdk.R;

import java.util.Arrays;
import java.util.List;

public class PageFeedShareHelper<T> implements DownloadCallback {

    /**
     * Created lazily by getInstance and volatile, so the double-checked locking there never hands
     * out a half-built object. Being static and raw, it is shared by every caller whatever T they
     * use.
     */
    private static volatile PageFeedShareHelper instance = null;

    /**
     * Host for dialogs and tasks. The dialog methods, saveToAlbum and openIn return early while it
     * is null, which is how cleanup stops later work.
     */
    private Activity attachedActivity;

    /**
     * saveToAlbumWithOptions calls getPageElements on it for a feed source, so it must be set
     * first. It is also passed to the page tasks.
     */
    private PageElementsDataProvider dataProvider;

    /**
     * Latest task of each kind, kept so cleanup can cancel it. Starting another task of the same
     * kind replaces the reference.
     */
    private SavePagesToAlbumTask saveTask;
    private OpenPageInTask openPageTask;
    private OpenResourceInTask openResourceTask;

    /**
     * The item being shared; branches test it with instanceof, and save and open-in do nothing for
     * a type they don't name.
     */
    private T source;

    public static PageFeedShareHelper getInstance() {
        // The first null check avoids locking once the instance exists. The second, under the
        // class lock, stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (PageFeedShareHelper.class) {
                if (instance == null) {
                    instance = new PageFeedShareHelper<>();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the helper.
     */
    private PageFeedShareHelper() {

    }

    /**
     * Call when the attached activity goes away: it clears the activity and cancels each running
     * task with interruption. source and dataProvider are kept, so set them again before the next
     * use.
     */
    public void cleanup() {
        attachedActivity = null;
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }

        if (openPageTask != null) {
            openPageTask.cancel(true);
            openPageTask = null;
        }
        if (openResourceTask != null) {
            openResourceTask.cancel(true);
            openResourceTask = null;
        }
    }

    @Override
    public void onDownLoadCompleted(boolean success) {
        // Nothing to report when no source has been set.
        if (source == null) {
            return;
        }

        // The file is resolved from the source at callback time, so it belongs to whatever
        // setSource last stored. A feed without a first page, or a resource, leaves it null.
        BinderFile binderFile = null;
        if (source instanceof BinderResource) {
            // a resource has no file to report
        } else if (source instanceof BinderFeed) {
            BinderPage page = ((BinderFeed) source).getFirstPage();
            if (page != null) {
                binderFile = page.getFile();
            }
        } else if (source instanceof BinderPage) {
            binderFile = ((BinderPage) source).getFile();
        } else if (source instanceof SignatureFile) {
            binderFile = (BinderFile) source;
        } else if (source instanceof BinderFile) {
            binderFile = (BinderFile) source;
        }

        // Only failures are logged, and the file passed on may be null.
        if (!success) {
            PostActivityUtil.postFileDownloadActivityLog(binderFile);
        }

    }

    /**
     * Offers the with/without annotation choice only when the item has annotations; otherwise it
     * saves the plain image at once. A feed counts as annotated when its first page has at least
     * one element in dataProvider. For example, a first page with 2 elements shows the choice,
     * while one with 0 elements calls saveToAlbum(false) directly.
     */
    public void saveToAlbumWithOptions() {
        if (source instanceof BinderFeed) {
            boolean showOptions = false;
            BinderPage binderPage = ((BinderFeed) source).getFirstPage();
            if (binderPage != null && dataProvider.getPageElements(binderPage).size() > 0) {
                showOptions = true;
            }
            if (showOptions) {
                showImageOptions(105);
            } else {
                saveToAlbum(false);
            }
        } else if (source instanceof BinderFile) {
            BinderFile file = (BinderFile) source;
            if (BinderFileUtil.hasAnnotations(dataProvider, file)) {
                showImageOptions(105);
            } else {
                saveToAlbum(false);
            }
        } else if (source instanceof BinderPage) {
            BinderPage binderPage = (BinderPage) source;
            if (BinderPageUtil.hasAnnotations(dataProvider, binderPage)) {
                showImageOptions(105);
            } else {
                saveToAlbum(false);
            }
        }
    }

    public void setAttachedActivity(Activity attachedActivity) {
        this.attachedActivity = attachedActivity;
    }

    public void setDataProvider(PageElementsDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void setSource(T source) {
        this.source = source;
    }

    /**
     * Offers Copy, Email Link (only when the share-by-email flag is on) and More for the link. The
     * click handler switches on the adapter's item id, expecting it to equal the key stored in
     * items, so a new option needs both an entry and a case.
     */
    public void showPublicLinkOptions(final String link, final int linkType) {
        if (attachedActivity == null) {
            return;
        }
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(attachedActivity, R.style.MXAlertDialog);
        builder.setTitle(R.string.Public_Link);
        SparseIntArray items = new SparseIntArray();
        items.put(107, R.string.Copy);
        if (Flaggr.getInstance().isEnabled(R.bool.enable_share_by_email)) {
            items.put(108, R.string.Email_Link);
        }
        items.put(109, R.string.More);
        final ArrayAdapter adapter = AndroidUtils.createArrayAdapter(attachedActivity, items);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch ((int) adapter.getItemId(which)) {
                    case 107:
                        ShareMenuHelper.copyLink(link);
                        break;
                    case 108: {
                        // The e-mail step is handed off by a local broadcast, so only receivers
                        // registered in this process get it. The extras carry the link and its
                        // type.
                        Intent intent = new Intent(SdkIntent.ACTION_INVITE_PEOPLE);
                        intent.putExtra("invite_type", 9);
                        intent.putExtra("email_public_link_type", linkType);
                        intent.putExtra("email_public_link_url", link);
                        LocalBroadcastManager.getInstance(attachedActivity).sendBroadcast(intent);
                        break;
                    }
                    case 109:
                        ShareMenuHelper.sharePlainText(link);
                        break;
                }
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Offers the public link (its copy and e-mail options) and, for a single item with showOpenIn, Open in.
     */
    public void showShareOptions(final boolean showOpenIn, final boolean needDownload, final String link,
                                 final int linkType) {
        if (attachedActivity == null) {
            return;
        }

        // For a list of items only the public link is offered; showOpenIn and needDownload are not
        // used in this branch.
        if (source instanceof List) {
            BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(attachedActivity, R.style.MXAlertDialog);
            builder.setTitle(R.string.Share_Options);
            SparseIntArray items = new SparseIntArray();
            items.put(101, R.string.Public_Link);
            final ArrayAdapter adapter = AndroidUtils.createArrayAdapter(attachedActivity, items);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch ((int) adapter.getItemId(which)) {
                        case 101:
                            sharePublicLink(link, linkType);
                            break;
                    }
                }
            });
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            if (items.size() > 0) {
                builder.show();
            }

        } else {
            BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(attachedActivity, R.style.MXAlertDialog);
            builder.setTitle(R.string.Share_Options);

            SparseIntArray items = new SparseIntArray();
            items.put(101, R.string.Public_Link);
            if (showOpenIn) {
                items.put(102, R.string.Open_in);
            }

            final ArrayAdapter adapter = AndroidUtils.createArrayAdapter(attachedActivity, items);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch ((int) adapter.getItemId(which)) {
                        case 101:
                            sharePublicLink(link, linkType);
                            break;
                        case 102:
                            // With needDownload the user first chooses with or without annotations
                            // through showImageOptions(106). Otherwise openIn runs with flatten
                            // false.
                            if (needDownload) {
                                showImageOptions(106);
                            } else {
                                openIn(false);
                            }
                            break;
                    }
                }
            });

            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            if (items.size() > 0) {
                builder.show();
            }
        }

    }

    /**
     * Builds a SavePagesToAlbumTask over every page of a feed or file, or over a one-element list
     * for a single page, and passes hasAnnotation as its only argument. Source types not named
     * here save nothing.
     */
    private void saveToAlbum(final boolean hasAnnotation) {
        if (attachedActivity == null || source == null)
            return;

        if (source instanceof BinderFeed) {
            BinderFeed feed = (BinderFeed) source;
            saveTask = new SavePagesToAlbumTask(attachedActivity, dataProvider, feed.getPages());
            saveTask.execute(hasAnnotation);

        } else if (source instanceof BinderFile) {
            BinderFile file = (BinderFile) source;
            List<BinderPage> pages = file.getPages();
            saveTask = new SavePagesToAlbumTask(attachedActivity, dataProvider, pages);
            saveTask.execute(hasAnnotation);

        } else if (source instanceof BinderPage) {
            BinderPage page = (BinderPage) source;
            List<BinderPage> pages = Arrays.asList(new BinderPage[]{page});
            saveTask = new SavePagesToAlbumTask(attachedActivity, dataProvider, pages);
            saveTask.execute(hasAnnotation);
        }

    }

    /**
     * A null or empty link is ignored. A flag chooses between handing the link straight to
     * plain-text sharing and showing the Copy/Email/More dialog.
     */
    private void sharePublicLink(final String link, final int linkType) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        if (Flaggr.getInstance().isEnabled(R.bool.share_as_plain_text_for_public_link)) {
            ShareMenuHelper.sharePlainText(link);
        } else {
            showPublicLinkOptions(link, linkType);
        }
    }

    // action 105 saves to the album, action 106 opens in another app
    private void showImageOptions(final int action) {
        // Both choices carry the caller's action forward: 103 means flatten or hasAnnotation true
        // and 104 means false. An action other than 105 or 106 makes either choice do nothing.
        if (attachedActivity == null)
            return;

        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(attachedActivity, R.style.MXAlertDialog);
        SparseIntArray items = new SparseIntArray();
        items.put(103, R.string.Image_with_Annotation);
        items.put(104, R.string.Image_without_Annotation);

        final ArrayAdapter adapter = AndroidUtils.createArrayAdapter(attachedActivity, items);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch ((int) adapter.getItemId(which)) {
                    case 103:
                        if (action == 106) {
                            openIn(true);
                        } else if (action == 105) {
                            saveToAlbum(true);
                        }
                        break;
                    case 104:
                        if (action == 106) {
                            openIn(false);
                        } else if (action == 105) {
                            saveToAlbum(false);
                        }
                        break;

                    default:
                        break;
                }

            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Picks what to open from the source type and starts one background task with this helper as
     * its callback. flatten reaches OpenPageInTask through execute and OpenResourceInTask through
     * its constructor.
     */
    private void openIn(final boolean flatten) {
        if (attachedActivity == null || source == null)
            return;

        if (source instanceof BinderResource) {
            openResourceTask = new OpenResourceInTask(attachedActivity, (BinderResource) source, flatten, this);
            openResourceTask.execute();
        } else if (source instanceof BinderFeed) {
            BinderFeed feed = (BinderFeed) source;
            // A feed opens only its first page, and nothing starts when it has none.
            BinderPage binderPage = feed.getFirstPage();
            if (binderPage != null) {
                openPageTask = new OpenPageInTask(attachedActivity, dataProvider, binderPage, this);
                openPageTask.execute(flatten);
            }
        } else if (source instanceof BinderPage) {
            BinderPage page = (BinderPage) source;
            openPageTask = new OpenPageInTask(attachedActivity, dataProvider, page, this);
            openPageTask.execute(flatten);
        } else if (source instanceof SignatureFile) {
            // When COC sharing is possible, the user chooses between the COC and the document
            // alone. Each choice opens the matching converted resource and does nothing if that
            // resource is null.
            if (BinderFileUtil.canShareCOC((SignatureFile) source)) {
                ESignDownloadConfirmDialog dialog = new ESignDownloadConfirmDialog(attachedActivity);
                dialog.setListener(new ESignDownloadConfirmDialog.OnItemSelectedListener() {
                    @Override
                    public void onCocSelected() {
                        BinderResource cocResource = ((SignatureFile) source).getConvertedCOC();
                        if (cocResource != null) {
                            openResourceTask = new OpenResourceInTask(attachedActivity, cocResource, flatten, PageFeedShareHelper.this);
                            openResourceTask.execute();
                        }
                    }

                    @Override
                    public void onDocumentOnlySelected() {
                        BinderResource pdfResource = ((SignatureFile) source).getConvertedPdf();
                        if (pdfResource != null) {
                            openResourceTask = new OpenResourceInTask(attachedActivity, pdfResource, flatten, PageFeedShareHelper.this);
                            openResourceTask.execute();
                        }
                    }
                });
                dialog.showDialog();
            } else {
                // Without COC sharing, only the converted PDF is opened, if there is one.
                BinderResource pdfResource = ((SignatureFile) source).getConvertedPdf();
                if (pdfResource != null) {
                    openResourceTask = new OpenResourceInTask(attachedActivity, pdfResource, flatten, PageFeedShareHelper.this);
                    openResourceTask.execute();
                }
            }
        } else if (source instanceof BinderFile) {
            BinderFile file = (BinderFile) source;
            // A file with an original resource opens that resource; otherwise its first page is
            // rendered through OpenPageInTask.
            BinderResource originalResource = file.getOriginalResource();
            if (originalResource != null) {
                openResourceTask = new OpenResourceInTask(attachedActivity, originalResource, flatten, this);
                openResourceTask.execute();
            } else {
                BinderPage firstPage = file.getFirstPage();
                openPageTask = new OpenPageInTask(attachedActivity, dataProvider, firstPage, this);
                openPageTask.execute(flatten);
            }
        }
    }
}
