/*
 * Shows a paged list of car ads for a search and lets the user page, sort and filter them.
 * onCreate copies the shared request params into resultParams, adds the page type, page size and
 * page, then wires the buttons. Each user action edits resultParams and page, then starts a
 * background request through a ConnectionExceptionHandler wrapper. The result tasks replace the
 * contents of cars, refresh the adapter, and recompute the pagination text and button states from
 * page, count and hasMoreResults. Filtering takes two dialogs, one for the server's filter
 * categories and one for a category's options; choosing an option writes its params, resets to
 * page 1 and takes the option's display count as the new total.
 */
package com.lormevan.oyoapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.navigation.NavigationView;
import com.lormevan.adapters.DialogListAdapter;
import com.lormevan.adapters.DialogListAdapterFilters;
import com.lormevan.adapters.DialogListSorterAdapter;
import com.lormevan.adapters.ResultAdsAdapter;
import com.lormevan.connector.ServiceConnector;
import com.lormevan.connector.ServiceResponse;
import com.lormevan.data.CarAdTO;
import com.lormevan.data.FilterTO;
import com.lormevan.data.GenericTO;
import com.lormevan.extended.ConnectionExceptionHandler;
import com.lormevan.extended.ConnectionExceptionHandlerInterface;
import com.lormevan.utils.AppParams;
import com.lormevan.utils.FilterNames;
import com.lormevan.utils.IconSetHelper;
import com.lormevan.utils.ParamDefaults;
import com.lormevan.utils.SortConstants;
import com.lormevan.utils.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity responsible for displaying the result set.
 */
@Deprecated
public class ResultActivity extends OOYYOActivity {
	
	/**
	 * Row styles for the result list; changeResultsLayout maps each one to an adapter row layout
	 * and a toggle icon.
	 */
	private enum RESULT_LAYOUT { DEFAULT, LARGE_IMAGE }
	
	private ListView resultList;
	
	/**
	 * Backing list handed to the adapter; the result tasks clear and refill this same list in
	 * place, then call notifyDataSetChanged.
	 */
	private List<CarAdTO> cars = new ArrayList<CarAdTO>();
	
	/**
	 * Its current row layout is what the layout toggle reads to decide which layout to switch to.
	 */
	private ResultAdsAdapter adapterResutList;
	
	/**
	 * Looked up in addResultsFooter, so that method must run before onCreate sets the pagination
	 * listeners.
	 */
	private ImageButton nextResultPageButton;
	
	private ImageButton previousResultPageButton;
	
	private ImageButton sorterButton;
	
	private ImageButton filterButton;
	
	private ImageButton layoutToggleImageButton;
	
	/**
	 * Only set when the footer has a refineButton view; every use checks it for null.
	 */
	private ImageButton refineButton;
	
	private ImageButton backImageButton;
	
	private Intent shareIntent;
	
	/**
	 * Shown by lockScreen and hidden by unlockScreen while a results request is running.
	 */
	private RelativeLayout progressCircle;
	
	NavigationView navigationView;
	
	private DrawerLayout drawerLayout;
	
	private Toolbar toolbar;
	
	private TextView paginationInfo;
	
	private ImageView flagImage;
	
	private ListView listViewCars;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Full-screen spinner used while filter data loads; lockScreenCustomProgressDialog replaces it
	 * on each call and unlockScreenCustomProgressDialog cancels the latest one.
	 */
	private Dialog customProgressDialog;
	
	/**
	 * Set in each results task's doInBackground from count, page and the page size, before the
	 * request is sent, and read by updatePaginationVisibility to enable or disable the next
	 * button.
	 */
	private boolean hasMoreResults;
	
	/**
	 * Kept as a field so that choosing a filter option can close the categories dialog along with
	 * the options dialog.
	 */
	private Dialog filterTitlesDialog;
	
	private AlertDialog connAlertDialog;
	
	boolean loadMore = true;
	
	/**
	 * page is the 1-based page being shown and is sent as the "page" param; count is the numeric
	 * total of results, used for the pagination bounds and hasMoreResults.
	 */
	int count, page;
	
	/**
	 * Unfiltered total from the launching intent, restored when the filter dialog's reset is
	 * pressed.
	 */
	int countBackup;
	
	/**
	 * Params used for subsequent service requests.
	 */
	private Map<String, String> resultParams = new HashMap<String, String>();
	
	/**
	 * Display form of the unfiltered total, restored together with countBackup on filter reset.
	 */
	String countStrBackup;
	
	/**
	 * Display form of the current total, which may contain separators; it is shown as-is and
	 * serves as the upper bound on the last page.
	 */
	String countStr;
	
	/**
	 * Refers to the activity from the anonymous listeners and inner tasks, where this would mean
	 * the inner object.
	 */
	private Activity self = this;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_result);
        
        Fabric.with(this, new Crashlytics());
        
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
  
        this.backImageButton = (ImageButton) this.findViewById(R.id.backImageButton);
        this.layoutToggleImageButton = (ImageButton) this.findViewById(R.id.layoutToggle);
        this.sorterButton = (ImageButton) this.findViewById(R.id.sort);
        this.filterButton = (ImageButton) this.findViewById(R.id.filter);       
        this.listViewCars = (ListView) this.findViewById(R.id.list);        
        this.progressCircle = (RelativeLayout) this.findViewById(R.id.progressCircle);      
        
        
        // Paging starts at the default page from ParamDefaults.
        this.page = Integer.parseInt(ParamDefaults.PAGE);
        // The launching intent must carry "countStr" and an Integer "count"; each value is also
        // saved to a backup field so the filter reset can restore the unfiltered total.
        this.countStr = (String) this.getIntent().getSerializableExtra("countStr");
        this.countStrBackup = this.countStr;
        this.count = (Integer) this.getIntent().getSerializableExtra("count");
        this.countBackup = this.count;

        // Add "page" request parameter initial value
        AppParams.getInstance().getParams().put("page", page + "");
        
        // The copy is taken after "page" is added, so it includes the page; sort and filter params
        // added later go only into this copy.
        this.resultParams = new HashMap<String, String>(AppParams.getInstance().getParams());
        
        this.resultParams.put("idPageType", ParamDefaults.PAGE_TYPE);
        this.resultParams.put("resultPerPage", ParamDefaults.RESULT_PER_PAGE);
        
        
        // The load is asynchronous, and AsyncTask delivers onPostExecute on the UI thread, so the
        // results fill cars and the adapter created below only after onCreate has returned.
        this.lockScreen();
        this.getResults();
        
        this.adapterResutList = new ResultAdsAdapter(this, R.layout.result_row, this.cars);
        resultList = (ListView) this.findViewById(R.id.list);
        
        // The footer must be added before the pagination listeners below, because addResultsFooter
        // looks up the next and previous buttons; the header sets up the pagination text and the
        // flag.
        this.addResultsFooter();
        this.addResultsHeader();
        resultList.setAdapter(this.adapterResutList);        
        resultList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Header and footer rows have no ad attached, so getItemAtPosition can return null
				// for them; only a real ad opens the detail screen.
				CarAdTO car = (CarAdTO) parent.getItemAtPosition(position);
		    	if (car != null) {
			    	Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
					intent.putExtra("carAd", car);
					startActivity(intent);
			    }
			}        	
        });
        
        this.layoutToggleImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The compact result_row layout switches to large images; any other layout
				// switches back to compact.
				if (adapterResutList.getLayout() == R.layout.result_row)
					changeResultsLayout(RESULT_LAYOUT.LARGE_IMAGE);
				else
					changeResultsLayout(RESULT_LAYOUT.DEFAULT);
			}
        });
        
        // Next and previous move page by one and resend the same params;
        // updatePaginationVisibility keeps the page in range by disabling a button at either end.
        this.nextResultPageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lockScreen();
				page++;
				resultParams.put("page", page + "");
				getResults();
			}
        });
        
        this.previousResultPageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lockScreen();
				page--;
				resultParams.put("page", page + "");
				getResults();
			}
        });

        if (this.refineButton != null)
        this.refineButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        
        // Goes through onBackPressed, which is overridden below to bring the search screen forward
        // instead of finishing.
        this.backImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				self.onBackPressed();
			}
        });
        
        this.sorterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSorterDialog();
			}
        });
        
        this.filterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Filtering starts behind the full-screen spinner, which showFilterTitlesDialog
				// dismisses, or GetFilterTitles dismisses on failure.
				lockScreenCustomProgressDialog();
				getFilterTitles();
			}
        });
        
        
        // Initialize the Drawer
        initNavigationDrawer(this.navigationView, this.drawerLayout, this.toolbar);
    }

    /*****************************************************************************************
	 * ASYNCTASKS                                                                            *
	 *****************************************************************************************/
    
    public void getResults(){
		// Each call builds a new task, since an AsyncTask instance can run only once; the callback
		// given to the handler, together with the activity and connAlertDialog, is what starts it.
		ConnectionExceptionHandler connExcHandler = new ConnectionExceptionHandler();
		connExcHandler.execute(this.self, this.connAlertDialog, new ConnectionExceptionHandlerInterface() {
				@Override
				public void doAction() {
					new GetResults().execute();
				}
			});
	}
    
    public void getSortedResults(){
		// Same wrapper as getResults but starts GetSortedResults; it is used after a sort choice
		// or a sort reset.
		ConnectionExceptionHandler connExcHandler = new ConnectionExceptionHandler();
		connExcHandler.execute(this.self, this.connAlertDialog, new ConnectionExceptionHandlerInterface() {
				@Override
				public void doAction() {
					new GetSortedResults().execute();
				}
			});
	}
	
	public void getFilters(final String type){
		// type is the filter category and becomes the only parameter of the GetFilters task.
		ConnectionExceptionHandler connExcHandler = new ConnectionExceptionHandler();
		connExcHandler.execute(this.self, this.connAlertDialog, new ConnectionExceptionHandlerInterface() {
				@Override
				public void doAction() {
					new GetFilters().execute(type);
				}
			});
	}
	
	public void getFilterTitles(){
		ConnectionExceptionHandler connExcHandler = new ConnectionExceptionHandler();
		connExcHandler.execute(this.self, this.connAlertDialog, new ConnectionExceptionHandlerInterface() {
				@Override
				public void doAction() {
					new GetFilterTitles().execute();
				}
			});
	}
    
    /**
     * Loads one page of results for the current resultParams and replaces the shown list with it.
     */
    private class GetResults extends AsyncTask<Object, Integer, ServiceResponse<List<CarAdTO>>>{
    	@Override
    	protected ServiceResponse<List<CarAdTO>> doInBackground(Object... params){
    		int resultsPerPage = Integer.parseInt(ParamDefaults.RESULT_PER_PAGE);
			// hasMoreResults is worked out before the request from the current count and page, so
			// it reflects the totals set by the action that started this load.
			hasMoreResults = Utils.checkIfHasMoreResults(count, page, resultsPerPage);
    		return ServiceConnector.getInstance().getResults(resultParams);
    	}
    	
    	@Override
		protected void onProgressUpdate(Integer... values) {}
    	
    	@Override
    	protected void onPostExecute(ServiceResponse<List<CarAdTO>> serviceResponse) {
    		// Only a successful response updates the list and calls unlockScreen; of the failures,
    		// only signal 503 is handled, by opening the service-unavailable screen.
    		if (serviceResponse.isSuccess()) {
    			if (serviceResponse.getData().size() == 0) {
    				toggleNoResultMessage(true);
    			} else {
    				toggleNoResultMessage(false);
    			}
    			
    			// The pagination text depends only on page, count and countStr, so it can be
    			// refreshed before the rows.
    			updatePaginationInfo();
    			cars.clear();
    			cars.addAll(serviceResponse.getData());
    			adapterResutList.notifyDataSetChanged();
    			
    			loadMore = true;
				unlockScreen();
				updatePaginationVisibility();
				// Scrolls back to the top so each newly loaded page starts at its first row.
				listViewCars.setSelection(0);
    		} else {
				if (serviceResponse.getSignal() == 503) {
					Utils.showServiceUnavailableActivity(self);
				}
			}
    	}
    }
    
    /**
     * Same flow as GetResults, except that it leaves loadMore unchanged.
     */
    private class GetSortedResults extends AsyncTask<Object, Integer, ServiceResponse<List<CarAdTO>>>{
    	@Override
    	protected ServiceResponse<List<CarAdTO>> doInBackground(Object... params){
    		int resultsPerPage = Integer.parseInt(ParamDefaults.RESULT_PER_PAGE);
			hasMoreResults = Utils.checkIfHasMoreResults(count, page, resultsPerPage);
    		return ServiceConnector.getInstance().getResults(resultParams);
    	}
    	    	
    	@Override
    	protected void onPostExecute(ServiceResponse<List<CarAdTO>> serviceResponse) {
    		if (serviceResponse.isSuccess()) {
    			if (serviceResponse.getData().size() == 0) {
    				toggleNoResultMessage(true);
    			} else {
    				toggleNoResultMessage(false);
    			}
    			
    			updatePaginationInfo();
    			cars.clear();
    			cars.addAll(serviceResponse.getData());
    			adapterResutList.notifyDataSetChanged();
    			
				unlockScreen();
				updatePaginationVisibility();
				listViewCars.setSelection(0);
			} else if (serviceResponse.getSignal() == 503) {
				Utils.showServiceUnavailableActivity(self);
			}
    	}
    }
    
    /**
     * Fetches the options of one filter category, filtered by the current resultParams.
     */
    private class GetFilters extends AsyncTask<Object, Integer, Map<String, Object>> {
    	@Override
    	protected Map<String, Object> doInBackground(Object... params){
    		String type = (String) params[0];
    		// The response and the type are packed into one map because onPostExecute receives
    		// only the task's result, and the options dialog needs the type for its title and
    		// parameter names.
    		Map<String, Object> results = new HashMap<String, Object>();
    		ServiceResponse<List<GenericTO>> serviceResponse = ServiceConnector.getInstance().getFilters(type, resultParams);
    		
    		results.put("response", serviceResponse);
    		results.put("type", type);
    		
    		return results;
    	}
    	
    	@SuppressWarnings("unchecked")
		@Override
    	protected void onPostExecute(Map<String, Object> result) {
    		ServiceResponse<List<GenericTO>> serviceResponse = (ServiceResponse<List<GenericTO>>) result.get("response");
    		// On success showFiltersDialog dismisses the spinner; on failure it is dismissed here.
    		if (serviceResponse.isSuccess())
    			showFiltersDialog((String) result.get("type"), serviceResponse.getData());
    		else {
    			unlockScreenCustomProgressDialog();
    			
    			if (serviceResponse.getSignal() == 503) {
    				Utils.showServiceUnavailableActivity(self);
    			}
    		}
    	}
    }
    
    /**
	 * Get the types of filters that are available for this search.
	 */
	private class GetFilterTitles extends AsyncTask<Object, Integer, ServiceResponse<List<FilterTO>>>{
		@Override
		protected ServiceResponse<List<FilterTO>> doInBackground(Object... params){
			return ServiceConnector.getInstance().getFilterHeader(resultParams);
		}
		
		@Override
		protected void onPostExecute(ServiceResponse<List<FilterTO>> serviceResponse) {
			// On success showFilterTitlesDialog dismisses the spinner; on failure it is dismissed
			// here.
			if (serviceResponse.isSuccess()) {
				showFilterTitlesDialog(serviceResponse.getData());
			} else {
				unlockScreenCustomProgressDialog();
				
				if (serviceResponse.getSignal() == 503) {
					Utils.showServiceUnavailableActivity(self);
				}
			}
		}
	}
	
	/**
	 * Async task to update the number of filter sub-requests select for a certain filter.
	 */
	private class CountFilterRequests extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			// params[0] is the label passed in by countFilterRequests; the connector call runs off
			// the UI thread and its return value is not used.
			String submitButtonLabel = params[0];
			ServiceConnector.getInstance().countFilterRequests(submitButtonLabel);
			return null;
		}
	}
	
	/**************************************************************************************************/
    
    
	@Override
	protected void showSearch() {
		// FLAG_ACTIVITY_REORDER_TO_FRONT brings an IndexActivity already in the task to the front
		// instead of stacking a new one, and the extra asks it to show the search.
		Intent i = new Intent(getApplicationContext(), IndexActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		i.putExtra("showSearch", true);
		startActivity(i);
	}

	/**
	 * Add the result screen header which contains pagination information.
	 */
	private void addResultsHeader() {
		// Inflated with the list as parent but not attached, so the ListView can give it list
		// layout params when it adds it as a header.
		RelativeLayout header = (RelativeLayout) getLayoutInflater().inflate(R.layout.results_header, this.resultList, false);
		this.resultList.addHeaderView(header);
		
		this.paginationInfo = (TextView) this.findViewById(R.id.paginationInfo);
		// Reads page, count and countStr, which onCreate sets before calling this.
		this.updatePaginationInfo();
		
		// The flag is chosen by the "idCountry" request param copied from the shared params.
		String flagCode = resultParams.get("idCountry");
			
		this.flagImage = (ImageView) this.findViewById(R.id.flagImage);
		IconSetHelper.getInstance().loadImageById(this.flagImage, "flag", flagCode);
	}
	
	/**
	 * Add the result screen footer which contains pagination buttons.
	 */
	public void addResultsFooter(){
		RelativeLayout footer = (RelativeLayout) getLayoutInflater().inflate(R.layout.results_footer, resultList, false);
		this.resultList.addFooterView(footer);
		
		// refineButton stays null when the footer layout has no such view.
		if (this.findViewById(R.id.refineButton) != null)
			this.refineButton = (ImageButton) this.findViewById(R.id.refineButton);
		this.nextResultPageButton = (ImageButton) this.findViewById(R.id.nextResultPageButton);
		this.previousResultPageButton = (ImageButton) this.findViewById(R.id.previousResultPageButton);
    }
	
	/************************************************************** 
	 * LIST DIALOGS                                               *
	 **************************************************************/
	
	/**
     * Shows the result list sorting options
     */
    private void showSorterDialog() {
    	final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
    	View view = this.getLayoutInflater().inflate(R.layout.dialog_list, null);
    	final ListView dialogList = (ListView) view.findViewById(R.id.dialog_list);
		addEmptyListFooter(dialogList);
    	ImageButton cancelButton = (ImageButton) view.findViewById(R.id.dialogCancel);
    	cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
    	
    	final ImageButton resetButton = (ImageButton) view.findViewById(R.id.dialogReset);
    	resetButton.setVisibility(View.VISIBLE);
    	resetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lockScreen();
				// NO_SORT is what reset passes. Like a chosen sort, it reorders results,
				// so paging restarts at page 1.
				ServiceConnector.getInstance().setSortParams(SortConstants.NO_SORT, resultParams);
				page = 1;
				resultParams.put("page", page + "");
				getSortedResults();
				dialog.cancel();
			}
    	});

    	TextView dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
    	dialogTitle.setText(R.string.sort);
    	
		// Items come from getSortItems; the chosen item's id is parsed as the sort code.
		dialogList.setAdapter(new DialogListSorterAdapter(this, this.getSortItems()));
		dialogList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				lockScreen();
				GenericTO sort = (GenericTO) parent.getItemAtPosition(position);
				// For example, the second item has id "2", so sort code 2 is passed to
				// setSortParams together with resultParams.
				int sortParam = Integer.parseInt(sort.getId());
				ServiceConnector.getInstance().setSortParams(sortParam, resultParams);
				// A new order makes the old page position meaningless, so paging restarts at 1.
				page = 1;
				resultParams.put("page", page + "");
		    	getSortedResults();
				dialog.cancel();
			}        	
        });
		
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle(R.string.sort);
    	dialog.show();
    }	
    
    /**
     * Displays the list of filter categories that are available. These 
     * categories are loaded from the server at runtime.
     * 
     * @param filters A collection of filter titles
     */
    private void showFilterTitlesDialog(final List<FilterTO> filters) {
    	// Stored in the field so showFiltersDialog can close it once an option is chosen.
    	this.filterTitlesDialog = new Dialog(this, R.style.CustomDialogTheme);
    	View view = this.getLayoutInflater().inflate(R.layout.dialog_list_2, null);
    	final ListView dialogList = (ListView) view.findViewById(R.id.dialog_list);
		addEmptyListFooter(dialogList);
    	ImageButton cancelButton = (ImageButton) view.findViewById(R.id.dialogCancel);
    	cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filterTitlesDialog.cancel();				
			}
		});
    	
    	ImageButton resetButton = (ImageButton) view.findViewById(R.id.dialogReset);
    	resetButton.setVisibility(View.VISIBLE);
    	resetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset drops every filter and sort by rebuilding from the shared params, and starts
				// again at page 1. It then restores the unfiltered totals so the pagination text
				// matches.
				resultParams = new HashMap<String, String>(AppParams.getInstance().getParams());
				resultParams.put("idPageType", ParamDefaults.PAGE_TYPE);
				resultParams.put("resultPerPage", ParamDefaults.RESULT_PER_PAGE);
				page = 1;
				resultParams.put("page", page + "");
				countStr = countStrBackup;
		    	count = countBackup;
		    	filterTitlesDialog.cancel();
		    	lockScreen();
		    	getResults();
			}
    	});
    	
    	TextView dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
    	dialogTitle.setText(R.string.filter);
    	
		dialogList.setAdapter(new DialogListAdapterFilters(this, filters));
		dialogList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Each category choice opens the spinner again, and GetFilters or
				// showFiltersDialog closes it; the categories dialog stays open underneath.
				lockScreenCustomProgressDialog();
				FilterTO filter = (FilterTO) parent.getItemAtPosition(position);
				getFilters(filter.getType());
			}        	
        });
		
		this.filterTitlesDialog.setContentView(view);
		this.filterTitlesDialog.setCanceledOnTouchOutside(true);
		this.filterTitlesDialog.setTitle(R.string.filter);
		this.filterTitlesDialog.show();
		// Dismisses the spinner opened by the filter button, now that the category list is
		// showing.
		unlockScreenCustomProgressDialog();
    }
    
    /**
     * Shows the specified list of filter category options.
     * 
     * @param filterTitle The filter type, used for the dialog title and the request parameter names
     * @param filters The wanted filters
     */
    private void showFiltersDialog(final String filterTitle, List<GenericTO> filters) {
    	final Dialog dialog = new Dialog(this, R.style.CustomDialogThemeFloat);
    	View view = this.getLayoutInflater().inflate(R.layout.dialog_list_2, null);
    	final ListView dialogList = (ListView) view.findViewById(R.id.dialog_list);
		addEmptyListFooter(dialogList);
    	ImageButton cancelButton = (ImageButton) view.findViewById(R.id.dialogCancel);
    	cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
    	
    	TextView dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
    	// filterTitle is the category type; it picks the title string here and the request param
    	// names below.
    	int titleMsgId = Utils.getFilterTitleByType(filterTitle);
		dialogTitle.setText(titleMsgId);
    	
		dialogList.setAdapter(new DialogListAdapter(this, filters, R.layout.dialog_list_item_3));
		dialogList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				lockScreen();
				GenericTO filter = (GenericTO) parent.getItemAtPosition(position);
				
				// Two param names mean a range filter whose option range is "low_high". For
				// example, "1000_5000" puts 1000 under the first name and 5000 under the second.
				// Any other number of names uses only the first name, with the option id as its
				// value.
				List<String> paramNames = FilterNames.getParamNamesByFilterName(filterTitle);
		    	if (paramNames.size() == 2) {
		    		String[] limits = filter.getRange().split("_");
		    		resultParams.put(paramNames.get(0), limits[0]);
		    		resultParams.put(paramNames.get(1), limits[1]);
		        }
		        else {
		        	resultParams.put(paramNames.get(0), filter.getId());
		        }
				
				page = 1;
				resultParams.put("page", page + "");
				// The option's display count becomes the new total. Dots and commas are stripped
				// before parsing, so "1.234" or "1,234" gives 1234, while countStr keeps the
				// display form.
				countStr = filter.getDisplayCount();
				count = Integer.parseInt(countStr.replaceAll("\\.", "").replaceAll("\\,", ""));
		    	// Both dialogs close, so the user is back at the list while the filtered page
		    	// loads.
		    	dialog.cancel();
		    	filterTitlesDialog.cancel();
		    	getResults();
			}        	
        });
		
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle(titleMsgId);
    	dialog.show();
    	// Dismisses the spinner opened when the category was chosen.
    	unlockScreenCustomProgressDialog();
    }
    
    /**************************************************************/
    
    
    /**
     * Updates the state of the pagination buttons according to the current page.
     */
    private void updatePaginationVisibility() {    	
    	if (hasMoreResults) {
    		this.nextResultPageButton.setEnabled(true);
    		// setAlpha needs API 11 (Honeycomb), hence the version checks; on older versions only
    		// the enabled state changes.
    		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
    			this.nextResultPageButton.setAlpha(0.99f);
    	}
    	else {
    		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
    			this.nextResultPageButton.setAlpha(0.5f);
    		this.nextResultPageButton.setEnabled(false);
    	}
    	
    	// Previous is usable only past page 1, so this button cannot take page below 1.
    	if (this.page > 1) {
    		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
    			this.previousResultPageButton.setAlpha(0.99f);
    		this.previousResultPageButton.setEnabled(true);
    	}
    	else {
    		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
    			this.previousResultPageButton.setAlpha(0.5f);
    		this.previousResultPageButton.setEnabled(false);
    	}    	
    }
	
	/**
     * Updates the interval info for the current page.
     */
    private void updatePaginationInfo() {
    	int resultsPerPage = Integer.parseInt(ParamDefaults.RESULT_PER_PAGE);
    	// Worked example with a page size of 20, page 3 and count 45: minLimit is 41; 60 is not
    	// below 45, so maxLimit is countStr and the text shows "41 - 45". On page 1 with the same
    	// count, 20 is below 45, so only "20" is shown.
    	String minLimit = "" + ((this.page - 1) * resultsPerPage + 1);
    	
    	String maxLimit = "";
    	//if the current rows count is less than totalPages * rowsPerPage
        //then the interval ends at the current rows count
        if ((this.page * resultsPerPage) < this.count) {
            maxLimit = "" + this.page * resultsPerPage;
        } else {
            //otherwise, the interval ends at the count of all the rows
            maxLimit = this.countStr;
        }
        
        String resultsMsg = "";
        // Page 1 fills {X} with only the upper bound, while later pages use "min - max"; {Y} is
        // always the display total.
        if (this.page == 1) {
        	resultsMsg = this.getResources().getString(R.string.of_results).
    		replace("{X}", maxLimit).
    		replace("{Y}", this.countStr);
        }
        else {
        	resultsMsg = this.getResources().getString(R.string.of_results).
    		replace("{X}", minLimit + " - " + maxLimit).
    		replace("{Y}", this.countStr);
        }
    	
    	this.paginationInfo.setText(resultsMsg);
    }
	
	/**
	 * Locks the user interface controls so that the user can't send
	 * subsequent results requests.
	 */
	private void lockScreen() {
		// Only the sort button is disabled; the list is dimmed and the spinner shown until
		// unlockScreen runs.
		progressCircle.setVisibility(View.VISIBLE);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			listViewCars.setAlpha(0.5f);
		sorterButton.setEnabled(false);
	}
	
	/**
	 * Unlocks the UI controls after the results arrive.
	 */
	private void unlockScreen() {
		progressCircle.setVisibility(View.GONE);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			listViewCars.setAlpha(1f);
		sorterButton.setEnabled(true);
		// Besides undoing lockScreen, it makes the footer buttons visible once results have
		// arrived.
		if (this.refineButton != null)
		this.refineButton.setVisibility(View.VISIBLE);
		this.nextResultPageButton.setVisibility(View.VISIBLE);
		this.previousResultPageButton.setVisibility(View.VISIBLE);
	}
	
	private void countFilterRequests(String submitButtonLabel) {
		new CountFilterRequests().execute(submitButtonLabel);
	}
	
	/**
	 * Hook for toggling a no result message; currently does nothing.
	 */
	private void toggleNoResultMessage(boolean isVisible) {}
	
	/**
	 * Toggles the result view layout: small image results if 
	 * newLayout is RESULT_LAYOUT.DEFAULT, large image results if
	 * RESULT_LAYOUT.LARGE_IMAGE.
	 */
	private void changeResultsLayout(RESULT_LAYOUT newLayout) {
		if (newLayout == RESULT_LAYOUT.LARGE_IMAGE) {
			this.adapterResutList.setLayout(R.layout.result_row_image_full_width);
			this.layoutToggleImageButton.setImageResource(R.drawable.ic_action_view_list);
		}
		else {
			this.adapterResutList.setLayout(R.layout.result_row);
			this.layoutToggleImageButton.setImageResource(R.drawable.ic_action_view_stream);
		}
		// Telling the adapter to rebuild makes the visible rows pick up the new layout right away.
		this.adapterResutList.notifyDataSetChanged();
	}
	
	/**
	 * Displays an indeterminate dialog which locks the entire screen.
	 */
	private void lockScreenCustomProgressDialog() {
		// A new dialog is made on each call and overwrites the field, so each lock should be
		// paired with an unlock before the next lock.
		customProgressDialog = new Dialog(this, R.style.CustomDialogThemeProgress);
    	View view = this.getLayoutInflater().inflate(R.layout.dialog_spinner, null);
    	customProgressDialog.setContentView(view);
    	customProgressDialog.setCanceledOnTouchOutside(false);
    	customProgressDialog.setTitle(R.string.filter);
    	customProgressDialog.show();
	}
	
	/**
	 * Hides the indeterminate progress dialog.
	 */
	private void unlockScreenCustomProgressDialog() {
		// Requires lockScreenCustomProgressDialog to have run first; otherwise the field is null.
		this.customProgressDialog.cancel();
	}
	
	/**
	 * Creates a collection of sorter values to be used in the sort dialog list.
	 * 
	 * @see #showSorterDialog
	 */
	private List<GenericTO> getSortItems() {
		// Each label appears twice with consecutive ids (1-2, 3-4, 5-6, 9-10); the sorter adapter
		// shows the items, and only the id reaches setSortParams.
		List<GenericTO> sortItemList = new ArrayList<GenericTO>();
		
		GenericTO item1 = new GenericTO();
		item1.setDisplay(this.getResources().getString(R.string.price));
		item1.setId("1");
		sortItemList.add(item1);
		
		GenericTO item1_1 = new GenericTO();
		item1_1.setDisplay(this.getResources().getString(R.string.price));
		item1_1.setId("2");
		sortItemList.add(item1_1);
		
		GenericTO item3 = new GenericTO();
		item3.setDisplay(this.getResources().getString(R.string.year));
		item3.setId("3");
		sortItemList.add(item3);
		
		GenericTO item3_1 = new GenericTO();
		item3_1.setDisplay(this.getResources().getString(R.string.year));
		item3_1.setId("4");
		sortItemList.add(item3_1);
		
		GenericTO item5 = new GenericTO();
		item5.setDisplay(this.getResources().getString(R.string.mileage));
		item5.setId("5");
		sortItemList.add(item5);
		
		GenericTO item5_1 = new GenericTO();
		item5_1.setDisplay(this.getResources().getString(R.string.mileage));
		item5_1.setId("6");
		sortItemList.add(item5_1);
		
		GenericTO item7 = new GenericTO();
		item7.setDisplay(this.getResources().getString(R.string.deal));
		item7.setId("9");
		sortItemList.add(item7);
		
		GenericTO item7_1 = new GenericTO();
		item7_1.setDisplay(this.getResources().getString(R.string.deal));
		item7_1.setId("10");
		sortItemList.add(item7_1);
		
		return sortItemList;
	}

	@Override
	public void onResume() {
	  super.onResume();
	  // Redraws the rows on return, for example from the detail screen.
	  this.adapterResutList.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {			
		// Does not call super, so the activity is not finished; like showSearch, it brings the
		// index screen forward with showSearch set.
		Intent i = new Intent(getApplicationContext(), IndexActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		i.putExtra("showSearch", true);
		startActivity(i);
	}
}
