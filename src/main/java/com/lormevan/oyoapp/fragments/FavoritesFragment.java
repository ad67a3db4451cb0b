/*
 * Lists the user's saved favorite ads from the shared FeatureHolder favorites collection,
 * reloading it from storage each time the view is built. The adapter gets the
 * REMOVE_FAVORITE_BUTTON mode. Its data-set-change callback, onCreateView and refreshScreen (run
 * from onResume) each write "Favorites (n)" into the host activity's title view and show the
 * empty-list message when n is 0. Tapping a row opens DetailActivity with that row's car under the
 * "carAd" extra. The title lives in the activity's layout, not the fragment's, so the host layout
 * must contain R.id.title.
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
import com.lormevan.custom_listeners.ResultAdsAdapterListener;
import com.lormevan.data.CarAdWrapperTO;
import com.lormevan.oyoapp.DetailActivity;
import com.lormevan.oyoapp.R;
import com.lormevan.utils.FeatureHolder;

public class FavoritesFragment extends Fragment {
	
	private ListView listViewCars;
	private TextView emptyListMessage;
	private TextView title;
	private ResultAdsAdapter adapterResutList;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_favorites, container, false);

		this.listViewCars = view.findViewById(R.id.favorites_list);
		
		this.emptyListMessage = view.findViewById(R.id.emptyListMessage);

		// Loads before the adapter is built, so the adapter and the count below read the stored
		// favorites.
		FeatureHolder.getInstance().getFavorites().load(this.getActivity());
		
		this.adapterResutList = new ResultAdsAdapter<CarAdWrapperTO>(this.getActivity(), R.layout.result_row, FeatureHolder.getInstance().getFavorites().getList(), ResultAdsAdapter.REMOVE_FAVORITE_BUTTON);
		
		// Runs after the adapter reports a change, for example a removal. If that leaves the list
		// empty, the title shows "(0)" and the empty message appears.
		this.adapterResutList.addResultAdsAdapterListener(new ResultAdsAdapterListener()
		{
			@Override
			public void onDataSetChange() {
				// Looked up again on every change because the title view belongs to the activity
				// and the fragment does not own it.
				title = (TextView)getActivity().findViewById(R.id.title);
				title.setText(getActivity().getResources().getString(R.string.favorites)+" ("+FeatureHolder.getInstance().getFavorites().getList().size()+")");
				if(FeatureHolder.getInstance().getFavorites().getList().size() == 0)
				{ 	emptyListMessage.setVisibility(View.VISIBLE);
				}
				else { emptyListMessage.setVisibility(View.GONE); }
			}
		});

		this.title = (TextView)getActivity().findViewById(R.id.title);
		this.title.setText(getActivity().getResources().getString(R.string.favorites)+" ("+FeatureHolder.getInstance().getFavorites().getList().size()+")");
		
		if(FeatureHolder.getInstance().getFavorites().getList().size() == 0)
		{ 	this.emptyListMessage.setVisibility(View.VISIBLE);
		}
		else { this.emptyListMessage.setVisibility(View.GONE); }
		
		this.listViewCars.setAdapter(this.adapterResutList);
		this.listViewCars.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					// The cast relies on every adapter item being a CarAdWrapperTO, which holds
					// because the adapter is built from the favorites list.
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
		// Runs before super.onResume so the list, count and empty message reflect any change made
		// to the shared favorites since the view was built.
		this.refreshScreen();
		super.onResume();
	}
	
	private void refreshScreen()
	{
		this.adapterResutList.notifyDataSetChanged();
		
		this.title = (TextView)getActivity().findViewById(R.id.title);
		this.title.setText(getActivity().getResources().getString(R.string.favorites)+" ("+FeatureHolder.getInstance().getFavorites().getList().size()+")");
		
		if(FeatureHolder.getInstance().getFavorites().getList().size() == 0)
		{ 	this.emptyListMessage.setVisibility(View.VISIBLE);
		}
		else { this.emptyListMessage.setVisibility(View.GONE); }
	}
}
