/*
 * Bitmap helpers for image views: a background setter that depends on the platform version,
 * per-axis scaling, a rounded-corner mask that leaves one chosen corner rounded, loading a
 * downscaled and rotated thumbnail from a content URI, and dp-to-pixel conversion. The thumbnail
 * path runs in order: permission check, a bounds-only decode, a sample size from
 * calculateInSampleSize, the full decode, a centre crop by ThumbnailUtils, then rotateBitmap using
 * the stored orientation. getThumbnail, rotateBitmap and dpToPx read the content resolver and
 * display metrics from the static CONTEXT, so it must be set before they run.
 */
package com.lorvivik.connexoon.utils;

import android.Manifest;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.manager.PermissionManager;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    /**
     * Names the one corner that stays rounded in getRoundedCornerBitmap; the other three are
     * painted square by the two patch rectangles.
     */
    public enum ImageCrop {
        LEFT_TOP,
        RIGHT_TOP,
        LEFT_BOT,
        RIGHT_BOT
    }

    /**
     * Uses setBackground on API 16 and above, and the older setBackgroundDrawable below that
     * level.
     */
    public static void setBackgroundCompat(Drawable drawable, ImageView imageView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackground(drawable);
        } else {
            imageView.setBackgroundDrawable(drawable);
        }

    }

    /**
     * Scales each axis on its own, so aspect ratio is not kept; note that height comes before
     * width in the arguments. Example: a 200x100 bitmap with newHeight 100 and newWidth 100 gives
     * scaleWidth 0.5 and scaleHeight 1.0, so the result is 100x100. A null bitmap returns null.
     */
    @Deprecated
    public static Bitmap getResizedBitmap(Bitmap bmp, float newHeight, float newWidth) {
        if (bmp == null) return null;
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        Matrix matrix = new Matrix();
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeight / height;
        matrix.postScale(scaleWidth, scaleHeight);
        bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, false);
        return bmp;
    }

    /**
     * Draws an opaque mask, which is a rounded rectangle plus two square patches, then composites
     * the source through it. The result is the same size as the input with only the corner named
     * by imageCrop rounded. A null bitmap returns null.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels, ImageUtils.ImageCrop imageCrop) {
        if (bitmap == null) return null;
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;
        // Each array holds left, top, right, bottom. By default rectOne covers the top-right
        // quarter and rectTwo the bottom half, which squares every corner except the top-left.
        int[] rectOne = {bitmap.getWidth() / 2, 0, bitmap.getWidth(), bitmap.getHeight() / 2};
        int[] rectTwo = {0, bitmap.getHeight() / 2, bitmap.getWidth(), bitmap.getHeight()};

        // Each case moves the patches off the named corner. Example, 100x80 with RIGHT_BOT:
        // rectOne becomes (0,40,50,80), the bottom-left quarter, and rectTwo becomes (0,0,100,40),
        // the top half, so only the bottom-right stays rounded.
        switch (imageCrop) {
            case LEFT_TOP:
                //DEFAULT
                break;
            case RIGHT_TOP:
                rectOne[0] = 0;
                rectOne[2] = bitmap.getWidth() / 2;
                break;
            case RIGHT_BOT:
                rectOne[0] = 0;
                rectOne[1] = bitmap.getHeight() / 2;
                rectOne[2] = bitmap.getWidth() / 2;
                rectOne[3] = bitmap.getHeight();
                rectTwo[0] = 0;
                rectTwo[1] = 0;
                rectTwo[2] = bitmap.getWidth();
                rectTwo[3] = bitmap.getHeight() / 2;
                break;
            case LEFT_BOT:
                rectOne[0] = bitmap.getWidth() / 2;
                rectOne[1] = bitmap.getHeight() / 2;
                rectOne[2] = bitmap.getWidth();
                rectOne[3] = bitmap.getHeight();

                rectTwo[0] = 0;
                rectTwo[1] = 0;
                rectTwo[2] = bitmap.getWidth();
                rectTwo[3] = bitmap.getHeight() / 2;
                break;
        }

        final Rect rectTop = new Rect(rectOne[0], rectOne[1], rectOne[2], rectOne[3]);
        final Rect rectBot = new Rect(rectTwo[0], rectTwo[1], rectTwo[2], rectTwo[3]);

        paint.setAntiAlias(true);
        // Clears to fully transparent so that pixels outside the mask keep alpha 0 after
        // compositing.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint); //rounded rectangle
        canvas.drawRect(rectTop, paint);  //top bar
        canvas.drawRect(rectBot, paint); // bot bar

        // With SRC_IN, source pixels are kept only where the mask already has alpha, so the
        // rounded-off corner stays transparent; the mask colour itself never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return newBitmap;
    }

    /**
     * Returns null when both storage permissions are denied on API 23 and above, or when opening
     * or closing a stream throws IOException. Otherwise the bitmap is exactly mPreviewWidth x
     * mPreviewHeight before rotation; a 90 or 270 degree orientation swaps the two.
     */
    public static Bitmap getThumbnail(Uri uri, int mPreviewWidth, int mPreviewHeight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Stops early only when both permissions are denied; if either one is held, decoding
            // goes ahead.
            if (PermissionManager.getInstance().isDenied(Manifest.permission.READ_EXTERNAL_STORAGE)
                    && PermissionManager.getInstance().isDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return null;
            }
        }
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
            // sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            InputStream in = Connexoon.CONTEXT.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            if (in != null) in.close();
            options.inSampleSize = calculateInSampleSize(options, mPreviewWidth, mPreviewHeight);
            options.inJustDecodeBounds = false;
            in = Connexoon.CONTEXT.getContentResolver().openInputStream(uri);
            Bitmap src = BitmapFactory.decodeStream(in, null, options);
            if (in != null) in.close();
            // OPTIONS_RECYCLE_INPUT lets ThumbnailUtils recycle the decoded bitmap, so only the
            // returned value may be used afterwards.
            src = ThumbnailUtils.extractThumbnail(src, mPreviewWidth, mPreviewHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            src = rotateBitmap(uri, src);
            return src;
        } catch (IOException e) {
            Log.e("Img", "Unable to get thumb");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finds the largest power of two that still leaves both halved dimensions above the request,
     * so the decoded image is never smaller than asked for. Example: 4000x3000 with a request of
     * 400x300 gives halves of 2000x1500; the loop goes 1, 2, 4, 8 and stops because 1500/8 = 187
     * is not above 300. It returns 8, giving a 500x375 decode, and returns 1 when the image
     * already fits.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Reads the MediaStore ORIENTATION column for the URI and rotates by that many degrees. Any
     * exception during the query is swallowed, which leaves the angle at 0 and returns the input
     * bitmap unchanged.
     */
    private static Bitmap rotateBitmap(Uri uri, Bitmap original) {
        int angle = 0;
        String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
        try {
            Cursor cur = Connexoon.CONTEXT.getContentResolver().query(uri, orientationColumn, null, null, null);
            if (cur.moveToFirst()) {
                angle = cur.getInt(0);
            }
            if (cur != null)
                cur.close();
        } catch (Exception e) {
        }
        if (angle != 0) {
            Matrix m = new Matrix();
            m.postRotate(angle);
            // filter=true smooths the rotated pixels; a new bitmap is returned and the input is
            // not recycled here.
            original = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), m, true);
        }
        return original;
    }

    /**
     * Rounds to the nearest pixel using the current display density; for example, 16dp at density
     * 2.0 gives 32px.
     */
    public static int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Connexoon.CONTEXT.getResources().getDisplayMetrics()));
    }
}
