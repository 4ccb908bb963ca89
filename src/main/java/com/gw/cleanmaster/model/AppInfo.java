package com.gw.cleanmaster.model;

import android.graphics.drawable.Drawable;

/**
 * Plain holder for one scanned process. checked starts true, so a row counts towards the total
 * until it is unchecked.
 */
public class AppInfo {
	public String label;
	public String packageName;
	public Drawable icon;
	public long memorySize;
	public boolean checked = true;
	public boolean notInstalled;
	public int pid;
	public int uid;

	public AppInfo() {
	}

	/**
	 * packageName starts as the process name; the scans replace it once the package is found.
	 */
	public AppInfo(String processName, int pid, int uid) {
		this.packageName = processName;
		this.pid = pid;
		this.uid = uid;
	}

	public AppInfo(AppInfo other) {
		this.label = other.label;
		this.packageName = other.packageName;
		this.icon = other.icon;
		this.memorySize = other.memorySize;
		this.checked = other.checked;
		this.notInstalled = other.notInstalled;
		this.pid = other.pid;
		this.uid = other.uid;
	}
}
