/*
 * Base activity for feature screens such as favorites and compare. It routes search and settings
 * requests to IndexActivity, closes an open drawer on back, and refreshes the three shared feature
 * lists from the server. getFreshFHC passes through ConnectionExceptionHandler and then sends the
 * current history, favorites and compared lists with language, country and currency. The reply
 * refills each list in place and saves it before the caller's ResultsHandler runs.
 */
package com.lormevan.oyoapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lormevan.connector.ServiceResponse;
import com.lormevan.data.CarAdWrapperTO;
import com.lormevan.extended.ConnectionExceptionHandler;
import com.lormevan.extended.ConnectionExceptionHandlerInterface;
import com.lormevan.utils.AppParams;
import com.lormevan.utils.FeatureHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeatureActivity extends OOYYOActivity {

    /**
     * Assigned by subclasses in onCreate; onBackPressed reads it.
     */
    protected DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void showSearch(){
        Intent i = new Intent(getApplicationContext(), IndexActivity.class);
        // REORDER_TO_FRONT brings an existing IndexActivity forward instead of stacking a new one;
        // the boolean extra marks the request.
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.putExtra("showSearch", true);
        startActivity(i);
    }
    @Override
    protected void showSettings(){
        Intent i = new Intent(getApplicationContext(), IndexActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.putExtra("showSettings", true);
        startActivity(i);
    }
    /**
     * These keys must match the ones read back in getFreshFHC's callback: history, favorites and
     * comparedCars.
     */
    public Map<String, List<CarAdWrapperTO>> getTempFHC(){
        Map tempFHC = new HashMap<>();
        tempFHC.put("history", FeatureHolder.getInstance().getHistory().getList());
        tempFHC.put("favorites", FeatureHolder.getInstance().getFavorites().getList());
        tempFHC.put("comparedCars", FeatureHolder.getInstance().getComparedCars().getList());
        return tempFHC;
    }
    public void getFreshFHC(final Context context, final FeatureActivity.ResultsHandler rh){
        ConnectionExceptionHandler cel = new ConnectionExceptionHandler();
        // The action runs only with a connection; without one, the no-connection dialog's callback
        // retries it.
        cel.execute(context, connAlertDialog, new ConnectionExceptionHandlerInterface() {
            @Override
            public void doAction() {
                FeatureHolder.GetFreshFHC gft = new FeatureHolder.GetFreshFHC() {
                    @Override
                    public void callback(ServiceResponse<Map<String, List<CarAdWrapperTO>>> data) {
                        // Each list is cleared and refilled in place rather than replaced, so
                        // adapters holding the same list object see the new content. Each list is
                        // saved right after it is refilled.
                        FeatureHolder.getInstance().getHistory().getList().clear();
                        FeatureHolder.getInstance().getHistory().getList().addAll(data.getData().get("history"));
                        FeatureHolder.getInstance().getHistory().save(context);
                        FeatureHolder.getInstance().getFavorites().getList().clear();
                        FeatureHolder.getInstance().getFavorites().getList().addAll(data.getData().get("favorites"));
                        FeatureHolder.getInstance().getFavorites().save(context);
                        FeatureHolder.getInstance().getComparedCars().getList().clear();
                        FeatureHolder.getInstance().getComparedCars().getList().addAll(data.getData().get("comparedCars"));
                        FeatureHolder.getInstance().getComparedCars().save(context);

                        // Runs last, so the handler sees lists that are already updated and saved.
                        rh.perform(data);
                    }

                    @Override
                    public void doOnServiceUnavailable() {

                    }
                };
                // Sends the current lists together with language, country and currency from
                // AppParams.
                gft.execute(FeatureActivity.this.getTempFHC(), AppParams.getInstance().getParams().get("idLanguage"), AppParams.getInstance().getParams().get("idCountry"), AppParams.getInstance().getParams().get("idCurrency") );
            }
        });


    }
    @Override
    public void onBackPressed() {//hide drawer if it's open!
        // While the left drawer is open, back only closes it and leaves the activity open.
        if(drawerLayout.isDrawerOpen(Gravity.LEFT)){
            drawerLayout.closeDrawer(Gravity.LEFT);
            return;
        }
        super.onBackPressed();
    }
    /**
     * Called by getFreshFHC with the server response after the shared lists have been refilled and
     * saved.
     */
    protected interface ResultsHandler{
        public void perform(ServiceResponse<Map<String, List<CarAdWrapperTO>>> data);
    }
}
