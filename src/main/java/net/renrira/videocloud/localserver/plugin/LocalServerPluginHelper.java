/*
 * Wraps a plugin-manager class that is reached only through reflection, so the app still runs when
 * that class is absent. The constructor resolves the manager singleton and its methods once,
 * copies the manager's error-code constants into LocalServerPlugin's static fields, and then runs
 * an uninstall check for the stored plugin name and version. Each public method calls a cached
 * Method on the singleton with the stored plugin name. When resolution failed or the call throws,
 * it falls back to false, null, ERROR_NO_CLASS or doing nothing. The install-or-update call
 * bridges the app's listener and callback types to the manager's interfaces through dynamic
 * proxies.
 */
package net.renrira.videocloud.localserver.plugin;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.renrira.videocloud.LocalServerPlugin;

public class LocalServerPluginHelper {

    /**
     * Plugin name passed as the first string argument to every reflective call.
     */
    private String mPlugin;

    /**
     * Version passed only to the uninstall check and to the install-or-update call.
     */
    private String mVersion;

    /**
     * Fallback answer for isDefaultPluginInstalled when the manager is unreachable; it starts true
     * and setDefaultPluginInstalled always updates it.
     */
    private boolean mIsDefaultPluginInstalled = true;

    /**
     * Manager singleton. It stays null if any class lookup before it fails; if a later getMethod
     * fails it is set but the remaining Method fields stay null, which is why each wrapper checks
     * both.
     */
    private Object mLiveCloudPlugin;

    /**
     * Manager interface types resolved by name; they are needed for checkInstallOrUpdatePlugin's
     * parameter list and as the interfaces the proxies implement.
     */
    private Class<?> classPluginCallback;

    private Class<?> classPluginDownloadListener;

    private Class<?> classPluginDownloadCallback;

    /**
     * Cached handles, one per wrapper below; any handle is left null when init stopped at an
     * earlier failure.
     */
    private Method methodSetDefaultPluginInstalled;

    private Method methodIsDefaultPluginInstalled;

    private Method methodIsPluginInstalled;

    private Method methodIsPluginValid;

    private Method methodLoadPlugin;

    private Method methodIsPluginLoaded;

    private Method methodGetPluginVersion;

    private Method methodCheckUninstallPlugin;

    private Method methodCheckInstallOrUpdatePlugin;

    private Method methodCancelInstallOrUpdatePlugin;

    private Method methodBackgroundInstallOrUpdatePlugin;

    private Method methodRemovePlugin;

    /**
     * Resolves everything in init first, because the uninstall check that follows depends on those
     * handles; the check does nothing if init failed.
     */
    public LocalServerPluginHelper(String plugin, String version) {
        mPlugin = plugin;
        mVersion = version;
        init();
        checkUninstallPlugin();
    }

    /**
     * Resolution runs in order and stops at the first missing class or method: the exception is
     * printed, and every later field, including the error-code copy, keeps its old value.
     */
    private void init() {
        try {
            Class<?> classPlugin = Class.forName("com.qihoo.livecloud.plugin.LiveCloudPlugin");
            classPluginCallback = Class.forName("com.qihoo.livecloud.plugin.LiveCloudPluginCallback");
            classPluginDownloadListener = Class.forName("com.qihoo.livecloud.plugin.ILiveCloudPlugin$PluginDownloadListener");
            classPluginDownloadCallback = Class.forName("com.qihoo.livecloud.plugin.ILiveCloudPlugin$PluginDownloadCallback");
            mLiveCloudPlugin = classPlugin.getMethod("getInstance").invoke(null);
            methodSetDefaultPluginInstalled = classPlugin.getMethod("setDefaultPluginInstalled", String.class, boolean.class);
            methodIsDefaultPluginInstalled = classPlugin.getMethod("isDefaultPluginInstalled", String.class);
            methodIsPluginInstalled = classPlugin.getMethod("isPluginInstalled", String.class);
            methodIsPluginValid = classPlugin.getMethod("isPluginValid", String.class);
            methodLoadPlugin = classPlugin.getMethod("loadPlugin", String.class);
            methodIsPluginLoaded = classPlugin.getMethod("isPluginLoaded", String.class);
            methodGetPluginVersion = classPlugin.getMethod("getPluginVersion", String.class);
            methodCheckUninstallPlugin = classPlugin.getMethod("checkUninstallPlugin", String.class, String.class);
            methodCheckInstallOrUpdatePlugin = classPlugin.getMethod("checkInstallOrUpdatePlugin", Context.class, String.class, String.class, classPluginDownloadListener, classPluginCallback);
            methodCancelInstallOrUpdatePlugin = classPlugin.getMethod("cancelInstallOrUpdatePlugin", String.class);
            methodBackgroundInstallOrUpdatePlugin = classPlugin.getMethod("backgroundInstallOrUpdatePlugin", String.class);
            methodRemovePlugin = classPlugin.getMethod("removePlugin", String.class);
            // copy the plugin's error code values into LocalServerPlugin
            Class<?> classInterface = Class.forName("com.qihoo.livecloud.plugin.ILiveCloudPlugin");
            // getInt(null) reads static values, which interface constants are; unknown names are
            // skipped, and any code not found keeps the value LocalServerPlugin already held.
            for (Field field : classInterface.getFields()) {
                switch (field.getName()) {
                    case "ERROR_UNKNOWN":
                        LocalServerPlugin.ERROR_UNKNOWN = field.getInt(null);
                        break;
                    case "ERROR_SUCCESS":
                        LocalServerPlugin.ERROR_SUCCESS = field.getInt(null);
                        break;
                    case "ERROR_CANCEL":
                        LocalServerPlugin.ERROR_CANCEL = field.getInt(null);
                        break;
                    case "ERROR_NOT_INSTALL":
                        LocalServerPlugin.ERROR_NOT_INSTALL = field.getInt(null);
                        break;
                    case "ERROR_NO_SPACES":
                        LocalServerPlugin.ERROR_NO_SPACES = field.getInt(null);
                        break;
                    case "ERROR_CONFIG_DOWNLOAD_FAILED":
                        LocalServerPlugin.ERROR_CONFIG_DOWNLOAD_FAILED = field.getInt(null);
                        break;
                    case "ERROR_CONFIG_PARSE_FAILED":
                        LocalServerPlugin.ERROR_CONFIG_PARSE_FAILED = field.getInt(null);
                        break;
                    case "ERROR_ZIP_DOWNLOAD_FAILED":
                        LocalServerPlugin.ERROR_ZIP_DOWNLOAD_FAILED = field.getInt(null);
                        break;
                    case "ERROR_ZIP_MD5_DISMATCH":
                        LocalServerPlugin.ERROR_ZIP_MD5_DISMATCH = field.getInt(null);
                        break;
                    case "ERROR_ZIP_UNZIP_FAILED":
                        LocalServerPlugin.ERROR_ZIP_UNZIP_FAILED = field.getInt(null);
                        break;
                    case "ERROR_ZIP_FILE_DISMATCH":
                        LocalServerPlugin.ERROR_ZIP_FILE_DISMATCH = field.getInt(null);
                        break;
                    case "ERROR_PLUGIN_DELETE_FAILED":
                        LocalServerPlugin.ERROR_PLUGIN_DELETE_FAILED = field.getInt(null);
                        break;
                    case "ERROR_PLUGIN_LOAD_FAILED":
                        LocalServerPlugin.ERROR_PLUGIN_LOAD_FAILED = field.getInt(null);
                        break;
                    case "ERROR_INSTALL_RUNNING":
                        LocalServerPlugin.ERROR_INSTALL_RUNNING = field.getInt(null);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDefaultPluginInstalled(boolean installed) {
        if (mLiveCloudPlugin != null) {
            if (methodSetDefaultPluginInstalled != null) {
                try {
                    methodSetDefaultPluginInstalled.invoke(mLiveCloudPlugin, mPlugin, installed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The local flag is set even when the reflective call failed, so later reads still see
        // this value while the manager is unreachable.
        mIsDefaultPluginInstalled = installed;
    }

    /**
     * The manager's answer wins; the local flag is returned only when the manager is unresolved or
     * the call throws.
     */
    public boolean isDefaultPluginInstalled() {
        if (mLiveCloudPlugin != null) {
            if (methodIsDefaultPluginInstalled != null) {
                try {
                    return (Boolean) methodIsDefaultPluginInstalled.invoke(mLiveCloudPlugin, mPlugin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mIsDefaultPluginInstalled;
    }

    /**
     * False covers both "not installed" and "manager unreachable", so callers cannot tell these
     * apart from the result.
     */
    public boolean isPluginInstalled() {
        boolean ret = false;
        if (mLiveCloudPlugin != null) {
            if (methodIsPluginInstalled != null) {
                try {
                    ret = (Boolean) methodIsPluginInstalled.invoke(mLiveCloudPlugin, mPlugin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Like isPluginInstalled, this returns false when the manager cannot be asked.
     */
    public boolean isPluginValid() {
        boolean ret = false;
        if (mLiveCloudPlugin != null) {
            if (methodIsPluginValid != null) {
                try {
                    ret = (Boolean) methodIsPluginValid.invoke(mLiveCloudPlugin, mPlugin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Loading uses the plugin name only; callers compare the result with the codes copied in init,
     * such as ERROR_SUCCESS.
     */
    public int loadPlugin() {
        // ERROR_NO_CLASS is returned when the plugin or method is unresolved or the call throws;
        // otherwise the plugin's own result is returned.
        int ret = LocalServerPlugin.ERROR_NO_CLASS;
        if (mLiveCloudPlugin != null) {
            if (methodLoadPlugin != null) {
                try {
                    ret = (Integer) methodLoadPlugin.invoke(mLiveCloudPlugin, mPlugin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Returns false when the manager is unresolved or the call throws.
     */
    public boolean isPluginLoaded() {
        boolean ret = false;
        if (mLiveCloudPlugin != null) {
            if (methodIsPluginLoaded != null) {
                try {
                    ret = (Boolean) methodIsPluginLoaded.invoke(mLiveCloudPlugin, mPlugin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Returns null when the manager reports no version, when it is unresolved, or when the call
     * fails.
     */
    public String getPluginVersion() {
        String ret = null;
        if (mLiveCloudPlugin != null) {
            if (methodGetPluginVersion != null) {
                try {
                    Object obj = methodGetPluginVersion.invoke(mLiveCloudPlugin, mPlugin);
                    if (obj == null) {
                        ret = null;
                    } else {
                        ret = (String) obj;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Public so callers can repeat the constructor's check later; it always uses the version given
     * at construction.
     */
    public void checkUninstallPlugin() {
        if (mLiveCloudPlugin != null) {
            if (methodCheckUninstallPlugin != null) {
                try {
                    methodCheckUninstallPlugin.invoke(mLiveCloudPlugin, mPlugin, mVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns ERROR_NO_CLASS when the manager, the method or the callback interface is unresolved,
     * or when building the proxies or the call throws; otherwise it returns the manager's own
     * code. A null listener or callback is passed on as null instead of being wrapped.
     */
    public int checkInstallOrUpdatePlugin(Context context, final LocalServerPlugin.PluginDownloadListener pluginDownloadListener,
                                          final LocalServerPlugin.PluginCallback pluginCallback) {
        int ret = LocalServerPlugin.ERROR_NO_CLASS;
        if (mLiveCloudPlugin != null) {
            if (methodCheckInstallOrUpdatePlugin != null) {
                if (classPluginCallback != null) {
                    try {
                        Object pluginDownloadListenerProxy = null;
                        if (pluginDownloadListener != null) {
                            // The proxy implements the manager's download-listener interface so
                            // that the manager can call back into the app's listener; only
                            // onDownload is forwarded.
                            pluginDownloadListenerProxy = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{classPluginDownloadListener}, new InvocationHandler() {
                                @Override
                                public Object invoke(Object proxy, final Method method, Object[] args) throws Throwable {
                                    if (method.getName().equals("onDownload")) {
                                        // onDownload receives a config file, a URL and the
                                        // manager's own download-callback object. The app's
                                        // callback is wrapped around that object so that progress,
                                        // success and failure reported by the app's download code
                                        // go back to the manager.
                                        final File configFile = (File) args[0];
                                        final String url = (String) args[1];
                                        final Object proxyDownloadCallback = args[2];
                                        // The callback methods are looked up on every onDownload
                                        // call; if a lookup throws, the app listener is not called
                                        // and the exception leaves the proxy to the manager's
                                        // caller.
                                        final Method methodIsCancelled = classPluginDownloadCallback.getMethod("isCancelled");
                                        final Method methodOnProgress = classPluginDownloadCallback.getMethod("onProgress", int.class);
                                        final Method methodOnSuccess = classPluginDownloadCallback.getMethod("onSuccess");
                                        final Method methodOnFailed = classPluginDownloadCallback.getMethod("onFailed");
                                        pluginDownloadListener.onDownload(configFile, url, new LocalServerPlugin.PluginDownloadCallback() {
                                            @Override
                                            public boolean isCancelled() {
                                                // Reports "not cancelled" when the reflective call
                                                // fails, so a broken callback lets the download
                                                // continue.
                                                boolean ret = false;
                                                if (methodIsCancelled != null) {
                                                    try {
                                                        ret = (Boolean) methodIsCancelled.invoke(proxyDownloadCallback);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                return ret;
                                            }

                                            @Override
                                            public void onProgress(int progress) {
                                                // Each forwarder prints and swallows reflective
                                                // failures, so the app's download code is not
                                                // interrupted by a failing manager callback.
                                                if (methodOnProgress != null) {
                                                    try {
                                                        methodOnProgress.invoke(proxyDownloadCallback, progress);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onSuccess() {
                                                if (methodOnSuccess != null) {
                                                    try {
                                                        methodOnSuccess.invoke(proxyDownloadCallback);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailed() {
                                                if (methodOnFailed != null) {
                                                    try {
                                                        methodOnFailed.invoke(proxyDownloadCallback);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                    return null;
                                }
                            });
                        }
                        Object pluginCallbackProxy = null;
                        if (pluginCallback != null) {
                            // This proxy maps the manager's callback arguments onto the app's
                            // PluginCallback; methods not matched below return null.
                            pluginCallbackProxy = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{classPluginCallback}, new InvocationHandler() {
                                @Override
                                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                    String methodName = method.getName();
                                    switch (methodName) {
                                        case "onStart":
                                            // The first argument of every handled callback is the
                                            // Context that the manager passes through.
                                            Context startContext = (Context) args[0];
                                            pluginCallback.onStart(startContext);
                                            break;
                                        case "onProgress":
                                            Context progressContext = (Context) args[0];
                                            // Argument index 1 (the plugin name) is not
                                            // forwarded.
                                            int progress = (Integer) args[2];
                                            pluginCallback.onProgress(progressContext, progress);
                                            break;
                                        case "onComplete":
                                            Context completeContext = (Context) args[0];
                                            // The error code is the fourth argument, and success
                                            // is derived by comparing it with ERROR_SUCCESS as
                                            // copied in init; for example, if the manager reports
                                            // its success code, the app gets result true together
                                            // with that same code.
                                            int errorCode = (Integer) args[3];
                                            boolean result = errorCode == LocalServerPlugin.ERROR_SUCCESS;
                                            pluginCallback.onComplete(completeContext, result, errorCode);
                                            break;
                                        case "onCancel":
                                            Context cancelContext = (Context) args[0];
                                            pluginCallback.onCancel(cancelContext);
                                            break;
                                        // hashCode has a primitive return type and so cannot
                                        // return null; the handler's own hash is used, so every
                                        // call on this proxy gives the same value.
                                        case "hashCode":
                                            return this.hashCode();
                                    }
                                    return null;
                                }
                            });
                        }
                        // The manager receives the stored name and version together with the two
                        // proxies, either of which may be null.
                        ret = (Integer) methodCheckInstallOrUpdatePlugin.invoke(mLiveCloudPlugin, context, mPlugin, mVersion, pluginDownloadListenerProxy, pluginCallbackProxy);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Asks the manager to stop a running install or update of this plugin; nothing happens if the
     * manager is unresolved.
     */
    public void cancelInstallOrUpdatePlugin() {
        if (mLiveCloudPlugin != null) {
            if (methodCancelInstallOrUpdatePlugin != null) {
                try {
                    methodCancelInstallOrUpdatePlugin.invoke(mLiveCloudPlugin, mPlugin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hands this plugin's install or update to the manager's background path; there is no return
     * value, so failures are only printed.
     */
    public void backgroundInstallOrUpdatePlugin() {
        if (mLiveCloudPlugin != null) {
            if (methodBackgroundInstallOrUpdatePlugin != null) {
                try {
                    methodBackgroundInstallOrUpdatePlugin.invoke(mLiveCloudPlugin, mPlugin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int removePlugin() {
        // Returns the manager's code, or ERROR_NO_CLASS when the manager is unresolved or the call
        // throws.
        int ret = LocalServerPlugin.ERROR_NO_CLASS;
        if (mLiveCloudPlugin != null) {
            if (methodRemovePlugin != null) {
                try {
                    ret = (Integer) methodRemovePlugin.invoke(mLiveCloudPlugin, mPlugin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

}
