/*
 * Lists the favorite cars with a remove-favorite button on each row, and opens DetailActivity for
 * a tapped car. onCreate loads the shared favorites list and starts a server refresh when that
 * list fails the language and currency check. It then binds that same list to a ResultAdsAdapter.
 * The title count and empty-list message are refreshed at creation, whenever the adapter reports a
 * data change, and on every resume. Listeners registered in onResume are removed in onPause.
 */
package com.lormevan.oyoapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.navigation.NavigationView;
import com.lormevan.adapters.ResultAdsAdapter;
import com.lormevan.connector.ServiceResponse;
import com.lormevan.custom_listeners.ResultAdsAdapterListener;
import com.lormevan.data.CarAdWrapperTO;
import com.lormevan.utils.AppParams;
import com.lormevan.utils.FeatureHolder;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.Map;

public class FavoritesActivity extends FeatureActivity{

    private Toolbar toolbar;
    NavigationView navigationView;
    private ImageButton backImageButton;
    private FavoritesActivity self;
    private ListView listViewCars;
    private ResultAdsAdapter adapterResutList;
    private TextView emptyListMessage;
    private TextView title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        super.onContentViewSet();
        Fabric.with(this, new Crashlytics());
        self = this;
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoritesActivity.this.onBackPressed();
            }
        });
        listViewCars = (ListView) findViewById(R.id.favorites_list);
        emptyListMessage = (TextView) findViewById(R.id.emptyListMessage);
        // Loaded before the adapter is built, because the adapter receives this same list object.
        FeatureHolder.getInstance().getFavorites().load(this);
        // A refresh starts only when the list fails the uniformity check for the current language
        // and currency. The handler only redraws, because getFreshFHC has already refilled the
        // list in place.
        if(!FeatureHolder.getInstance().checkListsUniformity("favorites",AppParams.getInstance().getParams().get("idLanguage"),AppParams.getInstance().getParams().get("idCurrency"))){
            getFreshFHC(self, new ResultsHandler() {
                @Override
                public void perform(ServiceResponse<Map<String, List<CarAdWrapperTO>>> data) {
                    adapterResutList.notifyDataSetChanged();
                }
            });
        }

        // REMOVE_FAVORITE_BUTTON selects the row variant that carries a remove action.
        adapterResutList = new ResultAdsAdapter<>(this,R.layout.result_row,FeatureHolder.getInstance().getFavorites().getList(),ResultAdsAdapter.REMOVE_FAVORITE_BUTTON);
        adapterResutList.addResultAdsAdapterListener(new ResultAdsAdapterListener() {
            @Override
            public void onDataSetChange() {
                title = (TextView) findViewById(R.id.title);
                title.setText(getResources().getString(R.string.favorites) + " (" + FeatureHolder.getInstance().getFavorites().getList().size() + ")");
                if (FeatureHolder.getInstance().getFavorites().getList().size() == 0){
                    emptyListMessage.setVisibility(View.VISIBLE);
                }
                else {
                    emptyListMessage.setVisibility(View.GONE);
                }

            }
        });

        // Initial title and empty-message state, shown before any data change is reported.
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.favorites) + " (" + FeatureHolder.getInstance().getFavorites().getList().size() + ")");
        if (FeatureHolder.getInstance().getFavorites().getList().size() == 0){
            emptyListMessage.setVisibility(View.VISIBLE);
        }
        else {
            emptyListMessage.setVisibility(View.GONE);
        }

        listViewCars.setAdapter(adapterResutList);
        listViewCars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                                    // Rows hold CarAdWrapperTO; only the wrapped car is
                                                    // sent under carAd, the same key the compare screen
                                                    // uses.
                                                    CarAdWrapperTO car = (CarAdWrapperTO)parent.getItemAtPosition(position);
                                                    Intent i = new Intent(view.getContext(), DetailActivity.class);
                                                    i.putExtra("carAd", car.getCar());
                                                    startActivity(i);
                                                }
                                            });
        initNavigationDrawer(navigationView, drawerLayout, toolbar);
    }

    /**
     * Redraws the list from the shared favorites and updates the count and empty message.
     */
    private void refreshScreen(){
        adapterResutList.notifyDataSetChanged();
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.favorites) + " (" + FeatureHolder.getInstance().getFavorites().getList().size() + ")");
        if (FeatureHolder.getInstance().getFavorites().getList().size() == 0){
            emptyListMessage.setVisibility(View.VISIBLE);
        }
        else {
            emptyListMessage.setVisibility(View.GONE);
        }
    }
    @Override
    public void onResume(){
        // Runs before super.onResume, so changes made on other screens are visible at once.
        refreshScreen();
        super.onResume();
        // Registered under the FAVORITES key and removed with that key in onPause.
        setComparedCarsListeners(FeatureHolder.LISTENER_KEY.FAVORITES);
    }
    @Override
    protected void onPause() {
        super.onPause();
        unsetFeatureListeners(FeatureHolder.LISTENER_KEY.FAVORITES);
    }

    /**
     * Overridden with an empty body, so a showFavorites call on this screen does nothing.
     */
    @Override
    protected void showFavorites() {}

}
