/*
 * Sets up Fresco's image pipeline and loads the native image library that Fresco asks for through
 * SoLoaderShim. initialize installs the loader handler first, then hands Fresco the config from
 * createConfig. That config holds a memory cache of a quarter of the heap, a disk cache whose size
 * depends on free disk space, a registry that trims caches as soon as they register, RGB_565
 * bitmaps, single-thread executors and an HttpURLConnection-based network fetcher. If loading the
 * library fails on an ABI without "64" in its name, the .so is copied out of the installed APK and
 * loaded from the files directory. clearCaches reads the pipeline that initialize set up.
 */
package com.dalvavex.video.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.soloader.SoLoaderShim;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.soloader.SoLoader;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.file.FileUtils2;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.system.properties.SystemProperties;
import com.dalvavex.utils.thread.PriorityThreadFactory;
import com.dalvavex.video.device.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * <p/>
 * Fresco管理器
 */
public class FrescoManager {

    private static final String LOG_TAG = "FrescoManager";

    // 1/4 of the max memory of the app is used for Fresco
    private static final int maxMemoryBytes = (int) Runtime.getRuntime().maxMemory();
    /**
     * Integer division of the heap limit. For example, a 256 MiB max heap (268435456 bytes) gives
     * 67108864 bytes, which is 64 MiB, used both as the cache size and as the eviction queue size.
     */
    public static final int MEMORY_CACHE_SIZE = maxMemoryBytes / 4;

    /**
     * Fresco 磁盘缓存阈值
     */
    public static final int MAX_CACHE_SIZE_VERY_LOW = 10 * 1024 * 1024;
    /**
     * Byte limits that createConfig passes to DiskCacheConfig: 50 MiB normally, 30 MiB when disk
     * space is low, and the 10 MiB value above when it is very low.
     */
    public static final int MAX_CACHE_SIZE_LOW = 30 * 1024 * 1024;
    public static final int MAX_CACHE_SIZE = 50 * 1024 * 1024;

    /**
     * Name of the disk cache directory, created under StorageUtils.getStorageDir().
     */
    private static final String IMAGE_CACHE_DIR_NAME = "image_cache";

    // 图片库
    public static final String IMAGE_PIPELINE_LIB = "imagepipeline";
    /**
     * Two uses: the suffix matched against APK zip entries, and the name of the extracted copy in
     * the files directory. IMAGE_PIPELINE_LIB is the short form given to System.loadLibrary and
     * SoLoader, which add the lib prefix and .so suffix.
     */
    private static final String LIB_FILE_NAME = "libimagepipeline.so";

    // 1M
    private static final int SMALL_BUFFER_SIZE = 1024 * 1024;

    private static final int BUFFER_SIZE = 16 * 1024;

    /**
     * Called from initialize. Each call creates one PriorityThreadFactory that both the executor
     * supplier and the network fetcher share, so every pipeline thread comes from that factory.
     */
    private static ImagePipelineConfig createConfig(Context context) {
        //小图片内存缓存的参数设置
        final MemoryCacheParams params = new MemoryCacheParams(MEMORY_CACHE_SIZE,
                // the max number of items for cached entries
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 380 : Integer.MAX_VALUE,
                // the maximum size of the eviction queue for un-used entries
                MEMORY_CACHE_SIZE,
                // the maximum number of entries in the eviction queue
                Integer.MAX_VALUE,
                // the maximum cache entry size
                Integer.MAX_VALUE);
        // Returns the same params instance on every call, so the memory cache limits stay fixed
        // for the life of the pipeline.
        Supplier<MemoryCacheParams> supplier = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() { // 重写返回适当的MemoryCacheParams
                return params;
            }
        };

        // The resulting cache directory is StorageUtils.getStorageDir()/image_cache, and its size
        // cap follows the three thresholds above.
        final DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(StorageUtils.getStorageDir())
                .setBaseDirectoryName(IMAGE_CACHE_DIR_NAME)
                .setMaxCacheSize(MAX_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_CACHE_SIZE_LOW)
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_CACHE_SIZE_VERY_LOW)
                .build();

        // Nothing is kept for later memory-pressure events. Each trimmable is trimmed with
        // OnAppBackgrounded at the moment Fresco registers it, and unregistering does nothing.
        MemoryTrimmableRegistry registry = new MemoryTrimmableRegistry() {
            @Override
            public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
                trimmable.trim(MemoryTrimType.OnAppBackgrounded);
            }

            @Override
            public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
            }
        };

        // This single factory feeds the four pools of PoolExecutorSupplier and the two-thread pool
        // of HttpNetworkFetcher.
        PriorityThreadFactory threadFactory = new PriorityThreadFactory(LOG_TAG, 10);
        NetworkFetcher networkFetcher = new HttpNetworkFetcher(threadFactory);

        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, and it has no alpha. A
        // 1000x1000 image therefore takes about 2,000,000 bytes instead of 4,000,000.
        return ImagePipelineConfig.newBuilder(context)
                .setBitmapMemoryCacheParamsSupplier(supplier) // 设置小图片内存缓存参数的MemoryCacheParams的Supplier
                .setExecutorSupplier(new PoolExecutorSupplier(threadFactory))
                .setMainDiskCacheConfig(diskCacheConfig)
                .setMemoryTrimmableRegistry(registry)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setNetworkFetcher(networkFetcher)
                .build();
    }

    /**
     * 进行Fresco的初始化 (相关操作都是耗性能操作，可以在UI初始化时放在线程中执行)
     */
    public static void initialize(Context context) {
        // Installed before Fresco.initialize so that library loads requested through SoLoaderShim
        // from then on go to loadNativeLibrary. The reInit flag is always false here and only
        // shows up in the log.
        SoLoaderShim.setHandler(new SoLoaderShim.Handler() {
            public void loadLibrary(String shortName) {
                loadNativeLibrary(shortName, false);
            }
        });
        //创建默认的Socket超时和文件缓存的配置信息
        ImagePipelineConfig config = createConfig(context);

        Fresco.initialize(context, config);
    }

    /**
     * 清除内存缓存
     */
    public static void clearCaches() {
        // Clears the pipeline's memory caches, then clears the factory's bitmap and encoded
        // counting caches directly. The disk cache is left as it is.
        Fresco.getImagePipeline().clearMemoryCaches();
        Fresco.getImagePipelineFactory().getBitmapCountingMemoryCache().clear();
        Fresco.getImagePipelineFactory().getEncodedCountingMemoryCache().clear();
    }

    /**
     * 加载 cpu 64 imagePipeline.so库(尽量只采用一种)
     */
    public static void loadNativeLibrary(String soFileName, boolean reInit) {
        // The primary ABI comes from system properties, defaulting to "unknown". Any value
        // containing "64", such as arm64-v8a or x86_64, loads through System.loadLibrary;
        // everything else, including "unknown", goes through SoLoader.
        String abi = SystemProperties.get("ro.product.cpu.abi", "unknown");
        Logger2.debug(LOG_TAG, "loadLibraryImpl: soFileName:" + soFileName + ",reInit:" + reInit + ",abi:" + abi);
        try {
            if (!TextUtils.isEmpty(abi) && abi.contains("64")) {
                System.loadLibrary(IMAGE_PIPELINE_LIB);
            } else {
                // SoLoader is initialized with the application context before each load through
                // it.
                SoLoader.init(AppContextHolder.getContext(), false);
                SoLoader.loadLibrary(IMAGE_PIPELINE_LIB);
            }
        } catch (Error error) {
            Logger2.error(LOG_TAG, "loadLibraryImpl: loadLibraryImpl error::", error);
            if (!TextUtils.isEmpty(abi) && !abi.contains("64")) {
                extractSoFromApk("armeabi");
            }
        }
    }

    /**
     * 从apk 中获取so并加载
     */
    private static void extractSoFromApk(String abi) {
        Logger2.debug(LOG_TAG, "getSoFromApkFile ");
        // Despite its name, targetFolder is the path of the .so file itself:
        // filesDir/libimagepipeline.so, the same path extractEntry writes to.
        File targetFolder = new File(AppContextHolder.getContext().getFilesDir(), LIB_FILE_NAME);

        try {
            // Extraction runs only when the file is missing, so a copy left by an earlier run is
            // loaded as it is.
            if (!targetFolder.exists()) { // 目标路径下不存在.so文件
                final String targetPackageFile = AppContextHolder.getContext().getPackageCodePath();
                File targetApkFile = new File(targetPackageFile);
                extractEntry(targetApkFile, LIB_FILE_NAME, AppContextHolder.getContext().getFilesDir().getPath(), abi);
            }
            // The second existence check handles the cases where no entry matched or extraction
            // failed, since extractEntry can return without creating the file.
            if (targetFolder.exists()) {
                Logger2.debug("SoLoadManager", "System.load:" + targetFolder.getPath());
                System.load(targetFolder.getPath());
                Logger2.debug(LOG_TAG, "loadso = " + true);
            } else {
                Logger2.debug("SoLoadManager", "System.load failed");
            }
        } catch (Throwable e) {
            Logger2.error(LOG_TAG, "getSoFromApkFile: error:" + e);
        }
    }

    /**
     * Walks the APK's zip entries in order and copies the first whose name contains
     * targetEntryPath and ends with targetFileName to desPath/targetFileName. With "armeabi",
     * lib/armeabi/libimagepipeline.so matches, and so would lib/armeabi-v7a/libimagepipeline.so,
     * because the test is a substring match. It returns true even when nothing matched, so the
     * caller checks for the file.
     */
    public static boolean extractEntry(File targetApkFile, String targetFileName,
                                       String desPath, String targetEntryPath) throws IOException {
        boolean result = true;
        InputStream in = null;
        OutputStream out = null;
        ZipFile zipFile = null;
        try {
            FileUtils2.makeDirs(desPath);
            zipFile = new ZipFile(targetApkFile);
            Enumeration e = zipFile.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                String path = entry.getName();
                boolean br = path.contains(targetEntryPath);
                boolean end = path.endsWith(targetFileName);
                // 处理zipslip数据安全漏洞，检验路径是否包含 "../"
                boolean securityZipEntry = path.contains("../");
                // Either break below ends the scan at the first matching entry, whether or not
                // anything was written.
                if (br && end && !securityZipEntry) {
                    // find it in the entry
                    Logger2.error(LOG_TAG, "Path = " + entry.getName());
                    in = zipFile.getInputStream(entry);

                    // write file
                    File targetFile = new File(desPath + File.separator + targetFileName);
                    // createFile stays false when the target already exists or createNewFile
                    // returns false. In that case the loop ends without writing and any existing
                    // file is left unchanged.
                    boolean createFile = false;
                    if (!targetFile.exists()) {
                        FileUtils2.makeDirs(targetFile.getParentFile().getParent());
                        createFile = targetFile.createNewFile();
                    }
                    if (createFile) {
                        out = new FileOutputStream(targetFile);

                        // Copies in 1 MiB chunks until read returns -1 at the end of the entry.
                        byte[] buf = new byte[SMALL_BUFFER_SIZE];
                        int c;
                        while ((c = in.read(buf)) > 0) {
                            out.write(buf, 0, c);
                        }
                        break;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Exceptions are rethrown only when Logger2.isDebug() is true; otherwise the method
            // returns false. The finally block closes both streams and the zip file either way.
            e.printStackTrace();
            if (Logger2.isDebug()) {
                throw e;
            } else {
                result = false;
            }
        } finally {
            FileUtils2.closeQuietly(in);
            FileUtils2.closeQuietly(out);
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Gives Fresco single-thread pools from createThreadPool. Because one pool serves both local
     * reads and writes, a disk write waits behind any queued reads, and tasks in each pool run one
     * at a time in submission order.
     */
    public static class PoolExecutorSupplier implements ExecutorSupplier {

        // shared by local storage reads and writes
        private final Executor mForLocalStorageRead;
        private final Executor mForDecode;
        private final Executor mForBackgroundTasks;
        private final Executor mForLightWeightBackgroundTasks;


        public PoolExecutorSupplier(ThreadFactory threadFactory) {
            mForLocalStorageRead = createThreadPool(1, threadFactory);
            mForDecode = createThreadPool(1, threadFactory);
            mForBackgroundTasks = createThreadPool(1, threadFactory);
            mForLightWeightBackgroundTasks = createThreadPool(1, threadFactory);
        }

        @Override
        public Executor forLocalStorageRead() {
            return mForLocalStorageRead;
        }

        @Override
        public Executor forLocalStorageWrite() {
            // Returns the read executor on purpose, so writes share its single thread.
            return mForLocalStorageRead;
        }

        @Override
        public Executor forDecode() {
            return mForDecode;
        }

        @Override
        public Executor forBackgroundTasks() {
            return mForBackgroundTasks;
        }

        @Override
        public Executor forLightweightBackgroundTasks() {
            return mForLightWeightBackgroundTasks;
        }
    }

    /**
     * Replaces Fresco's default network fetcher. fetch queues doFetch on a two-thread pool;
     * doFetch opens the connection, following redirects only where openWithRedirects allows, and
     * hands the body stream to the callback. A cancellation hook on the producer context cancels
     * the queued job.
     */
    public static class HttpNetworkFetcher extends BaseNetworkFetcher<FetchState> {
        private final ExecutorService executor;

        public HttpNetworkFetcher(ThreadFactory threadFactory) {
            executor = createThreadPool(2, threadFactory);
        }

        @Override
        public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
            // A plain FetchState, since this fetcher keeps no extra per-request data.
            return new FetchState(consumer, context);
        }

        @Override
        public void fetch(final FetchState state, final Callback callback) {
            final Future<?> future = executor.submit(new Runnable() {
                @Override
                public void run() {
                    doFetch(state, callback);
                }
            });
            state.getContext().addCallbacks(new BaseProducerContextCallbacks() {
                @Override
                public void onCancellationRequested() {
                    // cancel(false) never interrupts a running download. onCancellation is
                    // reported only when cancel returns true, so a fetch that already completed is
                    // not also reported as cancelled.
                    if (future.cancel(false)) {
                        callback.onCancellation();
                    }
                }
            });
        }

        // Executing on background thread
        void doFetch(FetchState state, Callback callback) {
            HttpURLConnection connection = null;
            try {
                connection = openWithRedirects(state.getUri(), MAX_REDIRECTS);

                if (connection != null) {
                    InputStream is = connection.getInputStream();
                    // The -1 tells Fresco the length is unknown, so the stream is read to its end.
                    // onResponse runs on this pool thread and the connection is disconnected in
                    // finally only after it returns, so the body must be consumed inside the
                    // callback.
                    callback.onResponse(is, -1);
                }

            } catch (IOException e) {
                // Only IOExceptions reach onFailure, including the ones openWithRedirects throws
                // for error status codes.
                callback.onFailure(e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * The starting budget doFetch passes in; each followed redirect lowers it by one.
         */
        private static final int MAX_REDIRECTS = 2;   // Won't follow more than 2 redirects

        // Important: the network operations are blocking
        private HttpURLConnection openWithRedirects(Uri uri, int redirectsLeft) throws IOException {
            // Both timeouts are 15 seconds. getResponseCode sends the request and blocks this pool
            // thread until headers arrive.
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);

            int responseCode = connection.getResponseCode();
            // The successful connection is returned still open, and the caller reads and
            // disconnects it.
            if (isSuccessCode(responseCode)) {
                return connection;
            }
            if (isRedirectCode(responseCode)) {
                String nextLocation = connection.getHeaderField("Location");
                connection.disconnect();
                // A missing Location header gives a null nextUri. A relative Location parses with
                // a null scheme. Either case fails the follow test below.
                Uri nextUri = nextLocation == null ? null : Uri.parse(nextLocation);
                String originalScheme = uri.getScheme();
                // only scheme-changing redirects are followed here
                if (redirectsLeft > 0 && nextUri != null && nextUri.getScheme() != null
                        && !nextUri.getScheme().equals(originalScheme)) {
                    return openWithRedirects(nextUri, redirectsLeft - 1);
                }

                // The message depends on the budget. With MAX_REDIRECTS 2, an http to https to
                // http to https chain reaches a third redirect with redirectsLeft 0 and reports
                // too many redirects. A same-scheme redirect, such as https to https, reports the
                // status code with no valid redirect.
                String message = redirectsLeft == 0 ? formatMessage("UID %s follows too many redirects", uri.toString()) :
                        formatMessage("UID %s returned %d without a valid redirect", uri.toString(), responseCode);
                throw new IOException(message);
            }

            // Any other status, such as 404 or 304, disconnects and fails with the code in the
            // message.
            connection.disconnect();
            throw new IOException(String.format("Image UID %s returned HTTP code %d", uri.toString(), responseCode));
        }

        private static boolean isSuccessCode(int responseCode) {
            // The range is 200 inclusive to 300 exclusive, so every 2xx counts as success.
            return responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE;
        }

        /**
         * 307 and 308 have no constants in HttpURLConnection, so they are defined here.
         */
        public static final int HTTP_TEMPORARY_REDIRECT = 307;
        public static final int HTTP_PERMANENT_REDIRECT = 308;

        /**
         * Codes 300, 301, 302, 303, 307 and 308 count as redirects. 304 is not included and falls
         * through to the error path.
         */
        private static boolean isRedirectCode(int responseCode) {
            switch (responseCode) {
                case HttpURLConnection.HTTP_MULT_CHOICE:
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                case HTTP_TEMPORARY_REDIRECT:
                case HTTP_PERMANENT_REDIRECT:
                    return true;
            }
            return false;
        }

        private static String formatMessage(String format, Object... args) {
            // Formats with the device's default locale, unlike the plain String.format used for
            // non-redirect status errors.
            return String.format(Locale.getDefault(), format, args);
        }
    }

    /**
     * 无限大的队列的线程池
     */
    private static ThreadPoolExecutor createThreadPool(int numThreads, ThreadFactory threadFactory) {
        final long KEEP_ALIVE_TIME = 8000L;
        // Core and maximum sizes are equal and the LinkedBlockingQueue is unbounded, so the pool
        // never grows past numThreads. Extra tasks wait in the queue instead of being rejected.
        final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
                numThreads, // core thread pool size
                numThreads, // maximum thread pool size
                KEEP_ALIVE_TIME,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                threadFactory);
        // Idle core threads exit after 8 seconds, so an unused pool holds no threads; the next
        // submit creates them again.
        threadPool.allowCoreThreadTimeOut(true);
        return threadPool;
    }

}
