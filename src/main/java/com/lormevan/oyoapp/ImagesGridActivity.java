/*
 * Shows the images of one record in a single-column grid with a banner ad above it. onCreate reads
 * idRecord and idCountry from the launching intent, sizes the grid from the screen width, loads
 * the ad, and then gives ConnectionExceptionHandler an action that starts GetImages. GetImages
 * calls getImages with the two ids and the fixed arguments 0 and 30 off the UI thread. On success
 * it binds the returned strings through a GridViewImageAdapter that uses the same columnWidth as
 * the grid. A 503 signal switches to the service-unavailable screen.
 */
package com.lormevan.oyoapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.GridView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lormevan.adapters.GridViewImageAdapter;
import com.lormevan.connector.ServiceConnector;
import com.lormevan.connector.ServiceResponse;
import com.lormevan.extended.ConnectionExceptionHandler;
import com.lormevan.extended.ConnectionExceptionHandlerInterface;
import com.lormevan.utils.AdHelper;
import com.lormevan.utils.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class ImagesGridActivity extends OOYYOActivity {

	/**
	 * The width formula in InitilizeGridLayout divides by this value, so one column gets almost
	 * the full screen width.
	 */
	private static final int NUM_OF_COLUMNS = 1;
	// Gridview image padding
	private static final int GRID_PADDING = 8; // in dp
	private Activity self = this;

	private AlertDialog connAlertDialog;
	private GridViewImageAdapter adapter;
	private GridView gridView;
	/**
	 * Computed once in InitilizeGridLayout and passed to the adapter later, so the images and the
	 * grid cells share one width.
	 */
	private int columnWidth;	

	/**
	 * REST method parameters
	 * */
	private String idRecord, idCountry;
	
	private static final String TEST_DEVICE_T = "B3EEABB8EE11C2BE770B684D95219ECB";
	private static final String TEST_DEVICE_E3 = "3451D2813694FBDA0CB13447D48CA168";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_images_grid);
		super.onContentViewSet();
		
		Fabric.with(this, new Crashlytics());
		
		// get the call parameters
		idRecord = (String) getIntent().getSerializableExtra("idRecord");
		idCountry = (String) getIntent().getSerializableExtra("idCountry");

		gridView = (GridView) findViewById(R.id.grid_view);

		// Initilizing Grid View
		InitilizeGridLayout();
		// Initilize AdMob
		AdHelper.initAdMob(this);
		addAdMobTop();
		
		// The image request is started only from doAction, never directly from onCreate.
		new ConnectionExceptionHandler().execute (self,connAlertDialog, new ConnectionExceptionHandlerInterface(){
			@Override
			public void doAction() {
				new GetImages().execute ();
			}	
		});
		
	}

	/**
	 * Builds one ad request that lists two test devices and loads it into the top banner.
	 */
	private void addAdMobTop() {
		AdView adViewTop = (AdView) findViewById(R.id.adViewTop);
		// Request for Ads
		AdRequest adRequest = new AdRequest.Builder()
		// Add a test device to show Test Ads
		.addTestDevice(TEST_DEVICE_T).addTestDevice(TEST_DEVICE_E3).build();
		// Load ads into Banner Ads
		adViewTop.loadAd(adRequest);

	}

	/**
	 * Method to initilize grid view properties Properties such as no. of
	 * columns, padding, number of columns etc.
	 */
	private void InitilizeGridLayout() {
		Resources r = getResources();
		// Turns the dp padding into pixels; for example, 8 dp at a density of 2 gives 16 px.
		float padding = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, GRID_PADDING, r
						.getDisplayMetrics());

		// fixed the image width
		columnWidth = (int) ((Utils.getScreenWidth(getBaseContext()) - ((NUM_OF_COLUMNS + 1) * padding)) / NUM_OF_COLUMNS);

		gridView.setNumColumns(NUM_OF_COLUMNS);
		gridView.setColumnWidth(columnWidth);
		// Makes the grid at least one column width tall.
		gridView.setMinimumHeight(columnWidth);
		// NO_STRETCH keeps columns at exactly columnWidth instead of spreading them over leftover
		// space.
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setPadding((int) padding, (int) padding, (int) padding,
				(int) padding);
		gridView.setHorizontalSpacing((int) padding);
		gridView.setVerticalSpacing((int) padding);
	}

	/**
	 * Async task enables loading images in background and perform background action if any
	 */
	private class GetImages extends AsyncTask<Object, Integer, ServiceResponse<List<String>>> {

		@Override
		protected void onProgressUpdate(Integer... progress) {		
		}
		
		@Override
		protected ServiceResponse<List<String>> doInBackground(Object... params) {
			// Runs on a background thread; its result is passed to onPostExecute on the UI thread.
			return ServiceConnector.getInstance().getImages(idCountry, idRecord, 0, 30);
		}
		
		@Override
		protected void onPostExecute(ServiceResponse<List<String>> response) {
			// check the error response
			if (response.isSuccess()) {
				adapter = new GridViewImageAdapter(ImagesGridActivity.this, response.getData(), columnWidth);
				// setting grid view adapter
				gridView.setAdapter(adapter);
			}
			else {
				// Failures with any signal other than 503 leave the grid without an adapter and
				// show nothing.
				if (response.getSignal() == 503) { 
					Utils.showServiceUnavailableActivity(self);
				}
			}
		}
	}

  	@Override
	protected void showSearch() {
        
	}
	
}
