/*
 * Wraps Picasso so that screens can load an image into an ImageView, or into a notification's
 * RemoteViews, with one call. Each overload builds one request from a resource id, File, Uri or
 * URL string. It then picks the sizing (fit to the view, a fixed resize, or none), an optional
 * crop mode or transform, and a placeholder and error image, and hands the request to into(). Most
 * URL overloads do nothing for a null or empty string, which leaves the view unchanged; two of
 * them set a default image instead.
 */
package com.rendavik.utils;

import android.app.Notification;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.rendavik.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class LoadImageUtil {

    /**
     * Both fields default to the same mipmap, so the placeholder and the error image look the same
     * unless a caller passes its own.
     */
    private static int DEFAULT_STUB_ID = R.mipmap.seeting_userinfo;
    private static int ERROR_PIC_ID = R.mipmap.seeting_userinfo;

    /**
     * fit() defers the load until the view is laid out, then scales the image to the view's size.
     */
    public static void displayImage(Context context,int raw , ImageView imageView) {
        Picasso.with(context).load(raw).fit().error(ERROR_PIC_ID).into(imageView);
    }
    /**
     * With no fit() or resize, the file is decoded at its own pixel size.
     */
    public static void displayImage(Context context,File file , ImageView imageView) {
        Picasso.with(context).load(file).error(ERROR_PIC_ID).into(imageView);
    }

    /**
     * Sets isFit to true and, through the next overload, scaleType to FIT_XY, so the image is
     * stretched to fill the view.
     */
    public static void displayImage(Context context, Uri uri, ImageView imageView) {
        displayImage(context, uri, imageView, true);
    }


    public static void displayBigImage(Context context, Uri uri, ImageView imageView) {
        Picasso.with(context).load(uri).error(ERROR_PIC_ID).into(imageView);
    }
    /**
     * Same as the overload above, but with a placeholder. The callback gets onSuccess or onError
     * once the load ends.
     */
    public static void displayBigImage(Context context, Uri uri, ImageView imageView,Callback callback) {
        Picasso.with(context).load(uri).placeholder(DEFAULT_STUB_ID).error(ERROR_PIC_ID).into(imageView,callback);
    }


    public static void displayImage(Context context, Uri uri, ImageView imageView, boolean isFit) {
        displayImage(context, uri, imageView, isFit, ImageView.ScaleType.FIT_XY);
    }

    /**
     * With FIT_XY or any type other than the two below, only fit() is applied (if isFit), which
     * stretches the image to the view's bounds. The two below need the view's size, so they fit()
     * whatever isFit says.
     */
    public static void displayImage(Context context, Uri uri, ImageView imageView, boolean isFit, ImageView.ScaleType scaleType) {
        // A null Uri starts no request and sets no placeholder, so the view keeps whatever it
        // showed. A null scaleType would throw in the switch below.
        if (uri != null) {
            RequestCreator requestCreator = Picasso.with(context).load(uri);
            if (isFit) {
                requestCreator = requestCreator.fit();
            }
            // When isFit is true, fit() is called a second time in the crop cases. Picasso's fit()
            // only sets a flag, so repeating it changes nothing.
            switch (scaleType) {
                case CENTER_CROP:
                    requestCreator = requestCreator.fit().centerCrop();
                    break;
                case CENTER_INSIDE:
                    requestCreator = requestCreator.fit().centerInside();
                    break;
            }
            requestCreator.placeholder(DEFAULT_STUB_ID).error(ERROR_PIC_ID).into(imageView);
        }
    }


    /**
     * resize ignores the view's size and, with no centerCrop or centerInside, scales to exactly
     * reqWidth by reqHeight. For example, a 400x200 image resized to 100x100 shrinks its width by
     * 4 and its height by 2. defaultRes must be non-zero, because Picasso rejects a zero
     * placeholder id.
     */
    public static void displayImage(Context context, String url, ImageView imageView, int reqWidth, int reqHeight, int defaultRes) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(context).load(url).resize(reqWidth, reqHeight)
                    .placeholder(defaultRes).error(ERROR_PIC_ID).into(imageView);
        }
    }

    /**
     * An empty URL shows defDrawable straight away and starts no request.
     */
    public static void displayImage(Context context, String url, ImageView imageView, Drawable defDrawable) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(defDrawable);
        } else
            Picasso.with(context).load(url).fit()
                    .placeholder(defDrawable)
                    .error(ERROR_PIC_ID)
                    .into(imageView);
    }

    /**
     * A null imageView is also skipped here, and one resource serves as both placeholder and error
     * image.
     */
    public static void displayImage(Context context, String url, ImageView imageView, int defaultRes) {
        if ((!TextUtils.isEmpty(url)) && imageView != null)
            Picasso.with(context).load(url).fit()
                    .placeholder(defaultRes)
                    .error(defaultRes)
                    .into(imageView);
    }

    /**
     * Unlike the overload above, an empty URL sets defaultRes directly. imageView must be non-null
     * here.
     */
    public static void displayImage(Context context, String url, ImageView imageView, int defaultRes, int errorRes) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(defaultRes);
        } else
            Picasso.with(context).load(url).fit()
                    .placeholder(defaultRes)
                    .error(errorRes)
                    .into(imageView);
    }

    /**
     * fit() runs in every branch, so all three modes size the image to the view.
     */
    public static void displayImage(Context context, String url, ImageView imageView, int defaultRes, ImageView.ScaleType scaleType) {
        if (!TextUtils.isEmpty(url)) {
            RequestCreator requestCreator = Picasso.with(context).load(url);
            switch (scaleType) {
                case CENTER_CROP:
                    // centerCrop and centerInside need a target size: fit() waits for layout and
                    // takes the view's size, as the default branch does. The builder changes in
                    // place, so the return values need not be kept.
                    requestCreator.fit().centerCrop();
                    break;
                case CENTER_INSIDE:
                    requestCreator.fit().centerInside();
                    break;
                default:
                    requestCreator.fit();
                    break;
            }

            requestCreator.placeholder(defaultRes).error(defaultRes).into(imageView);
        }
    }
    /**
     * For an empty URL no request starts and the callback is never called, so a caller waiting on
     * it must handle that case itself.
     */
    public static void displayImage(Context context, String url, ImageView imageView, int defaultRes, Callback callback) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(context).load(url).fit()
                    .placeholder(defaultRes)
                    .error(ERROR_PIC_ID)
                    .into(imageView,callback);
        }
    }
    public static void displayImage(Context context, String url, ImageView imageView,Callback callback) {
        displayImage(context, url, imageView,DEFAULT_STUB_ID,callback);
    }

    /**
     * fit() is already set before centerCrop, which needs it. Without isCrop, the image is
     * stretched to the view's bounds.
     */
    public static void displayImage(Context context, String url, ImageView imageView, int defaultRes, boolean isCrop) {
        if (!TextUtils.isEmpty(url)) {
            RequestCreator requestCreator = Picasso.with(context).load(url).fit()
                    .placeholder(defaultRes)
                    .error(ERROR_PIC_ID);

            if (isCrop) {
                requestCreator.centerCrop();
            }
            requestCreator.into(imageView);
        }
    }
    public static void displayImage(Context context, String url, ImageView imageView) {
        if (!TextUtils.isEmpty(url)) {
            RequestCreator requestCreator = Picasso.with(context).load(url).fit()
                    .placeholder(DEFAULT_STUB_ID)
                    .error(ERROR_PIC_ID);
            requestCreator.into(imageView);
        }
    }
    /**
     * The second placeholder call overwrites the first, so defaultRes is shown rather than
     * DEFAULT_STUB_ID. Without isCrop there is no fit(), and the image keeps its own size.
     */
    public static void displayImagePreview(Context context, String url, ImageView imageView, int defaultRes, boolean isCrop) {
        if (!TextUtils.isEmpty(url)) {
            RequestCreator requestCreator = Picasso.with(context).load(url)
                    .placeholder(DEFAULT_STUB_ID)
                    .error(ERROR_PIC_ID).placeholder(defaultRes);
            if (isCrop) {
                requestCreator.fit().centerCrop();
            }
            requestCreator.into(imageView);
        }
    }
    /**
     * 矩形变圆角
     */
    public static void displayJuxingImage(Context context, String url, ImageView imageView) {
        // The transform runs on the decoded bitmap at its own size, since no fit() or resize is
        // set here.
        if (!TextUtils.isEmpty(url)) {
            RequestCreator requestCreator = Picasso.with(context).load(url)
                    .transform(new RoundTransform(4))
                    .placeholder(DEFAULT_STUB_ID)
                    .error(ERROR_PIC_ID);
            requestCreator.into(imageView);
        }
    }

    /**
     * resize is required here because Picasso refuses fit() with RemoteViews, which cannot be
     * measured. Picasso sets the bitmap on viewId and posts the notification again under
     * notificationId, so that id must match the notification being shown.
     */
    public static void displayImage(Context context, String url, int reqWidth, int reqHeight, RemoteViews remoteViews, int viewId, int notificationId, Notification notification) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(context).load(url).resize(reqWidth, reqHeight)
                    .placeholder(DEFAULT_STUB_ID).error(ERROR_PIC_ID)
                    .into(remoteViews, viewId, notificationId, notification);
        }
    }


    public interface OnImageType {
        public void onType(int type);
    }

    public interface OnInputStreamReadyListener {
        public void onReady(String path);
    }
}
