/*
 * Shows car ads in a RecyclerView in one of two row styles, fixed at construction: a compact
 * similar-cars row or a compare card. onCreateViewHolder inflates the layout for that style, and
 * onBindViewHolder passes each list element to the holder's bind, which casts it to the type that
 * style expects. Compare cards also change the shared compared-cars and favorites collections held
 * by FeatureHolder, save them, and notify FeatureHolder. The remove button also notifies the
 * registered data-set listeners and the remove listener. The list is kept by reference, and
 * setList does not refresh the view.
 */
package com.lormevan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevan.custom_listeners.RecyclerCarsAdapterListener;
import com.lormevan.data.CarAdTO;
import com.lormevan.data.CarAdWrapperTO;
import com.lormevan.data.RecyclerCarInterface;
import com.lormevan.oyoapp.R;
import com.lormevan.utils.AppParams;
import com.lormevan.utils.Feature;
import com.lormevan.utils.FeatureHolder;
import com.lormevan.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecyclerCarsAdapter extends
        RecyclerView.Adapter<RecyclerCarsAdapter.RecyclerCarsViewHolder> {

    /**
     * Chooses the row layout and holder for every row; the viewType argument that RecyclerView
     * passes is not consulted.
     */
    public enum ITEM_VIEW_TYPE {
        SIMILAR_CARS, COMPARE
    }

    /**
     * Starts as an immutable empty list so getItemCount works before setList; both constructors
     * replace it with the caller's list.
     */
    protected List<RecyclerCarInterface> list = Collections.emptyList();
    private LayoutInflater inflater;
    private OnRecyclerItemClickListener onClickListener;
    /**
     * Called by a compare card's remove button; only the five-argument constructor sets it.
     */
    private OnRecyclerItemRemoveListener removeListener;
    private ITEM_VIEW_TYPE itemType;
    /**
     * Each is told through onDataSetChange when a compare card's remove button is pressed. This
     * happens before the remove listener runs and before notifyDataSetChanged.
     */
    private List<RecyclerCarsAdapterListener> onDataSetChangeListeners = new ArrayList<>();


    public RecyclerCarsAdapter(Context context, List<RecyclerCarInterface> data, ITEM_VIEW_TYPE type,
                               OnRecyclerItemClickListener clickListener) {
        inflater = LayoutInflater.from(context);
        onClickListener = clickListener;
        removeListener = null;
        itemType = type;
        setList(data);
    }

    public RecyclerCarsAdapter(Context context, List<RecyclerCarInterface> data, ITEM_VIEW_TYPE type,
                               OnRecyclerItemClickListener clickListener, OnRecyclerItemRemoveListener removeListener) {
        inflater = LayoutInflater.from(context);
        onClickListener = clickListener;
        this.removeListener = removeListener;
        itemType = type;
        setList(data);
    }

    @Override
    public void onBindViewHolder(RecyclerCarsViewHolder holder, int position) {
        // Calls bind on whichever holder subclass onCreateViewHolder built, so the element at this
        // position must be of the type that holder casts to.
        holder.bind(list.get(position), onClickListener, removeListener);
    }

    @Override
    public RecyclerCarsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The branch depends only on itemType, so every row shares one layout and one holder
        // class.
        if (itemType == ITEM_VIEW_TYPE.SIMILAR_CARS) {
            view = inflater.inflate(R.layout.similar_cars_row,
                    parent, false);
            return new RecyclerSimilarCarsViewHolder(view);
        } else if (itemType == ITEM_VIEW_TYPE.COMPARE) {
            view = inflater.inflate(R.layout.compared_car,
                    parent, false);
            return new RecyclerCompareViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Reads the list through getList, so an override of getList also changes the count.
        return getList().size();
    }


    public List<RecyclerCarInterface> getList() {
        return list;
    }

    /**
     * Only swaps the reference; no notify call is made, so the RecyclerView keeps its old rows
     * until a notify method runs.
     */
    public void setList(List<RecyclerCarInterface> list) {
        this.list = list;
    }

    public void addRecyclerCarsAdapterListener(RecyclerCarsAdapterListener listener) {
        this.onDataSetChangeListeners.add(listener);
    }

    /**
     * base holder for all rows of this adapter
     */
    abstract class RecyclerCarsViewHolder extends RecyclerView.ViewHolder {

        public RecyclerCarsViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Each subclass fills its views from one list element and wires its clicks to the given
         * listeners.
         */
        public abstract void bind(RecyclerCarInterface data, OnRecyclerItemClickListener listener, OnRecyclerItemRemoveListener removeListener);
    }

    /**
     * similar cars row
     */
    class RecyclerSimilarCarsViewHolder extends RecyclerCarsViewHolder {
        TextView title;
        ImageView image;
        TextView price;
        TextView price2;
        TextView mileage;

        public RecyclerSimilarCarsViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            image = (ImageView) itemView.findViewById(R.id.image);
            price = (TextView) itemView.findViewById(R.id.price);
            price2 = (TextView) itemView.findViewById(R.id.price2);
            mileage = (TextView) itemView.findViewById(R.id.mileage);
        }

        @Override
        public void bind(RecyclerCarInterface data, final OnRecyclerItemClickListener listener, final OnRecyclerItemRemoveListener removeListener) {

            // In SIMILAR_CARS mode the list must hold CarAdTO elements for this cast to succeed.
            final CarAdTO car = (CarAdTO) data;

            title.setText(car.getYear() + " " + car.getMake() + " " + car.getModel());

            // The bracketed second price appears only when a display price exists. Setting GONE
            // otherwise also hides a price left over from a recycled row.
            if (!car.getDisplayPrice().isEmpty()) {
                price2.setText("(" + car.getDisplayPrice() + ")");
                price2.setVisibility(View.VISIBLE);
            } else {
                price2.setVisibility(View.GONE);
            }

            price.setText(car.getDisplayConvertedPrice());

            mileage.setText(car.getDisplayMileage());

            // Picasso shows preload_white until the car image has loaded into the row's image
            // view.
            Picasso.with(itemView.getContext())
                    .load(car.getImageUrl())
                    .placeholder(R.drawable.preload_white)
                    .into(image);

            // The listener is replaced on every bind, so a recycled row reports its current car,
            // not the one it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(car);
                }
            });

        }
    }


    /**
     * compare cars list
     */
    class RecyclerCompareViewHolder extends RecyclerCarsViewHolder {
        TextView title;
        ImageView image;
        TextView price;
        TextView year;
        TextView mileage;
        TextView bodytype;
        TextView fueltype;
        TextView transmission;
        TextView power;
        TextView color;
        TextView save;
        TextView location;
        TextView dealLabel;
        ImageView deal;
        ImageButton removeCompareImageButton;
        ImageButton favoriteButton;

        public RecyclerCompareViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            image = (ImageView) itemView.findViewById(R.id.image);
            price = (TextView) itemView.findViewById(R.id.price);
            year = (TextView) itemView.findViewById(R.id.year);
            mileage = (TextView) itemView.findViewById(R.id.mileage);
            bodytype = (TextView) itemView.findViewById(R.id.bodytype);
            fueltype = (TextView) itemView.findViewById(R.id.fueltype);
            transmission = (TextView) itemView.findViewById(R.id.transmission);
            power = (TextView) itemView.findViewById(R.id.power);
            color = (TextView) itemView.findViewById(R.id.color);
            save = (TextView) itemView.findViewById(R.id.save);
            location = (TextView) itemView.findViewById(R.id.location);
            dealLabel = (TextView) itemView.findViewById(R.id.dealLabel);
            deal = (ImageView) itemView.findViewById(R.id.deal);

            removeCompareImageButton = (ImageButton) itemView
                    .findViewById(R.id.removeCompareImageButton);
            favoriteButton = (ImageButton) itemView
                    .findViewById(R.id.favoriteButton);

            // The card width is set once, when the holder is created, from the screen width and
            // the isTablet resource.
            handleWidth();

        }

        /**
         * calculate the width of the item based on screen width, 1/4 on tablet, 1/2 on smartphones
         */
        private void handleWidth() {
            int screen_width = Utils.getScreenWidth(itemView.getContext());
            // These are the params the row received when inflated against the parent, so the width
            // can be changed in place and set back.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (itemView.getResources().getBoolean(R.bool.isTablet)) {
                // On a 1080-pixel screen this gives 270 on a tablet and 540 on a phone. The
                // multiply runs before the integer divide, so the result is not cut to zero.
                layoutParams.width = screen_width * 1 / 4;
            } else {
                layoutParams.width = screen_width * 1 / 2;
            }

            itemView.setLayoutParams(layoutParams);
        }

        @Override
        public void bind(RecyclerCarInterface data, final OnRecyclerItemClickListener listener, final OnRecyclerItemRemoveListener removeListener) {

            // In COMPARE mode the list must hold CarAdWrapperTO elements, which carry the car plus
            // its best-price, best-year, best-mileage and best-save flags.
            final CarAdWrapperTO item = (CarAdWrapperTO) data;
            final CarAdTO car = item.getCar();

            int screen_width = Utils.getScreenWidth(itemView.getContext());

            // The image is resized to the full screen width and three quarters of it, for example
            // 1080 by 810, whatever the card's own width.
            int height = (screen_width * 3 / 4);

            title.setText(car.getYear() + " " + car.getMake() + " "
                    + car.getModel() + " " + car.getTrim());

            price.setText(car.getDisplayConvertedPrice());

            // Concatenating with an empty string turns the year into text for setText.
            year.setText("" + car.getYear());

            String saveString = itemView.getResources().getString(
                    R.string.you_save)
                    + ": ";
            // A save percent of zero shows the label followed by "-" instead of a value.
            if (car.getSavePercentFloat() != 0)
                saveString += car.getSavePercent();
            else
                saveString += "-";

            save.setText(saveString);

            mileage.setText(car.getDisplayMileage());

            Picasso.with(itemView.getContext())
                    .load(car.getImageUrl())
                    .placeholder(R.drawable.preload_white)
                    .resize(screen_width, height)
                    .into(image);

            // Only the image opens the item, and the listener receives the wrapper rather than the
            // bare car used by similar-cars rows.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });

            bodytype.setText(car.getBodytype());

            fueltype.setText(car.getFueltype());
            transmission.setText(car.getTransmission());

            power.setText(car.getDisplayPower());

            color.setText(car.getColor());

            location.setText(car.getDisplayLocation());

            // Each best flag paints its field green_100, otherwise grey_050. Both branches are
            // needed because a recycled card keeps the previous car's colour.
            if (item.isBestPrice()) {
                price.setBackgroundColor(ContextCompat.getColor(
                        itemView.getContext(), R.color.green_100));
            } else {
                price.setBackgroundColor(ContextCompat.getColor(
                        itemView.getContext(), R.color.grey_050));
            }

            if (item.isBestYear()) {
                year.setBackgroundColor(ContextCompat.getColor(
                        itemView.getContext(), R.color.green_100));
            } else {
                year.setBackgroundColor(ContextCompat.getColor(
                        itemView.getContext(), R.color.grey_050));
            }

            if (item.isBestMileage()) {
                mileage.setBackgroundColor(ContextCompat.getColor(
                        itemView.getContext(), R.color.green_100));
            } else {
                mileage.setBackgroundColor(ContextCompat.getColor(
                        itemView.getContext(), R.color.grey_050));
            }

            if (item.isBestSave()) {
                save.setBackgroundColor(ContextCompat.getColor(
                        itemView.getContext(), R.color.green_100));
            } else {
                save.setBackgroundColor(ContextCompat.getColor(
                        itemView.getContext(), R.color.grey_050));
            }

            dealLabel.setText(car.getDealLabel());

            // The deal drawable is found by name: "deal" followed by getDeal's value, looked up in
            // the app's own package. getIdentifier returns 0 when no drawable has that name.
            deal.setImageResource(itemView.getContext()
                    .getResources()
                    .getIdentifier("deal" + car.getDeal(), "drawable",
                            itemView.getContext().getPackageName()));

            removeCompareImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The car is removed by record from the shared compared set, the set is saved
                    // with the button's context, and FeatureHolder is notified. All of this
                    // happens before the listeners below run, so they see the updated set.
                    FeatureHolder.getInstance().getComparedCars().remove(car.getRecord());
                    FeatureHolder.getInstance().getComparedCars().save(v.getContext());
                    FeatureHolder.getInstance().notifyComparedCarRemoved();
                    handleWidth();

                    // The holder is an inner class, so it reaches the adapter's listener list and
                    // notifyDataSetChanged directly.
                    for (RecyclerCarsAdapterListener changeListener : onDataSetChangeListeners) {
                        changeListener.onDataSetChange();
                    }

                    removeListener.onItemClick();
                    // Redraws every row from the adapter's list after all listeners have run.
                    notifyDataSetChanged();

                }
            });

            // The star state is read from the favorites check map, keyed by record, on every bind.
            // This way a recycled card shows the current car's state.
            if (FeatureHolder.getInstance().getFavorites().getCheckMap()
                    .containsKey(car.getRecord()))
                addFavoriteStar();
            else
                removeFavoriteStar();

            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Pressing toggles the favorite. An existing favorite is removed; otherwise an
                    // add is tried with the language and currency ids from AppParams.
                    if (FeatureHolder.getInstance().getFavorites().getCheckMap()
                            .containsKey(car.getRecord())) {
                        FeatureHolder.getInstance().getFavorites().remove(car.getRecord());
                        FeatureHolder.getInstance().notifyFavoriteRemoved();
                        removeFavoriteStar();
                    } else {
                        int result = FeatureHolder.getInstance().getFavorites().add(car,
                                AppParams.getInstance().getParams().get("idLanguage"),
                                AppParams.getInstance().getParams().get("idCurrency"));

                        // Only MSG_ADD_OK fills the star, but every result is passed to
                        // notifyFavoriteAdded.
                        if (result == Feature.MSG_ADD_OK) {
                            addFavoriteStar();
                        }
                        FeatureHolder.getInstance().notifyFavoriteAdded(result);
                    }
                    // Favorites are saved after either branch, whatever add returned.
                    FeatureHolder.getInstance().getFavorites().save(v.getContext());
                }
            });

        }

        /**
         * Filled star: the car is in the favorites.
         */
        private void addFavoriteStar() {
            favoriteButton
                    .setImageResource(R.drawable.ic_action_favorite);
        }

        /**
         * Outline star: the car is not in the favorites.
         */
        private void removeFavoriteStar() {
            favoriteButton
                    .setImageResource(R.drawable.ic_action_favorite_outline);
        }
    }

    /**
     * Receives the bound element: a CarAdTO from similar-cars rows or a CarAdWrapperTO from
     * compare cards.
     */
    public interface OnRecyclerItemClickListener {
        public void onItemClick(RecyclerCarInterface data);
    }

    public interface OnRecyclerItemRemoveListener {
        /**
         * Takes no arguments; it is called after a compare card's car has been removed from the
         * compared set and the data-set listeners have run.
         */
        public void onItemClick();
    }
}
