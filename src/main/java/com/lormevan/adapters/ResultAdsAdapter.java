/*
 * Builds list rows for car ads, accepting either CarAdTO items or CarAdWrapperTO items that wrap
 * one. getView inflates a row and fills caption, mileage, location, savings, prices, image count,
 * deal badge and a Picasso-loaded photo, then wires the favorite and compare buttons. Those
 * buttons change the favorites and compared-car collections held by the FeatureHolder singleton,
 * save them through the activity, refresh this adapter and call every ResultAdsAdapterListener
 * registered with addResultAdsAdapterListener. The type field decides whether rows toggle
 * favorites or only remove them.
 */
package com.lormevan.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevan.custom_listeners.ResultAdsAdapterListener;
import com.lormevan.data.CarAdTO;
import com.lormevan.data.CarAdWrapperTO;
import com.lormevan.oyoapp.R;
import com.lormevan.utils.AppParams;
import com.lormevan.utils.Feature;
import com.lormevan.utils.FeatureHolder;
import com.lormevan.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ResultAdsAdapter<T> extends ArrayAdapter {
    /**
     * Default row layout; the image sizing later in getView treats any other layout as the large,
     * full-width variant.
     */
    private int layout = R.layout.result_row;
    private final Activity context;
    private List<ResultAdsAdapterListener> onDataSetChangeListeners = new ArrayList<>();
    /**
     * Same list handed to the ArrayAdapter superclass; used here only to find the last position
     * for the extra bottom padding.
     */
    private List<T> cars;
    /**
     * DEFAULT shows a toggling favorite button; REMOVE_FAVORITE_BUTTON hides it and shows a button
     * that only removes the ad from favorites.
     */
    private int type = ResultAdsAdapter.DEFAULT;
    public static final int DEFAULT = 0;
    public static final int REMOVE_FAVORITE_BUTTON = 1;

    public ResultAdsAdapter(Activity context, int layout, List<T> cars) {
        super(context, layout, cars);

        this.context = context;
        this.layout = layout;
        this.cars = cars;
    }

    public ResultAdsAdapter(Activity context, int layout, List<T> cars, int type) {
        super(context, layout, cars);

        this.type = type;
        this.context = context;
        this.layout = layout;
        this.cars = cars;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public int getLayout() {
        return layout;
    }

    @Override
	public View getView(int position, View view, ViewGroup parent) {
        final CarAdTO car;
        // Items may be plain CarAdTO or CarAdWrapperTO; any other type fails the cast to CarAdTO
        // with a ClassCastException.
        T item = (T) getItem(position);
        if (item instanceof CarAdWrapperTO) {
            car = ((CarAdWrapperTO) item).getCar();
        } else {
            car = (CarAdTO) item;
        }

        LayoutInflater inflater = context.getLayoutInflater();
		// A new row is inflated on every call instead of reusing the view argument, so visibility
		// and padding changes below always start from the layout's defaults. With a null parent
		// the root's XML layout params are not applied.
		View rowView = inflater.inflate(this.layout, null, true);

        int bottomPadding = rowView.getPaddingBottom();
        int topPadding = rowView.getPaddingTop();
        int leftPadding = rowView.getPaddingLeft();
        int rightPadding = rowView.getPaddingRight();

        // First and last rows get doubled top and bottom padding. With a single item both checks
        // pass and the second call, built from the original top padding, undoes the first: top 8
        // and bottom 8 end as top 8 and bottom 16.
        if (position == 0) {
            rowView.setPadding(leftPadding, topPadding * 2, rightPadding, bottomPadding);
        }
        if (position == cars.size() - 1) {
            rowView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding * 2);
        }


        TextView caption = (TextView) rowView.findViewById(R.id.resultHeading);
        // Fields are joined with single spaces, e.g. "2015 Toyota Camry LE"; an empty trim leaves
        // a trailing space.
        String captionText = car.getYear() + " " + car.getMake() + " " + car.getModel() + " " + car.getTrim();
        caption.setText(captionText);

        TextView mileageLabel = (TextView) rowView.findViewById(R.id.mileageLabel);
        mileageLabel.setText(context.getResources().getString(R.string.mi) + ": ");

        TextView mileage = (TextView) rowView.findViewById(R.id.mileage);
        mileage.setText(car.getDisplayMileage());

        TextView location = (TextView) rowView.findViewById(R.id.location);
        location.setText(car.getDisplayLocation());

        RelativeLayout savePercentHolder = (RelativeLayout) rowView.findViewById(R.id.savePercentHolder);

        // An empty save percent hides the whole savings block, label included.
        if (!car.getSavePercent().isEmpty()) {

            savePercentHolder.setVisibility(View.VISIBLE);
            TextView savePercent = (TextView) savePercentHolder.findViewById(R.id.savePercent);
            TextView saveLabel = (TextView) savePercentHolder.findViewById(R.id.saveLabel);
            savePercent.setText(car.getSavePercent());
            saveLabel.setText(context.getResources().getString(R.string.you_save) + ": ");

        } else {

            savePercentHolder.setVisibility(View.GONE);

        }

        TextView price1 = (TextView) rowView.findViewById(R.id.price1);
        TextView price2 = (TextView) rowView.findViewById(R.id.price2);

        final ImageButton compareImageButton = (ImageButton) rowView.findViewById(R.id.compareImageButton);
        final ImageButton favoriteImageButton = (ImageButton) rowView.findViewById(R.id.favoriteImageButton);
        final ImageButton removeFavoriteImageButton = (ImageButton) rowView.findViewById(R.id.removeFavoriteImageButton);

        // In remove mode a click removes the record from favorites, reports the removal, saves,
        // refreshes this adapter and then calls the listeners, without checking that the record
        // was in favorites first.
        if (type == REMOVE_FAVORITE_BUTTON) {

            favoriteImageButton.setVisibility(View.GONE);
            removeFavoriteImageButton.setVisibility(View.VISIBLE);


            removeFavoriteImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FeatureHolder.getInstance().getFavorites().remove(car.getRecord());
                    FeatureHolder.getInstance().notifyFavoriteRemoved();

                    FeatureHolder.getInstance().getFavorites().save(context);

                    notifyDataSetChanged();

                    for (ResultAdsAdapterListener listener : onDataSetChangeListeners) {

                        listener.onDataSetChange();

                    }

                }
            });

        } else {

            // Favorite state is keyed by the ad's record in the favorites check map, so the icon
            // reflects membership at the moment the row is built.
            if (FeatureHolder.getInstance().getFavorites().getCheckMap().containsKey(car.getRecord())) {
                favoriteImageButton.setImageResource(R.drawable.ic_action_favorite);
            } else {
                favoriteImageButton.setImageResource(R.drawable.ic_action_favorite_outline);
            }


            favoriteImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Toggles membership: an existing record is removed, otherwise add runs and
                    // its status decides whether the filled star appears. Either way the listeners
                    // run, favorites are saved, and notifyDataSetChanged rebuilds the rows, which
                    // redraws the icon from the check map.
                    if (FeatureHolder.getInstance().getFavorites().getCheckMap().containsKey(car.getRecord())) {

                        FeatureHolder.getInstance().getFavorites().remove(car.getRecord());
                        favoriteImageButton.setImageResource(R.drawable.ic_toggle_star_outline);
                        FeatureHolder.getInstance().notifyFavoriteRemoved();

                    } else {

                        // The language and currency ids come from AppParams. Every status, not only
                        // MSG_ADD_OK, is passed on to notifyFavoriteAdded.
                        int status = FeatureHolder.getInstance().getFavorites().add(car, AppParams.getInstance().getParams().get("idLanguage"),
                                AppParams.getInstance().getParams().get("idCurrency"));

                        if (status == Feature.MSG_ADD_OK) {
                            favoriteImageButton.setImageResource(R.drawable.ic_toggle_star);
                        }

                        FeatureHolder.getInstance().notifyFavoriteAdded(status);

                    }

                    for (ResultAdsAdapterListener listener : onDataSetChangeListeners) {

                        listener.onDataSetChange();

                    }

                    FeatureHolder.getInstance().getFavorites().save(context);

                    notifyDataSetChanged();

                }
            });

        }

        // Compare state works like favorites but against the compared-cars collection, and has no
        // remove-only mode.
        if (FeatureHolder.getInstance().getComparedCars().getCheckMap().containsKey(car.getRecord())) {
            compareImageButton.setImageResource(R.drawable.ic_compare_true);
        } else {
            compareImageButton.setImageResource(R.drawable.ic_compare_false);
        }

        compareImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (FeatureHolder.getInstance().getComparedCars().getCheckMap().containsKey(car.getRecord())) {

                    FeatureHolder.getInstance().getComparedCars().remove(car.getRecord());
                    compareImageButton.setImageResource(R.drawable.ic_compare_false);
                    FeatureHolder.getInstance().notifyComparedCarRemoved();

                } else {

                    int status = FeatureHolder.getInstance().getComparedCars().add(car, AppParams.getInstance().getParams().get("idLanguage"),
                            AppParams.getInstance().getParams().get("idCurrency"));

                    // The icon turns on only for MSG_ADD_OK; any other status leaves it off but
                    // still reaches notifyComparedCarAdded.
                    if (status == Feature.MSG_ADD_OK) {
                        compareImageButton.setImageResource(R.drawable.ic_compare_true);
                    }

                    FeatureHolder.getInstance().notifyComparedCarAdded(status);

                }

                for (ResultAdsAdapterListener listener : onDataSetChangeListeners) {

                    listener.onDataSetChange();

                }

                FeatureHolder.getInstance().getComparedCars().save(context);

                notifyDataSetChanged();

            }
        });

        price1.setText(car.getDisplayConvertedPrice());

        // price2 shows the original price in parentheses beside the converted price and is hidden
        // when there is none.
        if (car.getDisplayPrice().isEmpty()) {
            price2.setVisibility(View.GONE);
        } else {
            price2.setText("(" + car.getDisplayPrice() + ")");
        }

        TextView imagesCount = (TextView) rowView.findViewById(R.id.imagesCount);
        // Counts over 20 are capped in the text: 25 shows as "20+", 7 as "7".
        String res = car.getImgCnt() > 20 ? "20+" : "" + car.getImgCnt();
        imagesCount.setText(res);

        TextView dealLabel = (TextView) rowView.findViewById(R.id.dealLabel);
        ImageView dealImage = (ImageView) rowView.findViewById(R.id.deal);

        // Deal "0" hides both badge views; any other value selects a drawable named "deal" plus
        // the value, e.g. "2" looks up deal2.
        if (car.getDeal().equals("0")) {
            dealLabel.setVisibility(View.GONE);
            dealImage.setVisibility(View.GONE);
        } else {
            dealLabel.setText(car.getDealLabel());
            // getIdentifier returns 0 when no drawable of that name exists in the app package.
            int dealIconResource = context.getResources()
                    .getIdentifier("deal" + car.getDeal(), "drawable", context.getPackageName());

            dealImage.setImageResource(dealIconResource);
        }

        ImageView icon = (ImageView) rowView.findViewById(R.id.img);

        int targetHeight = (int) icon.getResources().getDimension(R.dimen.result_img_height);
        int targetWidth = (int) icon.getResources().getDimension(R.dimen.result_img_width);

        int noImageResource = R.drawable.noimage;

        // Non-default layouts size the image to the screen width at a 4:3 ratio, e.g. 1080 px wide
        // gives 810 px high, and use the large no-image drawable.
        if (this.layout != R.layout.result_row) {
            targetWidth = Utils.getScreenWidth(context);
            targetHeight = targetWidth * 3 / 4;

            noImageResource = R.drawable.noimage_lg;
        }

        // Picasso loads asynchronously, showing preload_white until it finishes and the no-image
        // drawable on failure; resize with centerInside scales the photo to fit inside the target
        // box without cropping.
        Picasso.with(context)
                .load(car.getImageUrl())
                .placeholder(R.drawable.preload_white)
                .error(noImageResource)
                .resize(targetWidth, targetHeight)
                .centerInside()
                .into(icon);

        return rowView;
    }

    /**
     * Listeners are kept in registration order and called after each favorite or compare click;
     * nothing here removes them.
     */
    public void addResultAdsAdapterListener(ResultAdsAdapterListener listener) {

        onDataSetChangeListeners.add(listener);

    }

}
