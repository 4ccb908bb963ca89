/*
 * Holds one app's label, package, icon and selection state for display.
 */
package com.gw.cleanmaster.model;

import android.graphics.drawable.Drawable;

public class AppItem {
	public String label;
	public String packageName;
	public Drawable icon;
	public boolean selected;
}
