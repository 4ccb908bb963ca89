/*
 * Bound service that lists running apps with their private dirty memory and can force-stop a
 * package. A client binds, gets the instance through LocalBinder, registers a ScanListener and
 * calls startScan, which runs one of three AsyncTasks chosen by API level. Each task reports
 * onScanStarted before its background scan, then one onItemScanned per newly listed app, then
 * onScanFinished with the full list. The service and process scans also send onMemoryUpdated when
 * another process adds memory to an app already listed. All tasks share the single listener field
 * and the activityManager and packageManager that onCreate sets.
 */
package com.gw.cleanmaster.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.gw.cleanmaster.R;
import com.gw.cleanmaster.model.AppInfo;
import com.gw.cleanmaster.utils.LogUtils;
import com.gw.cleanmaster.utils.StorageUtils;
import com.jaredrummler.android.processes.AndroidProcessLister;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class CoreService extends Service {

    /**扫描监听器*/
    public interface ScanListener {
        /**
         * Called on the main thread from onPreExecute, before any background work starts.
         */
        void onScanStarted(Context context);

        /**
         * Called on the main thread for each newly listed app; progress counts the items published
         * so far, starting at 1.
         */
        void onItemScanned(Context context, int progress, AppInfo appInfo);

        /**
         * position is the app's index in the list being built, which is the progress value it was
         * published with minus one; memorySize is only the added bytes, not the new total.
         */
        void onMemoryUpdated(int position, long memorySize);

        /**
         * Called from onPostExecute on the main thread with the list the scan built.
         */
        void onScanFinished(Context context, List<AppInfo> result);
    }

    /**
     * Local Binder
     */
    public class LocalBinder extends Binder {
        /**
         * Gives in-process clients the service instance so they can call setListener and startScan
         * directly.
         */
        public CoreService getService() {
            return CoreService.this;
        }
    }

    private boolean scanning = false;
    private boolean cancelled = false;
    Context appContext;
    /**
     * Only one listener is held; setListener replaces it, and every callback is skipped while it
     * is null.
     */
    private ScanListener listener;
    ActivityManager activityManager = null;

    /**
     * Replaced with a new list at the start of each process-list scan and returned as that scan's
     * result.
     */
    List<AppInfo> processList = null;

    PackageManager packageManager = null;

    /**
     * True for this app's own package or any package flagged as a system app; all three scans drop
     * such entries.
     */
    private boolean isOwnOrSystemPackage(PackageInfo packageInfo) {
        return getPackageName().equals(packageInfo.packageName) || (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    private LocalBinder binder = new LocalBinder();

    public CoreService() {

    }

    /**进程扫描**/
    private class ProcessScanTask extends AsyncTask<Void, Object, List<AppInfo>> {
        /**
         * Counts items published by this task; each new task instance starts again from zero.
         */
        private int progress = 0;

        @Override
        protected void onProgressUpdate(Object... values) {
            if (listener != null) {
                int progress = (int) values[0];
                AppInfo appInfo = (AppInfo) values[1];
                listener.onItemScanned(CoreService.this, progress, appInfo);
            }
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onScanStarted(CoreService.this);
            }
        }

        @Override
        protected void onPostExecute(List<AppInfo> result) {
            finishScan(result);
        }

        @Override
        protected List<AppInfo> doInBackground(Void... params) {

            return scanRunningProcesses(params);
        }

        /**
         * Runs on the main thread after doInBackground returns, delivering the list and clearing
         * scanning.
         */
        protected void finishScan(List<AppInfo> result) {
            if (listener != null) {
                listener.onScanFinished(CoreService.this, result);
            }

            scanning = false;
        }

        protected List<AppInfo> scanRunningProcesses(Void... params) {
            processList = new ArrayList<AppInfo>();

            List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
            // Iterate over all running app processes
            for (ActivityManager.RunningAppProcessInfo pi : processInfoList) {
                final AppInfo ai = new AppInfo(pi.processName, pi.pid, pi.uid);
                try {
                    // The process name is tried as a package name first, which resolves a main
                    // process whose name equals its package.
                    final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pi.processName, 0);
                    final PackageInfo packageInfo = packageManager.getPackageInfo(pi.processName, 0);
                    if (isOwnOrSystemPackage(packageInfo)) {
                        continue;
                    }
                    ai.packageName = applicationInfo.packageName;

                    Drawable drawable = applicationInfo.loadIcon(packageManager);
                    String appName = applicationInfo.loadLabel(packageManager).toString();

                    ai.icon = drawable;
                    ai.label = appName;
                } catch (PackageManager.NameNotFoundException e) {
                    // A name such as com.example.app:remote is a secondary process; the part
                    // before the first colon is matched against installed apps' process names,
                    // falling back to the default icon.
                    if (pi.processName.indexOf(":") != -1) {
                        String[] packageName = pi.processName.split(":");
                        ApplicationInfo applicationInfo = findAppByProcessName(packageName[0]);
                        if (applicationInfo != null) {
                            Drawable drawable = applicationInfo.loadIcon(packageManager);
                            ai.icon = drawable;
                        } else {
                            ai.icon = appContext.getResources().getDrawable(R.drawable.ic_default_android_icon);
                        }
                    } else {
                        ai.icon = appContext.getResources().getDrawable(R.drawable.ic_default_android_icon);
                    }

                    // Unresolved entries use the process name as label and leave packageName
                    // unset.
                    ai.notInstalled = true;
                    ai.label = pi.processName;
                }

                // Asking for one pid returns a one-element array, so index 0 is this process.
                android.os.Debug.MemoryInfo[] dbgInfoArray = activityManager.getProcessMemoryInfo(new int[]{pi.pid});
                android.os.Debug.MemoryInfo processMemoryInfo = dbgInfoArray[0];

                // Private dirty memory is reported in kilobytes, so multiplying by KB gives
                // bytes; for example, 2048 kB becomes 2,097,152.
                long memorySize = processMemoryInfo.getTotalPrivateDirty() * StorageUtils.KB;

                ai.memorySize = memorySize;
                // Published before being added, so progress n matches index n - 1 in processList.
                publishProgress(++progress, ai);
                processList.add(ai);
            }

            return processList;
        }
    }

    private class ServiceScanTask extends AsyncTask<Void, Object, List<AppInfo>> {
        /**
         * Incremented only for newly listed packages, so it always equals the number of entries in
         * services.
         */
        private int progress = 0;

        @Override
        protected void onProgressUpdate(Object... values) {
            if (listener != null) {
                int progress = (int) values[0];
                AppInfo appInfo = (AppInfo) values[1];
                listener.onItemScanned(CoreService.this, progress, appInfo);
            }
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onScanStarted(CoreService.this);
            }
        }

        @Override
        protected void onPostExecute(List<AppInfo> result) {
            finishScan(result);
        }

        @Override
        protected List<AppInfo> doInBackground(Void... params) {

            return scanRunningServices(params);
        }

        protected void finishScan(List<AppInfo> result) {
            if (listener != null) {
                listener.onScanFinished(CoreService.this, result);
            }

            scanning = false;
        }

        protected List<AppInfo> scanRunningServices(Void... params) {
            final List<AppInfo> services = new ArrayList<AppInfo>();
            // At most 100 services are returned; a null list is treated as empty below.
            List<ActivityManager.RunningServiceInfo> serviceInfoList = activityManager.getRunningServices(100);
            HashMap<String, Integer> service_map = new HashMap<String, Integer>();
            // Processes whose memory is counted already; one process can run several services.
            HashSet<Integer> counted_pids = new HashSet<Integer>();
            // Iterate over all running services
            long scanResult = 0L;
            int serviceCount = serviceInfoList == null ? 0 : serviceInfoList.size();
            for (int i = 0; i < serviceCount; ++i) {
                AppInfo ai = new AppInfo();
                ActivityManager.RunningServiceInfo serviceInfo = serviceInfoList.get(i);
                ai.pid = serviceInfo.pid;
                ai.packageName = serviceInfo.service.getPackageName();
                // A package seen before adds this process's memory to its existing entry instead
                // of creating a new one, once per process. The map holds that entry's index in
                // services. A package whose first service was skipped never enters the map, so it
                // is examined again.
                if (service_map.containsKey(ai.packageName)) {
                    // The pid set is shared across packages, so a process already counted for any
                    // entry is skipped here.
                    if (!counted_pids.add(ai.pid)) {
                        continue;
                    }
                    // For a package with services in pids 100, 100 and 200: the first creates
                    // entry 0 with pid 100's memory, the second is skipped, and the third adds pid
                    // 200's memory and calls onMemoryUpdated(0, that amount).
                    int cache_position = service_map.get(ai.packageName);
                    AppInfo cached_app_info = services.get(cache_position);
                    android.os.Debug.MemoryInfo[] dbgInfoArray = activityManager.getProcessMemoryInfo(new int[]{ai.pid});
                    android.os.Debug.MemoryInfo processMemoryInfo = dbgInfoArray[0];
                    long memorySize = processMemoryInfo.getTotalPrivateDirty() * StorageUtils.KB;
                    cached_app_info.memorySize += memorySize;
                    scanResult += memorySize;
                    if (listener != null) {
                        // Called directly on the background thread, unlike onItemScanned, which
                        // goes through publishProgress.
                        listener.onMemoryUpdated(cache_position, memorySize);
                    }
                } else {
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = packageManager.getPackageInfo(ai.packageName, PackageManager.MATCH_DEFAULT_ONLY);
                        // The label starts as applicationInfo.name and is replaced by the loaded
                        // label once the package passes the own/system check.
                        ai.label = packageInfo.applicationInfo.name;
                        if (isOwnOrSystemPackage(packageInfo)) {
                            continue;
                        }
                        Drawable drawable = packageInfo.applicationInfo.loadIcon(packageManager);
                        String appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();

                        ai.icon = drawable;
                        ai.label = appName;


                        android.os.Debug.MemoryInfo[] dbgInfoArray = activityManager.getProcessMemoryInfo(new int[]{ai.pid});
                        android.os.Debug.MemoryInfo processMemoryInfo = dbgInfoArray[0];
                        long memorySize = processMemoryInfo.getTotalPrivateDirty() * StorageUtils.KB;
                        // Services with no private dirty memory are dropped without mapping their
                        // package, so a later service of the same package gets a fresh lookup.
                        if (memorySize <= 0) {
                            continue;
                        }
                        ai.memorySize = memorySize;
                        scanResult += memorySize;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        // A service whose package cannot be resolved is skipped entirely.
                        continue;
                    }

                    // A separate AppInfo instance is published while ai itself stays in services;
                    // later memory additions go to ai and reach the listener only through
                    // onMemoryUpdated.
                    publishProgress(++progress, new AppInfo(ai));
                    // Mapped to services.size() before the add, so the stored index is the
                    // position ai is about to take.
                    service_map.put(ai.packageName, services.size());
                    counted_pids.add(ai.pid);
                    services.add(ai);
                    LogUtils.logDebug("iii : " + ai.toString());

                    LogUtils.logDebug("info: " + ai.packageName);
                    LogUtils.logDebug("label: " + serviceInfo.clientLabel);
                    LogUtils.logDebug("service: " + serviceInfo.service);
                }
            }
            // Recomputes the total from the list entries so it can be logged next to the running
            // total scanResult.
            long scanResultCount = 0L;
            for (AppInfo appinfo : services) {
                scanResultCount += appinfo.memorySize;
            }
            LogUtils.logDebug("scanResultCount: " + scanResultCount);
            LogUtils.logDebug("scanResultCountttt: " + scanResult);


            return services;
        }
    }

    private class AppProcessScanTask extends AsyncTask<Void, Object, List<AppInfo>> {
        private int progress = 0;

        @Override
        protected void onProgressUpdate(Object... values) {
            if (listener != null) {
                int progress = (int) values[0];
                AppInfo appInfo = (AppInfo) values[1];
                listener.onItemScanned(CoreService.this, progress, appInfo);
            }
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onScanStarted(CoreService.this);
            }
        }

        @Override
        protected void onPostExecute(List<AppInfo> result) {
            finishScan(result);
        }

        @Override
        protected List<AppInfo> doInBackground(Void... params) {

            return scanAppProcesses(params);
        }

        protected void finishScan(List<AppInfo> result) {
            if (listener != null) {
                listener.onScanFinished(CoreService.this, result);
            }

            scanning = false;
        }

        protected List<AppInfo> scanAppProcesses(Void... params) {
            final List<AppInfo> processes = new ArrayList<AppInfo>();
            final Map<String, Integer> process_map = new HashMap<String, Integer>();
            // Each running process from the process lister is handed to onProcess; processes is
            // returned once getRunningProcesses returns.
            AndroidProcessLister.getRunningProcesses(new AndroidProcessLister.ProcessListener() {
                @Override
                public void onProcess(AndroidAppProcess process) {
                    AppInfo ai = new AppInfo();
                    ai.packageName = process.getPackageName();

                    // Unlike the service scan, no pid set is kept here, so every further process
                    // of a known package adds its memory.
                    if (process_map.containsKey(ai.packageName)) {
                        int cache_position = process_map.get(ai.packageName);
                        AppInfo cached_app_info = processes.get(cache_position);
                        android.os.Debug.MemoryInfo[] dbgInfoArray = activityManager.getProcessMemoryInfo(new int[]{process.pid});
                        android.os.Debug.MemoryInfo processMemoryInfo = dbgInfoArray[0];

                        long memorySize = processMemoryInfo.getTotalPrivateDirty() * StorageUtils.KB;
                        cached_app_info.memorySize += memorySize;
                        if (listener != null) {
                            // Invoked directly from the process callback rather than through
                            // publishProgress.
                            listener.onMemoryUpdated(cache_position, memorySize);
                        }
                    } else {
                        try {
                            PackageInfo packageInfo = process.getPackageInfo(CoreService.this, PackageManager.MATCH_DEFAULT_ONLY);
                            ai.label = packageInfo.applicationInfo.name;
                            if (isOwnOrSystemPackage(packageInfo)) {
                                // return leaves only this callback, so the lister moves on to the
                                // next process.
                                return;
                            }
                            Drawable drawable = packageInfo.applicationInfo.loadIcon(packageManager);
                            String appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();

                            ai.icon = drawable;
                            ai.label = appName;

                            ai.pid = process.pid;

                            android.os.Debug.MemoryInfo[] dbgInfoArray = activityManager.getProcessMemoryInfo(new int[]{ai.pid});
                            android.os.Debug.MemoryInfo processMemoryInfo = dbgInfoArray[0];

                            long memorySize = processMemoryInfo.getTotalPrivateDirty() * StorageUtils.KB;

                            // There is no zero-memory filter here, so entries with 0 bytes are
                            // still listed.
                            ai.memorySize = memorySize;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            return;
                        }

                        publishProgress(++progress, new AppInfo(ai));
                        process_map.put(ai.packageName, processes.size());
                        processes.add(ai);
                    }
                }
            });

            return processes;
        }
    }

	/**
	 * Returns the first installed application whose declared processName equals the argument. It
	 * returns null when the argument is null or nothing matches, and it walks the full installed
	 * list on every call.
	 */
	public ApplicationInfo findAppByProcessName(String process_name) {
		List<ApplicationInfo> infoList = null;
		if (process_name != null) {
			// This flag also lists apps that were removed with their data kept.
			infoList = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
			for (ApplicationInfo info : infoList) {
				if (process_name.equals(info.processName))
					return info;
			}
		}

		return null;
	}

    @Override
    public void onCreate() {
        // The application context is kept for loading the default icon in the process scan.
        appContext = this.getApplicationContext();
        // If either lookup throws, the exception is dropped and that field stays null.
        try {
            activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            packageManager = getApplicationContext().getPackageManager();
        } catch (Exception e) {

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When started rather than bound, the service is not recreated after the system kills its
        // process.
        return START_NOT_STICKY;
    }

    /**开启扫描任务**/
    public void startScan() {
        // Picks one scan by API level: below 21 and from 26 on it lists running app processes, 21
        // to 23 uses the process lister, and 24 and 25 list running services.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Each call creates a new task, since an AsyncTask instance can be executed only once.
            new ProcessScanTask().execute();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            new AppProcessScanTask().execute();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            new ServiceScanTask().execute();
        } else {
            new ProcessScanTask().execute();
        }
    }

    /**
     * Set this before startScan so that onScanStarted, which fires from onPreExecute, reaches the
     * listener.
     */
    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    /**强制停止应用**/
    public void forceStopProcess(String processName) {
        // All three stop calls share one try, so if any of them throws, the rest are skipped and
        // the exception is only printed.
        try {
            //进程的名称可能包含":",那么需要从第一个":"前面进行分割
            if (processName.indexOf(":") != -1) {
                String[] packageName = processName.split(":");
                processName = packageName[0];
            }

            // restartPackage and killBackgroundProcesses run first. forceStopPackage is then
            // looked up by reflection on the ActivityManager class, and a missing method or a
            // denied call ends in the catch.
            activityManager.restartPackage(processName);
            activityManager.killBackgroundProcesses(processName);

            Method forceStopPackage = activityManager.getClass().getDeclaredMethod("forceStopPackage", String.class);
            forceStopPackage.setAccessible(true);
            forceStopPackage.invoke(activityManager, processName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
