/*
 * Shows the compared cars in a horizontal list that snaps to an item when scrolling stops, and
 * marks the best price, year, mileage and saving among them. onCreate loads the shared
 * compared-cars list from FeatureHolder and hands that same list to the adapter. It then uses the
 * list directly, or first refreshes it from the server when it fails the language and currency
 * check. prepareCompareRecyclerData recomputes the best flags and runs again after each removal;
 * refreshScreen redraws on every resume, so changes made on other screens appear.
 */
package com.lormevan.oyoapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.navigation.NavigationView;
import com.lormevan.adapters.RecyclerCarsAdapter;
import com.lormevan.connector.ServiceResponse;
import com.lormevan.custom_listeners.RecyclerCarsAdapterListener;
import com.lormevan.data.CarAdTO;
import com.lormevan.data.CarAdWrapperTO;
import com.lormevan.data.RecyclerCarInterface;
import com.lormevan.utils.AppParams;
import com.lormevan.utils.FeatureHolder;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CompareActivity extends FeatureActivity{

    private Toolbar toolbar;
    NavigationView navigationView;
    private CompareActivity self;
    RecyclerCarsAdapter rCompareAdapter;
    private RecyclerView rListCompare;
    private RelativeLayout emptyListMessageHolder;
    private ImageButton backImageButton;
    private TextView title;
    CustomLayoutManager layoutManager;
    /**
     * Running totals of every dx and dy reported since the activity was created; only scrollX
     * feeds the snap position.
     */
    private int scrollX = 0;
    private int scrollY = 0;
    /**
     * Kept in a field so the same instance can be removed and re-added without stacking duplicate
     * registrations.
     */
    RecyclerView.OnScrollListener osl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare);
        super.onContentViewSet();
        Fabric.with(this, new Crashlytics());
        self = this;
        // Runs before the adapter is built, since the adapter receives this same list.
        FeatureHolder.getInstance().getComparedCars().load(this);

        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        emptyListMessageHolder = (RelativeLayout)findViewById(R.id.emptyListMessageHolder);
        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompareActivity.this.onBackPressed();
            }
        });
        rListCompare = (RecyclerView)findViewById(R.id.rListCompare);
        // Stays hidden until the data is known to be current; showList reveals it.
        rListCompare.setVisibility(View.GONE);
        osl = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.i("SCROLL", dx + ", " + dy);
                // Adding the signed deltas makes scrollX the horizontal offset from where the list
                // started.
                scrollX = scrollX + dx;
                scrollY = scrollY + dy;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Snaps only once scrolling has fully stopped, not during a drag or fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // snap to the item nearest to the accumulated horizontal scroll
                    int halfWidth = 1 * rListCompare.getWidth() / 2;
                    // Example: a 1080px-wide list gives halfWidth 540, and scrollX 1200 gives 1200
                    // / 540 = 2, so item 2 is smooth-scrolled into view.
                    int positionToScrollTo = getPositionToScrollTo(scrollX, halfWidth, rCompareAdapter.getItemCount());
                    Log.i("SCROLL_CHANGED_FINAL", scrollX + ", " + scrollY + " " + rListCompare.getWidth() + " POSITION: " + positionToScrollTo);
                    layoutManager.smoothScrollToPosition(rListCompare, null, positionToScrollTo);
                    Log.i("SCROLL_CHANGED_END", "END");
                }
            }
        };
        // Built in COMPARE mode over the FeatureHolder list itself, so in-place changes to that
        // list are what the adapter displays.
        rCompareAdapter = new RecyclerCarsAdapter(self,FeatureHolder.getInstance().getComparedCars().getList(),RecyclerCarsAdapter.ITEM_VIEW_TYPE.COMPARE,new RecyclerCarsAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(RecyclerCarInterface ci) {
                // Items here are CarAdWrapperTO; only the wrapped car goes to DetailActivity,
                // under the carAd key.
                CarAdWrapperTO car = (CarAdWrapperTO)ci;
                Intent i = new Intent(self,DetailActivity.class);
                i.putExtra("carAd",car.getCar());
                startActivity(i);
            }
        },new RecyclerCarsAdapter.OnRecyclerItemRemoveListener() {
            @Override
            public void onItemClick() {
                // A removal can change which cars are best, so every flag is recomputed.
                prepareCompareRecyclerData();
            }
        });
        rCompareAdapter.addRecyclerCarsAdapterListener(new RecyclerCarsAdapterListener() {
            @Override
            public void onDataSetChange() {
                title = (TextView) findViewById(R.id.title);
                // Updates the title count and the empty message whenever the adapter reports a
                // data change.
                title.setText(getResources().getString(R.string.compare) + " (" + FeatureHolder.getInstance().getComparedCars().getList().size()+ ")");
                if (FeatureHolder.getInstance().getComparedCars().getList().size() == 0){
                    emptyListMessageHolder.setVisibility(View.VISIBLE);
                }
                else {
                    emptyListMessageHolder.setVisibility(View.GONE);
                }
                // Removing first keeps exactly one registration however many times the data
                // changes.
                rListCompare.removeOnScrollListener(osl);
                rListCompare.addOnScrollListener(osl);
            }
        });
        rListCompare.setAdapter(rCompareAdapter);
        layoutManager = new CustomLayoutManager(self);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        rListCompare.setLayoutManager(layoutManager);
        rListCompare.setNestedScrollingEnabled(false);
        // When checkListsUniformity accepts the comparedCars list for the current language and
        // currency, the local data is flagged and shown without a server call.
        if (FeatureHolder.getInstance().checkListsUniformity("comparedCars",AppParams.getInstance().getParams().get("idLanguage"),AppParams.getInstance().getParams().get("idCurrency"))){
            prepareCompareRecyclerData();
            showList();
        }
        else{

            // Otherwise the lists are refreshed first. The handler runs only after FeatureHolder's
            // lists have been refilled and saved, and only then is the list revealed.
            getFreshFHC(self,new ResultsHandler() {
                @Override
                public void perform(ServiceResponse<Map<String, List<CarAdWrapperTO>>> data) {
                    rCompareAdapter.notifyDataSetChanged();
                    prepareCompareRecyclerData();
                    showList();
                }
            });
        }
        initNavigationDrawer(navigationView, drawerLayout, toolbar);
    }

    /**
     * Clears and resets the four best flags on each wrapper, then updates the title count and the
     * empty-list message. Ties are kept: with prices 100, 80, 80, index 0 is added first, index 1
     * clears it, and index 2 joins, so cars 1 and 2 are both flagged.
     */
    private void prepareCompareRecyclerData(){
        List<Integer> bestPrice = new ArrayList<Integer>();
        List<Integer> bestMileage = new ArrayList<Integer>();
        List<Integer> bestSave = new ArrayList<Integer>();
        List<Integer> bestYear = new ArrayList<Integer>();
        List<RecyclerCarInterface> list = FeatureHolder.getInstance().getComparedCars().getList();
        // With zero or one car the comparison is skipped, and the wrappers keep whatever flags
        // they already had.
        if (list.size() > 1) {
          // Each starting value sits at the losing end of its range, so the first car usually
          // becomes the initial best.
          long bestPriceValue = Integer.MAX_VALUE;
          int bestYearValue = 1910;
          int bestMileageValue = Integer.MAX_VALUE;
          float bestSaveValue = Float.MIN_VALUE;
          int i = 0;
          for (RecyclerCarInterface ciw : list) {
              CarAdWrapperTO wrapper = (CarAdWrapperTO)ciw;
              CarAdTO car = wrapper.getCar();
              long price = car.getPrice();
              int mileage = car.getMileage();
              int year = car.getYear();
              float savePercent = car.getSavePercentFloat();
              // A lower price wins. A strictly better value clears the earlier indices, and an
              // equal one joins them; year, mileage and saving follow the same pattern.
              if (price < bestPriceValue) {
                  bestPrice.clear();
                  bestPrice.add(i);
                  bestPriceValue = price;
              }
              else if (price == bestPriceValue) {
                  bestPrice.add(i);
              }
              // Newer year wins, so the comparison is greater-than, unlike price and mileage.
              if (year > bestYearValue) {
                  bestYear.clear();
                  bestYear.add(i);
                  bestYearValue = year;
              }
              else if (year == bestYearValue) {
                  bestYear.add(i);
              }
              if (mileage < bestMileageValue) {
                  bestMileage.clear();
                  bestMileage.add(i);
                  bestMileageValue = mileage;
              }
              else if (mileage == bestMileageValue) {
                  bestMileage.add(i);
              }
              // A higher save percent wins.
              if (savePercent > bestSaveValue) {
                  bestSave.clear();
                  bestSave.add(i);
                  bestSaveValue = savePercent;
              }
              else if (savePercent == bestSaveValue) {
                  bestSave.add(i);
              }
              // i is the car's position in list, used below to look the wrapper up again.
              i++;
              // Reset after the comparisons, so every car is unflagged before the winners are set
              // in the loops below.
              wrapper.setBestPrice(false);
              wrapper.setBestYear(false);
              wrapper.setBestMileage(false);
              wrapper.setBestSave(false);
          }
            // Only the collected indices get true; every other car keeps the false set above.
            for (Integer index : bestPrice) {
                CarAdWrapperTO wrapper = (CarAdWrapperTO)list.get(index);
                wrapper.setBestPrice(true);

            }
            for (Integer index : bestYear) {
                CarAdWrapperTO wrapper = (CarAdWrapperTO)list.get(index);
                wrapper.setBestYear(true);
            }

            for (Integer index : bestMileage) {
                CarAdWrapperTO wrapper = (CarAdWrapperTO)list.get(index);
                wrapper.setBestMileage(true);
            }
            for (Integer index : bestSave) {
                CarAdWrapperTO wrapper = (CarAdWrapperTO)list.get(index);
                wrapper.setBestSave(true);
            }

        }
        // Read again from FeatureHolder, so the count also covers the zero- and one-car cases that
        // skipped the flag pass.
        int size = FeatureHolder.getInstance().getComparedCars().getList().size();
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.compare) + " (" + size + ")");
        if (size == 0){
            emptyListMessageHolder.setVisibility(View.VISIBLE);
        }
        else {
            emptyListMessageHolder.setVisibility(View.GONE);
        }


    }

    /**
     * Redraws the list, title and empty message without recomputing the best flags.
     */
    private void refreshScreen(){
        rCompareAdapter.notifyDataSetChanged();
        int size = FeatureHolder.getInstance().getComparedCars().getList().size();
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.compare) + " (" + size + ")");
        if (size == 0){
            emptyListMessageHolder.setVisibility(View.VISIBLE);
        }
        else {
            emptyListMessageHolder.setVisibility(View.GONE);
        }
    }
    @Override
    public void onResume(){
        // Runs before super.onResume, so the list shows changes made while this screen was paused.
        refreshScreen();
        super.onResume();
        // Registered under the COMPARE key; onPause removes the same key, so these listeners exist
        // only between resume and pause.
        setFavoriteListeners(FeatureHolder.LISTENER_KEY.COMPARE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the registration made in onResume.
        unsetFeatureListeners(FeatureHolder.LISTENER_KEY.COMPARE);
    }


    private void showList(){
        rListCompare.setVisibility(View.VISIBLE);
    }
    /**
     * Integer division rounds toward zero, and Math.max turns a negative offset into position 0.
     */
    private int getPositionToScrollTo(int scrollingX, int distancePerSingleItemToScroll, int itemCount){
       return Math.max(scrollingX / distancePerSingleItemToScroll, 0);
    }

    /**
     * Overridden with an empty body, so a showCompare call on this screen does nothing.
     */
    @Override
    protected void showCompare() {}

}
