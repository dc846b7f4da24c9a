/*
 * Gives UI code static answers about BinderPage and BinderFile entities: which actions a page
 * allows, what to call it, what placeholder to show, and how to render or load its image. Most
 * checks read the page's integer type code and compare it against fixed sets of codes, and those
 * sets differ from method to method, so adding a type code touches many chains here. renderPage
 * builds or decodes a bitmap and hands it to drawPage, which passes each annotation element to
 * drawElement to parse its SVG and draw it on a canvas over that bitmap. showOriginalResource ties
 * an ImageView to a page through a view tag so that only the latest request fills the view.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.am.svg.SvgElement;
import com.am.svg.parser.SvgParser;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PageThumbKey;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class BinderPageUtil {
    private static final String LOG_TAG = "BinderPageUtil";

    /**
     * The class holds only static members; the private constructor stops instances from being
     * made.
     */
    private BinderPageUtil() {
    }

    /**
     * Holds the fallback string that getSortFileType returns when the page is null or its type
     * matches none of the listed codes.
     */
    public interface InnerFileType {
        String UNKNOWN = "UNKNOWN";
    }

    /**
     * whether copy address
     */
    public static boolean canCopyAddress(BinderPage page) {
        // Copying is offered only when getGeoLocationAddress finds a non-empty address, which
        // needs type 90 and a parsable geo_location tag.
        String address = getGeoLocationAddress(page);
        return !TextUtils.isEmpty(address);
    }


    /**
     * whether can open in
     */
    public static boolean canOpenIn(List<BinderPage> pages) {
        // A null or empty selection cannot be opened.
        if (pages == null || pages.size() == 0) {
            return false;
        }

        // -1 marks that no type has been seen yet; the first page sets it and every later page
        // must match, so types 10, 10, 50 give false while 10, 10 give true.
        int type = -1;
        for (BinderPage page : pages) {
            if (type == -1) {
                type = page.getType();
            } else {
                if (type != page.getType()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * whether can re-arrange
     */
    public static boolean canRearrange(BinderPage page) {
        // Needs a page whose file is set; a file with a single page has nothing to reorder.
        return page.getFile().getPageCount() > 1;
    }

    /**
     * whether can rotate
     */
    public static boolean canRotate(BinderPage page) {
        if (page == null) {
            return false;
        }
        int type = page.getType();
        // Rotation is refused for these type codes and for any GIF page; every other type,
        // including 10 and 50, may rotate.
        boolean result = type == 70 || type == 0
                || type == 40 || type == 60
                || type == 20 || type == 30
                || type == 80 || type == 90
                || page.isGif();
        return !result;
    }

    /**
     * whether can save to album or not
     */
    public static boolean canSaveToAlbum(List<BinderPage> pages) {
        if (pages == null || pages.size() == 0) {
            return false;
        }

        // Every page must pass the single-page check; the first failure ends the loop with false.
        for (BinderPage page : pages) {
            if (!canSaveToAlbum(page)) {
                return false;
            }
        }

        return true;
    }

    /**
     * whether can sign or not
     */
    public static boolean canSign(BinderPage page) {
        int type = page.getType();
        // Type 0 may always be signed, even without a thumbnail, because this check runs before
        // the thumbnail test.
        if (type == 0) {
            return true;
        }

        // Every other type needs a thumbnail before the excluded-type list is consulted.
        if (!page.hasThumbnail()) {
            return false;
        }

        // Besides the listed codes, a GIF page of an otherwise signable type is still refused.
        boolean result = type == 60
                || type == 20
                || type == 70
                || type == 30
                || type == 40
                || type == 90
                || type == 999
                || type == 1
                || type == 80
                || page.isGif();

        return !result;

    }

    /**
     * whether can view original image or not
     */
    public static boolean canViewOriginalImage(BinderPage page) {
        return page.hasOriginalImage();
    }


    /**
     * create whiteboard holder
     */
    public static Drawable createWhiteboardHolder(BinderPage page) {
        // Builds a solid rectangle sized to the page, with its intrinsic size capped by the
        // thumbnail limits in AppDefs.
        if (page == null) {
            return null;
        }
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        Rect rect = new Rect();
        // An empty Rect gives the drawable zero padding on all sides.
        shapeDrawable.setPadding(rect);

        int width = (int) page.getWidth();
        int height = (int) page.getHeight();
        // A missing or non-positive page size falls back to the thumbnail limit for that axis.
        if (width <= 0) {
            width = AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0];
        }

        if (height <= 0) {
            height = AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1];
        }

        if (height > 0 && width > 0) {
            // Pages smaller than both limits keep their own size; otherwise the size is scaled to
            // fit.
            if ((height < AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1]) && (width < AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0])) {
                shapeDrawable.setIntrinsicWidth(width);
                shapeDrawable.setIntrinsicHeight(height);
            } else {
                // Both ratios use integer division, so width 1000 and height 3000 give scale 3
                // while width 3000 and height 1000 give 0; only a page taller by at least one
                // whole multiple beyond the limit ratio is fitted by height.
                int scale = height / width;
                int maxScale = AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1] / AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0];
                // When taller than the limit ratio, the height is pinned to the height limit and
                // the width is scaled by width/height; otherwise the width is pinned and the
                // height is scaled by height/width.
                if (scale > maxScale) {
                    shapeDrawable.setIntrinsicWidth(AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1] * width / height);
                    shapeDrawable.setIntrinsicHeight(AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1]);
                } else {
                    shapeDrawable.setIntrinsicWidth(AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0]);
                    shapeDrawable.setIntrinsicHeight(AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0] * height / width);
                }
            }
        }


        // Before Android 10 the placeholder is always white; from Android 10 on it follows the
        // system dark mode and is black when dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (AndroidUtils.isDarkMode(ApplicationDelegate.getContext())) {
                shapeDrawable.getPaint().setColor(Color.BLACK);
            } else {
                shapeDrawable.getPaint().setColor(Color.WHITE);
            }
        } else {
            shapeDrawable.getPaint().setColor(Color.WHITE);

        }

        return shapeDrawable;
    }

    /**
     * get default name without file name
     */
    public static String getDefaultFileName(BinderPage page) {

        // A null page, and codes not listed here such as 40 or 80, give an empty string rather
        // than null.
        String string = "";
        if (page == null) {
            return "";
        }
        int type = page.getType();
        if (type == 60) {
            string = ApplicationDelegate.getString(R.string.Web_Page);
        } else if (type == 0) {
            string = ApplicationDelegate.getString(R.string.Whiteboard);
        } else if (type == 20) {
            string = ApplicationDelegate.getString(R.string.Note);
        } else if (type == 10) {
            string = ApplicationDelegate.getString(R.string.Image_File);
        } else if (type == 30) {
            string = ApplicationDelegate.getString(R.string.Video_File);
        } else if (type == 50) {
            string = ApplicationDelegate.getString(R.string.PDF_File);
        } else if (type == 70) {
            string = ApplicationDelegate.getString(R.string.Clip_File);
        } else if (type == 90) {
            string = ApplicationDelegate.getString(R.string.Location);
        }
        return string;
    }

    /**
     * get geo location Address
     */
    public static String getGeoLocationAddress(BinderPage page) {
        if (page == null) {
            return null;
        }

        // Only type 90 pages carry a location; other types give null without logging.
        if (page.getType() != 90) {
            return null;
        }

        Map<String, String> pageTags = page.getPageTags();
        if (pageTags == null) {
            Log.e(LOG_TAG, "page.getPageTags() null ");
            return null;
        }

        // The geo_location tag holds JSON text; a missing tag, unparsable JSON or an absent
        // address entry all give null.
        String tagValue = pageTags.get("geo_location");
        if (TextUtils.isEmpty(tagValue)) {
            Log.e(LOG_TAG, "getLocation() geoLocation null ");
            return null;
        }

        Map<String, Object> map = JSONUtil.parse(tagValue);
        if (map == null) {
            Log.e(LOG_TAG, "getLocation() map null ");
            return null;
        }
        String address = (String) map.get("address");
        return address;
    }

    /**
     * get geo location default file name
     */
    public static String getGeoLocationFileDefaultName(ImageProcessor.BitmapInfo info, Context context) {
        // Reads the geo_location tag from the processed bitmap's tags rather than from a page,
        // then does the same JSON address lookup as getGeoLocationAddress.
        String tagValue = info.tags.get("geo_location");
        String address = null;
        if (tagValue != null) {
            Map<String, Object> map = JSONUtil.parse(tagValue);
            if (map != null) {
                address = (String) map.get("address");
            }
        }
        // Without a usable address, the name becomes the localized Location label in square
        // brackets.
        String result = "[" + context.getString(R.string.Location) + "]";
        if (!TextUtils.isEmpty(address)) {
            result = address;
        }

        return result;
    }

    /**
     * whether the annotation is available
     */
    public static boolean isAnnotationAvailable(BinderPage page) {
        if (page == null) {
            return false;
        }
        int type = page.getType();
        // Annotation is refused for these type codes; type 20 is allowed except for the documents
        // checked next.
        boolean res = type == 70
                || type == 40
                || type == 60
                || type == 30
                || type == 80
                || type == 90;
        String originalDocumentName = page.getOriginalDocumentName();
        // A type 20 page whose original document name ends in .eml or .html cannot be annotated,
        // whatever the list above says.
        if (type == 20 && originalDocumentName != null
                && (originalDocumentName.endsWith(".eml") || originalDocumentName.endsWith(".html"))) {
            return false;
        }
        return !res;

    }

    /**
     * Finds the name shown for a page or file, returning null for null input or for any other
     * EntityBase subclass.
     */
    public static String getPageName(EntityBase entity) {
        String name = null;
        if (entity == null) {
            return null;
        }
        if (entity instanceof BinderPage) {
            final BinderPage page = (BinderPage) entity;
            // A page inside a file takes the file's name; only a page without a file uses its own
            // name.
            BinderFile file = page.getFile();
            if (file != null) {
                name = file.getName();
            } else {
                name = page.getName();
            }

            // An empty name falls back to the type-based label, which may itself be empty.
            if (TextUtils.isEmpty(name)) {
                name = BinderPageUtil.getDefaultFileName(page);
            }
        } else if (entity instanceof BinderFile) {
            final BinderFile file = (BinderFile) entity;
            name = file.getName();
            if (TextUtils.isEmpty(name)) {
                // For a file, the label comes from its first page.
                name = BinderPageUtil.getDefaultFileName(file.getFirstPage());
            }
        }
        return name;
    }

    /**
     * map the page type to a short file type string
     */
    public static String getSortFileType(BinderPage page) {
        // Each code maps to a fixed string that is independent of getDefaultFileName's labels;
        // unlisted codes fall through to UNKNOWN.
        if (page != null) {
            int type = page.getType();
            if (type == 60) {
                return "URL";
            } else if (type == 0) {
                return "WHITEBOARD";
            } else if (type == 20) {
                return "WEB";
            } else if (type == 10) {
                return "IMAGE";
            } else if (type == 30) {
                return "VIDEO";
            } else if (type == 50) {
                return "PDF";
            } else if (type == 70) {
                return "NOTE";
            } else if (type == 90) {
                return "GEO";
            } else if (type == 40) {
                return "AUDIO";
            }
        }

        return InnerFileType.UNKNOWN;
    }

    /**
     * whether it is first page
     */
    public static boolean isFirstPage(BinderPage page) {
        // A page with no file counts as its own first page; otherwise it is compared with the
        // file's first page through isSameBinderPage.
        BinderFile file = page.getFile();
        if (file != null) {
            return isSameBinderPage(page, file.getFirstPage());
        }
        return true;
    }


    /**
     * whether the crop is available
     */
    public static boolean isCropAvailable(BinderPage page) {
        if (page == null) {
            return false;
        }

        // Crop is offered only for type 60.
        int type = page.getType();
        return type == 60;
    }

    /**
     * whether is drawable
     */
    public static boolean isDrawable(BinderPage page) {
        if (page == null) {
            return false;
        }
        int type = page.getType();
        // Only these three types get their annotation elements drawn in drawPage.
        return type == 0
                || type == 10
                || type == 50;
    }

    /**
     * whether laser is available
     */
    public static boolean isLaserAvailable(BinderPage page) {
        if (page == null) {
            return false;
        }

        int type = page.getType();
        // The exclusion list is canRotate's without type 0 and without the GIF check, so type 0
        // and GIF pages of allowed types may use the laser.
        boolean result = type == 70
                || type == 40 || type == 60
                || type == 20 || type == 30
                || type == 80 || type == 90;
        return !result;
    }

    /**
     * whether original image uploaded by client
     */
    public static boolean isOriginalImageUploadedByClient(BinderPage page) {
        return page.isOriginalResourceUploadedByClient();
    }

    /**
     * whether page is ready
     */
    public static boolean isReady(BinderPage page) {
        if (page == null) {
            return false;
        }

        int type = page.getType();
        // Types 20, 30, 40 and 70 are ready once a vector path exists; 10 and 50 need a background
        // path; any other type counts as ready at once.
        switch (type) {
            case 20:
            case 30:
            case 40:
            case 70:
                String path = page.getVectorPath();
                if (path == null || path.isEmpty()) {
                    return false;
                }
                break;
            case 10:
                path = page.getBackgroundPath();
                if (ext.org.apache.commons.lang3.StringUtils.isEmpty(path)) {
                    return false;
                }
                break;
            case 50:
                path = page.getBackgroundPath();
                if (ext.org.apache.commons.lang3.StringUtils.isEmpty(path)) {
                    return false;
                }
                break;
            default:
                return true;
        }
        return true;
    }

    public static boolean isSameBinderPage(BinderPage p1, BinderPage p2) {
        // A null on either side never matches, even when both are null.
        if (p2 == null || p1 == null) {
            return false;
        }
        if (p1 == p2) {
            return true;
        }
        // Distinct objects match only when both have non-empty ids that are equal; two pages with
        // empty ids are never the same.
        if (!ext.org.apache.commons.lang3.StringUtils.isEmpty(p1.getId())
                && !ext.org.apache.commons.lang3.StringUtils.isEmpty(p2.getId())) {
            return p1.getId().equals(p2.getId());
        }
        return false;
    }


    /**
     * whether the entity is web note or not
     */
    public static boolean isWebNote(EntityBase entity) {
        if (entity == null) {
            return false;
        }
        if (entity instanceof BinderPage) {
            BinderPage page = (BinderPage) entity;
            BinderFile file = page.getFile();
            // A page or file counts as a web note when its type (for a file, its first page's
            // type) is 20 and the file has no original resource.
            boolean hasOriginalResource = file != null && file.hasOriginalResource();
            return page.getType() == 20 && !hasOriginalResource;
        } else if (entity instanceof BinderFile) {
            BinderFile file = (BinderFile) entity;
            final boolean hasOriginalResource = file != null && file.hasOriginalResource();
            final BinderPage firstPage = file.getFirstPage();
            // A file with no first page is not a web note.
            if (firstPage != null) {
                return firstPage.getType() == 20 && !hasOriginalResource;
            }
        }
        return false;

    }

    public static void onCopyAddress(BinderPage page) {
        if (page == null) {
            return;
        }
        // Nothing is copied or shown when there is no address; otherwise the address goes to the
        // clipboard and a success toast follows.
        String address = getGeoLocationAddress(page);
        if (address == null) {
            return;
        }
        ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), address);
        UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
    }

    /**
     * Returns a bitmap of the page, with its annotations drawn when drawElements is true, or null
     * when inputs are missing, the page is not ready, or drawing throws.
     */
    public static Bitmap renderPage(PageElementsDataProvider dataProvider, BinderPage page, boolean drawElements) {
        if (dataProvider == null || page == null) {
            return null;
        }
        Bitmap thumbnailBmp = null;

        // Type 0 has no background file, so a blank white bitmap of the page size is created
        // instead.
        if (page.getType() == 0) {
            try {
                thumbnailBmp = Bitmap.createBitmap((int) page.getWidth(), (int) page.getHeight(), Bitmap.Config.ARGB_8888);
                thumbnailBmp.eraseColor(Color.WHITE);
                drawPage(thumbnailBmp, dataProvider, page, drawElements);
            } catch (Throwable e) {
                Log.e(LOG_TAG, "Error when draw image.{}", e);
                thumbnailBmp = null;
            }
        } else {
            // requires a background path and a ready page
            String path = page.getBackgroundPath();
            // Other types need a decoded background image, so they stop early when the path is
            // empty or isReady reports that the page's files are not there.
            if (TextUtils.isEmpty(path) || !isReady(page)) {
                return null;
            }

            try {
                // Decodes the background at the page's width and height before annotations are
                // drawn on top.
                thumbnailBmp = ImageUtil.decodeFile(path, (int) page.getWidth(), (int) page.getHeight(), true);
                drawPage(thumbnailBmp, dataProvider, page, drawElements);
            } catch (Throwable e) {
                Log.e(LOG_TAG, "Error when draw image.{}", e);
                thumbnailBmp = null;
            }
        }
        return thumbnailBmp;
    }

    /**
     * draw page
     */
    private static void drawPage(Bitmap image, PageElementsDataProvider helper, BinderPage page, boolean drawElements) {
        // A null bitmap, such as one from a failed decode, leaves nothing to draw.
        if (image == null) {
            return;
        }
        if (page == null || helper == null) {
            return;
        }
        Canvas canvas = new Canvas(image);
        // Elements are fetched and drawn only for types that isDrawable accepts, and only when the
        // caller asks for them.
        if (BinderPageUtil.isDrawable(page)) {
            // get page elements
            if (drawElements) {
                List<BinderPageElement> elementList = helper.getPageElements(page);
                if (elementList != null) {
                    for (BinderPageElement e : elementList) {
                        drawElement(canvas, e);
                    }
                }
            }
        }
        // rotate canvas
        long rotationDegree = page.getRotation() % 360;
        if (rotationDegree != 0) {
            canvas.rotate(rotationDegree);
        }
    }

    /**
     * check if the page has annotations
     */
    public static boolean hasAnnotations(PageElementsDataProvider helper, BinderPage page) {
        // True only when the helper returns at least one element for the page; a null helper or
        // page gives false.
        return helper != null && page != null && helper.getPageElements(page).size() > 0 ? true : false;
    }

    /**
     * check if any of the pages has annotations
     */
    public static boolean hasAnnotations(PageElementsDataProvider helper, List<BinderPage> pageList) {
        if (helper != null && pageList != null) {
            // Stops at the first page that has elements.
            for (int i = 0; i < pageList.size(); i++) {
                if (hasAnnotations(helper, pageList.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void showOriginalResource(BinderPage page, ImageView imageView) {
        // Uses a page-sized placeholder from createWhiteboardHolder.
        showOriginalResource(page, imageView, createWhiteboardHolder(page));
    }

    public static void showOriginalResource(final BinderPage page, ImageView imageView, Drawable drawable) {
        if (page == null || imageView == null) {
            return;
        }
        // The key joins object id, page id and thumbnail sequence, so a new thumbnail sequence
        // forces a reload while an unchanged key skips all work.
        final String key = String.format("%s/%s/%s", page.getObjectId(), page.getId(), page.getThumbnailSequence());

        // The key stored on the view under glide_image_view_tag records what the view already
        // shows or is loading; a match returns early without resetting the placeholder.
        String oldKey = (String) imageView.getTag(R.id.glide_image_view_tag);
        if (!TextUtils.isEmpty(oldKey) && !TextUtils.isEmpty(key)
                && TextUtils.equals(oldKey, key)) {
            return;
        }
        // Storing the key before the download starts lets the callback tell whether the view still
        // belongs to this page.
        imageView.setTag(R.id.glide_image_view_tag, key);

        final Drawable placeholder = drawable;
        imageView.setImageDrawable(placeholder);

        // Download progress and errors are ignored, so on failure the placeholder stays.
        page.downloadOriginalImage(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String fileName, long downloadedBytes, long totalBytes) {
            }

            @Override
            public void onComplete(String fileName, String toFile) {
                // A view rebound to a different key in the meantime is left alone, so a late
                // download does not overwrite it.
                if (null != imageView && TextUtils.equals(key, (String) imageView.getTag(R.id.glide_image_view_tag))) {

                    // The downloaded file is loaded as a GIF, centred inside the view, with
                    // PageThumbKey as Glide's signature and a cross-fade from the placeholder.
                    RequestBuilder<GifDrawable> requestBuilder = Glide
                            .with(ApplicationDelegate.getContext())
                            .asGif()
                            .load(toFile);

                    RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE);
                    requestBuilder.apply(RequestOptions
                            .signatureOf(PageThumbKey.obtain(page))
                            .centerInside().placeholder(placeholder)
                            .centerInside()).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
                }
            }

            @Override
            public void onError(String fileName, int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * Only these type codes may be saved; other types and a null page give false.
     */
    public static boolean canSaveToAlbum(BinderPage page) {
        if (page == null) {
            return false;
        }
        int type = page.getType();
        return type == 10 || type == 30
                || type == 70
                || type == 20 || type == 50
                || type == 0;
    }

    /**
     * draw element on canvas
     */
    private static void drawElement(final Canvas canvas, final BinderPageElement pageElement) {
        // Parses the element's SVG tag and draws each resulting shape onto the canvas in order.
        if (pageElement == null) {
            return;
        }
        List<SvgElement> renderList;
        try {
            renderList = SvgParser.parse(pageElement.getSvgTag()).getElements();
            for (SvgElement src : renderList) {
                // Edit operations in this callback do nothing and canDeleteElement always answers
                // true; only resource-path lookups reach the page element, whose result or error
                // is passed back to the caller.
                src.setModelCallback(new ModelCallback() {
                    @Override
                    public void deleteElement(String elementId, int resourceCount, Interactor.Callback<Void> callback) {

                    }

                    @Override
                    public void updateElement(String elementId, String tag, int index, List<String> names, List<String> values, Interactor.Callback<Void> callback) {

                    }

                    @Override
                    public void createElement(String elementId, String resourceId, int resourceCount, List<String> names, List<String> values, Interactor.Callback<Void> callback) {

                    }

                    @Override
                    public boolean canDeleteElement(String elementId) {
                        return true;
                    }

                    @Override
                    public void getResourcePath(String elementId, String resourceId, final Interactor.Callback<String> callback) {
                        pageElement.fetchResourcePath(resourceId, new Interactor.Callback<String>() {
                            @Override
                            public void onCompleted(String s) {
                                callback.onCompleted(s);
                            }

                            @Override
                            public void onError(int i, String s) {
                                Log.e(LOG_TAG, "fetchResourcePath: onError() called with: errorCode = {}, message = {}", i, s);
                                callback.onError(i, s);
                            }
                        });
                    }
                });
                // Each parsed shape gets the page element's id as its unique id.
                src.setUniqueId(pageElement.getId());
                // Resource loading is started but its outcome is ignored, and draw runs right
                // after without waiting for it.
                src.loadResources(new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {

                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });
                src.draw(canvas);
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the page overload, the given size is used as is with no thumbnail cap; zero on either
     * side gives null, while negative values pass through.
     */
    public static Drawable createWhiteboardHolder(int width, int height) {
        if (width == 0 || height == 0) {
            return null;
        }
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.setIntrinsicWidth(width);
        shapeDrawable.setIntrinsicHeight(height);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (AndroidUtils.isDarkMode(ApplicationDelegate.getContext())) {
                shapeDrawable.getPaint().setColor(Color.BLACK);
            } else {
                shapeDrawable.getPaint().setColor(Color.WHITE);
            }
        } else {
            shapeDrawable.getPaint().setColor(Color.WHITE);
        }

        return shapeDrawable;
    }
}
