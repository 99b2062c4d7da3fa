/*
 * Hosts every learning section as a fragment in one container, below a toolbar with a navigation
 * drawer and a banner ad. onCreate builds the drawer list and then picks the first fragment: a
 * class named in the FragmentName extra, else the MENU_INDEX section; on recreation it reuses the
 * saved position and leaves in place the fragment the manager restored. Drawer taps and the
 * MENU_INDEX value both go through selectItem, which maps a position onto MainMenu.values(), logs
 * an analytics event and passes a new fragment to onItemSelected. A drawer tap also sets
 * backToMainMenu, so Back then relaunches MainMenuActivity in a cleared task. Text-to-speech is
 * set up in onCreate, receives activity results and is shut down in onDestroy.
 */
package pl.calsator.mobile.learning.app;

import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.InvocationTargetException;

import pl.calsator.mobile.adapters.RecyclerViewAdapter;
import pl.calsator.mobile.ads.MetaDataModel;
import pl.calsator.mobile.ads.CalsatorAds;
import pl.calsator.mobile.callbacks.FragmentCallback;
import pl.calsator.mobile.dialog.fragments.AboutDialogFragment;
import pl.calsator.mobile.dialog.fragments.RateAppDialogFragment;
import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.fragments.BlankFragment;
import pl.calsator.mobile.fragments.DictionaryFragment;
import pl.calsator.mobile.fragments.GrammarTabsFragment;
import pl.calsator.mobile.fragments.HelpFragment;
import pl.calsator.mobile.fragments.LessonsCategoriesFragment;
import pl.calsator.mobile.fragments.LessonsLevelsFragment;
import pl.calsator.mobile.fragments.NavigationDrawerFragment;
import pl.calsator.mobile.fragments.RandomWordFragment;
import pl.calsator.mobile.fragments.TablesTabsFragment;
import pl.calsator.mobile.fragments.TestFragment;
import pl.calsator.mobile.fragments.VerbsFragment;
import pl.calsator.mobile.models.MenuListModel;
import pl.calsator.mobile.tasks.LoadIntent;
import pl.calsator.mobile.tools.TTSManager;
import pl.calsator.mobile.tools.Tools;
import pl.calsator.portal.fragments.MenuFragment;

public class BaseActivity extends AppCompatActivity implements FragmentCallback {

    /**
     * Extra key for a fully qualified Fragment class name; when the launching intent carries it,
     * startWithFragment builds that class instead of a menu section.
     */
    public static String FragmentObjectTag = "FragmentName";
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    ActionBarDrawerToggle mDrawerToggle;
    DrawerLayout Drawer;

    private Toolbar toolbar;
    private CharSequence mTitle;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Starts false, so Back from a section opened straight from the main menu does only the
     * default handling; setBackToMainMenu(true) after a drawer pick makes Back relaunch MainMenuActivity.
     */
    private boolean backToMainMenu = false;
    private InterstitialAd interstitial;
    /**
     * Ad taken from CalsatorAds in onCreate; it can be null, and showFullScreenAd checks for that
     * before showing it.
     */
    private MetaDataModel calsatorAd;
    /**
     * Position in MainMenu.values(); it is written to the saved state so the same section is
     * reselected after recreation.
     */
    private int mCurrentSelectedPosition = 0;
    private FirebaseAnalytics mFirebaseAnalytics;
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_lessons);

        Location location = Tools.getLastKnownLocation(this);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        if (location != null) {
            adRequestBuilder.setLocation(location);
        }

        final AdView adView = (AdView) findViewById(R.id.adView);
        // The banner becomes visible only after an ad loads and is set to GONE on failure, so a
        // failed load leaves no empty space in the layout.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });

        // The interstitial starts loading here so it may be ready by the time showFullScreenAd or
        // displayInterstitial is called.
        this.interstitial = new InterstitialAd(this);
        this.interstitial.setAdUnitId(getString(R.string.ad_unit_id_fullscreen));
        AdRequest ad = adRequestBuilder.build();
        this.interstitial.loadAd(ad);

        calsatorAd = CalsatorAds.getAd(BaseActivity.this);

        adView.loadAd(ad);

        // Integer.valueOf parses the rate_when string resource, and the int comparison unboxes it;
        // if rate_when is "5", the dialog appears only on the launch where openAppCounter returns
        // exactly 5. A resource that is not numeric throws NumberFormatException.
        if (Tools.showRateDialog(this) && Tools.openAppCounter(this) == Integer.valueOf(getResources().getString(R.string.rate_when))) {
            FragmentManager fm = getSupportFragmentManager();
            RateAppDialogFragment cl = new RateAppDialogFragment();
            cl.show(fm, "fragment_rate_dialog");
        }

        // Paired with TTSManager.shutdown in onDestroy and with the result forwarding in
        // onActivityResult.
        TTSManager.configure(BaseActivity.this);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        // Kept in a field so that restoreActionBar can apply the title again after the toolbar is
        // reattached.
        mTitle = getTitle();
        getSupportActionBar().setTitle(mTitle);


        mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        mRecyclerView.setHasFixedSize(true);
        final Resources resources = getResources();

        // The order of this array must match MainMenu.values(), because selectItem uses the
        // clicked position directly as an index into that enum; each entry also gets a boolean
        // resource flag passed to the adapter.
        MenuListModel[] menu = new MenuListModel[]{
                new MenuListModel(getString(R.string.menu_dictionary), R.drawable.book, resources.getBoolean(R.bool.menu_dictionary)),
                new MenuListModel(getString(R.string.menu_lessons), R.drawable.board, resources.getBoolean(R.bool.menu_lessons)),
                new MenuListModel(getString(R.string.menu_mylessons), R.drawable.teacher, resources.getBoolean(R.bool.menu_my_lessons)),
                new MenuListModel(getString(R.string.menu_random), R.drawable.back, resources.getBoolean(R.bool.menu_random_word)),
                new MenuListModel(getString(R.string.menu_test), R.drawable.test, resources.getBoolean(R.bool.menu_test)),
                new MenuListModel(getString(R.string.menu_grammar), R.drawable.cool, resources.getBoolean(R.bool.menu_grammar)),
                new MenuListModel(getString(R.string.menu_tabs), R.drawable.table, resources.getBoolean(R.bool.menu_curiosities)),
                new MenuListModel(getString(R.string.menu_vocab), R.drawable.chart, resources.getBoolean(R.bool.menu_verbs)),
                new MenuListModel(getString(R.string.menu_phrasebook), R.drawable.phrasebook, resources.getBoolean(R.bool.menu_phrasebook)),
                new MenuListModel(getString(R.string.menu_faq), R.drawable.help, resources.getBoolean(R.bool.menu_help))
        };
        mAdapter = new RecyclerViewAdapter(menu);
        mAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // false makes onItemSelected replace the fragment; setBackToMainMenu(true) then routes
                // the next Back press to a fresh main menu.
                selectItem(position,false);
                setBackToMainMenu(true);
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        Drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's navigation icon; the two overrides only delegate to
        // super.
        mDrawerToggle = new ActionBarDrawerToggle(this, Drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

            }
        };

        Drawer.setDrawerListener(mDrawerToggle);
        // Brings the toggle icon in line with whether the drawer is currently open or closed.
        mDrawerToggle.syncState();

        // getExtras() is null when the intent has no extras, and the resulting exception is
        // swallowed; getInt returns 0 for a missing key. Either way the position stays 0.
        try {
            mCurrentSelectedPosition = getIntent().getExtras().getInt("MENU_INDEX");
        } catch (Exception e) {
        }

        if (savedInstanceState == null) {
            if (getIntent().hasExtra(FragmentObjectTag)) {
                // FragmentName takes precedence. For example, the main menu's Continue button
                // sends WordPagerFragment's name together with the BLANK index, so
                // WordPagerFragment fills the container while the BLANK index is kept as the
                // position to save.
                startWithFragment(getIntent().getExtras().getString(FragmentObjectTag));
            } else {

                selectItem(mCurrentSelectedPosition,false);

            }
        } else {
            // Passing true lets selectItem log and close the drawer without replacing anything,
            // because the FragmentManager has already restored the previous fragment; replacing it
            // here would discard that restored fragment's state.
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);

            selectItem(mCurrentSelectedPosition,true);
        }
    }

    /**
     * Reattaches the toolbar as the support action bar, applies mTitle and resyncs the drawer
     * icon; callers use it after the toolbar or title has been changed elsewhere.
     */
    public void restoreActionBar() {
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(mTitle);
        mDrawerToggle.syncState();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Stores the title first so that any later restoreActionBar call keeps it.
     */
    public void updateTitle(String title) {
        mTitle = title;
        restoreActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * About and settings are checked first; only other items go to the drawer toggle, which
     * handles the home icon, and anything left goes to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_about) {
            FragmentManager fm = getSupportFragmentManager();
            AboutDialogFragment cl = new AboutDialogFragment();
            cl.show(fm, "fragment_about_dialog");
            return true;
        }

        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }

        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Every section change goes through here; it closes the drawer, logs a "menu_item" event named
     * after the enum constant and creates the section's fragment.
     */
    private void selectItem(int position,boolean isFromState) {
        mCurrentSelectedPosition = position;

        if (Drawer != null) {
            Drawer.closeDrawer(mRecyclerView);
        }

        // position must lie within MainMenu.values() or this throws
        // ArrayIndexOutOfBoundsException; for example, 0 selects the first constant.
        MainMenu menu = MainMenu.values()[position];
        Bundle firebaseBundle = new Bundle();
        firebaseBundle.putString("fragment_name", menu.toString());
        this.mFirebaseAnalytics.logEvent("menu_item", firebaseBundle);

        switch (menu) {
            case DICTIONARY:
                this.onItemSelected(new DictionaryFragment(),isFromState);
                break;
            case HELP:
                this.onItemSelected(new HelpFragment(),isFromState);
                break;
            case LESSONS:
                // Tools.showLessonsCategories decides whether lessons open grouped by category or
                // by level.
                this.onItemSelected(!Tools.showLessonsCategories(this) ? new LessonsLevelsFragment() :
                        new LessonsCategoriesFragment(),isFromState);
                break;
            case MYLESSONS:
                this.onItemSelected(new MenuFragment(),isFromState);
                break;
            case RANDOM:
                this.onItemSelected(new RandomWordFragment(),isFromState);
                break;
            case GRAMMAR:
                this.onItemSelected(new GrammarTabsFragment(),isFromState);
                break;
            case TAB:
                this.onItemSelected(new TablesTabsFragment(),isFromState);
                break;
            case TEST:
                this.onItemSelected(new TestFragment(),isFromState);
                break;
            case VOCAB:
                this.onItemSelected(new VerbsFragment(),isFromState);
                break;
            // Opens another app by package name and leaves the current fragment unchanged, but
            // not again when the screen is recreated; constants not listed here fall through to a
            // BlankFragment.
            case PHRASEBOOK:
                if (!isFromState) {
                    Tools.openAppIfInstalled(this, getResources().getString(R.string.phrases_package_name));
                }
                break;
            default:
                this.onItemSelected(new BlankFragment(),isFromState);
                break;
        }
    }

    @Override
    public void onItemSelected(Fragment fragment, Boolean isFromState) {
        // When isFromState is true no transaction is made and the new fragment is simply
        // discarded.
        if(!isFromState) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // NEW_TASK together with CLEAR_TASK starts MainMenuActivity in a cleared task, so none of
        // the current back stack remains; super.onBackPressed still runs afterwards.
        if (backToMainMenu) {
            Intent myIntent = new Intent(BaseActivity.this, MainMenuActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            new LoadIntent(BaseActivity.this, myIntent).execute();
        }

        super.onBackPressed();
    }

    @Override
    public void setBackToMainMenu(boolean value) {
        backToMainMenu = value;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TTSManager.shutdown();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TTSManager.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when savedInstanceState is not null.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    /**
     * The named class needs a public no-argument constructor; each reflection failure only prints
     * a stack trace and leaves the container without a fragment.
     */
    private void startWithFragment(String fragmentName) {
        try {
            Fragment fragment = (Fragment) Class.forName(fragmentName).getConstructor().newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if the interstitial has not finished loading.
     */
    public void displayInterstitial() {
        if (this.interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * When online, Math.random() < 0.1 gives the house ad roughly a one-in-ten chance if one
     * exists; otherwise the interstitial is shown at once if it has loaded, else by a listener
     * when an onAdLoaded callback arrives. When offline, only the house ad can be shown.
     */
    public void showFullScreenAd() {
        if (Tools.isConnected(BaseActivity.this)) {
            if (calsatorAd != null && Math.random() < 0.1) {
                CalsatorAds.showAd(BaseActivity.this, calsatorAd);
            } else {
                this.interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        displayInterstitial();
                    }
                });
                displayInterstitial();
            }
        } else {
            if (calsatorAd != null) {
                CalsatorAds.showAd(BaseActivity.this, calsatorAd);
            }
        }
    }
}
