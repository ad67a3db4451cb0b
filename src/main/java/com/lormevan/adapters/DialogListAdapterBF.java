package com.lormevan.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lormevan.data.GenericTO;
import com.lormevan.oyoapp.R;

import java.util.List;

/**
 * Dialog list like DialogListAdapter, but the count in parentheses shows only when an item has
 * one, and a disabled item, such as the separator from GenericTO.getLine(), is a row that can't
 * be picked.
 */
public class DialogListAdapterBF extends DialogListAdapter {

	public DialogListAdapterBF(Context aContext, List<GenericTO> listData) {
		super(aContext, listData, R.layout.dialog_list_item_3);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		GenericTO to = listData.get(position);
		// The parent always writes "(count)"; an empty count is cleared here.
		if (to.getDisplayCount() == null || to.getDisplayCount().isEmpty()) {
			((ViewHolder) convertView.getTag()).displayCount.setText("");
		}
		convertView.setEnabled(to.isEnabled());
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return listData.get(position).isEnabled();
	}
}
