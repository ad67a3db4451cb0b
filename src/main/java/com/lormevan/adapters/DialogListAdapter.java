/*
 * Feeds a list of GenericTO items to an AdapterView one row at a time. Each new row is inflated
 * from a layout resource, and its child views are looked up once and cached in a ViewHolder stored
 * as the view's tag. Recycled rows get that holder back from the tag. The item's display text goes
 * in the first text view and its count, wrapped in parentheses, in the second.
 */
package com.lormevan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevan.data.GenericTO;
import com.lormevan.oyoapp.R;

import java.util.List;

public class DialogListAdapter extends BaseAdapter {
	protected LayoutInflater layoutInflater;
	protected List<GenericTO> listData;
	/**
	 * Layout inflated for each new row: R.layout.dialog_list_item from the two-argument
	 * constructor, or the caller's resource from the three-argument one.
	 */
	int item_list_layout;

	public DialogListAdapter(Context aContext, List<GenericTO> listData) {
		this.listData = listData;
		layoutInflater = LayoutInflater.from(aContext);
		item_list_layout = R.layout.dialog_list_item;

	}

	public DialogListAdapter(Context aContext, List<GenericTO> listData,
			int item_list_layout) {
		this.listData = listData;
		layoutInflater = LayoutInflater.from(aContext);
		this.item_list_layout = item_list_layout;

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows.
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row's place, not the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row can be reused, so findViewById runs only on this path;
		// reused rows take the holder from their tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(item_list_layout, null);
			holder = new ViewHolder();
			holder.display = (TextView) convertView
					.findViewById(R.id.dialogListItemDisplay);
			holder.displayCount = (TextView) convertView
					.findViewById(R.id.dialogListItemDisplay2);
			holder.image = (ImageView) convertView
					.findViewById(R.id.dialogListItemImage);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.display.setText(listData.get(position).getDisplay());

		// A count of "12", for example, shows as "(12)".
		holder.displayCount.setText("("
				+ listData.get(position).getDisplayCount() + ")");

		return convertView;
	}

	static class ViewHolder {
		TextView display;
		TextView displayCount;
		ImageView image;
	}

}
