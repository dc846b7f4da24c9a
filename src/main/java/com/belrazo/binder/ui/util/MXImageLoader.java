/*
 * Builds Glide requests that put images into ImageViews from strings, Android Uris, files and
 * drawable resources, with choices for placeholder, error image, size override, scale type,
 * transformation and memory caching. The short overloads fill in defaults and pass everything down
 * to a few full load methods, which set each option and start the request with a shared
 * cross-fade. Page thumbnails and member avatars are fetched through download listeners first, and
 * only then handed to Glide. A key stored on the view under R.id.glide_image_view_tag is checked
 * again when a download ends, so a view that was rebound in the meantime does not get the old
 * image. Most requests run on the application context, so no activity or fragment lifecycle stops
 * them.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.interactor.BrandingInteractorImpl;
import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PageThumbKey;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.drawable.AvatarPlaceholder;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.AvatarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;
import com.belrazo.util.Log;

import java.io.File;

/**
 * <p>
 * This is a wrapper for loading image resource.
 */
public class MXImageLoader {

    /**
     * Tag passed to every Log.e call in this class.
     */
    private final static String LOG_TAG = MXImageLoader.class.getSimpleName();
    /**
     * One factory is shared by every request that asks for a cross-fade. With cross-fade enabled,
     * the drawable shown before fades out while the new image fades in, instead of staying drawn
     * underneath it.
     */
    private static DrawableCrossFadeFactory crossFadeFactory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private MXImageLoader() {}

    /**
     * Returns a key that is equal on every call, and Glide adds it to the cache key of each
     * request that uses it. Changing the string means entries cached under the old value no longer
     * match. It is used by loadAvatar(AvatarView, int, String) and by the two Activity overloads
     * at the end.
     */
    public static Key getImageResourceSignature() {
        return new ObjectKey("image_v2");
    }

    /**
     * Uses the memory cache, sets the size override and passes CENTER_INSIDE down the overload
     * chain.
     */
    public static void load(String uri, int resId, int placeholderId, int width, int height, ImageView target) {
        load(uri, resId, placeholderId, width, height, target, false, true);
    }

    /**
     * Returns without loading when the view belongs to a destroyed Activity, because Glide refuses
     * to start a load for one. The transforms run in order: the image is cropped to the view's
     * bounds first, and then the corners of the cropped result are rounded. Glide.with(imageView)
     * ties the request to that view's host lifecycle.
     */
    public static void loadRoundImage(String uri, ImageView imageView, int radius) {
        Context context = imageView.getContext();
        if(context instanceof Activity && ((Activity)context).isDestroyed()) return;
        RequestOptions options = new RequestOptions();
        options.transform(new CenterCrop(), new RoundedCorners(radius));
        Glide.with(imageView).load(uri).apply(options).into(imageView);
    }

    /**
     * CENTER_INSIDE is the default scale type for callers that don't give one.
     */
    public static void load(String uri, int resId, int placeholderId, int width, int height, ImageView target, boolean skipMemoryCache, boolean overrideSize) {
        load(uri, resId, placeholderId, width, height, target, skipMemoryCache, overrideSize, ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * display resource file
     *
     * @param resId
     * @param target
     */
    public static void loadResource(ImageView target, int resId) {
        // Loads with the memory cache enabled.
        loadResource(target, resId, false);
    }

    public static void loadResource(ImageView target, int resId, boolean skipMemoryCache) {
        // Passes 0 as the placeholder id.
        loadResource(target, resId, 0, skipMemoryCache);
    }

    /**
     * Disk caching is off for local resources, and the caller chooses about memory caching.
     * dontTransform stops Glide from adding its automatic transform that is based on the
     * ImageView's scale type. The application context keeps the request alive even after the
     * screen that started it goes away, until the target is cleared or reused.
     */
    public static void loadResource(ImageView target, int resId, int placeHolderResId, boolean skipMemoryCache) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).dontTransform().placeholder(placeHolderResId).skipMemoryCache(skipMemoryCache);
        Glide.with(ApplicationDelegate.getContext())
                .load(resId)
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                .into(target);
    }

    /**
     * Loads with the memory cache enabled and the default avatar drawable.
     */
    public static void loadAvatar2x(ImageView target, String uri) {
        loadAvatar2x(target, uri, false);
    }

    /**
     * user_default_avatar2 serves as both the error image and the placeholder. The image is
     * decoded at no more than MAX_IMG_SIZE_USER_AVATAR, which holds the width at index 0 and the
     * height at index 1.
     */
    public static void loadRosterAvatar(ImageView target, String uri) {
        int resId = R.drawable.user_default_avatar2;
        load(uri, resId, resId, AppDefs.MAX_IMG_SIZE_USER_AVATAR[0], AppDefs.MAX_IMG_SIZE_USER_AVATAR[1], target, false, true);
    }

    /**
     * Load user avatar
     *
     * @param target
     * @param uri
     */
    public static void loadAvatar(ImageView target, String uri) {
        // Loads with the memory cache enabled.
        loadAvatar(target, uri, false);
    }

    /**
     * When uri is null or empty, the placeholder drawable itself becomes the model, so Glide shows
     * it directly instead of failing. skipMemoryCache(true) makes each call skip the memory cache.
     * The image gets corners rounded to 4dp, which UIDevice.dip2px converts to pixels for the
     * current screen density.
     */
    public static void loadAvatar(AvatarView target, AvatarPlaceholder placeholder, String uri) {
        RequestBuilder<Drawable> builder = Glide.with(ApplicationDelegate.getContext())
                .load(TextUtils.isEmpty(uri) ? placeholder : uri).skipMemoryCache(true);
        RequestOptions options = RequestOptions.placeholderOf(placeholder).error(placeholder);
        builder.apply(RequestOptions
                .bitmapTransform(new RoundedCorners(UIDevice.dip2px(ApplicationDelegate.getContext(), 4)))).into(target);
    }

    /**
     * Loads without a custom transformation.
     */
    public static void loadAvatar(AvatarView target, AvatarPlaceholder placeholder, int resId) {
        loadAvatar(target, placeholder, resId, null);
    }

    /**
     * With a transformation, the resource is run through it. Without one, dontTransform stops
     * Glide from choosing a transform from the view's scale type. In both branches the disk cache
     * is skipped and the placeholder drawable shows until the resource is ready.
     */
    public static void loadAvatar(AvatarView target, AvatarPlaceholder placeholder, int resId, Transformation transformation) {
        if (transformation != null) {
            Glide.with(ApplicationDelegate.getContext())
                    .load(resId)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                            .transform(transformation).placeholder(placeholder))
                    .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                    .into(target);
        } else {
            Glide.with(ApplicationDelegate.getContext())
                    .load(resId)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                            .placeholder(placeholder).dontTransform())
                    .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                    .into(target);
        }
    }

    /**
     * Load user avatar
     *
     * @param target
     * @param resId
     * @param uri
     */
    public static void loadAvatar(AvatarView target, int resId, String uri) {
        // When uri is empty, resId becomes the model. The fixed signature from
        // getImageResourceSignature goes into the cache key, so entries stay valid until that
        // string changes. Corners are rounded to 4dp, as in the placeholder overload.
        RequestBuilder<Drawable> builder = Glide.with(ApplicationDelegate.getContext())
                .load(TextUtils.isEmpty(uri) ? resId : uri)
                .signature(getImageResourceSignature());
        RequestOptions options = RequestOptions.placeholderOf(resId).error(resId);
        builder.apply(RequestOptions
                .bitmapTransform(new RoundedCorners(UIDevice.dip2px(ApplicationDelegate.getContext(), 4)))).into(target);
    }

    /**
     * Loads uri and skips the memory cache on every call. The AvatarPlaceholder drawable is shown
     * while the request runs.
     */
    public static void loadCircleAvatar(AvatarView target, AvatarPlaceholder placeholder, String uri) {
        RequestBuilder<Drawable> builder = Glide.with(ApplicationDelegate.getContext())
                .load(uri).skipMemoryCache(true);
        RequestOptions.circleCropTransform();
        builder.apply(RequestOptions.placeholderOf(placeholder)).into(target);
    }

    /**
     * Same as the overload above, but with a resource id as the placeholder and with the memory
     * cache enabled.
     */
    public static void loadCircleAvatar(AvatarView target, int resId, String uri) {
        RequestBuilder<Drawable> builder = Glide.with(ApplicationDelegate.getContext())
                .load(uri);
        RequestOptions.circleCropTransform();
        builder.apply(RequestOptions.placeholderOf(resId)).into(target);
    }

    /**
     * load remote uri
     *
     * @param uri
     * @param resId
     * @param placeholderId
     * @param width
     * @param height
     * @param target
     * @param skipMemoryCache
     * @param overrideSize
     * @param scaleType
     */
    public static void load(String uri, int resId, int placeholderId, int width, int height,
                            ImageView target, boolean skipMemoryCache,
                            boolean overrideSize, ImageView.ScaleType scaleType) {
        // Passes a null transformation to the full String overload.
        load(uri, resId, placeholderId, width, height, target, skipMemoryCache, overrideSize, null, scaleType);
    }


    /**
     * load remote uri
     *
     * @param uri
     * @param resId
     * @param placeholderId
     * @param width
     * @param height
     * @param target
     * @param skipMemoryCache
     * @param overrideSize
     * @param transformation
     * @param scaleType
     */
    public static void load(String uri, int resId, int placeholderId, int width, int height,
                            ImageView target, boolean skipMemoryCache,
                            boolean overrideSize, Transformation transformation, ImageView.ScaleType scaleType) {
        // A null target logs an error and returns without starting a request.
        if (target == null) {
            Log.e(LOG_TAG, "target is null");
            return;
        }
        RequestOptions options = new RequestOptions();
        // DiskCacheStrategy.NONE means the result is neither read from nor written to the disk
        // cache, so each load decodes the source again. Memory caching follows the caller's flag.
        options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(skipMemoryCache);
        // Only positive ids are applied, so 0 or a negative value leaves no error image or no
        // placeholder. For example, loadRosterAvatar passes user_default_avatar2 for both.
        if (resId > 0) {
            options.error(resId);
        }
        if (placeholderId > 0) {
            options.placeholder(placeholderId);
        }
        // The override is in pixels, for example the MAX_IMG_SIZE_USER_AVATAR pair. Without it,
        // Glide sizes the decode from the view's measured size.
        if (overrideSize) {
            options.override(width, height);
        }
        // Picks the options call from the scale type: CENTER_INSIDE, CENTER_CROP and FIT_XY each
        // map to one call, with FIT_XY mapped to fitCenter. Any other scale type, including null,
        // adds nothing at this step.
        if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            options.centerInside();
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            options.centerCrop();
        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            options.fitCenter();
        }
        // A caller's transformation is applied to the options; when there is none, dontTransform
        // is set instead.
        if (transformation != null) {
            options.transform(transformation);
        } else {
            options.dontTransform();
        }
        // Starts the request on the application context with the shared cross-fade, so the new
        // image fades over the placeholder.
        Glide.with(ApplicationDelegate.getContext())
                .load(uri)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                .into(target);
    }

    /**
     * load local uri
     *
     * @param uri
     * @param resId
     * @param placeholderId
     * @param width
     * @param height
     * @param target
     * @param skipMemoryCache
     * @param overrideSize
     * @param scaleType
     */
    public static void load(Uri uri, int resId, int placeholderId, int width, int height,
                            ImageView target, boolean skipMemoryCache,
                            boolean overrideSize, ImageView.ScaleType scaleType) {
        // Passes a null transformation to the full Uri overload.
        load(uri, resId, placeholderId, width, height, target, skipMemoryCache, overrideSize, null, scaleType);
    }

    /**
     * load local uri
     *
     * @param uri
     * @param resId
     * @param placeholderId
     * @param width
     * @param height
     * @param target
     * @param skipMemoryCache
     * @param overrideSize
     * @param transformation
     * @param scaleType
     */
    public static void load(Uri uri, int resId, int placeholderId, int width, int height,
                            ImageView target, boolean skipMemoryCache,
                            boolean overrideSize, Transformation transformation, ImageView.ScaleType scaleType) {
        // Same steps as the full String overload; only the model passed to Glide is an Android
        // Uri.
        if (target == null) {
            Log.e(LOG_TAG, "target is null");
            return;
        }
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(skipMemoryCache);
        if (resId > 0) {
            options.error(resId);
        }
        if (placeholderId > 0) {
            options.placeholder(placeholderId);
        }
        if (overrideSize) {
            options.override(width, height);
        }
        if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            options.centerInside();
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            options.centerCrop();
        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            options.fitCenter();
        }
        if (transformation != null) {
            options.transform(transformation);
        } else {
            options.dontTransform();
        }
        // The request starts on the application context, so it is not tied to an activity
        // lifecycle.
        Glide.with(ApplicationDelegate.getContext()).load(uri).apply(options)
                .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory)).into(target);
    }

    /**
     * load local uri
     *
     * @param uri
     * @param error
     * @param placeholder
     * @param width
     * @param height
     * @param target
     * @param skipMemoryCache
     * @param overrideSize
     * @param transformation
     * @param scaleType
     */
    public static void load(Uri uri, Drawable error, Drawable placeholder, int width, int height,
                            ImageView target,
                            boolean skipMemoryCache, boolean overrideSize, Transformation transformation, ImageView.ScaleType scaleType) {
        // Takes error and placeholder as Drawables, so null, not a zero id, means "none". The
        // other steps match the id-based overloads.
        if (target == null) {
            Log.e(LOG_TAG, "target is null");
            return;
        }
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(skipMemoryCache);
        if (error != null) {
            options.error(error);
        }
        if (placeholder != null) {
            options.placeholder(placeholder);
        }
        if (overrideSize) {
            options.override(width, height);
        }
        if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            options.centerInside();
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            options.centerCrop();
        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            options.fitCenter();
        }
        if (transformation != null) {
            options.transform(transformation);
        } else {
            options.dontTransform();
        }
        Glide.with(ApplicationDelegate.getContext()).load(uri).apply(options)
                .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory)).into(target);
    }

    /**
     * load uri
     *
     * @param uri
     * @param error
     * @param placeholder
     * @param target
     * @param skipMemoryCache
     * @param transformation
     * @param scaleType
     */
    public static void load(String uri, Drawable error, Drawable placeholder,
                            ImageView target,
                            boolean skipMemoryCache, Transformation transformation, ImageView.ScaleType scaleType) {
        // This overload has no size override, so Glide always sizes the image from the target
        // view.
        if (target == null) {
            Log.e(LOG_TAG, "target is null");
            return;
        }
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(skipMemoryCache);
        if (error != null) {
            options.error(error);
        }
        if (placeholder != null) {
            options.placeholder(placeholder);
        }
        if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            options.centerInside();
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            options.centerCrop();
        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            options.fitCenter();
        }
        if (transformation != null) {
            options.transform(transformation);
        } else {
            options.dontTransform();
        }
        Glide.with(ApplicationDelegate.getContext()).load(uri).apply(options)
                .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory)).into(target);
    }

    /**
     * Passing -1 for both sizes makes the placeholder take its size from the page.
     */
    public static void loadPageThumbnail(final BinderPage page, final ImageView target) {
        loadPageThumbnail(page, target, -1, -1);
    }

    /**
     * Shows a placeholder at once, downloads the thumbnail file, and only then loads it with
     * Glide.
     */
    public static void loadPageThumbnail(final BinderPage page, final ImageView target, int expectWidth, int expectHeight) {
        if (page == null)
            return;

        if (target == null)
            return;

        // The key joins object id, page id and thumbnail sequence; for example "b1", "p7" and 3
        // give "b1/p7/3". A new thumbnail sequence therefore gives a new key.
        final String key = String.format("%s/%s/%s", page.getObjectId(), page.getId(), page.getThumbnailSequence());
        String tagKey = (String) target.getTag(R.id.glide_image_view_tag);
        // If the view already carries this key, the same thumbnail is loading or shown, so the
        // method returns. Otherwise it stores the key, and that stored key is what the callback
        // checks later.
        if (TextUtils.isEmpty(tagKey) || TextUtils.isEmpty(key) || !TextUtils.equals(tagKey, key)) {
            target.setTag(R.id.glide_image_view_tag, key);
        } else {
            return;
        }
        final Drawable holder;
        // Both sizes must be zero or more to size the placeholder from them; zero counts, and -1
        // falls back to the page's own size.
        if (expectWidth >= 0 && expectHeight >= 0) {
            holder = BinderPageUtil.createWhiteboardHolder(expectWidth, expectHeight);
        } else {
            holder = BinderPageUtil.createWhiteboardHolder(page);
        }
        // Shows the placeholder right away, before the download, which finishes asynchronously.
        target.setImageDrawable(holder);
        // On API 29 and up in dark mode, turning force dark off for this view stops the system
        // from recoloring the thumbnail or its placeholder.
        if (Build.VERSION.SDK_INT >= 29) {
            if (AndroidUtils.isDarkMode(ApplicationDelegate.getContext())) {
                target.setForceDarkAllowed(false);
            }
        }
        // The listener runs when the download finishes. Its result is used only if the view still
        // carries this page's key.
        page.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String requestId, long bytesWritten, long totalSize) {
            }

            @Override
            public void onComplete(String requestId, String downloadPath) {
                // An empty path turns the placeholder white. The cast requires
                // createWhiteboardHolder to return a ShapeDrawable.
                if (TextUtils.isEmpty(downloadPath)) {
                    if (holder != null) {
                        ShapeDrawable shapeDrawable = (ShapeDrawable) holder;
                        shapeDrawable.getPaint().setColor(Color.WHITE);
                    }
                }
                String tagKey = null;
                if (target != null) {
                    tagKey = (String) target.getTag(R.id.glide_image_view_tag);
                }

                // If the view was rebound to another page during the download, its tag no longer
                // matches, and the old result is dropped.
                if (target != null && TextUtils.equals(key, tagKey)) {
                    RequestOptions options = new RequestOptions();
                    RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE);
                    // The PageThumbKey signature becomes part of the Glide cache key for this
                    // page's thumbnail.
                    options.signature(PageThumbKey.obtain(page));
                    options.placeholder(holder);
                    options.centerInside();
                    Glide.with(ApplicationDelegate.getContext())
                            .asDrawable()
                            .load(downloadPath)
                            .apply(options)
                            .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                            .into(target);
                }
            }

            // Errors are only logged, so the placeholder stays on the view.
            @Override
            public void onError(String requestId, int errCode, final String errMsg) {
                Log.e(LOG_TAG, "loadPageThumbnail failed with errorCode = {}, errorMessage = {}", errCode, errMsg);
            }
        });

    }

    /**
     * Passing -1 for both sizes skips the size override.
     */
    public static void loadPageThumbnailForSmallIcon(final BinderPage page, final ImageView target, int placeholderRes) {
        loadPageThumbnailForSmallIcon(page, target, -1, -1, placeholderRes);

    }

    /**
     * Unlike loadPageThumbnail, this method has no tag key: every call starts a download, and its
     * callback loads into the view without checking it.
     */
    public static void loadPageThumbnailForSmallIcon(final BinderPage page, final ImageView target, final int expectWidth, final int expectHeight, final int placeholderRes) {
        if (page == null || target == null)
            return;
        // Shows the placeholder resource at once, before the asynchronous download.
        target.setImageResource(placeholderRes);
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.NONE);
        // Crops to the view first, then rounds the corners with the dimen_6 size in pixels.
        options.transform(new CenterCrop(), new RoundedCorners(ApplicationDelegate.getDimen(R.dimen.dimen_6)));
        // The override needs both sizes to be strictly positive, so the -1 defaults and 0 leave
        // sizing to Glide.
        if (expectWidth > 0 && expectHeight > 0) {
            options.override(expectWidth, expectHeight);
        }
        if (placeholderRes > 0) {
            options.placeholder(placeholderRes);
        }
        RequestOptions.signatureOf(PageThumbKey.obtain(page)).centerInside();
        page.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String requestId, long bytesWritten, long totalSize) {
            }

            @Override
            public void onComplete(String requestId, String downloadPath) {
                // Uses the options built above, which are captured by the listener, and loads the
                // downloaded path with the cross-fade.
                if (target != null) {
                    Glide.with(ApplicationDelegate.getContext())
                            .asDrawable()
                            .load(downloadPath)
                            .apply(options)
                            .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                            .into(target);
                }
            }

            @Override
            public void onError(String requestId, int errCode, final String errMsg) {
                Log.e(LOG_TAG, "loadPageThumbnail failed with errorCode = {}, errorMessage = {}", errCode, errMsg);
            }
        });

    }

    /**
     * Load user avatar
     *
     * @param target
     * @param uri
     */
    public static void loadAvatar2x(final ImageView target, final String uri, boolean skipMemoryCache) {
        // user_default_avatar serves as both error image and placeholder, capped to
        // MAX_IMG_SIZE_USER_AVATAR.
        int resId = R.drawable.user_default_avatar;
        load(uri, resId, resId, AppDefs.MAX_IMG_SIZE_USER_AVATAR[0], AppDefs.MAX_IMG_SIZE_USER_AVATAR[1], target, skipMemoryCache, true);
    }

    /**
     * Load user avatar
     *
     * @param target
     * @param uri
     */
    public static void loadRosterAvatar(final ImageView target, int resId, final String uri) {
        // The caller's resId serves as both error image and placeholder.
        load(uri, resId, resId, AppDefs.MAX_IMG_SIZE_USER_AVATAR[0], AppDefs.MAX_IMG_SIZE_USER_AVATAR[1], target, false, true);
    }

    /**
     * Load user avatar
     *
     * @param target
     * @param uri
     */
    public static void loadAvatar(final ImageView target, final String uri, boolean skipMemoryCache) {
        // Builds the same request as loadAvatar2x with the same default drawable; only the
        // caller's memory-cache flag differs.
        int resId = R.drawable.user_default_avatar;
        load(uri, resId, resId, AppDefs.MAX_IMG_SIZE_USER_AVATAR[0], AppDefs.MAX_IMG_SIZE_USER_AVATAR[1], target, skipMemoryCache, true);
    }

    /**
     * Glide.with(target) binds the request to the view's host lifecycle. The placeholder is set on
     * the builder after the options are applied.
     */
    public static void loadRoundImage(final int resId, ImageView target, int radius, int placeholderId) {
        RequestOptions options = new RequestOptions();
        options.transform(new CenterCrop(), new RoundedCorners(radius));
        Glide.with(target).load(resId).apply(options).placeholder(placeholderId).into(target);
    }

    /**
     * Same as the resource overload, but the model is a string uri.
     */
    public static void loadRoundImage(String uri, ImageView target, int radius, int placeholderId) {
        RequestOptions options = new RequestOptions();
        options.transform(new CenterCrop(), new RoundedCorners(radius));
        Glide.with(target).load(uri).apply(options).placeholder(placeholderId).into(target);
    }

    /**
     * The group comes from MEPCoreManager; feed and member are only checked for null. The view
     * first shows the group cover placeholder with the organization initials in white.
     */
    public static void loadGroupCover(DecoratedFeed feed, BinderMember member, MXAvatarImageView target) {
        if (feed != null && member != null) {
            GroupObject groupObject = MEPCoreManager.getInstance().getGroupManager().getGroupObject();
            if (target != null) {
                int coverColor = Color.WHITE;
                target.setInitialsTextColor(coverColor);
                target.setAvatarDrawable(MXCoverViewHelper.getGroupCoverPlaceholder(groupObject), CoreStringUtil.getOrgInitials(groupObject));
            }
            // groupObject is used without a null check here, so a null group would throw at this
            // point.
            final String groupId = groupObject.getGroupId();
            String tagKey = target != null ? (String) target.getTag(R.id.glide_image_view_tag) : null;
            // The logo is downloaded only if the caller has already tagged the view with this
            // group id. Otherwise the placeholder cover stays.
            if (!TextUtils.isEmpty(tagKey) && !TextUtils.isEmpty(groupId) && TextUtils.equals(tagKey, groupId)) {
                new BrandingInteractorImpl().downloadColoredSquareMainLogo(new EntityBase.OnDownloadListener() {
                    @Override
                    public void onComplete(String requestId, String filePath) {
                        // Checks the tag again on completion, so a view reused for something else
                        // keeps its new content.
                        if (target != null && TextUtils.equals(groupId, (String) target.getTag(R.id.glide_image_view_tag))) {
                            target.setAvatarPicture(filePath, null);
                        }
                    }

                    @Override
                    public void onProgressUpdate(String requestId, long bytesWritten, long totalSize) {
                    }

                    // Errors are ignored, which leaves the placeholder cover and initials in
                    // place.
                    @Override
                    public void onError(String requestId, int errCode, String errMsg) {
                    }
                });
            }
        }
    }

    /**
     * Load user avatar
     *
     * @param target
     * @param member
     */
    public static void loadBinderMemberAvatar(final DecoratedFeed decoratedFeed, final BinderMember member, final MXAvatarImageView target) {
        // target is not null-checked before getTag below, so callers must pass a non-null view.
        if (decoratedFeed == null) return;
        if (member == null) return;

        // Builds a key from the feed's object id, feed id and member picture sequence, for example
        // "b1/f9/2".
        final String key = String.format("%s/%s/%s", decoratedFeed.getOriginalFeed().getObjectId(), decoratedFeed.getOriginalFeed().getId(), member.getPictureSequence());
        String tagKey = (String) target.getTag(R.id.glide_image_view_tag);
        // Unlike loadPageThumbnail, this method never sets the tag. It returns unless the caller
        // has already tagged the view with this exact key.
        if (TextUtils.isEmpty(tagKey) || TextUtils.isEmpty(key) || !TextUtils.equals(tagKey, key)) {
            return;
        }

        // Downloads the member's 2x avatar, then checks the tag again before showing it.
        UserAvatarUtil.downloadAvatar2x(member, new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String requestId, long bytesWritten, long totalSize) {
            }

            @Override
            public void onComplete(String requestId, String downloadPath) {
                // Shows the downloaded picture, with the member's initials from UserNameUtil. If
                // the tag changed during the download, the result is dropped.
                if (target != null && TextUtils.equals(key, (String) target.getTag(R.id.glide_image_view_tag))) {
                    target.setAvatarPicture(downloadPath, UserNameUtil.getInitials(member));
                }
            }

            // Errors are ignored, so the view keeps whatever it showed before.
            @Override
            public void onError(String requestId, int errCode, final String errMsg) {

            }
        });
    }

    /**
     * Ties the request to the Activity's lifecycle and adds the fixed signature before the
     * caller's options. Glide's apply copies a signature that is set in those options, so it would
     * replace the fixed one.
     */
    public static void load(Activity activity, int resId, BaseRequestOptions<?> options, ImageView target) {
        Glide.with(activity).load(resId).signature(getImageResourceSignature()).apply(options).into(target);
    }

    /**
     * Same as the resource overload, with a File as the model.
     */
    public static void load(Activity activity, File file, BaseRequestOptions<?> options, ImageView target) {
        Glide.with(activity).load(file).signature(getImageResourceSignature()).apply(options).into(target);
    }
}
