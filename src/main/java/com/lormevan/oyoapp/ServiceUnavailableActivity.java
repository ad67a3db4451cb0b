/*
 * Lets the user retry after the service was unavailable. The reconnect button swaps itself for a
 * progress circle and runs TestServiceAvailability, which calls getLanguages off the UI thread.
 * Any signal other than 503 opens IndexActivity with CLEAR_TOP; another 503 brings the button
 * back. Back sends the user to the home screen instead of the screen that failed.
 */
package com.lormevan.oyoapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.lormevan.connector.ServiceConnector;
import com.lormevan.connector.ServiceResponse;
import com.lormevan.data.GenericTO;

import java.util.List;

public class ServiceUnavailableActivity extends AppCompatActivity {
	ProgressBar pb;
	Button reconnectButton;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_unavailable);

    	pb = (ProgressBar)findViewById(R.id.progressCircle);

        reconnectButton = (Button)findViewById(R.id.reconnectButton);        
        reconnectButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
		    	// Hiding the button while a check runs means it cannot start a second check until
		    	// the first one answers.
		    	reconnectButton.setVisibility(View.GONE);
		    	pb.setVisibility(View.VISIBLE);
				new TestServiceAvailability().execute();
			}        	
        });        
        
    }

    @Override
    public void onPause() {
            super.onPause();
    }


    @Override
    public void onBackPressed() {
    	// Does not call super, so this activity is not finished; the home intent just moves the
    	// user to the launcher.
    	Intent intent = new Intent(Intent.ACTION_MAIN);
    	intent.addCategory(Intent.CATEGORY_HOME);
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
    }    
    
	/**
	 * Async task to check asynchronous service availability
	 */
	private class TestServiceAvailability extends AsyncTask<Object, Integer, ServiceResponse<List<GenericTO>>> {
		@Override
		protected ServiceResponse<List<GenericTO>> doInBackground(Object... params) {
			return ServiceConnector.getInstance().getLanguages();
		}
		
		@Override
		protected void onPostExecute(ServiceResponse<List<GenericTO>> response) {
            // Only 503 counts as unavailable; any other signal, even another failure, proceeds to
            // IndexActivity.
            if (response.getSignal() != 503) {
	    		Intent intent = new Intent(getApplicationContext(), IndexActivity.class);
	    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(intent);            	
            }
            else {
		    	reconnectButton.setVisibility(View.VISIBLE);
		    	pb.setVisibility(View.GONE);            	
            }
		}
	}
}
