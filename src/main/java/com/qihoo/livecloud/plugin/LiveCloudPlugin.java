/*
 * Singleton that wraps PluginUpdateHelper for plugin state queries and removal, and runs install
 * or update jobs on an AsyncTask, tracked per plugin name. checkInstallOrUpdatePlugin records each
 * job in mPluginTasks with a running flag. A repeat request while that flag is set only adds its
 * callback to the live job. The job retries the helper's install call and reports start, progress
 * and outcome to every registered callback. On finish or cancel it resets its map entry so a later
 * request starts a new job.
 */
package com.qihoo.livecloud.plugin;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.livecloud.plugin.base.utils.ThreadUtils;
import com.qihoo.livecloud.plugin.core.PluginConfig;
import com.qihoo.livecloud.plugin.core.PluginRunningListener;
import com.qihoo.livecloud.plugin.core.PluginUpdateHelper;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class LiveCloudPlugin {

    private static final String TAG = "LiveCloudPlugin";

    /**
     * Runs once, on the first getInstance call, to initialise PluginConfig with the context held
     * by Stats.
     */
    private LiveCloudPlugin() {
        PluginConfig.init(Stats.getContext());
    }

    private static LiveCloudPlugin sLiveCloudPlugin = null;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public synchronized static LiveCloudPlugin getInstance() {
        if (sLiveCloudPlugin == null) {
            sLiveCloudPlugin = new LiveCloudPlugin();
        }
        return sLiveCloudPlugin;
    }

    public void setDefaultPluginInstalled(String plugin, boolean install) {
        Logger.d(TAG, "(%s) (%s) setDefaultPluginInstalled, install=%b", ThreadUtils.getCurThreadName(), plugin, install);
        PluginUpdateHelper.setDefaultPluginInstalled(plugin, install);
    }

    public boolean isDefaultPluginInstalled(String plugin) {
        return PluginUpdateHelper.isDefaultPluginInstalled(plugin);
    }

    public boolean isPluginInstalled(String plugin) {
        return PluginUpdateHelper.isPluginInstalled(plugin);
    }

    /**
     * A plugin marked as default-installed is valid on its own; any other plugin must be both
     * installed and loaded.
     */
    public boolean isPluginValid(String plugin) {
        return isDefaultPluginInstalled(plugin) || (isPluginInstalled(plugin) && isPluginLoaded(plugin));
    }

    public int loadPlugin(String plugin) {
      return PluginUpdateHelper.loadPlugin(plugin);
    }

    public boolean isPluginLoaded(String plugin) {
        return PluginUpdateHelper.isPluginLoaded(plugin);
    }

    public String getPluginVersion(String plugin) {
        return PluginUpdateHelper.getPluginVersion(plugin);
    }

    /**
     * Removes the installed plugin when its recorded version differs from version, ignoring case:
     * "1.0.2" against "1.0.3" removes it, while "1.0.2" against "1.0.2" keeps it. With no recorded
     * version, nothing happens.
     */
    public void checkUninstallPlugin(String plugin, String version) {
        String oldVersion = PluginUpdateHelper.getPluginVersion(plugin);
        Logger.d(TAG, "(%s) (%s) checkUninstallPlugin, newVersion=%s, oldVersion=%s", ThreadUtils.getCurThreadName(), plugin, version, oldVersion != null ? oldVersion : "");
        if (TextUtils.isEmpty(oldVersion)) {
            return;
        }
        if (!oldVersion.equalsIgnoreCase(version)) {
            removePlugin(plugin);
        }
    }

    /**
     * Per-plugin slot in mPluginTasks: running stays true from the start of a job until clear()
     * runs, and task holds the live job or null.
     */
    private class PluginTask {
        public String plugin;
        public AtomicBoolean running = new AtomicBoolean(false);
        public Task task;
    }

    /**
     * Keyed by plugin name; entries are reused across jobs and this class never removes them.
     */
    private Map<String, PluginTask> mPluginTasks = new HashMap<String, PluginTask>();

    public int checkInstallOrUpdatePlugin(Context context, String plugin, String sdkver, ILiveCloudPlugin.PluginDownloadListener listener, LiveCloudPluginCallback callback) {
        Logger.d(TAG, "(%s) (%s) checkInstallOrUpdatePlugin, version=%s", ThreadUtils.getCurThreadName(), plugin, sdkver);
        PluginTask task = mPluginTasks.get(plugin);
        // A job is already running, so the new callback joins it, but this call's listener and
        // sdkver are not used.
        if (task != null && task.running.get()) {
            if (task.task != null) {
                task.task.addCallback(callback);
            }
            // plugin task already running
            return ILiveCloudPlugin.ERROR_INSTALL_RUNNING;
        }
        if (task == null) {
            task = new PluginTask();
            mPluginTasks.put(plugin, task);
        }
        task.plugin = plugin;
        // Marked running before execute so that a second call made meanwhile sees the job.
        task.running.set(true);
        task.task = new Task(context, plugin, listener, callback);
        // execute runs onPreExecute on the calling thread, then doInBackground receives plugin and
        // sdkver as params[0] and params[1].
        task.task.execute(plugin, sdkver);
        return ILiveCloudPlugin.ERROR_SUCCESS;
    }

    public void cancelInstallOrUpdatePlugin(String plugin) {
        Logger.d(TAG, "(%s) (%s) cancelInstallOrUpdatePlugin", ThreadUtils.getCurThreadName(), plugin);
        PluginTask task = mPluginTasks.get(plugin);
        if (task != null && task.task != null && task.running.get()) {
            // cancel(true) may interrupt the worker thread; the helper sees the cancel through
            // isCancelled, and AsyncTask then calls onCancelled instead of onPostExecute.
            task.task.cancel(true);
        }
    }

    public void backgroundInstallOrUpdatePlugin(String plugin) {
        Logger.d(TAG, "(%s) (%s) backgroundInstallOrUpdatePlugin", ThreadUtils.getCurThreadName(), plugin);
        PluginTask task = mPluginTasks.get(plugin);
        if (task != null && task.task != null && task.running.get()) {
            // Only changes the background flag reported to onComplete; the job keeps running.
            task.task.background(true);
        }
    }

    public int removePlugin(String plugin) {
        int result = PluginUpdateHelper.removePlugin(plugin);
        Logger.d(TAG, "(%s) (%s) removePlugin, result=%d", ThreadUtils.getCurThreadName(), plugin, result);
        return result;
    }

    /**
     * One install or update run. callbacks is a HashSet, so a callback added twice is notified
     * once. Each access locks the set because addCallback can come from another thread while
     * callbacks are being notified.
     */
    private class Task extends AsyncTask<String, Integer, Integer> {

        private Set<LiveCloudPluginCallback> callbacks;
        private Context context;
        private String plugin;
        private AtomicBoolean background;
        private ILiveCloudPlugin.PluginDownloadListener listener;

        public Task(Context context, String plugin, ILiveCloudPlugin.PluginDownloadListener listener, LiveCloudPluginCallback callback) {
            this.context = context;
            this.plugin = plugin;
            this.background = new AtomicBoolean(false);
            this.listener = listener;
            this.callbacks = new HashSet<LiveCloudPluginCallback>();
            if (callback != null) {
                synchronized (callbacks) {
                    callbacks.add(callback);
                }
            }
        }

        public void addCallback(LiveCloudPluginCallback callback) {
            if (callback != null) {
                synchronized (callbacks) {
                    callbacks.add(callback);
                }
            }
        }

        public void removeCallback(LiveCloudPluginCallback callback) {
            if (callback != null) {
                synchronized (callbacks) {
                    callbacks.remove(callback);
                }
            }
        }

        /**
         * Number of attempts of the helper's install call per job.
         */
        private static final int RETRY_MAX = 3;
        @Override
        protected Integer doInBackground(String... params) {
            String plugin = params[0];
            String version = params[1];
            int result = ILiveCloudPlugin.ERROR_SUCCESS;
            int count = 0;
            // count++ < RETRY_MAX allows three attempts, and the loop stops early on success or
            // cancel. For example, fail, fail, success makes three calls and yields success.
            while (count++ < RETRY_MAX) {
                result = PluginUpdateHelper.checkInstallOrUpdatePlugin(plugin, version, listener, new PluginRunningListener() {
                    @Override
                    public boolean isCancelled() {
                        return Task.this.isCancelled();
                    }

                    @Override
                    public void onProgress(int percent) {
                        Task.this.publishProgress(percent);
                    }
                });
                if (result == ILiveCloudPlugin.ERROR_SUCCESS || result == ILiveCloudPlugin.ERROR_CANCEL) {
                    break;
                }
            }
            // Any remaining non-success result, including a cancel, becomes success when the
            // plugin is already installed.
            if (result != ILiveCloudPlugin.ERROR_SUCCESS) {
                if (isPluginInstalled(plugin)) {
                    result = ILiveCloudPlugin.ERROR_SUCCESS;
                }
            }
            // Only a real failure clears the plugin's config; a cancel keeps it.
            if (result != ILiveCloudPlugin.ERROR_SUCCESS && result != ILiveCloudPlugin.ERROR_CANCEL) {
                PluginUpdateHelper.clearPluginConfig(plugin);
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            synchronized (callbacks) {
                for (LiveCloudPluginCallback callback : callbacks) {
                    if (callback != null) {
                        callback.onStart(context, plugin);
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            synchronized (callbacks) {
                for (LiveCloudPluginCallback callback : callbacks) {
                    if (callback != null) {
                        // values[0] is the percent that the helper's onProgress passed to
                        // publishProgress.
                        callback.onProgress(context, plugin, values[0]);
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            synchronized (callbacks) {
                for (LiveCloudPluginCallback callback : callbacks) {
                    if (callback != null) {
                        callback.onCancel(context, plugin);
                    }
                }
            }
            // Frees the slot so that the next checkInstallOrUpdatePlugin for this plugin starts a
            // new job.
            clear();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            synchronized (callbacks) {
                for (LiveCloudPluginCallback callback : callbacks) {
                    if (callback != null) {
                        callback.onComplete(context, plugin, background.get(), result);
                    }
                }
            }
            // AsyncTask skips onPostExecute for a cancelled task, so each job reaches clear()
            // through exactly one of these two paths.
            clear();
        }

        public void background(boolean background) {
            this.background.set(background);
        }

        private void clear() {
            PluginTask task = mPluginTasks.get(plugin);
            if (task != null) {
                task.running.set(false);
                task.task = null;
            }
        }
    }
}
