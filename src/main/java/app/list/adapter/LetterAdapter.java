/*
 * Supplies a list of label strings to a grid, one text cell per entry. The cell at selectedPos
 * gets a highlight background and the others get the normal one. Views are reused through
 * LetterViewHolder, and setSelected redraws the grid to move the highlight. A package-name check
 * in the constructor picks the highlight drawable.
 */
package app.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yby.store.v12.star.R;

import java.util.List;

public class LetterAdapter extends BaseAdapter {
	
	public LayoutInflater inflater;
	public List<String> items;
	/**
	 * -1 means no cell is highlighted until setSelected is called.
	 */
	public int selectedPos = -1;
	public int selectedBg = R.drawable.letter_bg_sel;
	
	public LetterAdapter(Context context, List<String> data) {
		this.items = data;
		this.inflater = LayoutInflater.from(context);
		boolean isShark = context.getPackageName().equals("com.yby.store.v12.shark");
		if (isShark) {
			selectedBg = R.drawable.letter_bg_sel_shark;
		}
	}

	public void setSelected(int position) {
		selectedPos = position;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LetterViewHolder holder = null;
		View view = convertView;
		if (convertView == null) {
			holder = new LetterViewHolder();
			// Inflated with a null parent, so the layout params of the item's root are not
			// applied.
			view = inflater.inflate(R.layout.letter_grid_item, null);
			holder.label = (TextView)view.findViewById(R.id.le_tview);
			holder.background = (LinearLayout)view.findViewById(R.id.item_bg);
			view.setTag(holder);
		} 
		else {
			holder = (LetterViewHolder)convertView.getTag();
		}
		// Both branches set the background, so a reused cell never keeps an earlier highlight.
		if (selectedPos == position) {
			holder.background.setBackgroundResource(selectedBg);
		} else {
			holder.background.setBackgroundResource(R.drawable.letter_bg_nor);
		}
		holder.label.setText(items.get(position));
		return view;
	}
	
	public class LetterViewHolder {
		public TextView label;
		public LinearLayout background;
	}
}
