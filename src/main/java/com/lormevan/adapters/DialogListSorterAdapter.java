package com.lormevan.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.lormevan.data.GenericTO;
import com.lormevan.oyoapp.R;

import java.util.List;

/**
 * Dialog list of the sort choices: each row shows its label and whether it sorts ascending (odd
 * id) or descending (even id), as ServiceConnector.setSortParams reads the id. The checked row is
 * in bold.
 */
public class DialogListSorterAdapter extends DialogListAdapter {

	public DialogListSorterAdapter(Context aContext, List<GenericTO> listData) {
		super(aContext, listData, R.layout.dialog_list_item_3);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		GenericTO to = listData.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		boolean ascending = Integer.parseInt(to.getId()) % 2 == 1;
		holder.displayCount.setText(ascending ? R.string.ascending : R.string.descending);
		// Both styles are set, because a recycled row may come from the checked one.
		int style = to.isChecked() ? Typeface.BOLD : Typeface.NORMAL;
		holder.display.setTypeface(null, style);
		holder.displayCount.setTypeface(null, style);
		return convertView;
	}
}
