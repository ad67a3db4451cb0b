/*
 * Shows a list of plain strings in a RecyclerView, one detail_options_item row per string.
 * onCreateViewHolder inflates a row and caches its text view in a holder. onBindViewHolder passes
 * the string at each position to bind. The list is held by reference, so changes to it show only
 * after a notify call.
 */
package com.lormevan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lormevan.data.GenericTO;
import com.lormevan.oyoapp.R;

import java.util.Collections;
import java.util.List;

public class RecyclerOptionsAdapter extends RecyclerView.Adapter<RecyclerOptionsAdapter.RecyclerOptionsViewHolder> {

	/**
	 * Immutable empty default, so getItemCount returns 0 until setList runs.
	 */
	private List<String> list = Collections.emptyList();
	private LayoutInflater inflater;

	public RecyclerOptionsAdapter(Context aContext, List<String> data) {
		inflater = LayoutInflater.from(aContext);
		setList(data);
	}

	@Override
	public void onBindViewHolder(RecyclerOptionsViewHolder holder, int position) {
		String data = list.get(position);

		holder.bind(data);
	}

	@Override
	public RecyclerOptionsViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		View view = inflater.inflate(R.layout.detail_options_item, parent,
				false);
		return new RecyclerOptionsViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return getList().size();
	}

	public List<String> getList() {
		return list;
	}

	/**
	 * Replaces the reference only; no notify call is made here.
	 */
	public void setList(List<String> list) {
		this.list = list;

	}

	public interface OnRecyclerItemClickListener {
		public void onItemClick(GenericTO data);
	}

	/**
	 * Static, so it holds no reference to the adapter; it caches the row's displayOption text
	 * view, which bind overwrites on each reuse.
	 */
	static class RecyclerOptionsViewHolder extends RecyclerView.ViewHolder {
		TextView display;

		public RecyclerOptionsViewHolder(View itemView) {
			super(itemView);
			display = (TextView) itemView.findViewById(R.id.displayOption);
		}

		public void bind(String data) {
			display.setText(data);
		}

	}

}
