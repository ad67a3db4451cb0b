/*
 * Shows the stored browsing history as a list of car ads and opens the detail screen for a tapped
 * entry. onCreate loads the history into FeatureHolder and checks whether the held lists match the
 * current idLanguage and idCurrency parameters; if they do not, it asks getFreshFHC for fresh data
 * and repaints the adapter when the response arrives. The title count and the empty-list message
 * are worked out in onCreate and again in refreshScreen. Feature listeners under the HISTORY key
 * are registered in onResume and removed in onPause, so favorite and compare notifications reach
 * this screen only while it is in the foreground.
 */
package com.lormevan.oyoapp;

import android.app.Activity;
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
import com.lormevan.data.CarAdWrapperTO;
import com.lormevan.utils.AppParams;
import com.lormevan.utils.FeatureHolder;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.Map;

public class HistoryActivity extends FeatureActivity {

	/**
	 * Lets the anonymous callbacks below refer to the activity, where this would mean the callback
	 * object.
	 */
	private Activity self = this;
	
	private ResultAdsAdapter adapterResutList;
    private ListView listViewCars;
	private ImageButton backImageButton;
	private TextView emptyListMessage;
	private TextView title;
	NavigationView navigationView;
	private Toolbar toolbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		// Must follow setContentView, because the base class looks up the footer view in the
		// inflated layout.
		super.onContentViewSet();
		
		Fabric.with(this, new Crashlytics());
		
		navigationView = (NavigationView) findViewById(R.id.navigation_view);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		backImageButton = (ImageButton) findViewById(R.id.backImageButton);
		//on back button Click
		backImageButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
				onBackPressed();
			}  	
		});

		listViewCars=(ListView) findViewById(R.id.history_list);
		emptyListMessage=(TextView)findViewById(R.id.emptyListMessage);
		
		// Loading comes first because the uniformity check, the adapter and the title count all
		// read the held history list.
		FeatureHolder.getInstance().getHistory().load(this);
		if (!FeatureHolder.getInstance().checkListsUniformity("history", AppParams.getInstance().getParams().get("idLanguage"), AppParams.getInstance().getParams().get("idCurrency")) ) {
			//balance lists
			getFreshFHC(self,new ResultsHandler() {
				@Override
				public void perform(ServiceResponse<Map<String, List<CarAdWrapperTO>>> response) {
					adapterResutList.notifyDataSetChanged();
				}
			});		
		}

		// The adapter gets the list returned by getList(), so refreshScreen only has to notify it.
		adapterResutList = new ResultAdsAdapter(this, R.layout.result_row, FeatureHolder.getInstance().getHistory().getList());
		title=(TextView)findViewById(R.id.title);
		// The title is the history label followed by the entry count in parentheses, for example
		// "(3)" for three entries.
		title.setText(getResources().getString(R.string.history)+" ("+FeatureHolder.getInstance().getHistory().getList().size()+")");
		if (FeatureHolder.getInstance().getHistory().getList().size()==0){
			emptyListMessage.setVisibility(View.VISIBLE);
		}
		else
			emptyListMessage.setVisibility(View.GONE);

		listViewCars.setAdapter(adapterResutList);
		listViewCars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
					// Only the wrapped car, not the wrapper, is handed to DetailActivity under the
					// extra key "carAd".
					CarAdWrapperTO carAdWrapperTO = (CarAdWrapperTO) parent.getItemAtPosition(position);
					Intent intent = new Intent(view.getContext(), DetailActivity.class);
					intent.putExtra("carAd", carAdWrapperTO.getCar());
					startActivity(intent);
					
			}
		});		

		initNavigationDrawer(navigationView, drawerLayout, toolbar);
	}

    /**
     * Repeats the title and empty-message logic from onCreate, so both are recomputed each time
     * the screen returns to the foreground.
     */
    private void refreshScreen() {
        adapterResutList.notifyDataSetChanged();
        TextView title = (TextView) self.findViewById(R.id.title);
        title.setText(self.getResources().getString(R.string.history) + " (" + FeatureHolder.getInstance().getHistory().getList().size() + ")");
        if (FeatureHolder.getInstance().getHistory().getList().size() == 0) {
            emptyListMessage.setVisibility(View.VISIBLE);
        } else
            emptyListMessage.setVisibility(View.GONE);
    }

	/**
	 * Left empty so that picking History in the drawer while already on this screen starts no
	 * second copy.
	 */
	@Override
	protected void showHistory() {
        
	}

        @Override
        public void onResume(){
            // The screen is redrawn before the base onResume runs and before the listeners are
            // attached.
            refreshScreen();
            super.onResume();
            setFeatureListeners(FeatureHolder.LISTENER_KEY.HISTORY);
        }
    
	@Override
	protected void onPause() {
		super.onPause();
                // Besides removing both listeners, this hides the favorites and compare banners.
                unsetFeatureListeners(FeatureHolder.LISTENER_KEY.HISTORY);
	}


}
