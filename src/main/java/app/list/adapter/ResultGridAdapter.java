package app.list.adapter;

import android.content.Context;
import android.widget.GridView;

/**
 * AppGridAdapter over the search results in AppItemRegistry.
 */
public class ResultGridAdapter extends AppGridAdapter {

	public AppItemRegistry registry;

	public ResultGridAdapter(Context context, GridView view, AppItemRegistry registry) {
		super(context, view, null);
		this.registry = registry;
	}

	@Override
	public int getCount() {
		return registry.getSize();
	}

	@Override
	public Object getItem(int position) {
		return registry.getValueAt(position);
	}
}
