package app.list.adapter;

import java.util.ArrayList;

public class AppListStore {

	/**
	 * The whole catalogue, shown and hidden apps; MainActivity fills it, SearchActivity searches it.
	 */
	public static ArrayList<AppItemInfo> list_all = new ArrayList<>();
}
