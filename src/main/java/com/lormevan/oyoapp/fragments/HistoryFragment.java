/*
 * Lists previously viewed ads from the shared FeatureHolder history collection, reloading it from
 * storage each time the view is built. onCreateView and refreshScreen (run from onResume) write
 * "History (n)" into the host activity's title view and show the empty-list message when n is 0.
 * Tapping a row opens DetailActivity with that row's car under the "carAd" extra. Unlike the
 * favorites screen, the adapter has no remove mode and no change listener.
 */
package com.lormevan.oyoapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lormevan.adapters.ResultAdsAdapter;
import com.lormevan.data.CarAdWrapperTO;
import com.lormevan.oyoapp.DetailActivity;
import com.lormevan.oyoapp.R;
import com.lormevan.utils.FeatureHolder;

public class HistoryFragment extends Fragment {
	
	private ListView listViewCars;
	private TextView emptyListMessage;
	private TextView title;
	private ResultAdsAdapter adapterResutList;
	private View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		this.view = inflater.inflate(R.layout.fragment_history, container, false);
		
		this.listViewCars = view.findViewById(R.id.history_list);
		this.emptyListMessage = view.findViewById(R.id.emptyListMessage);


		// Loaded before the adapter is built, so the first draw and the count use the stored
		// history.
		FeatureHolder.getInstance().getHistory().load(this.getActivity());
		
		// No button-mode argument here, so rows use the adapter's default layout mode.
		this.adapterResutList = new ResultAdsAdapter<CarAdWrapperTO>(this.getActivity(), R.layout.result_row, FeatureHolder.getInstance().getHistory().getList());
		this.title = (TextView)getActivity().findViewById(R.id.title);
		this.title.setText(getActivity().getResources().getString(R.string.history)+" ("+FeatureHolder.getInstance().getHistory().getList().size()+")");
		
		if(FeatureHolder.getInstance().getHistory().getList().size() == 0)
		{ 	this.emptyListMessage.setVisibility(View.VISIBLE);
		}
		else { this.emptyListMessage.setVisibility(View.GONE); }
		
		this.listViewCars.setAdapter(this.adapterResutList);
		this.listViewCars.setOnItemClickListener
		(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					// The cast relies on every adapter item being a CarAdWrapperTO, which holds
					// because the adapter is built from the history list.
					CarAdWrapperTO carAdWrapperTO = (CarAdWrapperTO)parent.getItemAtPosition(position);
					
					// We can finally start the Detail for our ad
					Intent details = new Intent(view.getContext(), DetailActivity.class);
					details.putExtra("carAd", carAdWrapperTO.getCar());
					startActivity(details);
				}
			}
		);

		return view;
	}
	
	@Override
	public void onResume() 
	{
		// Refreshes before super.onResume so returning to the screen shows the current size of the
		// shared history list.
		this.refreshScreen();
		super.onResume();
	}
	
	private void refreshScreen()
	{
		this.adapterResutList.notifyDataSetChanged();
		
		((TextView)getActivity().findViewById(R.id.title)).setText(getActivity().getResources().getString(R.string.history)+" ("+FeatureHolder.getInstance().getHistory().getList().size()+")");
		
		if(FeatureHolder.getInstance().getHistory().getList().size() == 0)
		{ 	this.emptyListMessage.setVisibility(View.VISIBLE);
		}
		else { this.emptyListMessage.setVisibility(View.GONE); }
	}
}
