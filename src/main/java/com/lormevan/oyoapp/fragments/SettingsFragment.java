/*
 * Lets the user pick the app language and currency. Once the host IndexActivity exists, two
 * background tasks fetch both lists at once. The screen stays dimmed with both buttons disabled
 * until the two lock flags clear, either in doOnPostExecute on success or in a task's failure
 * branch. Each button opens a list dialog of the loaded items; picking a new item stores it in
 * OoyyoPreferences and the shared AppParams map, then a short task unlocks the screen and, for
 * language, recreates the activity. Every UI step after a background task goes through
 * FragmentPostExecuter with a callback.
 */
package com.lormevan.oyoapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lormevan.adapters.DialogListAdapterBF;
import com.lormevan.connector.ServiceConnector;
import com.lormevan.connector.ServiceResponse;
import com.lormevan.data.GenericTO;
import com.lormevan.extended.ConnectionExceptionHandler;
import com.lormevan.extended.ConnectionExceptionHandlerInterface;
import com.lormevan.extended.FragmentAddedCallback;
import com.lormevan.extended.FragmentPostExecuter;
import com.lormevan.oyoapp.IndexActivity;
import com.lormevan.oyoapp.R;
import com.lormevan.utils.AppParams;
import com.lormevan.utils.Helper;
import com.lormevan.utils.Language;
import com.lormevan.utils.OoyyoPreferences;
import com.lormevan.utils.Utils;

import java.util.List;
import java.util.Map;

public class SettingsFragment extends Fragment{

	private Button buttonLanguage;
	private Button buttonCurrency;
	private List<GenericTO> languages;
	private List<GenericTO> currencies;
	private OoyyoPreferences oyoPrefs;
	private RelativeLayout settingsHolder;
	private RelativeLayout progressCircle;
	/**
	 * Lets the anonymous classes and inner tasks refer to this fragment, for example when passing
	 * it to FragmentPostExecuter.
	 */
	SettingsFragment self = this;
	/**
	 * True while the matching list is loading. doOnPostExecute unlocks the screen only when both
	 * flags are false.
	 */
	boolean currenciesLock = false;
	boolean languagesLock = false;
	IndexActivity indexActivity;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("test", "test");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);

		this.settingsHolder  = view.findViewById(R.id.settingsHolder);
		this.progressCircle = view.findViewById(R.id.progressCircleSettings);
		this.buttonLanguage = view.findViewById(R.id.buttonLanguage);
		this.buttonCurrency = view.findViewById(R.id.buttonCurrency);


		// Holds the chosen language and currency ids, written in doOnSelectorDialogItemClick.
		this.oyoPrefs = new OoyyoPreferences(getActivity());

		// Buttons start disabled, so a dialog cannot open before its list has loaded.
		this.lockScreen();
		
		this.buttonLanguage.setOnClickListener(
			new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					String title_text = getText(R.string.set_language).toString();
					// If the languages list is still null, showQSSelectorDialog does nothing.
					showQSSelectorDialog(languages, buttonLanguage, "idLanguage", title_text);
				}
			}
		);

		this.buttonCurrency.setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					String title_text = getText(R.string.set_currency).toString();
					showQSSelectorDialog(currencies, buttonCurrency, "idCurrency", title_text);
				}
			}
		);

		//reset button is not needed on Settings Fragment
		ImageButton resetButton = (ImageButton) getActivity().findViewById(R.id.resetButton);
		// The reset button is in the activity's layout, so the fragment hides it there.
		resetButton.setVisibility(View.GONE);

		return view;
	}
	
	public void loadDataForFragment()
	{
		// Skips loading when the fragment is no longer attached to an activity.
		if(this.getActivity() != null)
		{
			ConnectionExceptionHandler connEx = new ConnectionExceptionHandler();

			// The work to run goes in doAction, handed to ConnectionExceptionHandler together with
			// the activity's connection alert dialog.
			connEx.execute(this.indexActivity, this.indexActivity.getConnAlertDialog(), new ConnectionExceptionHandlerInterface()
			{
				@Override
				public void doAction() 
				{
					// Both are marked as loading before either task starts.
					languagesLock = currenciesLock = true;
					new LoadLanguages().execute();
					new LoadCurrencies().execute();
				}
			});
		}
	}
	
	@Override
	public void onAttach(Context context) 
	{
		super.onAttach(context);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);

		// The host must be an IndexActivity; any other host makes this cast throw
		// ClassCastException.
		this.indexActivity = (IndexActivity)this.getActivity();

		this.indexActivity.getShareButton().setVisibility(View.GONE);
		// Loading starts here rather than in onCreateView because it needs indexActivity, which is
		// set just above.
		this.loadDataForFragment();
	}

	private class LoadLanguages extends AsyncTask<Object, Integer, ServiceResponse<List<GenericTO>>>
	{
		@Override
		protected  ServiceResponse<List<GenericTO>>  doInBackground(Object... params) {
			// Runs on a background thread; the result reaches onPostExecute on the UI thread.
			return ServiceConnector.getInstance().getLanguages();
		}

		@Override
		protected void onPostExecute(final ServiceResponse<List<GenericTO>> response) {

			// The UI work sits in the check callback passed to FragmentPostExecuter along with the
			// activity and this fragment.
			FragmentPostExecuter.execute(indexActivity, self, new FragmentAddedCallback()
			{
				@Override
				public void check()
				{
					if (response.isSuccess()) {
						doOnPostExecute("idLanguage", response.getData());
					} else {
						// On failure only this list's lock is cleared, and the screen is unlocked
						// at once even if the currency load is still running.
						languagesLock = false;
						unlockScreen();

						// A 503 signal from the service opens the service-unavailable screen.
						if (response.getSignal() == 503) {
							Utils.showServiceUnavailableActivity(self.getActivity());
						}
					}
				}
			});
		}
	}
	
	private class LoadCurrencies extends AsyncTask<Object, Integer, ServiceResponse<List<GenericTO>>>
	{
		@Override
		protected ServiceResponse<List<GenericTO>> doInBackground(Object... params) {
			return ServiceConnector.getInstance().getCurrencies();
		}

		@Override
		protected void onPostExecute(final ServiceResponse<List<GenericTO>> response) {

			FragmentPostExecuter.execute(indexActivity, self, new FragmentAddedCallback()
			{
				@Override
				public void check()
				{
					if (response.isSuccess()) {
						doOnPostExecute("idCurrency", response.getData());
					} else {
						// Same failure handling as the language task, clearing only the currency
						// lock.
						currenciesLock = false;
						unlockScreen();

						if (response.getSignal() == 503) {
							Utils.showServiceUnavailableActivity(self.getActivity());
						}
					}
				}
			});
		}
	}
	
	/**
	 * actionId picks which list to store. The loop finds the entry whose id equals the current id
	 * in AppParams and shows its label; if none matches, the button text stays as it was. The lock
	 * is cleared even when data is null. For example, if languages arrive first, languagesLock is
	 * false but currenciesLock is still true, so the screen stays locked until the currency result
	 * clears it too.
	 */
	private void doOnPostExecute(String actionId, List<GenericTO> data)
	{
		if(actionId.equals("idLanguage"))
		{
			String idLanguage = AppParams.getInstance().getParams().get("idLanguage");

			if(data != null)
			{
				this.languages = data;

				for(GenericTO language : this.languages)
				{
					if(idLanguage.equals(language.getId()))
					{
						this.buttonLanguage.setText(language.getDisplay());

						break;
					}
				}
			}

			this.languagesLock = false;
		}
		else if(actionId.equals("idCurrency"))
		{
			String idCurrency = AppParams.getInstance().getParams().get("idCurrency");

			if(data != null)
			{
				this.currencies = data;

				for(GenericTO currency : this.currencies)
				{
					if(idCurrency.equals(currency.getId()))
					{
						this.buttonCurrency.setText(currency.getDisplay());

						break;
					}
				}
			}
			
			this.currenciesLock = false;
		}

		// Restore the screen after the loading
		if(this.languagesLock == false && this.currenciesLock == false) { this.unlockScreen(); }
	}
	
	public void lockScreen()
	{
		this.progressCircle.setVisibility(View.VISIBLE);
		// setAlpha needs API level 11 (Honeycomb), so older devices skip the dimming.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { this.settingsHolder.setAlpha(0.5f); }
		
		this.buttonLanguage.setEnabled(false);
		this.buttonCurrency.setEnabled(false);
	}
	
	public void unlockScreen()
	{
		this.progressCircle.setVisibility(View.GONE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { this.settingsHolder.setAlpha(1); }
		
		this.buttonLanguage.setEnabled(true);
		this.buttonCurrency.setEnabled(true);
	}
	
	/**
	 * Shows the dialog with an empty title.
	 */
	private void showQSSelectorDialog(List<GenericTO> data, Button btn, String type)
	{
		this.showQSSelectorDialog(data, btn, type, "");
	}
	
	private void showQSSelectorDialog(List<GenericTO> data, final Button btn, final String _type, String title_text)
	{
		if(data != null)
		{
			// Tablets get the floating dialog theme; phones get the regular one.
			int style = (this.getResources().getBoolean(R.bool.isTablet) ? R.style.CustomDialogThemeFloat : R.style.CustomDialogTheme);
			
			final Dialog dialog = new Dialog(this.indexActivity, style);

			LayoutInflater inflater = this.getActivity().getLayoutInflater();

			View dialogLayout = inflater.inflate(R.layout.dialog_list, null);
			
			ListView dialogList = dialogLayout.findViewById(R.id.dialog_list);

			this.indexActivity.addEmptyListFooter(dialogList);
			
			ImageButton dialogCancel = dialogLayout.findViewById(R.id.dialogCancel);
						
			dialogCancel.setOnClickListener(
				new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						dialog.cancel();
				    }
				}
			);

			TextView dialogTitle = dialogLayout.findViewById(R.id.dialogTitle);
						
			dialogTitle.setText(title_text);
			
			DialogListAdapterBF adapterDialogList = new DialogListAdapterBF(this.indexActivity, data);
			
			dialogList.setAdapter(adapterDialogList);
			
			dialog.setContentView(dialogLayout);
			
			dialog.show();

			dialogList.setOnItemClickListener(
				new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
					{
						GenericTO generic = (GenericTO)parent.getItemAtPosition(position);
						
						String dataID = generic.getId();
						
						// Items with empty display text are ignored and the dialog stays open.
						if(!generic.getDisplay().isEmpty())
						{
							// The arrow drawable is found by name at runtime; getIdentifier
							// returns 0 if it is missing, which sets no drawable.
							int drawable = parent.getResources().getIdentifier("ic_navigation_arrow_drop_down", "drawable", indexActivity.getPackageName());

							// The count is appended when present, so display "English" with count
							// "3" gives "English (3)".
							if(generic.getDisplayCount().isEmpty()) { btn.setText(generic.getDisplay()); }
							else { btn.setText(generic.getDisplay()+ " ("+generic.getDisplayCount()+")"); }

							btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);

							doOnSelectorDialogItemClick(_type, dataID);
							
							dialog.cancel();
						}
					}
				}
			);
		}
	}
	
	/**
	 * Acts only when the picked id differs from the current one in AppParams, so picking the
	 * current item again changes nothing.
	 */
	public void doOnSelectorDialogItemClick(String type, String id)
	{
		switch(type)
		{
			case "idLanguage":
							if(!id.equals(AppParams.getInstance().getParams().get("idLanguage")))
							{
								this.oyoPrefs.setLanguage(id);
								AppParams.getInstance().getParams().put("idLanguage", id);
									
								// The id must be numeric here, because parseInt throws
								// NumberFormatException on anything else.
								String lang = Language.getNameByID(Integer.parseInt(id));

								Utils.setActivityLanguage(this.getActivity(), lang);

								// The screen stays locked until LanguageChanged reaches
								// onPostExecute.
								this.lockScreen();



								ConnectionExceptionHandler connEx = new ConnectionExceptionHandler();

								connEx.execute(this.indexActivity, this.indexActivity.getConnAlertDialog(), new ConnectionExceptionHandlerInterface()
								{
									@Override
									public void doAction()
									{
										new LanguageChanged().execute();
									}
								});
							}
							break;
			
			case "idCurrency":
							    if(! id.equals(AppParams.getInstance().getParams().get("idCurrency")))
								{
									this.oyoPrefs.setCurrency(id);
									AppParams.getInstance().getParams().put("idCurrency", id);
									
									this.lockScreen();

									ConnectionExceptionHandler connEx = new ConnectionExceptionHandler();

									connEx.execute(this.indexActivity, this.indexActivity.getConnAlertDialog(), new ConnectionExceptionHandlerInterface()
									{
										@Override
										public void doAction()
										{
											new CurrencyChanged().execute();
										}
									});
								}
				   				break;
		}
	}
	
	private class LanguageChanged extends AsyncTask<Object, Integer, Map>
	{
		@Override
		protected Map doInBackground(Object... params) {
			// Waits half a second on the background thread before the post-execute step runs.
			Utils._wait(500L);
			return null;
		}
		
		@Override
		protected void onPostExecute(Map resultMap) {
			FragmentPostExecuter.execute(indexActivity, self, new FragmentAddedCallback()
			{
				@Override
				public void check()
				{
					unlockScreen();
					// Records in the shared Helper.data map that the language changed, before the
					// activity is rebuilt.
					Helper.data.put("languageChanged", true);

					// recreate needs API level 11 (Honeycomb). Older devices finish the activity
					// and start it again with the same intent.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { getActivity().recreate(); }
					else
					{
						Intent intent = getActivity().getIntent();
						getActivity().finish();
						startActivity(intent);
					}
				}
			});
		}
	}
	
	private class CurrencyChanged extends AsyncTask<Object, Integer, Map>
	{
		@Override
		protected Map doInBackground(Object... params) {
			// No background work; the task only routes the unlock through FragmentPostExecuter.
			return null;
		}
		
		@Override
		protected void onPostExecute(Map resultMap) {

			FragmentPostExecuter.execute(indexActivity, self, new FragmentAddedCallback()
			{
				@Override
				public void check()
				{
					unlockScreen();
				}
			});
		}
	}
}
