/*
 * Feeds a list of GenericTO items into a RecyclerView in one of three row styles, chosen once per
 * adapter by the ITEM_VIEW_TYPE given to the constructor rather than per item. onCreateViewHolder
 * inflates the matching row layout and returns the matching RecyclerQSViewHolder subclass.
 * onBindViewHolder then hands each item and the shared click listener to that holder's bind. Each
 * bind fills name and count and routes row clicks back to the listener with the bound item. It
 * draws a checked row with an indigo_200 outline over the same fill an unchecked row gets, and
 * color rows also paint a swatch whose color is picked from the item id.
 */
package com.lormevan.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevan.data.GenericTO;
import com.lormevan.oyoapp.R;
import com.lormevan.utils.IconSetHelper;

import java.util.Collections;
import java.util.List;

public class RecyclerQSAdapter extends RecyclerView.Adapter<RecyclerQSAdapter.RecyclerQSViewHolder> {

	private LayoutInflater inflater;

	/**
	 * Starts as an empty list so getItemCount returns 0 until setList runs; the constructor always
	 * replaces it with the list it receives.
	 */
	private List<GenericTO> list = Collections.emptyList();

	/**
	 * Fixed for the adapter's life: every row is created with the layout for this one type.
	 */
	private ITEM_VIEW_TYPE itemType;

	private OnRecyclerItemClickListener onClickListener;

	public RecyclerQSAdapter(Context context, List<GenericTO> list, ITEM_VIEW_TYPE itemType, OnRecyclerItemClickListener onClickListener) {
		inflater = LayoutInflater.from(context);
		this.onClickListener = onClickListener;
		this.itemType = itemType;
		setList(list);
	}

	@Override
	public void onBindViewHolder(RecyclerQSViewHolder holder, int position) {
		// The position indexes the current list directly, so it must match the list the
		// RecyclerView was last notified about.
		GenericTO curGenericTo = getList().get(position);
		holder.bind(curGenericTo, onClickListener);
	}

	@Override
	public RecyclerQSViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The viewType argument is not consulted and getItemViewType is not overridden, so all
		// rows share one holder class chosen by itemType; TRANSMISSION, and a null itemType, take
		// the final branch.
		View view = null;
		if (itemType == ITEM_VIEW_TYPE.BODYTYPE) {
			// Passing parent with attachToRoot false lets the row take layout params suited to the
			// RecyclerView without adding it; the RecyclerView attaches it itself.
			view = inflater.inflate(R.layout.bodytypes_recycler_row, parent, false);
			return new RecyclerBodytypeViewHolder(view);
		} else if (itemType == ITEM_VIEW_TYPE.COLOR) {
			view = inflater.inflate(R.layout.colors_recycler_row, parent, false);
			return new RecyclerColorViewHolder(view);
		} else {
			view = inflater.inflate(R.layout.transmissions_recycler_row, parent, false);
			return new RecyclerTransmissionViewHolder(view);
		}
	}

	@Override
	public int getItemCount() {
		return getList().size();
	}

	public List<GenericTO> getList() {
		return list;
	}

	/**
	 * Only swaps the reference; the RecyclerView is not notified, so a caller changing the list
	 * after construction must also call a notify method.
	 */
	public void setList(List<GenericTO> list) {
		this.list = list;
	}

	public enum ITEM_VIEW_TYPE {
		BODYTYPE, TRANSMISSION, COLOR
	}

	static class RecyclerBodytypeViewHolder extends RecyclerQSViewHolder {

		TextView count, name;

		ImageView image;

		public RecyclerBodytypeViewHolder(View itemView) {
			super(itemView);
			this.name = (TextView) itemView.findViewById(R.id.name);
			this.count = (TextView) itemView.findViewById(R.id.count);
			this.image = (ImageView) itemView.findViewById(R.id.image);
		}

		@Override
		public void bind(final GenericTO item, final OnRecyclerItemClickListener listener) {
			this.name.setText(item.getDisplay());
			this.count.setText("(" + item.getDisplayCount() + ")");

			IconSetHelper.getInstance().loadImageById(this.image, "bodytype", item.getId());

			// The listener is set on every bind because holders are recycled across positions;
			// each time it captures the item now shown, so a click reports that item.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(item);
				}
			});

			// Checked rows get a white fill with a 3 px indigo_200 stroke and unchecked rows get
			// plain white, so the outline is the only difference.
			if (item.isChecked()) {
				GradientDrawable radius = new GradientDrawable();
				radius.setColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
				radius.setStroke(3, ContextCompat.getColor(itemView.getContext(), R.color.indigo_200));
				// setBackgroundDrawable is used below API 16 (JELLY_BEAN), where setBackground
				// does not exist.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					itemView.setBackgroundDrawable(radius);
				} else {
					itemView.setBackground(radius);
				}
			} else {
				itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
			}
		}

	}

	static class RecyclerTransmissionViewHolder extends RecyclerQSViewHolder {

		TextView count, name;

		public RecyclerTransmissionViewHolder(View itemView) {
			super(itemView);
			this.name = (TextView) itemView.findViewById(R.id.name);
			this.count = (TextView) itemView.findViewById(R.id.count);
		}

		@Override
		public void bind(final GenericTO item, OnRecyclerItemClickListener listener) {
			this.name.setText(item.getDisplay());
			this.count.setText("(" + item.getDisplayCount() + ")");

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(item);
				}
			});

			// Same scheme as the body type row, but with an indigo_050 fill in both states.
			if (item.isChecked()) {
				GradientDrawable radius = new GradientDrawable();
				radius.setColor(ContextCompat.getColor(itemView.getContext(), R.color.indigo_050));
				radius.setStroke(3, ContextCompat.getColor(itemView.getContext(), R.color.indigo_200));
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					itemView.setBackgroundDrawable(radius);
				} else {
					itemView.setBackground(radius);
				}
			} else {
				itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.indigo_050));
			}
		}

	}

	static class RecyclerColorViewHolder extends RecyclerQSViewHolder {

		TextView count, name;

		RelativeLayout box;

		public RecyclerColorViewHolder(View itemView) {
			super(itemView);
			this.name = (TextView) itemView.findViewById(R.id.name);
			this.count = (TextView) itemView.findViewById(R.id.count);
			this.box = (RelativeLayout) itemView.findViewById(R.id.box);
		}

		@Override
		public void bind(final GenericTO item, final OnRecyclerItemClickListener listener) {
			this.name.setText(item.getDisplay());
			this.count.setText("(" + item.getDisplayCount() + ")");

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(item);
				}
			});

			// Both states keep a transparent row fill, so the indigo_200 stroke alone marks a
			// checked color.
			if (item.isChecked()) {
				GradientDrawable radius = new GradientDrawable();
				radius.setColor(ContextCompat.getColor(itemView.getContext(), R.color.transparent));
				radius.setStroke(3, ContextCompat.getColor(itemView.getContext(), R.color.indigo_200));
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					itemView.setBackgroundDrawable(radius);
				} else {
					itemView.setBackground(radius);
				}
			} else {
				itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.transparent));
			}

			GradientDrawable colorCircle = new GradientDrawable();

			// getCarColor returns a color resource id, which is resolved here to an ARGB value
			// used for both the swatch fill and its stroke.
			int carColor = ContextCompat.getColor(itemView.getContext(),
					getCarColor(itemView, item));

			colorCircle.setColor(carColor);
			// Id "2" maps to car_white and gets a grey_300 outline; every other id is outlined in
			// its own color, so the stroke blends into the fill.
			if (item.getId().equals("2")) {
				colorCircle.setStroke(2, ContextCompat.getColor(itemView.getContext(), R.color.grey_300));
			} else {
				colorCircle.setStroke(2, carColor);
			}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				box.setBackgroundDrawable(colorCircle);
			} else {
				box.setBackground(colorCircle);
			}

		}

		/**
		 * Ids "1" to "18" map to fixed color resources, for example id "11" yields
		 * R.color.car_blue. The itemView parameter is used only in the default branch to reach
		 * resources and the package name.
		 */
		private int getCarColor(View itemView, GenericTO item) {
			switch (item.getId()) {
				case "1":
					return R.color.grey_100;
				case "2":
					return R.color.car_white;
				case "3":
					return R.color.car_pink;
				case "4":
					return R.color.car_red;
				case "5":
					return R.color.car_orange;
				case "6":
					return R.color.car_brown;
				case "7":
					return R.color.car_yellow;
				case "8":
					return R.color.car_gray;
				case "9":
					return R.color.car_green;
				case "10":
					return R.color.car_cyan;
				case "11":
					return R.color.car_blue;
				case "12":
					return R.color.car_violet;
				case "13":
					return R.color.car_black;
				case "14":
					return R.color.car_silver;
				case "15":
					return R.color.car_gold;
				case "16":
					return R.color.car_purple;
				case "17":
					return R.color.car_bronse;
				case "18":
					return R.color.car_beige;
				default:
					if (item.getId().equals("1")) {
						return R.color.grey_100;
					} else {
						// Unknown ids fall back to a color resource named after the label, or to
						// transparent when there is none
						int colorId = itemView.getResources().getIdentifier("car_" + item.getLabel(), "color",
								itemView.getContext().getPackageName());
						// getIdentifier returns 0 when no resource matches; for example an id of
						// "20" with label "teal" looks for R.color.car_teal and yields transparent
						// if it is absent.
						return colorId != 0 ? colorId : R.color.transparent;
					}

			}

		}

	}

	/**
	 * Common base so onCreateViewHolder can return any of the three row holders and
	 * onBindViewHolder can call bind without knowing which one it has.
	 */
	abstract static class RecyclerQSViewHolder extends RecyclerView.ViewHolder {

		public RecyclerQSViewHolder(View itemView) {
			super(itemView);
		}

		public abstract void bind(GenericTO item, OnRecyclerItemClickListener listener);

	}

	/**
	 * Receives the GenericTO bound to the tapped row. The adapter never changes an item's checked
	 * state itself, so the outline moves only after the item changes and its row is bound again.
	 */
	public interface OnRecyclerItemClickListener {

		public void onItemClick(GenericTO item);

	}
}
