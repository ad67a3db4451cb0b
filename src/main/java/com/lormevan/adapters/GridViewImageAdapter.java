/*
 * Feeds a GridView from a list of image addresses, each position's address being its item and the
 * position its id; getView reuses a passed view or builds a new cropped, fixed-size cell, then
 * hands the address to Picasso.
 */
package com.lormevan.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lormevan.oyoapp.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid of a car's images: one square ImageView, columnWidth wide, per image address, loaded with
 * Picasso over a placeholder.
 */
public class GridViewImageAdapter extends BaseAdapter {
	private Activity activity;
	private List<String> imageUrls;
	private int columnWidth;

	public GridViewImageAdapter(Activity activity, List<String> imageUrls, int columnWidth) {
		this.activity = activity;
		this.imageUrls = imageUrls;
		this.columnWidth = columnWidth;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid asks for no cells at all.
		return imageUrls == null ? 0 : imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only a new cell gets the crop and the square size; a recycled one came from this method
		// and already has them.
		if (convertView == null) {
			imageView = new ImageView(activity);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new GridView.LayoutParams(columnWidth, columnWidth));
		} else {
			imageView = (ImageView) convertView;
		}
		Picasso.with(activity).load(imageUrls.get(position)).placeholder(R.drawable.preload_white).into(imageView);
		return imageView;
	}
}
