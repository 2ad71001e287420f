package app.list.adapter;

public class TagUtil {

	/**
	 * One tag per view id and package, so a row's views can be found with findViewWithTag.
	 */
	public static String buildTag(int viewId, String pkgName) {
		return viewId + "_" + pkgName;
	}
}
