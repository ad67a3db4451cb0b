package com.lormevan.adapters;

import android.content.Context;

import com.lormevan.data.FilterTO;
import com.lormevan.data.GenericTO;
import com.lormevan.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog list of the filter categories of the results screen: one row per FilterTO, showing the
 * title of its type and no count. getItem gives the FilterTO.
 */
public class DialogListAdapterFilters extends DialogListAdapterBF {
	private List<FilterTO> filters;

	public DialogListAdapterFilters(Context aContext, List<FilterTO> filters) {
		super(aContext, new ArrayList<GenericTO>());
		this.filters = filters;
		// The rows are built once, with the titles in the current language.
		for (FilterTO filter : filters) {
			listData.add(GenericTO.getEmptyGeneric(
					aContext.getString(Utils.getFilterTitleByType(filter.getType())), filter.getType()));
		}
	}

	@Override
	public Object getItem(int position) {
		return filters.get(position);
	}
}
