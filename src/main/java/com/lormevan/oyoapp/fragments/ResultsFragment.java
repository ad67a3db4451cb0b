/*
 * Shows one page of car search results in a list and lets the user page, sort and filter them,
 * then open a car's details. Every search input lives in the string map resultParams, which is
 * seeded from the app-wide params and sent with each service call. Paging and filter changes call
 * lockScreen and refetch the total count first; the count task then starts the results task, which
 * refills the list and unlocks the screen. Sorting skips the count and fetches the rows directly.
 * Filter picking runs through two chained dialogs, each filled by a background request, behind a
 * modal spinner dialog.
 */
package com.lormevan.oyoapp.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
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
import com.lormevan.oyoapp.DetailActivity;
import com.lormevan.oyoapp.IndexActivity;
import com.lormevan.oyoapp.OOYYOActivity;
import com.lormevan.oyoapp.R;
import com.lormevan.utils.AdCounter;
import com.lormevan.utils.AdHelper;
import com.lormevan.utils.AppParams;
import com.lormevan.utils.FeatureHolder;
import com.lormevan.utils.FilterNames;
import com.lormevan.utils.IconSetHelper;
import com.lormevan.utils.Installation;
import com.lormevan.utils.ParamDefaults;
import com.lormevan.utils.SortConstants;
import com.lormevan.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultsFragment extends Fragment {

    /**
     * Reads the current page from resultParams. Integer.parseInt throws NumberFormatException if
     * "page" is absent, so this is only valid once createResultsParams has run.
     */
    public int getPageNumber() {
        return Integer.parseInt(resultParams.get("page"));
    }

    private enum RESULT_LAYOUT {DEFAULT, LARGE_IMAGE};

    /**
     * Anonymous listeners and the inner AsyncTasks use self, because inside them this refers to
     * the inner object rather than the fragment.
     */
    ResultsFragment self = this;
    IndexActivity indexActivity;
    private AlertDialog connAlertDialog;
    private ProgressDialog progressDialog;
    private Dialog customProgressDialog;
    private ListView listViewCars;
    private ImageButton layoutToggleImageButton;
    private RelativeLayout progressCircle;
    /**
     * The list shown by adapterResutList. It is cleared and refilled in place after each fetch
     * rather than replaced, and the adapter is then notified.
     */
    private List<CarAdTO> cars = new ArrayList<CarAdTO>();
    private Dialog filterTitlesDialog;
    private ListView resultList;
    private ResultAdsAdapter adapterResutList;
    /**
     * These footer buttons are looked up in addResultsFooter. refineButton and
     * previousResultPageButton are null-checked wherever they are used, so the footer layout may
     * omit them; nextResultPageButton is used without a check.
     */
    private View refineButton, nextResultPageButton, previousResultPageButton;
    /**
     * Holds the total match count and its display string. It is seeded from the quick search in
     * setCountData and overwritten by each GetResultsCount reply. Pagination text and the has-more
     * check both read it.
     */
    private GenericTO countTO;
    private TextView paginationInfo;
    boolean loadMore = true;
    /**
     * Recomputed before each results fetch from count, page and page size;
     * updatePaginationVisibility reads it to enable or disable the next button.
     */
    private boolean hasMoreResults;
    private ImageButton backImageButton, filterButton, sorterButton;
    private Intent shareIntent;
    /**
     * Set to true only by the InMobi listener's onAdLoadSucceeded;
     * showDetailsWithInMobiInterstitialAdCheck shows that ad only while it is true.
     */
    public boolean inMobiInterstitialReady = false;
    CarAdTO selectedCar;
    
    /**
     * Query parameters sent with every service call. Values are strings, so "page" and
     * "resultPerPage" are parsed each time they are needed. Sort settings, filter values and the
     * page number are all kept here.
     */
    private Map<String, String> resultParams = new HashMap<String, String>();
    /**
     * Active filters by parameter name, or by "first___second" for a range filter that sets two
     * parameters. Each entry becomes a removable button in the filter dialog header, and removal
     * uses the key to drop the matching resultParams entries.
     */
    private Map<String, GenericTO> filters = new HashMap<String, GenericTO>();
    private InMobiInterstitial inMobiInterstitialAd;
    private InterstitialAd adMobInterstitialAd;
	private ImageView flagImage;

	/**
	 * Moves one page forward. For example, page "2" becomes "3". It goes through getResultsCount
	 * rather than getResults, so the total is refreshed before the new page is loaded and
	 * rendered.
	 */
	public void paginateNext()
	{
		int page = Integer.parseInt(resultParams.get("page"));
		lockScreen();
		resultParams.put("page", (page + 1) + "");
		getResultsCount();
	}
	
	/**
	 * Moves one page back by the same count-then-results path. Page 1 is protected only because
	 * updatePaginationVisibility disables the previous button when the page is not above 1.
	 */
	public void paginatePrevious()
	{
		int page = Integer.parseInt(resultParams.get("page"));
		lockScreen();
		resultParams.put("page", (page - 1) + "");
		getResultsCount();
	}
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("Custom", "IndexActivity::ResultsFragment::onActivityResult()");
 
        indexActivity = (IndexActivity) getActivity();
		backImageButton = (ImageButton) indexActivity.findViewById(R.id.backImageButton);
		layoutToggleImageButton = (ImageButton) indexActivity.findViewById(R.id.layoutToggle);
		filterButton = (ImageButton) indexActivity.findViewById(R.id.filter);
		sorterButton = (ImageButton) indexActivity.findViewById(R.id.sort);
        
        setCountData();
        createResultsParams();
        // Starts with no active filters, so the filter dialog header is empty until a value is
        // picked.
        filters = new HashMap<String, GenericTO>();
        
        // Ad setup is initialised before the header and footer views issue their banner ad
        // requests.
        AdHelper.initAdMob(self.getActivity());
        
        addResultsFooter();
        addResultsHeader();
        
        resultList.setAdapter(adapterResutList);    
        getResults();

        // Toggles by looking at the adapter's current row layout: anything other than result_row
        // switches back to DEFAULT.
        layoutToggleImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterResutList.getLayout() == R.layout.result_row) {
                    changeResultsLayout(RESULT_LAYOUT.LARGE_IMAGE);
                }
                else {
                    changeResultsLayout(RESULT_LAYOUT.DEFAULT);
                }

            }
        });
        
        nextResultPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	paginateNext();
            }
        });
        
        if (previousResultPageButton != null) {
	        previousResultPageButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	paginatePrevious();
	            }
	        });
        }
        
        if (refineButton != null) {
	        refineButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	indexActivity.onBackFromResults(true);
	            }
	        });
        }
        
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexActivity.onBackFromResults();
            }
        });
        
        sorterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	showSorterDialog();
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The modal spinner opened here is closed by showFilterTitlesDialog on success or
            	// by GetFilterTitles on a failed reply.
            	lockScreenCustomProgressDialog();
            	getFilterTitles();
            }
        });
        

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the tapped car in a field because showDetails may run later, from the
				// interstitial's onAdClosed callback, after the tap has returned.
				selectedCar = (CarAdTO) parent.getItemAtPosition(position);
				showDetailsWithAdMobInterstitialAdCheck();
			}
		});
        
		loadInterstitialAdMob();
    }
    
    public void loadInterstitialAdMob()
    {
    	// Creates the AdMob interstitial used before details are shown and requests its first ad.
    	// Closing a shown ad requests the next one and then opens the details for selectedCar, so
    	// the details screen appears only after the ad is dismissed.
    	this.adMobInterstitialAd = new InterstitialAd(indexActivity);
        this.adMobInterstitialAd.setAdUnitId("/0000000,0000000/example/android_r_d");
        this.adMobInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
        	
          @Override
          public void onAdClosed() 
          {
        	  // Preload the next interstitial, then continue to the details
        	  indexActivity.requestNewInterstitial(adMobInterstitialAd);
        	  showDetails();
          }
        });
        
        indexActivity.requestNewInterstitial(adMobInterstitialAd);
    }
    
    public void loadInterstitialInMobi()
    {
    	 // Builds an InMobi interstitial for the given placement and starts loading it. Of its
    	 // callbacks, only onAdLoadSucceeded does anything: it sets inMobiInterstitialReady. The
    	 // rest are empty.
    	 this.inMobiInterstitialAd = new InMobiInterstitial(indexActivity, 1535978112873L, new InMobiInterstitial.InterstitialAdListener2() {
                              
    	            @Override
    	            public void onAdWillDisplay(InMobiInterstitial inMobiInterstitialAd) {
    	             
    	            }
    	           
    	            @Override
    	            public void onAdReceived(InMobiInterstitial inMobiInterstitialAd) {
    	                
    	            }
    	            
    	            @Override
    	            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitialAd) {
    	                inMobiInterstitialReady = true;
    	            }
    	            
    	            @Override
					public void onAdLoadFailed( InMobiInterstitial inMobiInterstitialAd,
							InMobiAdRequestStatus status) {}
					         
    	            @Override
    	            public void onAdInteraction(InMobiInterstitial inMobiInterstitialAd,
    	                                         Map<Object, Object> params) {}
    	            
    	            @Override
    	            public void onAdDismissed(InMobiInterstitial inMobiInterstitialAd) {}
				
    	            @Override
    	            public void onAdDisplayed(InMobiInterstitial inMobiInterstitialAd) {}
    	            
    	            @Override
    	            public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitialAd)
    	            {}
    	            
    	            @Override
    	            public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitialAd,Map<Object, Object> rewards){}
					
    	            @Override
    	            public void onUserLeftApplication(InMobiInterstitial inMobiInterstitialAd) {
    	               
    	            }
    	        });
    	         this.inMobiInterstitialAd.load();
    }
    
    /**
     * Shows the AdMob interstitial only when it has loaded and AdCounter.check() agrees. Because
     * of &&, check() is called only for a loaded ad. Otherwise the details open at once. In the ad
     * branch, showDetails runs from onAdClosed instead.
     */
    public void showDetailsWithAdMobInterstitialAdCheck()
    {
       	if (this.adMobInterstitialAd.isLoaded() && AdCounter.check())
       	{
       		this.adMobInterstitialAd.show();
    	}
    	else
    	{
    		showDetails();
    	}

    }
    
    /**
     * Same gate as the AdMob variant, but based on the ready flag set by the InMobi load callback.
     */
    public void showDetailsWithInMobiInterstitialAdCheck()
    {
       	if (this.inMobiInterstitialReady && AdCounter.check())
       	{
       		this.inMobiInterstitialAd.show();
    	}
    	else
    	{
    		showDetails();
    	}

    }
    
    /**
     * Does nothing when no row has been tapped yet. The car travels to DetailActivity as the
     * "carAd" extra, which putExtra accepts only for a Serializable or Parcelable value.
     */
    public void showDetails()
    {       
 	   if(selectedCar != null){
 		  Intent intent =  new Intent(self.getContext(), DetailActivity.class); 
 		  intent.putExtra("carAd", selectedCar);
 		  startActivity(intent);
 	   }
    }
    
    public void createResultsParams()
    {
    	// Builds the result params from the app params, starting at page "1".

    	Map<String, String> appParamsMap= AppParams.getInstance().getParams();
    	// Copies the app-wide map into a new HashMap, so later page, sort and filter writes change
    	// only this fragment's params.
    	resultParams = new HashMap<String, String>(appParamsMap);
    	resultParams.put("page", ParamDefaults.PAGE);
    	resultParams.put("idPageType", ParamDefaults.PAGE_TYPE);
        resultParams.put("resultPerPage", ParamDefaults.RESULT_PER_PAGE); 

        
        Log.d("Custom", "IndexActivity::ResultsFragment::createResultParams()");
    }
    
    @Override
    public void onAttach(Context context)
    {
    	super.onAttach(context);
        Log.d("Custom", "IndexActivity::ResultsFragment::onAttach()");
    }

    /**
     * Inflates the results layout and creates the adapter over cars with the default result_row
     * layout. listViewCars and resultList are both the R.id.list view. lockScreen runs here so the
     * spinner shows until the first GetResults reply unlocks it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("Custom", "IndexActivity::ResultsFragment::onCreateView()");
    	View rootView = inflater.inflate(R.layout.fragment_results, container, false);
    	
        listViewCars = (ListView) rootView.findViewById(R.id.list);
        
    	progressCircle = (RelativeLayout) rootView.findViewById(R.id.progressCircle);

    	lockScreen();
        adapterResutList = new ResultAdsAdapter<CarAdTO>(self.getActivity(), R.layout.result_row, cars);
 
        resultList = (ListView) rootView.findViewById(R.id.list);

        return rootView;
    }
    
    /**
     * Each of these request starters hands a task to ConnectionExceptionHandler, which runs
     * doAction to start the matching AsyncTask. The shared connAlertDialog is passed along with
     * it.
     */
    public void getResults() {
    	new ConnectionExceptionHandler().execute(self.getActivity(), connAlertDialog, new ConnectionExceptionHandlerInterface() {
			@Override
			public void doAction() {
		        new GetResults().execute();
			}
		});
    }
    
    public void getResultsCount() {
    	new ConnectionExceptionHandler().execute(self.getActivity(), connAlertDialog, new ConnectionExceptionHandlerInterface() {
			@Override
			public void doAction() {
		        new GetResultsCount().execute();
			}
		});
    }
    
    public void getSortedResults() {
    	new ConnectionExceptionHandler().execute(self.getActivity(), connAlertDialog, new ConnectionExceptionHandlerInterface() {
			@Override
			public void doAction() {
		        new GetSortedResults().execute();
			}
		});
    }
    
    /**
     * The filter type is final because the anonymous handler captures it and passes it to
     * GetFilters as its only argument.
     */
    public void getFilters(final String type) {
    	new ConnectionExceptionHandler().execute(self.getActivity(), connAlertDialog, new ConnectionExceptionHandlerInterface() {
			@Override
			public void doAction() {
		        new GetFilters().execute(type);
			}
		});
    }
    
    public void getFilterTitles() {
    	new ConnectionExceptionHandler().execute(self.getActivity(), connAlertDialog, new ConnectionExceptionHandlerInterface() {
			@Override
			public void doAction() {
		        new GetFilterTitles().execute();
			}
		});
    }
    
    /**
     * Seeds countTO from the activity's quick search, so pagination text can be drawn before any
     * count request from this fragment.
     */
    public void setCountData()
    {
        String count = indexActivity.getQuickSearch().getCountStr();
        int countInt = indexActivity.getQuickSearch().getCount();
        countTO = new GenericTO();
        countTO.setCount(countInt);
        countTO.setDisplayCount(count);
    }
    
    /**
     * Looks up the pagination text view again before refreshing it and the country flag.
     */
    public void updateResultsHeader()
    {
    	paginationInfo = (TextView) resultList.findViewById(R.id.paginationInfo);
    	updatePaginationInfo();
    	setCountryFlag();
    }
    
    /**
    *  Loads country flag image dynamically to the results of the header
    */
   public void setCountryFlag()
   {
   	// The flag is chosen by the idCountry search parameter and loaded into the header's flagImage
   	// view by IconSetHelper.
   	String idFlaggedImage= resultParams.get("idCountry");
   	flagImage = (ImageView)resultList.findViewById(R.id.flagImage);
       IconSetHelper.getInstance().loadImageById(flagImage, "flag", idFlaggedImage);
    }

    private void addResultsHeader() {
        // Inflated with resultList as parent only for layout params (attach is false);
        // addHeaderView then inserts it as the list's first row. Its paginationInfo and flag are
        // filled right away from the seeded count.
        RelativeLayout resultsHeader = (RelativeLayout) self.getActivity().getLayoutInflater().inflate(R.layout.results_header,	resultList, false);
        resultList.addHeaderView(resultsHeader);
		paginationInfo = (TextView) resultList.findViewById(R.id.paginationInfo);
		updatePaginationInfo();
		setCountryFlag();
		addAdMobTop();
    }
    
    public void addResultsFooterOld()
    {
    }


    private void showSorterDialog() {
    	// On tablets the sort dialog uses the floating theme; otherwise the default dialog theme.
    	int theme = getResources().getBoolean(R.bool.isTablet) ? R.style.CustomDialogThemeFloat : R.style.CustomDialogTheme;
    	final Dialog dialog = new Dialog(self.getActivity(), theme);
    	
		View layout = self.getActivity().getLayoutInflater().inflate(R.layout.dialog_list,  null);
    	ListView listView = (ListView) layout.findViewById(R.id.dialog_list);
    	((OOYYOActivity)self.getActivity()).addEmptyListFooter(listView);
        ImageButton dialogCancelButton = (ImageButton) layout.findViewById(R.id.dialogCancel);
        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.cancel();
            }
        });
        
        ImageButton dialogResetButton =  (ImageButton) layout.findViewById(R.id.dialogReset);
        dialogResetButton.setVisibility(View.VISIBLE);
        dialogResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Reset follows the same lock, sort and page-1 steps as picking an item, and then
            	// closes the dialog.
            	lockScreen();
            	// Reset uses NO_SORT. Any new sort reorders rows across pages, so the page goes
            	// back to 1.
            	ServiceConnector.getInstance().setSortParams(SortConstants.NO_SORT, resultParams);
            	resultParams.put("page", ParamDefaults.PAGE);
            	getSortedResults();
            	dialog.cancel();
            }
        });
        
        TextView dialogTitle = (TextView) layout.findViewById(R.id.dialogTitle);
        dialogTitle.setText(R.string.sort);
        
        // getSortItems marks the option matching the current sort params, so the adapter can show
        // it as checked.
        DialogListSorterAdapter adapterFilterList = new DialogListSorterAdapter(self.getActivity(), getSortItems());
        listView.setAdapter(adapterFilterList);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	lockScreen();
            	
            	GenericTO to = (GenericTO) parent.getItemAtPosition(position);
            	
            	// The item id is the numeric sort code from getSortItems, such as "4" for the
            	// second year entry, parsed and passed to setSortParams to rewrite the sort keys
            	// in resultParams.
            	int sortId = Integer.parseInt(to.getId());
            	ServiceConnector.getInstance().setSortParams(sortId, resultParams);
            	resultParams.put("page", ParamDefaults.PAGE);
            	// Sorting goes straight to GetSortedResults without a count refresh, since
            	// reordering does not change the total.
            	getSortedResults();
            	dialog.cancel();
            }
        });

        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(R.string.sort);
        dialog.show();

    }
    
    
    /**
     * Builds the filter category dialog. Its header holds one removable button per active filter,
     * and its rows are the categories returned by the service. The dialog is kept in a field so
     * showFiltersDialog can close it after a value is picked. It closes the modal spinner opened
     * before the request.
     */
    private void showFilterTitlesDialog(List<FilterTO> filterTOList) {
    	int theme = getResources().getBoolean(R.bool.isTablet) ? R.style.CustomDialogThemeFloat : R.style.CustomDialogTheme;
    	filterTitlesDialog = new Dialog(self.getActivity(), theme);
    	
		View layout = self.getActivity().getLayoutInflater().inflate(R.layout.dialog_list_2,  null);
		ListView listView = (ListView) layout.findViewById(R.id.dialog_list);
		FlexboxLayout filtersHeader = (FlexboxLayout) self.getActivity().getLayoutInflater().inflate(R.layout.filters_header, listView, false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Clears any children the header layout already holds, so it shows only the buttons built
		// below.
		filtersHeader.removeAllViews();
		
		// Looks up the close icon by name at runtime; if the name is unknown this yields 0, which
		// setCompoundDrawablesWithIntrinsicBounds treats as no drawable.
		int res = getResources().getIdentifier("ic_navigation_close", "drawable", indexActivity.getPackageName());
		
		// One removable button per active filter
		for (Map.Entry<String, GenericTO> entry : filters.entrySet()) {
			// The key is final so the click listener can use it to undo exactly this filter.
			final String key = entry.getKey();
			GenericTO to = entry.getValue();
		     Button myButton = new Button(indexActivity);
		     myButton.setText(to.getDisplay());
		     myButton.setLayoutParams(params);
		     myButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
		     myButton.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	
		            	filters.remove(key);
		            	// A range key is split back into its two names. For example,
		            	// "priceFrom___priceTo" removes both priceFrom and priceTo.
		            	if (key.contains("___")) {
			            	resultParams.remove(key.split("___")[0]);
			            	resultParams.remove(key.split("___")[1]);
		            	}
		            	else {
			            	resultParams.remove(key);
			            	// Dependent filters are removed with their parent: removing idMake
			            	// also drops idModel and idTrim, removing idModel drops idTrim, and
			            	// removing idState drops idCity. A child value would not fit once its
			            	// parent is gone.
			            	if (key.equals("idMake")) {
			            		filters.remove("idModel");
			            		filters.remove("idTrim");
					            resultParams.remove("idModel");
					            resultParams.remove("idTrim");
			            	}
			            	if (key.equals("idModel")) {
			            		filters.remove("idTrim");
					            resultParams.remove("idTrim");
			            	}
			            	if (key.equals("idState")) {
			            		filters.remove("idCity");
					            resultParams.remove("idCity");
			            	}
		            	}
		            	// Any filter change goes back to page 1 and refetches the count, since the
		            	// total changes.
		            	resultParams.put("page", ParamDefaults.PAGE);
		                filterTitlesDialog.cancel();
		                lockScreen();
		                getResultsCount();
		            	
		            }
		        });
		     filtersHeader.addView(myButton);
		   }
		
		listView.addHeaderView(filtersHeader);
		
    	((OOYYOActivity)self.getActivity()).addEmptyListFooter(listView);
        ImageButton dialogCancelButton = (ImageButton) layout.findViewById(R.id.dialogCancel);
        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	filterTitlesDialog.cancel();
            }
        });
        
        ImageButton dialogResetButton =  (ImageButton) layout.findViewById(R.id.dialogReset);
        dialogResetButton.setVisibility(View.VISIBLE);
        dialogResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Reset rebuilds resultParams from the app params with the same three defaults as
            	// createResultsParams. Every key added since, including filters and sort keys, is
            	// dropped, and the filter map is emptied to match.
            	filters = new HashMap<String, GenericTO>();
            	resultParams = new HashMap<String, String>(AppParams.getInstance().getParams());
            	resultParams.put("idPageType", ParamDefaults.PAGE_TYPE);
            	resultParams.put("resultPerPage", ParamDefaults.RESULT_PER_PAGE);
            	resultParams.put("page", ParamDefaults.PAGE);
                filterTitlesDialog.cancel();
                lockScreen();
                getResultsCount();
            	
            }
        });
        
        TextView dialogTitle = (TextView) layout.findViewById(R.id.dialogTitle);
        dialogTitle.setText(R.string.filter);
        
        DialogListAdapterFilters adapterFilterTitleList = new DialogListAdapterFilters(self.getActivity(), filterTOList);
 
        listView.setAdapter(adapterFilterTitleList);
        

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	// A second spinner covers the request for this category's values and is closed in
            	// showFiltersDialog or on a failed GetFilters reply.
            	lockScreenCustomProgressDialog();
            	
            	FilterTO to = (FilterTO) parent.getItemAtPosition(position);
            	getFilters(to.getType());
            }
        });

        filterTitlesDialog.setContentView(layout);
        filterTitlesDialog.setCanceledOnTouchOutside(true);
        filterTitlesDialog.setTitle(R.string.filter);
        filterTitlesDialog.show();
        // Closes the modal spinner opened before GetFilterTitles, now that the dialog is on
        // screen.
        unlockScreenCustomProgressDialog();

    }
    
    
    /**
     * Shows the filter items from the portal in a Dialog.
     * 
     * @param filtersData
     */
    private void showFiltersDialog(final String name, List<GenericTO> filtersData) {
    	// Shows the values of one filter category and applies the tapped value. This dialog always
    	// uses the floating theme, and its title comes from the category type via
    	// Utils.getFilterTitleByType.
    	final Dialog dialog = new Dialog(self.getActivity(), R.style.CustomDialogThemeFloat);
    	
		View layout = self.getActivity().getLayoutInflater().inflate(R.layout.dialog_list_2,  null);
    	ListView listView = (ListView) layout.findViewById(R.id.dialog_list);
    	((OOYYOActivity)self.getActivity()).addEmptyListFooter(listView);
        ImageButton dialogCancelButton = (ImageButton) layout.findViewById(R.id.dialogCancel);
        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.cancel();
            }
        });
        
        TextView dialogTitle = (TextView) layout.findViewById(R.id.dialogTitle);
        int dialogTitleResId = Utils.getFilterTitleByType(name);
		dialogTitle.setText(dialogTitleResId);
		
		DialogListAdapter adapterFilterList = new DialogListAdapter(self.getActivity(), filtersData, R.layout.dialog_list_item_3);
        listView.setAdapter(adapterFilterList);
        

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	lockScreen();
            	GenericTO selectedFilterTO = (GenericTO) parent.getItemAtPosition(position);
            	
            	// The category name maps to the request parameters it sets. Two names mean a range
            	// filter; otherwise only the first name is used.
            	List<String> params = FilterNames.getParamNamesByFilterName(name);
            	
            	// Range filters map to two params ("from" and "to")
            	if (params.size() == 2) {
            		// The range arrives as "low_high" and is split on "_". For example,
            		// "1000_5000" puts 1000 into the first parameter and 5000 into the second. The
            		// filter is stored under the joined "first___second" key so removal can split
            		// it again.
            		String[] rangeVal = selectedFilterTO.getRange().split("_");
            		resultParams.put(params.get(0), rangeVal[0]);
            		resultParams.put(params.get(1), rangeVal[1]);
            		filters.put(params.get(0) + "___" + params.get(1), selectedFilterTO);
            	}
            	else {
            		resultParams.put(params.get(0), selectedFilterTO.getId());
            		filters.put(params.get(0), selectedFilterTO);
            	}
            	resultParams.put("page", ParamDefaults.PAGE);
            	dialog.cancel();
                // Both dialogs are closed, the value dialog and the category dialog beneath it,
                // before the count is refetched.
                filterTitlesDialog.cancel();
            	getResultsCount();
            }
        });

        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(dialogTitleResId);
        dialog.show();
        unlockScreenCustomProgressDialog();
    }
    

    /**
     * Derives hasMoreResults from the stored count, current page and page size through
     * Utils.checkIfHasMoreResults.
     */
    public void updateHasMoreResults()
    {
        int resultPerPage = Integer.parseInt(resultParams.get("resultPerPage"));
        int currentPage = Integer.parseInt(resultParams.get("page"));

        int numberOfResults = countTO.getCount();
    	hasMoreResults = Utils.checkIfHasMoreResults(numberOfResults, currentPage, resultPerPage);
    }

    public void updatePaginationVisibility()
    {
        // setAlpha exists only from API 11 (Honeycomb), so on older devices only the enabled state
        // changes. A disabled button is drawn at half opacity.
        if (hasMoreResults) {
        	nextResultPageButton.setEnabled(true);
        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) { 
        		nextResultPageButton.setAlpha(0.99f);
        	}
        }
        else {
        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) { 
        		nextResultPageButton.setAlpha(0.5f);
        	}
        	nextResultPageButton.setEnabled(false);
        }

        // Previous is enabled only above page 1, which keeps paginatePrevious from going to page
        // 0.
        int currentPage = Integer.parseInt(resultParams.get("page"));
        
        if (previousResultPageButton != null) {
	        if (currentPage > 1) {
	        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) { 
	        		previousResultPageButton.setAlpha(0.99f);
	        	}
	        	previousResultPageButton.setEnabled(true);
	        }
	        else {
	        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) { 
	        		previousResultPageButton.setAlpha(0.5f);
	        	}
	        	previousResultPageButton.setEnabled(false);
	        }
        }
    }


    /**
     * Updates the phrase like "1-20 of 14581"
     */
    private void updatePaginationInfo()
    {
        // Page 1 shows only the upper bound. Later pages show "low - high", where low is (page -
        // 1) * size + 1 and high is page * size, capped by the display count. For example, page 3
        // with 20 per page and 45 results gives low 41 and high 60; 60 is not below 45, so it
        // shows "41 - " plus the display count.
        int currentPage = Integer.parseInt(resultParams.get("page"));
        int resultPerPage = Integer.parseInt(resultParams.get("resultPerPage"));
        int numberOfResults = countTO.getCount();
        String numberOfResultsStr = countTO.getDisplayCount();
        
        String sliceLow = "" + ((currentPage - 1) * resultPerPage + 1);
        String sliceHigh = "";
        int slideHighInt = currentPage * resultPerPage;
        if (slideHighInt < numberOfResults) {
        	sliceHigh = slideHighInt + "";
        }
        else {
        	sliceHigh = numberOfResultsStr;
        }
        
        // "{X} of {Y} results"
        
        String resultInfo = "";
        if (currentPage == 1) {
			// Fills the {X} and {Y} placeholders of the of_results string. getView() must be
			// non-null here, which holds during the callbacks that call this.
			resultInfo = getView().getResources().getString(R.string.of_results).replace("{X}", sliceHigh).replace("{Y}", numberOfResultsStr) ;
        }
        else {
			resultInfo = getView().getResources().getString(R.string.of_results).replace("{X}", (sliceLow + " - " + sliceHigh)).replace("{Y}", numberOfResultsStr);
        }

        paginationInfo.setText(resultInfo);
    }
    
    /**
     * Loads the current page for resultParams. The background step also recomputes hasMoreResults,
     * so updatePaginationVisibility in onPostExecute sees values for this page.
     */
    private class GetResults extends AsyncTask<Object, Integer, ServiceResponse<List<CarAdTO>>> {
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected ServiceResponse<List<CarAdTO>> doInBackground(Object... params) {
        	int resultPerPage = Integer.parseInt(resultParams.get("resultPerPage"));
            int currentPage = Integer.parseInt(resultParams.get("page"));
            int numberOfResults = countTO.getCount();
        	hasMoreResults = Utils.checkIfHasMoreResults(numberOfResults, currentPage, resultPerPage);
            
            return ServiceConnector.getInstance().getResults(resultParams);
        }

        @Override
        protected void onPostExecute(ServiceResponse<List<CarAdTO>> serviceResponse) {
        	// Replies that arrive after the fragment is detached are dropped, since the UI work
        	// below needs an attached fragment.
        	if (self.isAdded()) {
        		if (serviceResponse.isSuccess()) {
        			
        			// An empty page shows the no-results message; any rows hide it again.
        			if (serviceResponse.getData().size() == 0) {
        				toggleNoResultMessage(true);
        			}
        			else {
        				toggleNoResultMessage(false);
        			}

                	updatePaginationInfo();
        		    
        			cars.clear();
        			cars.addAll(serviceResponse.getData());
            		adapterResutList.notifyDataSetChanged();

            		loadMore = true;
                	unlockScreen();
                	// Each successfully loaded page is reported once through StatLogger, after the
                	// screen is unlocked.
                	new StatLogger().execute();
        		    updatePaginationVisibility();
        		    // Jumps back to the first row so a new page does not open at the old scroll
        		    // position.
        		    listViewCars.setSelection(0); // scroll to top of list view
        		}
        		else {
        			// On failure only signal 503 is acted on, by opening the service-unavailable
        			// screen.
        			if (serviceResponse.getSignal() == 503) {
        				Utils.showServiceUnavailableActivity(self.getContext());
        			}
        		}
        	}
        }
    }
    

    /**
     * Fetches the total match count for the current params. On success it copies both count and
     * display string into countTO and chains into getResults, so the page is always rendered
     * against a fresh total.
     */
    private class GetResultsCount extends AsyncTask<Object, Integer, ServiceResponse<GenericTO>> {
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected ServiceResponse<GenericTO> doInBackground(Object... params) {
            return ServiceConnector.getInstance().getResultsCount(resultParams);
        }

        @Override
        protected void onPostExecute(ServiceResponse<GenericTO> serviceResponse) {
        	if (self.isAdded()) {
	        	if (serviceResponse.isSuccess()) {
	        		GenericTO to = serviceResponse.getData();
	        		countTO.setCount(to.getCount());
	        		countTO.setDisplayCount(to.getDisplayCount());
	        		getResults();
	        	}
	        	else {
	    			if (serviceResponse.getSignal() == 503) {
	    				Utils.showServiceUnavailableActivity(self.getContext());
	    			}
	        	}
        	}
        }
    }
    
    /**
     * Same rendering as GetResults, but it is started from the sort dialog without a count
     * refresh. hasMoreResults is recomputed through updateHasMoreResults.
     */
    private class GetSortedResults extends AsyncTask<Object, Integer, ServiceResponse<List<CarAdTO>>> {

        @Override
        protected ServiceResponse<List<CarAdTO>> doInBackground(Object... params) {
        	updateHasMoreResults();
            return ServiceConnector.getInstance().getResults(resultParams);
        }

        @Override
        protected void onPostExecute(ServiceResponse<List<CarAdTO>> serviceResponse) {
        	if (self.isAdded()) {
        		if (serviceResponse.isSuccess()) {
        			if (serviceResponse.getData().size() == 0) {
        				toggleNoResultMessage(true);
        			}
        			else {
        				toggleNoResultMessage(false);
        			}
        			
                	updatePaginationInfo();
        		    
        			cars.clear();
        			cars.addAll(serviceResponse.getData());
            		adapterResutList.notifyDataSetChanged();
                	unlockScreen();
                	new StatLogger().execute();
        		    updatePaginationVisibility();
        			listViewCars.setSelection(0); // scroll to top of list view
        		}
        		else {
        			if (serviceResponse.getSignal() == 503) {
        				Utils.showServiceUnavailableActivity(self.getContext());
        			}
        		}
        	}
        }
    }
    
    /**
     * Fetches the filter categories available for the current params; success opens
     * showFilterTitlesDialog, which closes the spinner itself.
     */
    private class GetFilterTitles extends AsyncTask<Object, Integer, ServiceResponse<List<FilterTO>>> {

        @Override
        protected ServiceResponse<List<FilterTO>> doInBackground(Object... params) {
            return ServiceConnector.getInstance().getFilterHeader(resultParams);
        }

        @Override
        protected void onPostExecute(ServiceResponse<List<FilterTO>> serviceResponse) {
        	if (self.isAdded()) {
	        	if (serviceResponse.isSuccess()) {
	        		showFilterTitlesDialog(serviceResponse.getData());
	        	}
	        	else {
	        		unlockScreenCustomProgressDialog();
	        		
	        		if (serviceResponse.getSignal() == 503) {
	    				Utils.showServiceUnavailableActivity(self.getContext());
	    			}
	        	}
        	}
        }
    }

    /**
     * Returns a map instead of the bare response because onPostExecute receives only the result,
     * and showFiltersDialog also needs the requested type.
     */
    private class GetFilters extends AsyncTask<Object, Integer, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(Object... params) {
        	String type = (String) params[0];
            ServiceResponse<List<GenericTO>> serviceResponse = ServiceConnector.getInstance().getFilters(type, resultParams);
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("response", serviceResponse);
            data.put("type", type);
            return data;
        }

        @Override
        protected void onPostExecute(Map<String, Object> paramsMap) {
        	if (self.isAdded()) {
        		ServiceResponse<List<GenericTO>> serviceResponse = (ServiceResponse<List<GenericTO>>) paramsMap.get("response");
	        	if (serviceResponse.isSuccess()) {
	            	showFiltersDialog((String) paramsMap.get("type"),serviceResponse.getData());
	        	}
	        	else {
	        		unlockScreenCustomProgressDialog();
	        		
	        		if (serviceResponse.getSignal() == 503) {
	    				Utils.showServiceUnavailableActivity(self.getContext());
	    			}
	        	}
        	}
        }

    }
    
    /**
     * Sends one search-statistics record for the loaded page. Every filter field is "-1" when its
     * parameter is absent.
     */
    private class StatLogger extends AsyncTask<Object, Integer, Void> {

        @Override
        protected Void doInBackground(Object... params) {
        	
        	String referrer = Installation.id(self.getContext());
        	// With no installation id the referrer becomes "android_uid=" with nothing after it.
        	if (referrer == null)
        		referrer = "";
        	
        	Map<String, String> statParams = new HashMap<String, String>();			
        	statParams.put("searchCountry", resultParams.get("idCountry"));
        	statParams.put("language", resultParams.get("idLanguage"));
        	statParams.put("shouldIndex", "0");
        	statParams.put("code", "");
        	statParams.put("referrer", "android_uid=" + referrer);
        	statParams.put("screen", "android");
        	statParams.put("pageNum", resultParams.get("page"));
        	statParams.put("make", resultParams.containsKey("idMake") ? resultParams.get("idMake") : "-1");
        	statParams.put("model", resultParams.containsKey("idModel") ? resultParams.get("idModel") : "-1");
        	statParams.put("trim", resultParams.containsKey("idTrim") ? resultParams.get("idTrim") : "-1");
        	statParams.put("state", resultParams.containsKey("idState") ? resultParams.get("idState") : "-1");
        	statParams.put("city", resultParams.containsKey("idCity") ? resultParams.get("idCity") : "-1");
        	statParams.put("zipcode", resultParams.containsKey("zipCode") ? resultParams.get("zipCode") : "-1");
        	statParams.put("bodytype", resultParams.containsKey("idBodytype") ? resultParams.get("idBodytype") : "-1");
        	statParams.put("fueltype", resultParams.containsKey("idFueltype") ? resultParams.get("idFueltype") : "-1");
        	statParams.put("power", resultParams.containsKey("power") ? resultParams.get("power") : "-1");
        	statParams.put("transmission", resultParams.containsKey("idTransmission") ? resultParams.get("idTransmission") : "-1");
        	statParams.put("color", resultParams.containsKey("idColor") ? resultParams.get("idColor") : "-1");
        	// Ranges report their "From" bound if present, else the "To" bound, else "-1". For
        	// example, if only priceTo is set, price is sent as the priceTo value.
        	statParams.put("price", resultParams.containsKey("priceFrom") ? resultParams.get("priceFrom") : resultParams.containsKey("priceTo") ? resultParams.get("priceTo") : "-1");
        	statParams.put("year", resultParams.containsKey("yearFrom") ? resultParams.get("yearFrom") : resultParams.containsKey("yearTo") ? resultParams.get("yearTo") : "-1");
        	statParams.put("mileage", resultParams.containsKey("mileageFrom") ? resultParams.get("mileageFrom") : resultParams.containsKey("mileageTo") ? resultParams.get("mileageTo") : "-1");
			
            ServiceConnector.getInstance().logStat(statParams);
            return null;
        }

    }

    private void toggleNoResultMessage(boolean isVisible)
    {
    	int visibility = isVisible ? View.VISIBLE : View.GONE;
    	// The message view is looked up through resultList, so it must be inside a view the list
    	// holds, such as its header or footer.
    	resultList.findViewById(R.id.noResultsMessage).setVisibility(visibility);
    }

    /**
     * Shows the spinner before an async call
     */
    public void lockScreen() {
    	// Shows the spinner and dims the list. The dimming is applied only where setAlpha exists
    	// (API 11 and up).
    	progressCircle.setVisibility(View.VISIBLE);
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) { 
    		listViewCars.setAlpha(0.5f);
    	}
    }

    /**
     * Switches the result rows between the default and the large image layout
     */
    private void changeResultsLayout(RESULT_LAYOUT layout) {
    	
    	// The row layout and the toggle icon change together; notifyDataSetChanged makes the list
    	// redraw its rows with the new layout.
    	if (layout == RESULT_LAYOUT.LARGE_IMAGE) {
            adapterResutList.setLayout(R.layout.result_row_image_full_width);
            layoutToggleImageButton.setImageResource(R.drawable.ic_action_view_list);
    	}
    	else {
            adapterResutList.setLayout(R.layout.result_row);
            layoutToggleImageButton.setImageResource(R.drawable.ic_action_view_stream);
    	}
        adapterResutList.notifyDataSetChanged();
    	
    }
    
    private void lockScreenCustomProgressDialog() {
    	// Each call makes a new dialog and replaces the field, so unlockScreenCustomProgressDialog
    	// closes only the most recent one. Every lock must therefore be matched by exactly one
    	// unlock.
    	customProgressDialog = new Dialog(self.getActivity(), R.style.CustomDialogThemeProgress);
    	
		View layout = self.getActivity().getLayoutInflater().inflate(R.layout.dialog_spinner,  null);
        customProgressDialog.setContentView(layout);
        customProgressDialog.setCanceledOnTouchOutside(false);
        customProgressDialog.setTitle(R.string.filter);
        customProgressDialog.show();
    }
    
    private void unlockScreenCustomProgressDialog() {
    	customProgressDialog.cancel();
    }

    /**
     * Hides the spinner after an async call
     */
    private void unlockScreen() {
    	// Besides undoing lockScreen, this reveals the refine and pagination buttons, so they
    	// appear once the first load has finished.
    	progressCircle.setVisibility(View.GONE);
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) { 
    		listViewCars.setAlpha(1f);
    	}
    	
        if (refineButton != null) {
        	refineButton.setVisibility(View.VISIBLE);
        }

    	nextResultPageButton.setVisibility(View.VISIBLE);
        if (previousResultPageButton != null) {
        	previousResultPageButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Builds the sort options as ascending and descending pairs for price, year, mileage and deal,
     * with ids 1 to 6, then 9 and 10. Both entries of a pair share one label. An entry is checked
     * when its sort key in resultParams equals the matching ParamDefaults constant.
     */
    private List<GenericTO> getSortItems() {
    	List<GenericTO> list = new ArrayList<GenericTO>();
    	
    	GenericTO to = new GenericTO();
    	to.setDisplay(getResources().getString(R.string.price));
    	to.setId("1");
    	if (resultParams.containsKey("sortPrice") && resultParams.get("sortPrice").equals(ParamDefaults.PRICE_ASC)) {
        	to.setChecked(true);
    	}
    	list.add(to);
    	
    	GenericTO to2 = new GenericTO();
    	to2.setDisplay(getResources().getString(R.string.price));
    	to2.setId("2");
    	if (resultParams.containsKey("sortPrice") && resultParams.get("sortPrice").equals(ParamDefaults.PRICE_DESC)) {
        	to2.setChecked(true);
    	}
    	list.add(to2);
    	
    	GenericTO to3 = new GenericTO();
    	to3.setDisplay(getResources().getString(R.string.year));
    	to3.setId("3");
    	if (resultParams.containsKey("sortYear") && resultParams.get("sortYear").equals(ParamDefaults.YEAR_ASC)) {
        	to3.setChecked(true);
    	}
    	list.add(to3);
    	
    	GenericTO to4 = new GenericTO();
    	to4.setDisplay(getResources().getString(R.string.year));
    	to4.setId("4");
    	if (resultParams.containsKey("sortYear") && resultParams.get("sortYear").equals(ParamDefaults.YEAR_DESC)) {
        	to4.setChecked(true);
    	}
    	list.add(to4);
    	
    	GenericTO to5 = new GenericTO();
    	to5.setDisplay(getResources().getString(R.string.mileage));
    	to5.setId("5");
    	if (resultParams.containsKey("sortMileage") && resultParams.get("sortMileage").equals(ParamDefaults.MILEAGE_ASC)) {
        	to5.setChecked(true);
    	}
    	list.add(to5);

    	GenericTO to6 = new GenericTO();
    	to6.setDisplay(getResources().getString(R.string.mileage));
    	to6.setId("6");
    	if (resultParams.containsKey("sortMileage") && resultParams.get("sortMileage").equals(ParamDefaults.MILEAGE_DESC)) {
        	to6.setChecked(true);
    	}
    	list.add(to6);
    	
    	GenericTO to9 = new GenericTO();
    	to9.setDisplay(getResources().getString(R.string.deal));
    	to9.setId("9");
    	if (resultParams.containsKey("sortDeal") && resultParams.get("sortDeal").equals(ParamDefaults.DEAL_ASC)) {
        	to9.setChecked(true);
    	}
    	list.add(to9);
    	
    	GenericTO to10 = new GenericTO();
    	to10.setDisplay(getResources().getString(R.string.deal));
    	to10.setId("10");
    	if (resultParams.containsKey("sortDeal") && resultParams.get("sortDeal").equals(ParamDefaults.DEAL_DESC)) {
        	to10.setChecked(true);
    	}
    	list.add(to10);
    	
		return list;
    }

    @Override
    public void onResume()
    {
    	super.onResume();
        // Refreshes the rows on return, for example from DetailActivity, and registers this
        // fragment's RESULT feature listeners; onPause removes the same key.
        adapterResutList.notifyDataSetChanged();
        indexActivity.setFeatureListeners(FeatureHolder.LISTENER_KEY.RESULT);
        Log.d("Custom", "IndexActivity::ResultsFragment::onResume()");
    }

    @Override
    public void onPause()
    {
    	super.onPause();
    	indexActivity.unsetFeatureListeners(FeatureHolder.LISTENER_KEY.RESULT);
        Log.d("Custom", "IndexActivity::ResultsFragment::onPause()");
    }
    
    /**
     * Loads a banner into the bottom ad view, found through the activity rather than the list,
     * with an AdRequest that lists two test devices.
     */
    public void addAdMobBottom()
    {
        AdView adMob = (AdView) getActivity().findViewById(R.id.adViewResult);
        AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
        .addTestDevice("3451D2813694FBDA0CB13447D48CA168")
        .build();
        adMob.loadAd(adRequest);
    }
    
    public void addAdMobTop()
    {
        // Same request as addAdMobBottom, but for the top banner; it is called when the header is
        // added.
        AdView adMob = (AdView) getActivity().findViewById(R.id.adViewResultTop);
        AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
        .addTestDevice("3451D2813694FBDA0CB13447D48CA168")
        .build();
        adMob.loadAd(adRequest);
    }

    
    public void addResultsFooter()
    {
        // The footer is inflated with resultList for layout params only and added as the list's
        // last row. Its buttons are then found through resultList.
        RelativeLayout resultsFooter = (RelativeLayout) self.getActivity().getLayoutInflater().inflate(R.layout.results_footer,	resultList, false);
        resultList.addFooterView(resultsFooter);
        
        // The refine and previous buttons are assigned only if the footer contains them, which is
        // why the rest of the class null-checks them.
        if (resultList.findViewById(R.id.refineButton) != null) {
        	refineButton = resultList.findViewById(R.id.refineButton);
        }
        if (resultList.findViewById(R.id.previousResultPageButton) != null) {
        	previousResultPageButton = resultList.findViewById(R.id.previousResultPageButton);    	
        }
    	nextResultPageButton = resultList.findViewById(R.id.nextResultPageButton);
    	
    	addAdMobBottom();
    }

}
