/*
 * Scans running apps in the background, totals each one's private dirty memory and then
 * force-stops the ones not in the AppWhitelist. setScanListener is the entry point: it stores the
 * listener, and startScan picks one of three AsyncTask scanners by Android version. Each scanner
 * reports the start, each item, memory added to an item and the final list to the listener. When a
 * task finishes, onScanFinished clears the scanning flag and, while a clean is pending, stops each
 * package not on the whitelist and shows a toast with the freed size. init must run first, because
 * every scan uses the context, ActivityManager and PackageManager it stores.
 */
package com.gw.cleanmaster.manager;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;

import com.gw.cleanmaster.R;
import com.gw.cleanmaster.model.AppInfo;
import com.gw.cleanmaster.service.CoreService;
import com.gw.cleanmaster.utils.LogUtils;
import com.gw.cleanmaster.utils.StorageUtils;
import com.gw.cleanmaster.utils.ToastUtils;
import com.jaredrummler.android.processes.AndroidProcessLister;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ProcessScanner {
	private static final ProcessScanner INSTANCE = new ProcessScanner();

	/**
	 * Receives the callbacks of every scan and stays set after a scan ends.
	 */
	private CoreService.ScanListener scanListener;
	/**
	 * Non-null only while a clean is pending; onScanFinished cleans once and then clears it, so
	 * each setScanListener call causes at most one clean.
	 */
	private CoreService.ScanListener cleanListener;
	// 上下文
	private Context context;
	// 活动进程管理器
	ActivityManager activityManager = null;
	// app列表
	List<AppInfo> scannedProcesses = null;
	// 应用包管理器
	PackageManager packageManager = null;

	/**
	 * Set by startScan and cleared only in onScanFinished, so a request made while a scan is
	 * running starts no second scan.
	 */
	private boolean scanning;

	public static ProcessScanner getInstance() {
		return INSTANCE;
	}

	private ProcessScanner() {
	}

	/**
	 * True for this app's own package or for any package flagged FLAG_SYSTEM; all three scanners
	 * leave such packages out of their results.
	 */
	private boolean isSelfOrSystem(PackageInfo pkgInfo) {
		return context.getPackageName().equals(pkgInfo.packageName) || ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}

	private void startScan() {
		if (scanning) {
			return;
		}
		scanning = true;
		// API levels below 21, and 26 and above, use the running-process list; 21 to 23 use the
		// process library; 24 and 25 use the running services.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			startLegacyScan();
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // Android 5~6.0
			startProcessLibScan();
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // Android 7.x
			startServiceScan();
		} else {
			startLegacyScan();
		}
	}

	private void onScanFinished(List<AppInfo> result) {
		scanning = false;
		// Both totals are only logged; scanResultClean leaves out whitelisted packages, so 30 MB
		// scanned with a 10 MB whitelisted app gives 20 MB.
		long scanResult = 0;
		long scanResultClean = 0;
		for (AppInfo r : result) {
			scanResult += r.memorySize;
			if (!AppWhitelist.getInstance().contains(r.packageName)) {
				scanResultClean += r.memorySize;
			}
		}
		LogUtils.logDebug("scanResult: " + scanResult + "  clean:　" + scanResultClean);

		// The listener's onScanFinished was already called with this same list object, so the
		// entries cleanUnlisted removes also disappear from that list.
		if (cleanListener != null) {
			long cleanedBytes = cleanUnlisted(result);
			// The toast shows the byte count returned by cleanUnlisted, formatted by
			// StorageUtils.formatSize.
			ToastUtils.showLongToast(context, context.getString(R.string.clean_memory_result_tips, StorageUtils.formatSize(cleanedBytes)));
			cleanListener = null;
		}
	}

	private void startLegacyScan() {
		new LegacyScanTask().execute();
	}

	private void startProcessLibScan() {
		new ProcessLibScanTask().execute();
	}

	private void startServiceScan() {
		new ServiceScanTask().execute();
	}

	/**
	 * Clean the app which is not in whitelist
	 */
	public long cleanUnlisted(List<AppInfo> result) {
		long cleanMemory = 0;
		int size = result.size();

		// Walks from the end, so removing an entry does not shift the entries not yet visited;
		// with [A whitelisted, B, C] it stops C, then B, returns their summed memorySize and
		// leaves [A].
		for (int i = size - 1; i >= 0; i--) {
			String packageName = result.get(i).packageName;
			if (!AppWhitelist.getInstance().contains(packageName)) {
				cleanMemory += result.get(i).memorySize;
				forceStopPackage(packageName);
				result.remove(result.get(i));
			}
		}
		return cleanMemory;
	}

	/**
	 * 返回指定进程的ApplicationInfo对象
	 */
	public ApplicationInfo findApplicationByProcessName(String processName) {
		// Null input or a name with no match gives null; otherwise the result is the first
		// installed application whose processName equals the input, found by a linear scan that
		// also covers apps flagged as uninstalled.
		if (processName == null) {
			return null;
		}

		List<ApplicationInfo> appList = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (ApplicationInfo info : appList) {
			if (processName.equals(info.processName)) {
				return info;
			}
		}

		return null;
	}

	public void init(Context context) {
		// The application context is kept, so the singleton holds no shorter-lived context; an
		// exception here leaves both managers null.
		this.context = context.getApplicationContext();
		try {
			activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
			packageManager = this.context.getPackageManager();
		} catch (Exception e) {

		}
	}

	/**
	 * Stores the listener, which receives the scan's callbacks and makes the scan clean when it
	 * finishes, then starts a scan. If a scan is already running, that scan's finish does the
	 * cleaning.
	 */
	public void setScanListener(CoreService.ScanListener listener) {
		// Both fields get the same listener; cleanListener is the one that onScanFinished clears
		// after cleaning.
		scanListener = listener;
		cleanListener = listener;
		startScan();
	}

	public void forceStopPackage(String pkgName) {
		try {
			// A process name such as "com.example.app:remote" is cut to "com.example.app" before
			// stopping.
			if (pkgName.indexOf(":") != -1) {
				pkgName = pkgName.split(":")[0];
			}
			// The three stop calls share one try block, so an exception from any of them skips the
			// later ones and is only printed; the last call reaches the hidden forceStopPackage
			// method by reflection.
			activityManager.restartPackage(pkgName);
			activityManager.killBackgroundProcesses(pkgName);

			Method method = activityManager.getClass().getDeclaredMethod("forceStopPackage", new Class[]{String.class});
			/**
			 * 绕过private
			 */
			method.setAccessible(true);
			method.invoke(activityManager, new Object[]{pkgName});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 系统版本21以下及26以上采用此方法扫描进程
	 */
	private class LegacyScanTask extends AsyncTask<Void, Object, List<AppInfo>> {
		private int progressCount;

		/**
		 * 进程扫描
		 */
		protected List<AppInfo> scanProcesses(Void... arg0) {
			// The list is stored in the shared scannedProcesses field and replaced on each scan.
			scannedProcesses = new ArrayList<AppInfo>();
			// 获取运行程序
			List<RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
			// 遍历
			for (RunningAppProcessInfo process : runningProcesses) {
				AppInfo item = new AppInfo(process.processName, process.pid, process.uid);// 创建一个实体对象，并进行初始化
				try {
					// The lookup by process name succeeds only when the name equals a package
					// name; otherwise the catch below builds a fallback entry.
					ApplicationInfo appInfo = packageManager.getApplicationInfo(process.processName, 0);
					PackageInfo pkgInfo = packageManager.getPackageInfo(process.processName, 0);
					if (isSelfOrSystem(pkgInfo)) {
						continue;
					}
					// 包名
					item.packageName = appInfo.packageName;
					Drawable icon = appInfo.loadIcon(packageManager);
					String label = appInfo.loadLabel(packageManager).toString();
					item.icon = icon;
					item.label = label;
				} catch (NameNotFoundException e) {
					// For a name with a colon, the part before it is matched against installed
					// applications' process names to borrow an icon; with no colon or no match the
					// launcher icon is used, and the entry is flagged notInstalled with the
					// process name as its label.
					if (process.processName.indexOf(":") != -1) {
						String packageName = process.processName.split(":")[0];
						ApplicationInfo appInfo = findApplicationByProcessName(packageName);
						if (appInfo != null) {
							item.icon = appInfo.loadIcon(packageManager);
						} else {
							item.icon = context.getResources().getDrawable(R.drawable.ic_launcher);
						}
					} else {
						item.icon = context.getResources().getDrawable(R.drawable.ic_launcher);
					}
					item.notInstalled = true;
					item.label = process.processName;
				}
				// 进程常驻内存
				int[] pids = new int[1];
				pids[0] = process.pid;
				// 该对象包含对应进程的内存状态信息（如私有内存，公有内存）
				android.os.Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
				// getTotalPrivateDirty is in kB, and times KB gives bytes, e.g. 2048 kB becomes
				// 2,097,152.
				item.memorySize = memoryInfo[0].getTotalPrivateDirty() * StorageUtils.KB;
				// publishProgress hands the running count and the entry to onProgressUpdate on the
				// main thread.
				progressCount++;
				publishProgress(progressCount, item);
				scannedProcesses.add(item);

			}
			return scannedProcesses;
		}

		/**
		 * 进行进程扫描发布
		 */
		protected void publishResult(List<AppInfo> result) {
			if (scanListener != null) {
				scanListener.onScanFinished(context, result);
			}
			// The listener sees the list first; onScanFinished may then clean and remove entries
			// from that same list.
			onScanFinished(result);
		}

		@Override
		protected List<AppInfo> doInBackground(Void... params) {
			return scanProcesses(params);
		}

		@Override
		protected void onPostExecute(List<AppInfo> result) {
			publishResult(result);
		}

		@Override
		protected void onPreExecute() {
			if (scanListener != null) {
				scanListener.onScanStarted(context);
			}
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			if (scanListener != null) {
				int progress = (Integer) values[0];
				AppInfo info = (AppInfo) values[1];
				scanListener.onItemScanned(context, progress, info);
			}
		}
	}

	/**
	 * android 5.0~6.0采用此种方式扫描
	 */
	private class ProcessLibScanTask extends AsyncTask<Void, Object, List<AppInfo>> {
		private int progressCount;

		protected List<AppInfo> scanProcesses(Void... arg0) {
			final List<AppInfo> result = new ArrayList<AppInfo>();
			// Maps a package name to its entry's index in result, so a package with several
			// processes gets one entry whose memory grows with each further process.
			final Map<String, Integer> indexMap = new HashMap<String, Integer>();
			AndroidProcessLister.getRunningProcesses(new AndroidProcessLister.ProcessListener() {
				@Override
				public void onProcess(AndroidAppProcess process) {
					// 创建一个实体对象，并进行初始化
					AppInfo item = new AppInfo();
					item.packageName = process.getPackageName();
					if (indexMap.containsKey(item.packageName)) {
						int idx = indexMap.get(item.packageName);
						final AppInfo repeatInfo = result.get(idx);
						// 进程常驻内存
						int[] pids = new int[1];
						pids[0] = process.pid;
						// 该对象包含对应进程的内存状态信息（如私有内存，公有内存）
						android.os.Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
						long cleanAmount = memoryInfo[0].getTotalPrivateDirty() * StorageUtils.KB;
						repeatInfo.memorySize += cleanAmount;
						// 非线程安全
						if (scanListener != null) {
							// idx is the entry's position in result; that entry was published
							// through onItemScanned with progress idx + 1.
							scanListener.onMemoryUpdated(idx, cleanAmount);
						}
						return;
					}
					try {
						PackageInfo pkgInfo = process.getPackageInfo(context, PackageManager.MATCH_DEFAULT_ONLY);
						// The application class name is a placeholder that the loaded label
						// replaces below; a self or system package returns before it is put in
						// indexMap, so its later processes are looked up and skipped again.
						item.label = pkgInfo.applicationInfo.name; // 应用类名
						if (isSelfOrSystem(pkgInfo)) {
							return;
						}
						// 应用程序信息包含了程序的权限，类名等信息。
						Drawable icon = pkgInfo.applicationInfo.loadIcon(packageManager); // icon
						String label = pkgInfo.applicationInfo.loadLabel(packageManager).toString(); // loadLabel()方法用于返回应用程序名称的字符串
						item.icon = icon;
						item.label = label;
						item.pid = process.pid;

						// 进程常驻内存
						int[] pids = new int[1];
						pids[0] = item.pid;
						// 该对象包含对应进程的内存状态信息（如私有内存，公有内存）
						android.os.Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
						long cleanAmount = memoryInfo[0].getTotalPrivateDirty() * StorageUtils.KB;
						item.memorySize = cleanAmount; // 获取常驻内存的大小
					} catch (NameNotFoundException e) {
						// A package that cannot be found is left out of the result.
						e.printStackTrace();
						return;
					}
					progressCount++;
					publishProgress(progressCount, item);
					// The index is stored before the add, so it equals the new entry's position.
					indexMap.put(item.packageName, result.size());
					result.add(item);
				}
			});
			return result;
		}

		protected void publishResult(List<AppInfo> result) {
			if (scanListener != null) {
				scanListener.onScanFinished(context, result);
			}
			onScanFinished(result);
		}

		@Override
		protected List<AppInfo> doInBackground(Void... params) {
			return scanProcesses(params);
		}

		@Override
		protected void onPostExecute(List<AppInfo> result) {
			publishResult(result);
		}

		@Override
		protected void onPreExecute() {
			if (scanListener != null) {
				scanListener.onScanStarted(context);
			}
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			if (scanListener != null) {
				int progress = (Integer) values[0];
				AppInfo info = (AppInfo) values[1];
				scanListener.onItemScanned(context, progress, info);
			}
		}
	}

	/**
	 * 通过服务扫描
	 */
	private class ServiceScanTask extends AsyncTask<Void, Object, List<AppInfo>> {
		private int progressCount;

		protected List<AppInfo> scanServices(Void... arg0) {
			// 创建一个实体对象，并进行初始化
			final List<AppInfo> result = new ArrayList<AppInfo>();
			// 获得正在运行的Service列表
			List<RunningServiceInfo> runningServices = activityManager.getRunningServices(100);
			// 获得所有的包名
			final Map<String, Integer> indexMap = new HashMap<String, Integer>();
			// Processes whose memory is counted already; one process can run several services.
			final HashSet<Integer> countedPids = new HashSet<Integer>();
			// getRunningServices was asked for at most 100 services; a null list counts as empty.
			int scanItemCount = runningServices == null ? 0 : runningServices.size();
			long scanResult = 0;
			for (int i = 0; i < scanItemCount; i++) {
				AppInfo item = new AppInfo();
				RunningServiceInfo info = runningServices.get(i);
				item.pid = info.pid;
				item.packageName = info.service.getPackageName();
				// Later services of a package add their process's memory to the first entry, once
				// per process, and send the delta through onMemoryUpdated.
				if (indexMap.containsKey(item.packageName)) {
					// add returns false for a pid already counted; with one package's services on
					// pids 10, 10 and 11, the first creates the entry, the second is skipped and
					// the third adds pid 11's memory.
					if (!countedPids.add(item.pid)) {
						continue;
					}
					int idx = indexMap.get(item.packageName);
					final AppInfo repeatInfo = result.get(idx);
					// 进程常驻内存
					int[] pids = new int[1];
					pids[0] = item.pid;
					// 该对象包含对应进程的内存状态信息（如私有内存，公有内存）
					android.os.Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
					long cleanAmount = memoryInfo[0].getTotalPrivateDirty() * StorageUtils.KB;
					repeatInfo.memorySize += cleanAmount;
					scanResult += cleanAmount;
					// 非线程安全
					if (scanListener != null) {
						scanListener.onMemoryUpdated(idx, cleanAmount);
					}
					continue;
				}
				try {
					// Services skipped on this first-time path (self, system, zero memory, not
					// found) are never indexed, so the package's next service repeats the lookup.
					PackageInfo pkgInfo = packageManager.getPackageInfo(item.packageName, PackageManager.MATCH_DEFAULT_ONLY);

					item.label = pkgInfo.applicationInfo.name; // 应用类名
					if (isSelfOrSystem(pkgInfo)) {
						continue;
					}
					// 应用程序信息包含了程序的权限，类名等信息。
					Drawable icon = pkgInfo.applicationInfo.loadIcon(packageManager); // icon
					String label = pkgInfo.applicationInfo.loadLabel(packageManager).toString(); // loadLabel()方法用于返回应用程序名称的字符串
					item.icon = icon;
					item.label = label;

					// 进程常驻内存
					int[] pids = new int[1];
					pids[0] = item.pid;
					android.os.Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
					long cleanAmount = memoryInfo[0].getTotalPrivateDirty() * StorageUtils.KB;
					// A first process that reports no private dirty memory leaves the package out,
					// which the process-library scan does not do.
					if (cleanAmount <= 0) {
						continue;
					}
					item.memorySize = cleanAmount; // 获取常驻内存的大小
					scanResult += cleanAmount;
				} catch (NameNotFoundException e) {
					// A package that cannot be looked up is left out.
					e.printStackTrace();
					continue;
				}
				progressCount++;
				publishProgress(progressCount, item);
				indexMap.put(item.packageName, result.size());
				// Marks this pid as counted, so later services in the same process add nothing.
				countedPids.add(item.pid);
				result.add(item);
				LogUtils.logDebug("iii : " + item.toString());
				LogUtils.logDebug("info: " + item.packageName);
				LogUtils.logDebug("label: " + info.clientLabel);
				LogUtils.logDebug("service: " + info.service);
			}
			// scanResultCount sums the final entries and scanResult summed the same amounts during
			// the loop; both are only logged.
			long scanResultCount = 0;
			for (AppInfo r : result) {
				scanResultCount += r.memorySize;
			}
			LogUtils.logDebug("scanResultCount: " + scanResultCount);
			LogUtils.logDebug("scanResultCountttt: " + scanResult);

			return result;
		}

		/**
		 * 进行进程扫描发布
		 */
		protected void publishResult(List<AppInfo> result) {
			if (scanListener != null) {
				scanListener.onScanFinished(context, result);
			}
			onScanFinished(result);
		}

		@Override
		protected List<AppInfo> doInBackground(Void... params) {
			return scanServices(params);
		}

		@Override
		protected void onPostExecute(List<AppInfo> result) {
			publishResult(result);
		}

		@Override
		protected void onPreExecute() {
			if (scanListener != null) {
				scanListener.onScanStarted(context);
			}
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			if (scanListener != null) {
				int progress = (Integer) values[0];
				AppInfo info = (AppInfo) values[1];
				scanListener.onItemScanned(context, progress, info);
			}
		}
	}

}
