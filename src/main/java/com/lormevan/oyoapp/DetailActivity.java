/*
 * onCreate reads the car and leaves at once when it is missing. Otherwise it puts the car at the
 * front of the saved history, fills the views through showCar, wires the back, favorite, compare
 * and seller buttons and then requests similar cars. The car field is shared by the favorite,
 * compare and image listeners and by both AsyncTasks, which build their request maps from its ids
 * plus the current language and currency in AppParams. onResume refreshes the two feature icons
 * and registers listeners that onPause removes. On failure both tasks act only on a 503 signal, by
 * showing the service-unavailable screen.
 */
package com.lormevan.oyoapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.navigation.NavigationView;
import com.lormevan.adapters.RecyclerCarsAdapter;
import com.lormevan.adapters.RecyclerOptionsAdapter;
import com.lormevan.connector.ServiceConnector;
import com.lormevan.connector.ServiceResponse;
import com.lormevan.data.CarAdTO;
import com.lormevan.data.RecyclerCarInterface;
import com.lormevan.extended.ConnectionExceptionHandler;
import com.lormevan.extended.ConnectionExceptionHandlerInterface;
import com.lormevan.utils.AppParams;
import com.lormevan.utils.FeatureHolder;
import com.lormevan.utils.PageTypes;
import com.lormevan.utils.Utils;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one car, passed as the CarAdTO extra "carAd", and records it in the history. From here the
 * images grid, the seller page and the detail of a similar car are opened.
 */
public class DetailActivity extends FeatureActivity {

    private Toolbar toolbar;
    NavigationView navigationView;
    /**
     * Holds this activity for the anonymous listeners and the inner tasks; it is assigned in
     * onCreate before any of them is created.
     */
    private DetailActivity self;
    private ImageButton backImageButton;
    private ImageButton favoriteImageButton;
    private ImageButton compareImageButton;
    private RecyclerView rListSimilar;
    /**
     * Stays null until GetSimilarCars succeeds and builds it.
     */
    RecyclerCarsAdapter rSimilarAdapter;
    /**
     * Set once from the intent; the listeners and tasks that read it are only created after the
     * null check in onCreate has passed.
     */
    private CarAdTO car;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        super.onContentViewSet();
        Fabric.with(this, new Crashlytics());
        self = this;

        // A missing extra also gives null here, so it ends the screen the same way as a failed
        // deep link.
        car = (CarAdTO) getIntent().getSerializableExtra("carAd");
        // The detail deep link in IndexActivity passes null when getCar fails; there is nothing to show.
        if (car == null) {
            finish();
            return;
        }
        Log.d("Custom", "DetailActivity:onCreate() record " + car.getRecord());

        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailActivity.this.onBackPressed();
            }
        });

        // Every opened car goes to the front of the history, saved with the current language and
        // currency so HistoryActivity's uniformity check accepts it.
        FeatureHolder.getInstance().getHistory().add(car, AppParams.getInstance().getParams().get("idLanguage"),
                AppParams.getInstance().getParams().get("idCurrency"));
        // Saved at once, so the entry persists even if this screen closes before any other save.
        FeatureHolder.getInstance().getHistory().save(this);

        // showCar only fills the content views; the favorite and compare icons are found after it
        // and are first set in onResume, which follows onCreate.
        showCar();

        favoriteImageButton = (ImageButton) findViewById(R.id.favoriteImageButton);
        favoriteImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the result rows: remove when present, otherwise add and pass
                // every status on to the listeners; favorites are saved either way.
                if (FeatureHolder.getInstance().getFavorites().getCheckMap().containsKey(car.getRecord())) {
                    FeatureHolder.getInstance().getFavorites().remove(car.getRecord());
                    FeatureHolder.getInstance().notifyFavoriteRemoved();
                } else {
                    int status = FeatureHolder.getInstance().getFavorites().add(car, AppParams.getInstance().getParams().get("idLanguage"),
                            AppParams.getInstance().getParams().get("idCurrency"));
                    FeatureHolder.getInstance().notifyFavoriteAdded(status);
                }
                FeatureHolder.getInstance().getFavorites().save(self);
                // Both icons are redrawn from the stored maps, not flipped, so they match whatever
                // the toggle left there.
                updateFeatureButtons();
            }
        });

        compareImageButton = (ImageButton) findViewById(R.id.compareImageButton);
        compareImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the favorites, on the compared cars: the record id is the map
                // key, so add runs only for a car not yet in the map.
                if (FeatureHolder.getInstance().getComparedCars().getCheckMap().containsKey(car.getRecord())) {
                    FeatureHolder.getInstance().getComparedCars().remove(car.getRecord());
                    FeatureHolder.getInstance().notifyComparedCarRemoved();
                } else {
                    int status = FeatureHolder.getInstance().getComparedCars().add(car, AppParams.getInstance().getParams().get("idLanguage"),
                            AppParams.getInstance().getParams().get("idCurrency"));
                    FeatureHolder.getInstance().notifyComparedCarAdded(status);
                }
                FeatureHolder.getInstance().getComparedCars().save(self);
                updateFeatureButtons();
            }
        });

        Button sellerButton = (Button) findViewById(R.id.sellerButton);
        sellerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap goes through ConnectionExceptionHandler with the current
                // connAlertDialog and, in doAction, starts its own GetSellerURL task.
                new ConnectionExceptionHandler().execute(self, connAlertDialog, new ConnectionExceptionHandlerInterface() {
                    @Override
                    public void doAction() {
                        new GetSellerURL().execute();
                    }
                });
            }
        });

        rListSimilar = (RecyclerView) findViewById(R.id.rListSimilar);
        LinearLayoutManager similarLayoutManager = new LinearLayoutManager(self);
        // Similar cars scroll sideways in one row, unlike the vertical options list.
        similarLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rListSimilar.setLayoutManager(similarLayoutManager);
        // The similar cars are requested once; the list stays empty until they arrive.
        new ConnectionExceptionHandler().execute(self, connAlertDialog, new ConnectionExceptionHandlerInterface() {
            @Override
            public void doAction() {
                // Started once per onCreate, so a recreated activity asks again.
                new GetSimilarCars().execute();
            }
        });

        // The drawer is set up last, after the toolbar, drawer and navigation view have all been
        // found.
        initNavigationDrawer(navigationView, drawerLayout, toolbar);
    }

    /**
     * Fills the texts, the deal badge, the image and the options from car.
     */
    private void showCar() {
        ((TextView) findViewById(R.id.detailTitle)).setText(car.getTitle());
        ((TextView) findViewById(R.id.detailPrice)).setText(car.getDisplayConvertedPrice());
        TextView price2 = (TextView) findViewById(R.id.detailPrice2);
        // The original price is shown in brackets, as in the result rows, only when there is one.
        if (car.getDisplayPrice().isEmpty()) {
            // Only hidden, never made visible again, since showCar runs once per activity.
            price2.setVisibility(View.GONE);
        } else {
            price2.setText("(" + car.getDisplayPrice() + ")");
        }
        ((TextView) findViewById(R.id.detailYear)).setText("" + car.getYear());
        ((TextView) findViewById(R.id.detailMileage)).setText(car.getDisplayMileage());
        ((TextView) findViewById(R.id.detailLocation)).setText(car.getDisplayLocation());
        ((TextView) findViewById(R.id.detailBodytype)).setText(car.getBodytype());
        ((TextView) findViewById(R.id.detailFueltype)).setText(car.getFueltype());
        ((TextView) findViewById(R.id.detailTransmission)).setText(car.getTransmission());
        ((TextView) findViewById(R.id.detailColor)).setText(car.getColor());
        ((TextView) findViewById(R.id.detailPower)).setText(car.getDisplayPower());

        TextView savePercent = (TextView) findViewById(R.id.savePercent);
        // An empty saving hides the line; otherwise it reads as the localized you_save text, a
        // colon, a space and the value as given.
        if (car.getSavePercent().isEmpty()) {
            savePercent.setVisibility(View.GONE);
        } else {
            savePercent.setText(getResources().getString(R.string.you_save) + ": " + car.getSavePercent());
        }

        TextView dealLabel = (TextView) findViewById(R.id.dealLabel);
        ImageView dealImage = (ImageView) findViewById(R.id.deal);
        // Deal "0" means no rating; any other value selects the drawable "deal" plus the value.
        if (car.getDeal().equals("0")) {
            dealLabel.setVisibility(View.GONE);
            dealImage.setVisibility(View.GONE);
        } else {
            dealLabel.setText(car.getDealLabel());
            // For deal value 3 the name looked up is deal3; getIdentifier returns 0 when no
            // drawable has that name.
            dealImage.setImageResource(getResources().getIdentifier("deal" + car.getDeal(), "drawable", getPackageName()));
        }

        ImageView detailImage = (ImageView) findViewById(R.id.detailImage);
        // Loaded as ResultAdsAdapter loads its full-width rows: screen width at 4:3.
        int targetWidth = Utils.getScreenWidth(self);
        // Integer arithmetic: a 1080-pixel width gives 1080 * 3 / 4 = 810, and 1081 gives 3243 / 4
        // = 810 as well.
        int targetHeight = targetWidth * 3 / 4;
        // resize followed by centerInside scales the image to fit within the box without cropping;
        // the placeholder shows while loading and noimage_lg if the load fails.
        Picasso.with(self)
                .load(car.getImageUrl())
                .placeholder(R.drawable.preload_white)
                .error(R.drawable.noimage_lg)
                .resize(targetWidth, targetHeight)
                .centerInside()
                .into(detailImage);
        detailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, ImagesGridActivity.class);
                // Only the record and country ids are passed to the images screen, not the car
                // object.
                intent.putExtra("idRecord", car.getRecord());
                intent.putExtra("idCountry", car.getIdCountry());
                startActivity(intent);
            }
        });
        ((TextView) findViewById(R.id.imagesCount)).setText("" + car.getImgCnt());

        RecyclerView rListOptions = (RecyclerView) findViewById(R.id.rListOptions);
        rListOptions.setLayoutManager(new LinearLayoutManager(self));
        rListOptions.setNestedScrollingEnabled(false);
        // Options come as one string joined by ", "; an empty string still splits into one empty
        // entry, so the list then has a single blank row.
        List<String> options = Arrays.asList(car.getDisplayOptions().split(", "));
        rListOptions.setAdapter(new RecyclerOptionsAdapter(self, options));
    }

    /**
     * The icons follow the stored state, which other screens may have changed meanwhile.
     */
    private void updateFeatureButtons() {
        // Both lookups read the shared FeatureHolder maps by record id, so a change made on
        // another screen shows here on the next call.
        if (FeatureHolder.getInstance().getFavorites().getCheckMap().containsKey(car.getRecord())) {
            favoriteImageButton.setImageResource(R.drawable.ic_action_favorite);
        } else {
            favoriteImageButton.setImageResource(R.drawable.ic_action_favorite_outline);
        }
        if (FeatureHolder.getInstance().getComparedCars().getCheckMap().containsKey(car.getRecord())) {
            compareImageButton.setImageResource(R.drawable.ic_compare_true);
        } else {
            compareImageButton.setImageResource(R.drawable.ic_compare_false);
        }
    }

    @Override
    public void onResume() {
        // Icons are refreshed before the listeners are registered, so they reflect changes made
        // while this screen was hidden.
        updateFeatureButtons();
        super.onResume();
        // Registered here and removed in onPause under the same DETAIL key; keep the pair matched.
        setFeatureListeners(FeatureHolder.LISTENER_KEY.DETAIL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unsetFeatureListeners(FeatureHolder.LISTENER_KEY.DETAIL);
    }

    /**
     * Asks for the seller's page of this car and opens it in WebViewActivity.
     */
    private class GetSellerURL extends AsyncTask<Object, Integer, ServiceResponse<String>> {

        @Override
        protected ServiceResponse<String> doInBackground(Object... params) {
            // Built on the background thread, so the language and currency sent are those current
            // when the task runs.
            Map<String, String> sellerParams = new HashMap<String, String>();
            sellerParams.put("idRecord", car.getRecord());
            sellerParams.put("idCountry", car.getIdCountry());
            sellerParams.put("idLanguage", AppParams.getInstance().getParams().get("idLanguage"));
            sellerParams.put("idCurrency", AppParams.getInstance().getParams().get("idCurrency"));
            // Marks the request as coming from the detail page.
            sellerParams.put("idPageType", PageTypes.DETAIL);
            return ServiceConnector.getInstance().getSellerURL(sellerParams);
        }

        @Override
        protected void onPostExecute(ServiceResponse<String> response) {
            // onPostExecute runs on the main thread, so the next activity can be started directly
            // from here.
            if (response.isSuccess()) {
                Log.d("Custom", "Seller URL: " + response.getData());
                Intent intent = new Intent(self, WebViewActivity.class);
                // The address goes to WebViewActivity as returned, under the extra url.
                intent.putExtra("url", response.getData());
                startActivity(intent);
            } else {
                // Only a 503 leads to another screen. Other failures change nothing here.
                if (response.getSignal() == 503) {
                    Utils.showServiceUnavailableActivity(self);
                }
            }
        }
    }

    /**
     * Loads the cars similar to this one into the horizontal list; a tap opens that car's detail.
     */
    private class GetSimilarCars extends AsyncTask<Object, Integer, ServiceResponse<List<RecyclerCarInterface>>> {

        @Override
        protected ServiceResponse<List<RecyclerCarInterface>> doInBackground(Object... params) {
            // Unlike the seller request, this one also sends the make and model ids and no page
            // type.
            Map<String, String> similarParams = new HashMap<String, String>();
            similarParams.put("idRecord", car.getRecord());
            similarParams.put("idCountry", car.getIdCountry());
            similarParams.put("idMake", car.getIdMake());
            similarParams.put("idModel", car.getIdModel());
            similarParams.put("idLanguage", AppParams.getInstance().getParams().get("idLanguage"));
            similarParams.put("idCurrency", AppParams.getInstance().getParams().get("idCurrency"));
            return ServiceConnector.getInstance().getSimilarCars(similarParams);
        }

        @Override
        protected void onPostExecute(ServiceResponse<List<RecyclerCarInterface>> response) {
            if (response.isSuccess()) {
                // The adapter is made only on success, so after a failure the list has no adapter
                // and stays empty.
                rSimilarAdapter = new RecyclerCarsAdapter(self, response.getData(), RecyclerCarsAdapter.ITEM_VIEW_TYPE.SIMILAR_CARS, new RecyclerCarsAdapter.OnRecyclerItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerCarInterface ci) {
                        // SIMILAR_CARS rows hold plain CarAdTO items.
                        Intent intent = new Intent(self, DetailActivity.class);
                        // The tapped car opens a new DetailActivity on top of this one, which
                        // records it in the history in turn.
                        intent.putExtra("carAd", (CarAdTO) ci);
                        startActivity(intent);
                    }
                });
                rListSimilar.setAdapter(rSimilarAdapter);
            } else {
                // Same failure handling as GetSellerURL: only a 503 changes the screen.
                if (response.getSignal() == 503) {
                    Utils.showServiceUnavailableActivity(self);
                }
            }
        }
    }

}
