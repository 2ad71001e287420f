/*
 * Second process-wide map, keyed the same way as AppItemRegistry. It backs AppGridAdapter and is
 * read by redownloadApk and installFromStore.
 */
package app.list.adapter;

import android.annotation.SuppressLint;
import android.util.ArrayMap;

@SuppressLint("NewApi")
public final class AppItemStore {

	public static AppItemStore instance = null;
	public ArrayMap<Integer, AppItemInfo> items = new ArrayMap<>();
	
	public static AppItemStore getInstance() {
		if (instance == null) {
			instance = new AppItemStore();
		}
		return instance;
	}
	
	/**
	 * Adding the same package again with the same index replaces the earlier item.
	 */
	public void addItem(final AppItemInfo info, final int index) {
		int key = computeKey(info, index);
		items.put(key, info);
	}
	
	public AppItemInfo getValueAt(int index) {
		return items.valueAt(index);
	}
	
	public int getKeyAt(int index) {
		return items.keyAt(index);
	}
	
	public int getSize() {
		return items.size();
	}
	
	public AppItemInfo getItem(int key) {
		return items.get(key);
	}
	
	public final int computeKey(final AppItemInfo info, final int index) {
		int key = index << 20 | (info.mPkgName.hashCode() & 0xfffff);
		return key;
	}
}
