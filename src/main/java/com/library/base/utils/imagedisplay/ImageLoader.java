/*
 * Static helpers that start Glide loads into ImageViews, always through the application context
 * from AppGlobals. Each loader builds a request with placeholder, fallback and error drawables,
 * center cropping and a disk cache strategy, and catches any exception by printing its stack
 * trace. Banner and avatar loaders use fixed drawables. The generic loadImageWithPlaceholder
 * screens the model with isLoadable, sends GIF URLs to loadGif and maps placeholder codes. Rounded
 * loaders pair CenterCrop with AspectRoundedTransformation or GranularRoundedCorners, or use
 * RoundedTransformation. clearMemory and trimMemory pass straight through to Glide.
 */
package com.library.base.utils.imagedisplay;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.Util;
import com.bumptech.glide.request.RequestOptions;
import com.library.base.R;
import com.library.base.app.AppGlobals;

/**
 * 网络图片加载工具类
 */
public class ImageLoader {

    /**
     * Drawable used wherever a caller passes -1 as the placeholder.
     */
    private static final int defaultImage = R.drawable.icon_default_image;
    /**
     * Rejects an empty string model, and any model off the main thread. Null is not a
     * String, so it passes the string check.
     */
    private static boolean isLoadable(Object model) {
        if(!Util.isOnMainThread()) {
            return false;
        }

        if(model instanceof String && TextUtils.isEmpty((String) model)) {
            return false;
        }

        return true;
    }

    public static void clearMemory() {
        Glide.get(getContext()).clearMemory();
    }

    /**
     * Using the application context ties requests to the app's lifetime, not to an Activity or
     * Fragment.
     */
    private static Context getContext() {
        return AppGlobals.getContext();
    }

    private static boolean loadGifIfNeeded(String url, ImageView imageView) {
        // Case-sensitive suffix test: "a.gif" matches, "a.GIF" does not.
        if(null != url && url.endsWith("gif")) {
            loadGif(url, imageView);
            return true;
        }

        return false;
    }

    public static void loadBanner(String url, ImageView imageView) {


        try {


            // A null or empty URL shows the banner placeholder at once, with no crop or cache
            // settings.
            if(TextUtils.isEmpty(url)) {
                Glide.with(getContext()).load(R.drawable.img_placeholder_banner).into(imageView);
            } else {
                // DATA caches only the original downloaded data, so crops are recomputed from it.
                Glide.with(getContext()).load(url).centerCrop()
                        .placeholder(R.drawable.img_placeholder_banner)
                        .fallback(R.drawable.img_placeholder_banner)
                        .error(R.drawable.img_placeholder_banner)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(imageView);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void loadDoctorAvatar(String url, ImageView imageView) {

        try {


            if(TextUtils.isEmpty(url)) {
                // Without a URL the bundled doctor avatar is cropped and rounded by 6 dp; ALL
                // caches both source and result.
                Glide.with(getContext()).load(R.drawable.img_avatar_doctor)
                        .transform(new CenterCrop(), new AspectRoundedTransformation(6))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
            } else {
                Glide.with(getContext()).load(url)
                        .placeholder(R.drawable.img_placeholder_doctor)
                        .fallback(R.drawable.img_placeholder_doctor)
                        .error(R.drawable.img_placeholder_doctor)
                        .dontAnimate()
                        .transform(new CenterCrop(), new AspectRoundedTransformation(6))
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(imageView);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }


    }

    public static void loadDoctorAvatarRounded(String url, ImageView imageView) {

        try {


            if(TextUtils.isEmpty(url)) {
                Glide.with(getContext()).load(R.drawable.img_avatar_doctor)
                        .transform(new CenterCrop(), new AspectRoundedTransformation(6))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
            } else {
                // GranularRoundedCorners(6,6,0,0) rounds only the top-left and top-right corners,
                // with radii in pixels rather than dp.
                Glide.with(getContext()).load(url)
                        .placeholder(R.drawable.img_placeholder_doctor)
                        .fallback(R.drawable.img_placeholder_doctor)
                        .error(R.drawable.img_placeholder_doctor)
                        .dontAnimate()
                        .transform(new CenterCrop(), new GranularRoundedCorners(6,6,0,0))
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(imageView);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }


    }

    public static void loadUserAvatar(String url, ImageView imageView) {


        try {


            if(TextUtils.isEmpty(url)) {
                // The default user avatar is shown without center cropping.
                Glide.with(getContext()).load(R.drawable.img_avatar_user)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
            } else {
                Glide.with(getContext()).load(url).centerCrop()
                        .placeholder(R.drawable.img_avatar_user)
                        .fallback(R.drawable.img_avatar_user)
                        .error(R.drawable.img_avatar_user)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(imageView);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }


    }

    private static void loadGif(String url, ImageView imageView) {
        if(!isLoadable(url)) {
            return;
        }
        try {
            // asGif decodes the URL as an animated GifDrawable with a cross-fade; no placeholder
            // or crop is set.
            RequestBuilder<GifDrawable> gifRequestBuilder = Glide.with(getContext())
                    .asGif();
            gifRequestBuilder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
            gifRequestBuilder.load( url );
            gifRequestBuilder.into(imageView);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Load image into given ImageView without a placeholder.
     * @param url url to load
     * @param imageView ImageView to load in
     */
    public static void loadImage(String url, ImageView imageView) {
        // Returns early on a null view; loadImageWithPlaceholder itself does no null check before
        // using it.
        if(null == imageView) return;
        loadImageWithPlaceholder(url, imageView, 0);
    }

    /**
     * Load image into given ImageView using Glide's caching mechanism.
     * @param uri uri to load
     * @param imageView ImageView to load in
     * @param placeholder placeholder resource, 0 for none, -1 for the default image
     */
    public static void loadImageWithPlaceholder(String uri, ImageView imageView, int placeholder) {

        try {

            // When the model is rejected, the placeholder argument is set on the view as given,
            // before any mapping below.
            if(!isLoadable(uri)) {
                imageView.setImageResource(placeholder);
                return;
            }

            // GIF URLs are handed to loadGif, so the options below do not apply to them.
            if(loadGifIfNeeded(uri, imageView)) return;

            RequestOptions options = new RequestOptions();
            options = options.dontAnimate().centerCrop().diskCacheStrategy( DiskCacheStrategy.DATA);
            // Placeholder codes: 0 means none, -1 means defaultImage, and any other value is a
            // resource id used for placeholder, fallback and error.
            if(0 != placeholder) {
                if(-1 == placeholder) {
                    placeholder = defaultImage;
                }
                options = options.placeholder(placeholder)
                        .fallback(placeholder)
                        .error(placeholder);
            }

            Glide.with(getContext())
                    .load(uri).apply(options)
                    .into(imageView);
        }catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Takes any model Glide accepts, with no empty check; dp is converted to pixels by the
     * transformation.
     */
    public static void loadRounded(Object model, ImageView imageView, int dp) {


        try {
            Glide.with(getContext()).load(model)
                    .transform(new CenterCrop(), new AspectRoundedTransformation(dp))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes -1 so defaultImage is the placeholder.
     */
    public static void loadWithRadius(String url, ImageView view, int radius) {
        loadRoundedImage(url, view, radius, -1);
    }

    public static void loadRoundedImage(String url, ImageView imageView, int cornerRadius, int placeholder) {

        try {
            // An empty URL returns without touching the view, so its current image stays.
            if(TextUtils.isEmpty(url)) return;

            RequestOptions options = new RequestOptions();
            options = options.dontAnimate()
                    .centerCrop().diskCacheStrategy( DiskCacheStrategy.DATA);
            if(0 != placeholder) {
                if(-1 == placeholder) {
                    placeholder = defaultImage;
                }
                options = options.placeholder(placeholder)
                        .fallback(placeholder)
                        .error(placeholder);
            }
            // RoundedTransformation does its own center crop before rounding every corner by
            // cornerRadius dp.
            Glide.with(getContext())
                    .load(url)
                    .apply(options)
                    .transform(new RoundedTransformation(getContext(), cornerRadius))
                    .diskCacheStrategy( DiskCacheStrategy.DATA)
                    .into(imageView);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Level is one of the Android trim-memory levels, passed to Glide to shrink its caches.
     */
    public static void trimMemory(int level) {
         Glide.get(getContext()).trimMemory(level);
    }
}
