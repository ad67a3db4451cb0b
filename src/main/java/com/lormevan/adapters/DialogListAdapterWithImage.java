/*
 * Extends the dialog list adapter so each row also shows an icon chosen from the item's state. New
 * rows are inflated from the layout given to the constructor, and their views are cached in the
 * parent's ViewHolder in the same way. The icon is either a fixed drawable or is loaded through
 * IconSetHelper from the image prefix and the item id.
 */
package com.lormevan.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevan.data.GenericTO;
import com.lormevan.oyoapp.R;
import com.lormevan.utils.IconSetHelper;

import java.util.List;

public class DialogListAdapterWithImage extends DialogListAdapter {
	/**
	 * Passed to IconSetHelper together with the item id to pick the row's icon.
	 */
	String imagePrefix;
	/**
	 * Layout this getView inflates for new rows; the parent's item_list_layout keeps its default
	 * value.
	 */
	int list_item_layout;

	public DialogListAdapterWithImage(Context aContext,
			List<GenericTO> listData, String imagePrefix, int list_item_layout) {
		super(aContext, listData);
		this.imagePrefix = imagePrefix;
		this.list_item_layout = list_item_layout;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final GenericTO to = listData.get(position);
		DialogListAdapter.ViewHolder holder;

		if (convertView == null) {
			convertView = layoutInflater.inflate(list_item_layout, null);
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

		holder.display.setText(to.getDisplay());

		// There are three cases. Empty display text gives the empty icon and no count. Text with
		// an empty count gives the grey icon and no count. Otherwise the count shows in
		// parentheses and the icon is loaded by id. The count is cleared in the first two cases
		// because a recycled row still holds the previous row's text.
		if (to.getDisplay().isEmpty()) {
			holder.image.setImageResource(R.drawable.empty);
			holder.displayCount.setText("");
		} else {
			if (to.getDisplayCount().isEmpty()) {
				holder.displayCount.setText("");
				holder.image.setImageResource(R.drawable.empty_grey);
			} else {

				holder.displayCount.setText("(" + to.getDisplayCount() + ")");

				IconSetHelper.getInstance().loadImageById(holder.image,
						imagePrefix, listData.get(position).getId());
			}

		}
		return convertView;
	}
}
