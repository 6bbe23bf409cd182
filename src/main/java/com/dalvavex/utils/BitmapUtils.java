/*
 * Decodes, converts, copies, rotates, saves and captures Android bitmaps, trading quality or size
 * for memory when allocation fails. The two sampled decoders share one two-pass pattern: a
 * bounds-only decode feeds roundedSampleSize, which builds on computeSampleSizeRaw, and then the
 * real decode runs with the chosen inSampleSize. View capture goes through
 * captureViewBitmapWithRetry, which copies the view's drawing cache through drawBitmapCopy and
 * createBitmapSafely and restores the view's cache settings afterwards. Several allocation paths
 * call forceGc and retry once after an OutOfMemoryError, while others report failure by returning
 * null or, in drawBitmapCopy, the input bitmap itself.
 */
package com.dalvavex.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import com.dalvavex.utils.file.FileUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class BitmapUtils {

    private static final int MIN_SAMPLE_FACTOR = 2;

    /**
     * Returns the memory a bitmap occupies, or 0 for a null bitmap or when any query throws.
     */
    public static int getBitmapByteCount(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                // From KitKat on, the allocation size can exceed the pixel size when a bitmap
                // reuses a larger buffer. Before HONEYCOMB_MR1 the size is computed as row stride
                // times height.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    return bitmap.getAllocationByteCount();
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
                    return bitmap.getByteCount();
                } else {
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            } catch (Exception e){

               return 0;
            }
        }
        return 0;
    }

    /**
     * Returns null when the file is null or missing, or when both decode attempts run out of
     * memory.
     */
    public static Bitmap decodeSampledFile(File file, int reqWidth, int reqHeight) {
        if (null != file && file.exists()) {
            BitmapFactory.Options options = null;

            // If either requested dimension is zero or negative, options stays null and the file
            // is decoded at full size.
            if (reqWidth > 0 && reqHeight > 0) {
                options = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels, so
                // the sample size can be chosen before the real decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                // The smaller requested side is the minimum side length and the requested area is
                // the pixel budget. For example, 4000x3000 requested at 800x600 gives a sample
                // size of 8 and a 500x375 result.
                options.inSampleSize = roundedSampleSize(options, Math.min(reqWidth, reqHeight),
                        reqWidth * reqHeight);
                options.inJustDecodeBounds = false;
                options.inInputShareable = true;
                options.inPurgeable = true;
            }

            // After an OutOfMemoryError the decode is attempted exactly once more with the same
            // options; a second failure yields null.
            try {
                return BitmapFactory.decodeFile(file.getPath(), options);
            } catch (OutOfMemoryError error) {
                try {
                    return BitmapFactory.decodeFile(file.getPath(), options);
                } catch (OutOfMemoryError error1) {
                    error1.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * A BitmapDrawable hands back its own bitmap rather than a copy. Any other drawable is drawn
     * onto a new bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Opaque drawables use RGB_565, which has no alpha channel and needs half the memory of
        // ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Same two-pass sampling as decodeSampledFile, applied to a resource id; non-positive
     * dimensions mean a full-size decode.
     */
    public static Bitmap decodeSampledResource(Resources res, int resId,
                                               int reqWidth, int reqHeight) {
        BitmapFactory.Options options = null;

        if (reqWidth > 0 && reqHeight > 0) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);
            options.inSampleSize = roundedSampleSize(options, Math.min(reqWidth, reqHeight),
                    reqWidth * reqHeight);

            options.inJustDecodeBounds = false;
            options.inInputShareable = true;
            options.inPurgeable = true;
        }

        try {
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (OutOfMemoryError error) {
            try {
                return BitmapFactory.decodeResource(res, resId, options);
            } catch (OutOfMemoryError error1) {
                error1.printStackTrace();
                return null;
            }
        }
    }


    /**
     * Tries a full-size decode first and falls back to the sampled decode when it returns null or
     * throws anything, including OutOfMemoryError.
     */
    public static Bitmap decodeResourceSafely(Resources res, int resId,
                                              int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

            // decode input image
            Bitmap inputBm = BitmapFactory.decodeResource(res, resId, options);
            if (inputBm != null)
                return inputBm;
            else
                return decodeSampledResource(res, resId, reqWidth, reqHeight);
        } catch (Throwable e) {
            return decodeSampledResource(res, resId, reqWidth, reqHeight);
        }

    }

    /**
     * Encodes losslessly as PNG and returns null if compression throws.
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean shouldRecycle) {
        byte[] result = null;

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            result = output.toByteArray();

        } catch (Throwable e1) {
            e1.printStackTrace();
        } finally {
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Recycling happens in finally, so with shouldRecycle true the bitmap is unusable
            // afterwards even when encoding failed.
            if (shouldRecycle) {
                bitmap.recycle();
            }
        }
        return result;
    }

    /**
     * Turns the raw estimate into a power of two up to 8 and into a multiple of 8 above that. For
     * example, 5 becomes 8, 3 becomes 4, and 10 becomes 16.
     */
    private static int roundedSampleSize(BitmapFactory.Options options,
                                         int minSideLength, int maxNumOfPixels) {
        int initialSize = computeSampleSizeRaw(options, minSideLength,
                maxNumOfPixels);
        int roundedSize = 1;
        if (initialSize <= 8) {
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * Picks the smaller of the integer width and height ratios, so neither decoded side falls
     * below the requested one. For example, 4000x3000 requested at 800x600 gives 5.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            final int widthRatio = options.outWidth / reqWidth;
            final int heightRatio = options.outHeight / reqHeight;
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // Clamps to 1 when one side is already smaller than requested. For example, 1000x300
        // requested at 500x400 gives ratios 2 and 0, and the result is 1.
        if (inSampleSize < 1) {
            inSampleSize = 1;
        }

        return inSampleSize;
    }

    /**
     * A value of -1 for either limit means that limit is not applied.
     */
    private static int computeSampleSizeRaw(BitmapFactory.Options options,
                                            int minSideLength, int maxNumOfPixels) {

        double width = options.outWidth;
        double height = options.outHeight;

        // lowerBound is the smallest factor that keeps the area within maxNumOfPixels. With
        // 4000x3000 and 480000 pixels, sqrt(25) gives 5.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math
                .ceil(Math.sqrt(width * height / maxNumOfPixels));
        // upperBound is the largest factor that keeps both sides at least minSideLength. With
        // 4000x3000 and 600, min(6, 5) gives 5.
        int upperBound = minSideLength == -1 ? 128
                : (int) Math.min(Math.floor(width / minSideLength),
                Math.floor(height / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Returns false for null arguments or when external storage is not mounted. Otherwise the
     * result is whether compress reported success, with an IOException from opening or flushing
     * counting as failure.
     */
    public static boolean saveBitmap(Bitmap bitmap, File path, int quality, Bitmap.CompressFormat format) {
        if (bitmap == null || path == null) {
            return false;
        }
        
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        
        // Creates the parent directory before opening the stream, because FileOutputStream does
        // not create missing directories.
        FileUtils2.ensureDirectory(path.getParentFile().getPath());
        
        FileOutputStream fos = null;
        boolean success = false;
        try {
            fos = new FileOutputStream(path);
            success = bitmap.compress(format, quality, fos);
            fos.flush();
        } catch (IOException e) {
            success = false;
        } finally {
            if (fos != null) {
                try {
                    // A failure to close is only printed in debug builds and does not change the
                    // returned result.
                    fos.close();
                } catch (IOException e) {
                	if(Logger2.isDebug()) {
                		e.printStackTrace();
                	}
                }
            }
        }
        
        return success;
    }

    /**
     * Writes a PNG into the external storage root; saveBitmap's result is not passed on.
     */
    public static void saveBitmapToExternal(Bitmap bitmap, String fileName, int quality){
        File externalDir = Environment.getExternalStorageDirectory();
        File target = new File(externalDir.getPath() + "/" + fileName);
        saveBitmap(bitmap, target, quality, Bitmap.CompressFormat.PNG);
    }

    /**
     * Runs in non-release mode, so a retried capture is copied at ARGB_4444 instead of ARGB_8888.
     */
    public static Bitmap captureViewBitmap(View view) {
        return captureViewBitmapOrNull(view, false);
    }

    /**
     * An OutOfMemoryError that escapes the retry chain, for example from copyBitmap's second
     * attempt, becomes a null result.
     */
    private static Bitmap captureViewBitmapOrNull(View view,
                                                  boolean isReleaseMode) {
        Bitmap bitmap = null;
        try {
            bitmap = captureViewBitmapWithRetry(view, 1, isReleaseMode);
        } catch (OutOfMemoryError e) {
            // capturing failed, null is returned
        }
        return bitmap;
    }

    /**
     * Captures the view through its drawing cache, saving and later restoring the cache flag,
     * background color and quality so the view is left as it was. A null or recycled cache gets
     * one retry after a GC, at low cache quality.
     */
    private static Bitmap captureViewBitmapWithRetry(View view,
                                                     int tryTime, boolean isReleaseMode) {
        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);

        int color = view.getDrawingCacheBackgroundColor();
        // The background color is forced to 0 for the capture. If it was non-zero before, the
        // existing cache is destroyed so it is rebuilt with the new background.
        view.setDrawingCacheBackgroundColor(0);
        int quality = view.getDrawingCacheQuality();
        if (color != 0) {
            view.destroyDrawingCache();
        }

        if (tryTime > 1) {
            view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        }
        view.buildDrawingCache();

        Bitmap cacheBitmap = view.getDrawingCache();
        if (cacheBitmap == null || cacheBitmap.isRecycled()) {
            view.setDrawingCacheQuality(quality);
            view.setWillNotCacheDrawing(willNotCache);
            view.setDrawingCacheBackgroundColor(color);

            // tryTime starts at 1, so there is at most one retry before null is returned.
            if (tryTime < 2) {
                forceGc();
                return captureViewBitmapWithRetry(view,
                        tryTime + 1, isReleaseMode);
            } else {
                return null;
            }
        }

        // The first attempt, or any release-mode attempt, copies at ARGB_8888; a retry in
        // non-release mode uses ARGB_4444 to halve memory.
        Bitmap bitmap = drawBitmapCopy(cacheBitmap, cacheBitmap.getWidth(), cacheBitmap.getHeight(),
                (isReleaseMode || tryTime == 1) ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.ARGB_4444);

        try {
            // drawBitmapCopy returns its input when it runs out of memory. A separate copy is then
            // needed because the finally block destroys the drawing cache that cacheBitmap belongs
            // to.
            if (bitmap == cacheBitmap) {
                bitmap = copyBitmap(cacheBitmap);
            }
        } finally {
            view.destroyDrawingCache();
            view.setDrawingCacheQuality(quality);
            view.setWillNotCacheDrawing(willNotCache);
            view.setDrawingCacheBackgroundColor(color);
        }
        return bitmap;
    }

    /**
     * Rotates according to the EXIF orientation tag read from the file at path. Only the 90, 180
     * and 270 rotation values change the angle; a missing tag and all other values, including
     * mirrored ones, give 0.
     */
    public static Bitmap rotateByExif(String path, Bitmap b) throws IOException, OutOfMemoryError {
        ExifInterface exif = new ExifInterface(path);
        int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        float rotation = 0;

        switch (tag) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
        }

        Bitmap rotatedBitmap;
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation, b.getWidth(), b.getHeight());
        rotatedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);

        // When createBitmap returns a new bitmap, the input is recycled, so callers must use only
        // the returned bitmap.
        if (b != rotatedBitmap) {
            b.recycle();
            b = rotatedBitmap;
        }
        return b;
    }

    /**
     * Retries once after a GC; a second OutOfMemoryError propagates to the caller.
     */
    private static Bitmap copyBitmap(Bitmap bitmap) {
        try {
            return Bitmap.createBitmap(bitmap);
        } catch (java.lang.OutOfMemoryError e) {
            forceGc();
            return Bitmap.createBitmap(bitmap);
        }
    }

    /**
     * Returns a redrawn copy with the same size and config, or null on any failure. Identity with
     * the input means drawBitmapCopy ran out of memory.
     */
    public static Bitmap copyBitmapWithConfig(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        try {
            Bitmap copy = drawBitmapCopy(bitmap, bitmap.getWidth(), bitmap.getHeight(),
                    bitmap.getConfig());
            return copy == bitmap ? null : copy;
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
            forceGc();
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap drawBitmapCopy(Bitmap bitmap, int desWidth, int desHeight, Bitmap.Config config) {
        try {
            // getConfig can return null, and in that case the copy falls back to ARGB_4444.
            if (config == null) {
                config = Bitmap.Config.ARGB_4444;
            }
            Bitmap output = createBitmapSafely(desWidth,
                    desHeight, config);
            // Copying the density keeps the copy drawn at the same on-screen size as the source.
            output.setDensity(bitmap.getDensity());
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setAntiAlias(true);
            // The whole source is scaled into the destination size; dithering and anti-aliasing
            // soften scaling and any reduction in color depth.
            canvas.drawBitmap(bitmap,
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new Rect(0, 0, desWidth, desHeight), paint);
            return output;
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * Retries once after a GC; a second OutOfMemoryError reaches drawBitmapCopy's handler.
     */
    private static Bitmap createBitmapSafely(int desWidth, int desHeight, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(desWidth, desHeight, config);
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
            forceGc();
            return Bitmap.createBitmap(desWidth, desHeight, config);
        }
    }


    /**
     * Returns null on any error. The retriever is released in every case, and errors from
     * releasing it are ignored.
     */
    public static Bitmap getVideoFrameAt(String url, int frameTime) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<String, String>());

            // frameTime is in microseconds. OPTION_CLOSEST_SYNC takes the nearest sync frame, so
            // the frame can come from a slightly different time than requested.
            bitmap = retriever.getFrameAtTime(frameTime, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Throwable e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // release failures are ignored
            }
        }

        return bitmap;
    }

    /**
     * Like getVideoFrameAt, but it uses the single-argument data source and lets the retriever
     * choose the frame position.
     */
    public static Bitmap getVideoFrame(String url) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url);
            bitmap = retriever.getFrameAtTime();

        } catch (Throwable e) {
            e.printStackTrace();
            bitmap = null;

        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // release failures are ignored
            }
        }

        return bitmap;
    }

    /**
     * System.gc only requests a collection; callers still retry allocation just once afterwards.
     */
    private static void forceGc() {
        System.gc();
    }
}
