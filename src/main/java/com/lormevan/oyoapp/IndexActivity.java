/*
 * Hosts the car search, results and settings screens as fragments in three containers. Tablets
 * show search and results side by side, and phones show one screen at a time. Back presses go
 * through a replaceable callback. On creation it loads the stored features and asks the server for
 * its configuration, which can force or suggest an app update; it then downloads icon sets that
 * fill in body types and the country button. On resume it picks a screen from deep-link flags,
 * intent extras or a Branch link session, and it also runs a feedback dialog that sends its form
 * in the background.
 */
package com.lormevan.oyoapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.navigation.NavigationView;
import com.lormevan.connector.IconDownloadHelper;
import com.lormevan.connector.ServiceConnector;
import com.lormevan.connector.ServiceResponse;
import com.lormevan.data.CarAdTO;
import com.lormevan.data.GenericTO;
import com.lormevan.extended.ConnectionExceptionHandler;
import com.lormevan.extended.ConnectionExceptionHandlerInterface;
import com.lormevan.oyoapp.fragments.ResultsFragment;
import com.lormevan.oyoapp.fragments.SearchFragment;
import com.lormevan.oyoapp.fragments.SettingsFragment;
import com.lormevan.utils.AppParams;
import com.lormevan.utils.Country;
import com.lormevan.utils.FeatureHolder;
import com.lormevan.utils.Helper;
import com.lormevan.utils.IconSetHelper;
import com.lormevan.utils.QuickSearch;
import com.lormevan.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three fragments are created lazily and reused across screen switches, so each show or remove
 * method works on the same instances. The visible toolbar buttons are set explicitly by each
 * screen method and are not derived from the fragments.
 */
public class IndexActivity extends OOYYOActivity {
    /**
     * When null, back falls through to the system default; setDefaultOnBackPressed, showResults
     * and setOnBackPressed replace it.
     */
    private OnBackPressedCallback onBackPressedCallback;
    /**
     * Lets anonymous listeners and async tasks pass this activity as a Context or call it without
     * writing IndexActivity.this.
     */
    IndexActivity self;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    NavigationView navigationView;
    private TextView title;
    private QuickSearch quickSearch;
    private SearchFragment searchFragment;
    private ResultsFragment resultsFragment;
    private SettingsFragment settingsFragment;
    private ImageButton shareButton;
    private ImageButton resetButton;
    private ImageButton smallLogo;
    private ImageButton sortButton;
    private ImageButton filterButton;
    private ImageButton layoutToggleButton;
    private LinearLayout backHolder;
    private Intent shareIntent;
    /**
     * Filled only through setCountries; until then setCountryInfo returns without touching the
     * country button.
     */
    private List<GenericTO> countries;
    /**
     * Kept in a field because Picasso holds targets weakly, so a target held only by a local could
     * be collected before its bitmap arrives.
     */
    Target target;
    /**
     * Progress dialog shown while icon sets download; it is dismissed in
     * DownloadAsset.onPostExecute, onPause and onDestroy.
     */
    private AlertDialog iconsetAlertDialog;
    /**
     * Created on the background thread of DownloadAsset and used again by its onPostExecute to
     * swap listeners.
     */
    private IconDownloadHelper idh;
    /**
     * Set by either listener when an icon set arrives, and read in onPostExecute so that sets
     * finished before the UI listener was attached are still applied.
     */
    private boolean bodytypesDownloaded = false;
    private boolean flagsDownloaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("Custom", "IndexActivity::onCreate()");
        setContentView(R.layout.activity_index);
        // Runs right after the layout is inflated and before any view is looked up below.
        super.onContentViewSet();

        self = this;

        toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer);
        navigationView = findViewById(R.id.navigation_view);
        title = findViewById(R.id.title);
        shareButton = findViewById(R.id.shareButton);
        smallLogo = findViewById(R.id.logo);
        resetButton = findViewById(R.id.resetButton);
        sortButton = findViewById(R.id.sort);
        filterButton = findViewById(R.id.filter);
        layoutToggleButton = findViewById(R.id.layoutToggle);
        backHolder = findViewById(R.id.back_holder);

        // Reads shareIntent at click time, so whatever the field holds then is shared.
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.share(self, shareIntent);
            }
        });

        // This lets main-thread network work through the thread policy.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Crash reporting is set up before the stored features and parameters are loaded below.
        Fabric.with(this, new Crashlytics());

        // The three stores live in the FeatureHolder singleton and are loaded with this activity
        // as their Context on each creation.
        FeatureHolder.getInstance().getHistory().load(self);
        FeatureHolder.getInstance().getFavorites().load(self);
        FeatureHolder.getInstance().getComparedCars().load(self);

        initNavigationDrawer(navigationView, drawerLayout, toolbar);

        // initParams is an inherited flag; when set, the AppParams singleton is filled from
        // preferences before QuickSearch is built and the configuration check starts.
        if (initParams) {
            AppParams.getInstance().initParams(oyoPrefs);
        }

        quickSearch = new QuickSearch(this);

        // Starts the configuration request chain: CheckConf, then, unless a forced update stops
        // it, DownloadAsset.
        checkConf();

        // The drawer opens on every creation, so with the default callback the first back press
        // only closes it.
        drawerLayout.openDrawer(Gravity.START);
    }

    @Override
    public void onBackPressed() {
        // Every back press goes to the installed callback when one exists; the activity's own
        // default runs only when the field is null.
        if (onBackPressedCallback != null) {
            onBackPressedCallback.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * With the default callback, a first back press closes an open left drawer; otherwise it
     * starts the home screen instead of finishing, so this activity is not destroyed by back.
     */
    public void setDefaultOnBackPressed() {
        onBackPressedCallback = new OnBackPressedCallback() {
            @Override
            public void onBackPressed() {
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        };
    }

    /**
     * Runs the plain back step, then scrolls the search form to the top when a search fragment
     * exists.
     */
    public void onBackFromResults(boolean removeResults) {
        onBackFromResults();

        if (searchFragment != null)
            searchFragment.scrollToTop();
    }

    /**
     * Takes one step per press. An open drawer is only closed; a results page above 1 goes to the
     * previous page; page 1 returns to the phone search layout. Example: on page 3, two presses
     * reach page 1 and the third shows search again.
     */
    public void onBackFromResults() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            // resultsFragment must exist here; showResults, which installs the callback that calls
            // this, creates it first.
            if (resultsFragment.getPageNumber() > 1) {
                resultsFragment.paginatePrevious();
            } else {
                removeResultsFragment();

                smallLogo.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                resetButton.setVisibility(View.VISIBLE);

                sortButton.setVisibility(View.GONE);
                filterButton.setVisibility(View.GONE);
                layoutToggleButton.setVisibility(View.GONE);
                backHolder.setVisibility(View.GONE);

                // Restores the phone search layout, with search shown and the results container
                // hidden, matching the phone branch of showSearch.
                findViewById(R.id.fragment_container_1).setVisibility(View.VISIBLE);
                findViewById(R.id.fragment_container_2).setVisibility(View.GONE);

                // From now on back closes the drawer or goes home instead of stepping through
                // results.
                setDefaultOnBackPressed();
            }
        }
    }

    /**
     * Replaces the current callback; passing null restores the activity's default back behaviour.
     */
    public void setOnBackPressed(OnBackPressedCallback onBackPressedCallback) {
        this.onBackPressedCallback = onBackPressedCallback;
    }

    /**
     * Chooses the screen on each resume, in this order: a pending language change opens settings;
     * a result deep link opens search; a detail deep link fetches the car; a showSearch or
     * showSettings extra opens that screen; otherwise search is shown with a Branch check.
     */
    protected void onResumeFragments() {
        super.onResumeFragments();

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        Log.d("Custom", "IndexActivity::onResumeFragments()");

        if (Helper.data.containsKey("languageChanged")) {
            // The marker is removed before settings open, so a later resume takes the normal path.
            Helper.data.remove("languageChanged");
            showSettings();
        } else {
            if (deepLinkResult) {
                // Each deep-link flag is cleared before use so it acts only on one resume.
                deepLinkResult = false;

                if(!isTablet) {
                    // On phones a fresh SearchFragment replaces any earlier one, with a listener
                    // that opens results once its quick search starts.
                    searchFragment = new SearchFragment();
                    searchFragment.addListener(new SearchFragment.SearchFragmentListener() {
                        public void onQSStarted() {
                            Log.d("Custom", "SHOW RESULTS: \n");
                            showResults();
                        }
                    });
                }

                // Shows search without a Branch check, so this listener is the only one the new
                // phone fragment gets here.
                showSearch();
            } else if (deepLinkDetail) {
                deepLinkDetail = false;

                // The car is fetched in the background with the params set by the deep link.
                new GetCar().execute(AppParams.getInstance().getParams());
            } else {
                Log.d("Custom", "No DL without branch.io");

                Boolean showSearch = getIntent().getBooleanExtra("showSearch", false);
                Boolean showSettings = getIntent().getBooleanExtra("showSettings", false);

                if (showSearch) {
                    // The extra is consumed by writing false back, so returning to the activity
                    // later does not reopen the same screen.
                    getIntent().putExtra("showSearch", false);
                    showSearch();
                } else if (showSettings) {
                    getIntent().putExtra("showSettings", false);
                    showSettings();
                } else {
                    Log.d("Custom", "Check branch");


                    if(isTablet) {
                        showSearch(true);
                    } else {
                        Log.d("Custom", "Fragment 1 visible:  " + (findViewById(R.id.fragment_container_1).getVisibility() != View.GONE));
                        // On phones only showResults hides container 1, so a hidden container
                        // means results are on screen and are left as they are.
                        if(findViewById(R.id.fragment_container_1).getVisibility() != View.GONE) {
                            showSearch(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the car of a detail deep link once it has arrived. The response data must be a
     * CarAdTO; a failed fetch opens nothing.
     */
    private class GetCar extends AsyncTask<Object, Integer, ServiceResponse<CarAdTO>> {
        @Override
        protected ServiceResponse<CarAdTO> doInBackground(Object... params) {
            // params[0] must be the Map<String, String> of request parameters; execute is called
            // with AppParams' current map.
            return ServiceConnector.getInstance().getCar((Map<String, String>) params[0]);
        }

        protected void onPostExecute(ServiceResponse<CarAdTO> serviceResponse) {
            if (serviceResponse.isSuccess()) {
                Intent intent = new Intent(self, DetailActivity.class);
                // The car object from the response is handed to DetailActivity under the extra key
                // "carAd".
                intent.putExtra("carAd", serviceResponse.getData());
                startActivity(intent);
            }
        }
    }

    /**
     * Opens a Branch session for the intent's data. If the link names an active country, it builds
     * request parameters from the link and preferences, stores them in AppParams and sends the
     * search fragment's default request.
     */
    private void checkBranch() {
        Log.d("Custom", "IndexActivity::checkBranch()");
        Branch branch = Branch.getInstance(getApplicationContext());
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                // When Branch reports an error only its message is logged; no screen changes.
                if (error == null) {
                    try {
                        if (referringParams.has("idCountry")) {
                            String idCountry = referringParams.getString("idCountry");
                            // The id stays a string in the parameters and is parsed only to check
                            // whether the country is active.
                            int countryId = Integer.parseInt(idCountry);

                            if (Country.isCountryActive(countryId)) {
                                Log.d("Custom", "Country is active");
                                Map<String, String> params = new HashMap<>();
                                params.put("idCountry", idCountry);
                                // The link's country is also saved to preferences, so it outlasts
                                // this session.
                                oyoPrefs.setCountry(idCountry);

                                // idModel is read only when idMake is present. Example: {idCountry
                                // "5", idMake "12", idModel "40"} gives idCountry=5, idMake=12 and
                                // idModel=40; without idMake the model is ignored.
                                if (referringParams.has("idMake")) {
                                    params.put("idMake", referringParams.getString("idMake"));

                                    if (referringParams.has("idModel")) {
                                        params.put("idModel", referringParams.getString("idModel"));
                                    }
                                }

                                // Language and currency always come from preferences, never from
                                // the link.
                                params.put("idLanguage", oyoPrefs.getLanguage());
                                params.put("idCurrency", oyoPrefs.getCurrency());
                                AppParams.getInstance().setParams(params);

                                // Replaces the QuickSearch built in onCreate now that AppParams
                                // holds the link's parameters; getQuickSearch returns this new one
                                // from here on.
                                quickSearch = new QuickSearch(self);

                                // The listeners are cleared first, including the one that called
                                // checkBranch. The link is then applied once, and starting the
                                // search opens results (on tablets, refreshes them beside the form).
                                searchFragment.clearListeners();
                                searchFragment.addListener(new SearchFragment.SearchFragmentListener() {
                                    public void onQSStarted() {
                                        showResults();
                                    }
                                });

                                searchFragment.sendDefaultRequest();
                            } else {
                                Log.d("Custom", "Country is not active. " + countryId);
                            }
                        }
                    } catch (JSONException e) {

                    }
                } else {
                    // Branch failures are only logged at info level.
                    Log.i("Branch.io", error.getMessage());
                }
            }
        }, getIntent().getData(), self);
    }

    public void showSearch() {
        showSearch(false);
    }

    /**
     * With checkBranch true, a Branch session starts when the search fragment reports its quick
     * search start. Tablets fill containers 1 and 2 and show every toolbar button; phones show
     * search alone and hide the results buttons.
     */
    public void showSearch(final boolean checkBranch) {
        Log.d("Custom", "IndexActivity::showSearch()");

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        // Reused once created, so a later call shows the same fragment instance.
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
        }

        if(isTablet) {
            if (resultsFragment == null) {
                resultsFragment = new ResultsFragment();
            }

            // The listener of an earlier call is replaced, not kept beside this one.
            searchFragment.clearListeners();
            // On tablets a quick search start only refreshes the results header, counts and
            // pagination; showResults is not involved.
            searchFragment.addListener(new SearchFragment.SearchFragmentListener() {
                public void onQSStarted() {
                    if (resultsFragment != null) {
                        resultsFragment.setCountData();
                        resultsFragment.updateResultsHeader();
                        resultsFragment.updateHasMoreResults();
                        resultsFragment.updatePaginationVisibility();
                    }

                    // When the link has an active country, checkBranch clears these listeners, so
                    // this call is not repeated on later quick searches.
                    if (checkBranch) {
                        checkBranch();
                    }
                }
            });

            // Tablets show settings in container 3, so leaving settings hides it and removes that
            // fragment.
            findViewById(R.id.fragment_container_3).setVisibility(View.GONE);

            removeSettingsFragment();

            // On tablets a reset or a country change re-queries the results shown beside the form.
            searchFragment.setOnQSCallback(new SearchFragment.OnQSCallback() {
                public void onReset() {
                    refreshResults();
                }

                public void onCountryChanged() {
                    refreshResults();
                }
            });

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Both fragments go in one transaction, so search and results appear together.
            fragmentTransaction.replace(R.id.fragment_container_1, searchFragment);
            fragmentTransaction.replace(R.id.fragment_container_2, resultsFragment);
            fragmentTransaction.commit();

            title.setText(getResources().getText(R.string.search));

            findViewById(R.id.fragment_container_1).setVisibility(View.VISIBLE);
            findViewById(R.id.fragment_container_2).setVisibility(View.VISIBLE);

            // On tablets search and results share one screen, so back never steps through result
            // pages here.
            setDefaultOnBackPressed();

            smallLogo.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.VISIBLE);

            sortButton.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.VISIBLE);
            layoutToggleButton.setVisibility(View.VISIBLE);
            backHolder.setVisibility(View.VISIBLE);
        } else {
            Log.d("Custom", "> mobile size");
            Log.d("Custom", "> checkBranch: " + checkBranch);

            if (checkBranch) {
                // On phones existing listeners are kept and this call only adds one more.
                searchFragment.addListener(new SearchFragment.SearchFragmentListener() {
                    public void onQSStarted() {
                        checkBranch();
                    }
                });
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container_1, searchFragment);
            fragmentTransaction.commit();

            title.setText(getResources().getText(R.string.search));

            // On phones the results fragment is removed while its container is hidden; showResults
            // puts it back.
            removeResultsFragment();

            findViewById(R.id.fragment_container_1).setVisibility(View.VISIBLE);
            findViewById(R.id.fragment_container_2).setVisibility(View.GONE);

            setDefaultOnBackPressed();

            smallLogo.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.VISIBLE);

            sortButton.setVisibility(View.GONE);
            filterButton.setVisibility(View.GONE);
            layoutToggleButton.setVisibility(View.GONE);
            backHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only once a results fragment exists. It rebuilds the request parameters, count and flag
     * first, then locks the screen and fetches.
     */
    public void refreshResults() {
        if (resultsFragment != null) {
            resultsFragment.createResultsParams();
            resultsFragment.setCountData();
            resultsFragment.setCountryFlag();
            resultsFragment.lockScreen();
            resultsFragment.getResults();
        }
    }

    /**
     * Tablets already show results beside the form, so only a refresh runs. Phones swap the
     * containers, switch the toolbar and route back through onBackFromResults.
     */
    public void showResults() {
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        if (isTablet) {
            refreshResults();
        } else {
            findViewById(R.id.fragment_container_1).setVisibility(View.GONE);

            if (resultsFragment == null) {
                resultsFragment = new ResultsFragment();
            }

            // The same ResultsFragment instance is put back into container 2 each time.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_2, resultsFragment).commit();

            findViewById(R.id.fragment_container_2).setVisibility(View.VISIBLE);

            setOnBackPressed(new OnBackPressedCallback() {
               @Override
                public void onBackPressed() {
                   // Back from results steps back through pages first; see onBackFromResults.
                   onBackFromResults();
               }
            });

            smallLogo.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            resetButton.setVisibility(View.GONE);

            sortButton.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.VISIBLE);
            layoutToggleButton.setVisibility(View.VISIBLE);
            backHolder.setVisibility(View.VISIBLE);

            // Closes the drawer, which onCreate leaves open, so results are not covered.
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Each remove method is a no-op for a fragment that was never created; commit applies the
     * removal asynchronously.
     */
    public void removeSearchFragment() {
        if (searchFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(searchFragment).commit();
        }
    }

    public void removeResultsFragment() {
        if (resultsFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(resultsFragment).commit();
        }
    }

    public void removeSettingsFragment() {
        if (settingsFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(settingsFragment).commit();
        }
    }

    /**
     * Tablets put settings in container 3, hide the other two containers and remove search and
     * results. Phones put settings in container 1 and remove results. Both hide reset and all
     * results buttons.
     */
    public void showSettings() {
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        if(isTablet) {
            if (settingsFragment == null) {
                settingsFragment = new SettingsFragment();
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container_3, settingsFragment);
            fragmentTransaction.commit();

            findViewById(R.id.fragment_container_1).setVisibility(View.GONE);
            findViewById(R.id.fragment_container_2).setVisibility(View.GONE);
            findViewById(R.id.fragment_container_3).setVisibility(View.VISIBLE);

            title.setText(getResources().getText(R.string.settings));

            removeResultsFragment();
            // Removing search on tablets means showSearch must re-add it, which its replace does.
            removeSearchFragment();

            setDefaultOnBackPressed();

        } else {
            if (settingsFragment == null) {
                settingsFragment = new SettingsFragment();
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container_1, settingsFragment);

            fragmentTransaction.commit();
            // Hidden here and made visible again at the end of this branch, so it ends visible
            // with settings in it.
            findViewById(R.id.fragment_container_1).setVisibility(View.GONE);
            findViewById(R.id.fragment_container_2).setVisibility(View.GONE);

            title.setText(getResources().getText(R.string.settings));
            title.setVisibility(View.VISIBLE);

            smallLogo.setVisibility(View.VISIBLE);

            removeResultsFragment();
            findViewById(R.id.fragment_container_1).setVisibility(View.VISIBLE);

            setDefaultOnBackPressed();
        }

        resetButton.setVisibility(View.GONE);

        sortButton.setVisibility(View.GONE);
        filterButton.setVisibility(View.GONE);
        layoutToggleButton.setVisibility(View.GONE);
        backHolder.setVisibility(View.GONE);
    }

    /**
     * Returns the current instance; checkBranch may replace it, so a reference taken earlier can
     * be the old one.
     */
    public QuickSearch getQuickSearch() {
        return quickSearch;
    }

    /**
     * ConnectionExceptionHandler gets the inherited connAlertDialog and decides when doAction
     * runs; only doAction starts the configuration request.
     */
    public void checkConf() {
        ConnectionExceptionHandler connectionExceptionHandler = new ConnectionExceptionHandler();
        connectionExceptionHandler.execute(self, connAlertDialog, new ConnectionExceptionHandlerInterface() {
            public void doAction() {
                new CheckConf().execute();
            }
        });
    }

    /**
     * Compares the installed version code with two server minimums. Example with min_supported 145
     * and min_recommended 155: code 140 gets the forced dialog, 150 the optional one, and 160 goes
     * straight to the icon download. A failed response does nothing.
     */
    private class CheckConf extends AsyncTask<Object, Integer, ServiceResponse<Map<String, Object>>> {
        @Override
        protected ServiceResponse<Map<String, Object>> doInBackground(Object... params) {
            return ServiceConnector.getInstance().getConf();
        }

        protected void onPostExecute(final ServiceResponse<Map<String, Object>> serviceResponse) {
            if (serviceResponse.isSuccess()) {
                final Map<String, Object> data = serviceResponse.getData();

                // version code of this build, compared with the server's minimum versions; 150
                // stays only if the package can't be read
                int versionCode = 150;
                try {
                    versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {}

                // Both map values must be Integer objects, because the cast unboxes them.
                if (versionCode < (int)data.get("min_supported_version")) {
                    // Stored features are cleared before the forced dialog; this branch never
                    // downloads icon sets.
                    FeatureHolder.getInstance().clearAll(self);

                    // The dialog can't be cancelled, so the user must choose between the store
                    // page and ending the process.
                    new AlertDialog.Builder(self)
                            .setCancelable(false)
                            .setTitle(R.string.attention)
                            .setMessage(R.string.update_app_req_long)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // Opens this package's page through the market URI scheme.
                                    intent.setData(Uri.parse("market://details?id=com.lormevan.oyoapp"));
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Ends this app's own process directly.
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }).show();
                } else if (versionCode < (int)data.get("min_recommended_version")) {
                    new AlertDialog.Builder(self)
                            .setTitle(R.string.attention)
                            .setMessage(R.string.update_app_opt_long)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("market://details?id=com.lormevan.oyoapp"));
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                // Declining the optional update continues as in the up-to-date
                                // case, except that this dialog's alpha is not lowered.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    iconsetAlertDialog = new AlertDialog.Builder(self).create();
                                    iconsetAlertDialog.setCancelable(false);
                                    iconsetAlertDialog.setMessage("Downloading data...");
                                    WindowManager.LayoutParams params = iconsetAlertDialog.getWindow().getAttributes();
                                    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

                                    // Skips showing when the activity is finishing, since its
                                    // window may already be gone; the download still starts.
                                    if (!isFinishing()) {
                                        iconsetAlertDialog.show();
                                    }

                                    // DownloadAsset reads the "iconset" array from this
                                    // configuration map.
                                    new DownloadAsset().execute(data);
                                }
                            }).show();
                } else {
                    iconsetAlertDialog = new AlertDialog.Builder(self).create();
                    iconsetAlertDialog.setCancelable(false);
                    iconsetAlertDialog.setMessage("Downloading data...");
                    WindowManager.LayoutParams params = iconsetAlertDialog.getWindow().getAttributes();
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    // Makes the progress dialog half transparent.
                    params.alpha = 0.5f;
                    if(!isFinishing()) {
                        iconsetAlertDialog.show();
                    }
                    new DownloadAsset().execute(data);
                }
            }
        }
    }

    /**
     * Two listener phases. In the background a listener only records which icon sets arrived. In
     * onPostExecute it is replaced by one that updates the UI, and the recorded flags apply sets
     * that finished earlier. Example: body types done in the background lead to notifyBodytypes at
     * once, and flags arriving later update the country button through the new listener.
     */
    private class DownloadAsset extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            Map<String, Object> data = (Map<String, Object>)params[0];

            // Stored in the field so onPostExecute can swap listeners on the same helper.
            idh = new IconDownloadHelper(self.getApplicationContext());
            idh.addListener(new IconDownloadHelper.IDHListener() {
                public void onIconsetDownloaded(String iconset) {
                    switch (iconset) {
                        case "bodytype":
                            bodytypesDownloaded = true;
                            break;
                        case "flag_round":
                            flagsDownloaded = true;
                            break;
                    }
                }
            });

            try {
                // A JSONException is swallowed, so onPostExecute still runs and dismisses the
                // dialog.
                idh.processPayload((JSONArray)data.get("iconset"));
            } catch (JSONException e) {}

            return null;
        }

        protected void onPostExecute(final Object o) {
            // When finishing, it returns before touching views; onPause and onDestroy dismiss the
            // dialog instead.
            if (isFinishing()) return;

            // Cleared first so the flag-only listener does not stay beside the UI listener.
            idh.clearListeners();
            idh.addListener(new IconDownloadHelper.IDHListener() {
                public void onIconsetDownloaded(String iconset) {
                    switch (iconset) {
                        case "bodytype":
                            if (searchFragment != null) {
                                searchFragment.notifyBodytypes();
                            }
                            bodytypesDownloaded = true;
                            break;
                        case "flag_round":
                            // The country button may be absent from the current screen; then only
                            // the flag is recorded.
                            Button buttonCountry = findViewById(R.id.countryButton);
                            if (buttonCountry != null) {
                                setCountryInfo(buttonCountry);
                            }
                            flagsDownloaded = true;
                            break;
                    }
                }
            });

            // Applies sets that were recorded before the UI listener was attached.
            if (bodytypesDownloaded) {
                if (searchFragment != null) {
                    searchFragment.notifyBodytypes();
                }
            }

            if (flagsDownloaded) {
                Button buttonCountry = findViewById(R.id.countryButton);
                if (buttonCountry != null) {
                    setCountryInfo(buttonCountry);
                }
            }

            // Dismissed whether or not every set has arrived; later ones still reach the UI
            // through the listener.
            dismissIconsetDownloadDialog();
        }
    }

    /**
     * Refreshes the country button once countries are known; it does nothing until setCountries
     * has given a list.
     */
    public void notifyCountriesLoaded() {
        Button buttonCountry = findViewById(R.id.countryButton);
        if (buttonCountry != null) {
            setCountryInfo(buttonCountry);
        }
    }

    private void dismissIconsetDownloadDialog() {
        try {
            // Errors from dismissing are only printed, so the lifecycle callbacks that call this
            // continue.
            if (iconsetAlertDialog != null && iconsetAlertDialog.isShowing()) {
                iconsetAlertDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the entry whose id equals AppParams' idCountry and labels the button "display
     * (count)", for example "Name (1234)". Its round flag then loads on the left and a dropdown
     * arrow on the right. A missing list or country leaves the button unchanged.
     */
    public void setCountryInfo(final Button buttonCountry) {
        if (countries == null) return;

        String selectedId = AppParams.getInstance().getParams().get("idCountry");
        GenericTO selectedTO = null;
        for (GenericTO to : countries) {
            // equals is called on each entry's id, so a null selected id simply matches nothing.
            if (to.getId().equals(selectedId)) {
                selectedTO = to;
                break;
            }
        }

        if (selectedTO == null) return;

        // Looked up by name at run time; getIdentifier returns 0 when no such drawable exists.
        final int resId = getResources().getIdentifier("ic_navigation_arrow_drop_down", "drawable", getPackageName());
        final Drawable drawableDropdown = ResourcesCompat.getDrawable(getResources(), resId, null);
        buttonCountry.setText(selectedTO.getDisplay() + " (" + selectedTO.getDisplayCount() + ")");
        // A new target replaces the field, so only the latest load stays strongly referenced.
        target = new Target() {
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                buttonCountry.setCompoundDrawablesWithIntrinsicBounds(drawable, null, drawableDropdown, null);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {}
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {}
        };
        // The country's id selects the icon within the flag_round set.
        IconSetHelper.getInstance().setLeftDrawable(buttonCountry, "flag_round", selectedTO.getId(), target);
    }

    /**
     * One method, called for each back press while installed.
     */
    public interface OnBackPressedCallback {
        public void onBackPressed();
    }

    public List<GenericTO> getCountries() {
        return countries;
    }

    /**
     * These hold the views of the current feedback dialog. Each showFeedbackDialog overwrites
     * them, and SendFeedback uses them.
     */
    private EditText feedbackTextName;
    private EditText feedbackTextEmail;
    private EditText feedbackTextMessage;
    private RelativeLayout dialogProgressSpinner;
    private ImageButton feedbackBtnCancel;
    private ImageButton feedbackBtnReset;
    private Button feedbackBtnSend;
    private Dialog feedbackDialog;
    /**
     * True while feedback is sending; the dialog's key listener then swallows back.
     */
    boolean feedbackDialogLocked = false;

    public void setCountries(List<GenericTO> countries) {
        this.countries = countries;
    }

    public ImageButton getShareButton() {
        return shareButton;
    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog so it does not outlive the activity's window.
        dismissIconsetDownloadDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Also dismissed on pause, so a backgrounded activity leaves no download dialog behind.
        dismissIconsetDownloadDialog();
        super.onPause();
    }

    /**
     * Builds a new dialog on each call. An empty name becomes a placeholder, an empty email a
     * placeholder address, and a non-empty email must pass validation. The message must not be
     * empty. Invalid fields turn red, and a valid form is locked and sent.
     */
    public void showFeedbackDialog() {
        // Tablets get the floating dialog theme.
        int theme = (getResources().getBoolean(R.bool.isTablet)) ? R.style.CustomDialogThemeFloat : R.style.CustomDialogTheme;
        feedbackDialog = new Dialog(self, theme);

        LayoutInflater li = getLayoutInflater();
        final View dialogFeedbackView = li.inflate(R.layout.dialog_feedback, null);

        feedbackTextName = dialogFeedbackView.findViewById(R.id.feedbackNameInput);
        feedbackTextEmail = dialogFeedbackView.findViewById(R.id.feedbackEmailInput);
        feedbackTextMessage = dialogFeedbackView.findViewById(R.id.feedbackMessageInput);
        dialogProgressSpinner = dialogFeedbackView.findViewById(R.id.feedbackProgressCircle);
        feedbackBtnCancel = dialogFeedbackView.findViewById(R.id.dialogCancel);
        feedbackBtnReset = dialogFeedbackView.findViewById(R.id.dialogReset);
        feedbackBtnSend = dialogFeedbackView.findViewById(R.id.feedbackSendButton);

        feedbackBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedbackDialog.cancel();
            }
        });

        feedbackBtnReset.setVisibility(View.VISIBLE);
        feedbackBtnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedbackTextName.setText("");
                feedbackTextEmail.setText("");
                feedbackTextMessage.setText("");
            }
        });

        // Touching a field clears its red highlight; returning false lets the EditText still
        // handle the touch for focus and cursor.
        feedbackTextName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                feedbackTextName.setBackgroundColor(ContextCompat.getColor(self, R.color.grey_050));

                return false;
            }
        });

        feedbackTextEmail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                feedbackTextEmail.setBackgroundColor(ContextCompat.getColor(self, R.color.grey_050));

                return false;
            }
        });

        feedbackTextMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                feedbackTextMessage.setBackgroundColor(ContextCompat.getColor(self, R.color.grey_050));

                return false;
            }
        });

        feedbackBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = feedbackTextName.getText().toString().trim();

                // The name never blocks sending; an empty one is replaced.
                if (name.isEmpty()) {
                    name = "OOYYO ANONYMOUS";
                } else {
                    feedbackTextName.setBackgroundColor(ContextCompat.getColor(self, R.color.grey_050));
                }

                String email = feedbackTextEmail.getText().toString().trim();
                boolean isValidEmail = true;

                // An empty email is allowed; only a non-empty invalid one blocks sending.
                if (email.isEmpty()) {
                    email = "unknown@unknown";
                } else {
                    if (Utils.isValidEmailAddress(email)) {
                        feedbackTextEmail.setBackgroundColor(ContextCompat.getColor(self, R.color.grey_050));
                    } else {
                        feedbackTextEmail.setBackgroundColor(ContextCompat.getColor(self, R.color.red_050));
                        isValidEmail = false;
                    }
                }

                String message = feedbackTextMessage.getText().toString().trim();
                boolean isValidMessage = true;

                if (message.isEmpty()) {
                    feedbackTextMessage.setBackgroundColor(ContextCompat.getColor(self, R.color.red_050));
                    isValidMessage = false;
                } else {
                    feedbackTextMessage.setBackgroundColor(ContextCompat.getColor(self, R.color.grey_050));
                }

                // Only email and message can block. Example: empty name, empty email and message
                // "Hi" sends "OOYYO ANONYMOUS", "unknown@unknown", "Hi".
                if (isValidEmail && isValidMessage) {
                    // Every control is disabled and back is swallowed until
                    // SendFeedback.onPostExecute unlocks them.
                    feedbackDialogLocked = true;
                    feedbackBtnCancel.setEnabled(false);
                    feedbackBtnReset.setEnabled(false);
                    feedbackBtnSend.setEnabled(false);
                    feedbackTextName.setEnabled(false);
                    feedbackTextEmail.setEnabled(false);
                    feedbackTextMessage.setEnabled(false);
                    dialogProgressSpinner.setVisibility(View.VISIBLE);
                    new SendFeedback().execute(name, email, message);
                }
            }
        });

        feedbackDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // True consumes back only while locked; otherwise the dialog handles back as
                // usual.
                return (keyCode == KeyEvent.KEYCODE_BACK && feedbackDialogLocked);
            }
        });

        ((TextView) dialogFeedbackView.findViewById(R.id.dialogTitle)).setText(R.string.feedback);

        feedbackDialog.setContentView(dialogFeedbackView);
        feedbackDialog.setCanceledOnTouchOutside(true);
        feedbackDialog.setTitle(R.string.feedback);
        feedbackDialog.show();
    }

    private class SendFeedback extends AsyncTask<Object, Integer, ServiceResponse<Boolean>> {
        /**
         * Parameters arrive in the order name, email, message, as passed to execute.
         */
        protected ServiceResponse<Boolean> doInBackground(Object... params) {
            String name = (String) params[0];
            String email = (String) params[1];
            String message = (String) params[2];
            return ServiceConnector.getInstance().sendFeedback(name, email, message);
        }

        protected void onPostExecute(final ServiceResponse<Boolean> sr) {
            // Unlocks first in every case, so the user can edit and resend; the dialog stays open.
            feedbackDialogLocked = false;
            feedbackBtnCancel.setEnabled(true);
            feedbackBtnReset.setEnabled(true);
            feedbackBtnSend.setEnabled(true);
            feedbackTextName.setEnabled(true);
            feedbackTextEmail.setEnabled(true);
            feedbackTextMessage.setEnabled(true);

            dialogProgressSpinner.setVisibility(View.GONE);

            // A successful request whose data is false shows the generic error instead of the
            // thanks text.
            if (sr.isSuccess()) {
                String txt = getString(R.string.thank_you_feedback);
                if (!sr.getData()) {
                    txt = getString(R.string.error_generic_message);
                }
                // The text is set after creation, and the toast is centred on screen.
                Toast toast = Toast.makeText(self, "", Toast.LENGTH_SHORT);
                toast.setText(txt);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // Signal 503 opens the service-unavailable screen; other failures only unlock the
                // form.
                if (sr.getSignal() == 503) {
                    Utils.showServiceUnavailableActivity(self);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the base class and logs; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("Custom", "IndexActivity::onActivityResult()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("Custom", "IndexActivity::onNewIntent()");

        if (intent != null) {
            // Replaces the stored intent so that getIntent in onResumeFragments sees the new link
            // and extras; a null intent is ignored.
            this.setIntent(intent);
            super.handleDeepLinking();
        }
    }

    @Override
    protected void onStart() {
        // Only forwards to the base class and logs, as onResume does.
        super.onStart();
        Log.d("Custom", "IndexActivity::onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Custom", "IndexActivity::onResume()");
    }
}
