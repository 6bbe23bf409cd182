/*
 * Serves the icon embedded in an APK file as encoded image bytes for the image pipeline.
 * getEncodedImage takes the file path from the request URI, and getApkIconStream parses that
 * archive with PackageManager, builds its Resources and opens the icon resource. getLength then
 * reopens the same resource to report its size. The two steps share mResources and mIconId, so the
 * stream must be opened before the length is read; synchronized on getEncodedImage keeps
 * concurrent requests from interleaving that state.
 */
package com.facebook.imagepipeline.producers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;

import com.facebook.common.internal.VisibleForTesting;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.common.memory.PooledByteBufferFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

public class ApkFileIconFetchProducer extends LocalFetchProducer
{
    @VisibleForTesting
    static final String PRODUCER_NAME = "ApkFileIconFetchProducer";
    private final Context mContext;
    /**
     * Icon resource id of the APK opened last; written by getApkIconStream and read by getLength.
     */
    private int mIconId;
    private Resources mResources;

    public ApkFileIconFetchProducer(Executor executor, PooledByteBufferFactory pooledByteBufferFactory, Context context, boolean flag)
    {
        super(executor, pooledByteBufferFactory);
        this.mContext = context;
    }

    // Size of the icon resource loaded last, or -1 if it cannot be determined
    private int getLength()
    {
        AssetFileDescriptor descriptor;
        if ((this.mResources == null) || (this.mIconId < 0))
            return -1;

        descriptor = null;
        try {
            // Works only for resources stored uncompressed; otherwise NotFoundException is caught
            // below and -1 is returned.
            descriptor = this.mResources.openRawResourceFd(this.mIconId);
            return (int)descriptor.getLength();
        } catch (Resources.NotFoundException notFoundException) {
        } finally {
            try {
                if (descriptor != null)
                    descriptor.close();
            } catch (IOException ioException) {
            }
        }
        return -1;
    }

    @Override
    protected synchronized EncodedImage getEncodedImage(ImageRequest imageRequest) throws IOException {
        String apkFilePath = getApkFilePath(imageRequest);
        // Java evaluates arguments left to right, so the stream call sets mResources and mIconId
        // before getLength reads them.
        return getEncodedImage(getApkIconStream(apkFilePath), getLength());
    }

    private static String getApkFilePath(ImageRequest imageRequest)
    {
        Uri sourceUri = imageRequest.getSourceUri();
        return sourceUri.getPath();
    }

    private InputStream getApkIconStream(String sourceDir) throws IOException
    {
        PackageManager packageManager = this.mContext.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(sourceDir, 0);
        ApplicationInfo applicationInfo = packageInfo != null ? packageInfo.applicationInfo : null;
        if (applicationInfo != null) {
            // Points both source directories at the archive so getResourcesForApplication loads
            // resources from this file.
            applicationInfo.sourceDir = sourceDir;
            applicationInfo.publicSourceDir = sourceDir;
            try {
                this.mResources = packageManager.getResourcesForApplication(applicationInfo);
                if (this.mResources != null)
                    try {
                        this.mIconId = applicationInfo.icon;
                        InputStream stream = this.mResources.openRawResource(applicationInfo.icon);
                        return stream;
                    } catch (Resources.NotFoundException notFoundException) {
                        // Lookup failures surface as unchecked RuntimeException rather than
                        // IOException.
                        throw new RuntimeException(notFoundException);
                    }
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                throw new RuntimeException(nameNotFoundException);
            }
        }
        // Reached when the archive cannot be parsed or no Resources are returned.
        throw new RuntimeException("icon not found from path=" + sourceDir);
    }

    @Override
    protected String getProducerName()
    {
        return PRODUCER_NAME;
    }
}
