/*
 * Process-wide map from a computed int key to AppItemInfo, readable by key or by storage position.
 * downloadApk and installFromRegistry look items up here by key.
 */
package app.list.adapter;

import android.annotation.SuppressLint;
import android.util.ArrayMap;

@SuppressLint("NewApi")
public final class AppItemRegistry {

	public static AppItemRegistry instance = null;
	public ArrayMap<Integer, AppItemInfo> items = new ArrayMap<>();
	
	public static AppItemRegistry getInstance() {
		if (instance == null) {
			instance = new AppItemRegistry();
		}
		return instance;
	}
	
	public void addItem(final AppItemInfo info, final int index) {
		int key = computeKey(info, index);
		items.put(key, info);
	}
	
	public AppItemInfo getItem(int key) {
		return items.get(key);
	}
	
	public int getCount() {
		return items.size();
	}
	
	/**
	 * Puts index in bits 20 and up and the low 20 bits of the package-name hash below it. For
	 * example, index 3 with hash low bits 0x0ABCD gives 0x30ABCD, and an index of 2048 or more
	 * reaches the sign bit.
	 */
	public final int computeKey(final AppItemInfo info, final int index) {
		int key = index << 20 | (info.mPkgName.hashCode() & 0xfffff);
		return key;
	}

	public AppItemInfo getValueAt(int index) {
		return items.valueAt(index);
	}

	public void clear() {
		items.clear();
		
	}

	public int getSize() {
		return items.size();
	}

	public int getKeyAt(int index) {
		return items.keyAt(index);
	}
}
