/*
 * Shows the start screen: a banner ad, learning progress read from the database, a word count on
 * the dictionary button and buttons that open BaseActivity on one section each. Each section
 * button logs an analytics event and passes its MainMenu index as the MENU_INDEX extra, which
 * BaseActivity reads to choose its fragment; Continue instead names WordPagerFragment and the
 * lesson to resume. Progress is reloaded in onResume, so returning from a lesson shows current
 * numbers. The start dialog appears at most once per process, through the static
 * LearningApplication.show_info_window flag, and is suppressed after recreation.
 */
package pl.calsator.mobile.learning.app;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;

import pl.calsator.mobile.ads.CalsatorAds;
import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.dialog.fragments.AboutDialogFragment;
import pl.calsator.mobile.dialog.fragments.ContestDialogFragment;
import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.fragments.WordPagerFragment;
import pl.calsator.mobile.models.KnowledgeModel;
import pl.calsator.mobile.tasks.LoadIntent;
import pl.calsator.mobile.tools.Tools;
import pl.calsator.mobile.view.MenuButton;

public class MainMenuActivity extends AppCompatActivity {
    private static final String TAG = "MainMenuActivity";
    /**
     * Request code passed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Must match the key BaseActivity reads in onCreate ("MENU_INDEX").
     */
    public static final String MAIN_MENU_INDEX = "MENU_INDEX";
    private Toolbar toolbar;
    private boolean showDialog;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned value is ignored; when the error cannot be resolved, finish() only
        // schedules the close, and the rest of onCreate still runs.
        checkPlayServices();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_main_menu);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);

        Location location = Tools.getLastKnownLocation(this);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        if (location != null) {
            adRequestBuilder.setLocation(location);
        }

        final AdView adView = (AdView) findViewById(R.id.adView);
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

        AdRequest adRequest = adRequestBuilder.build();
        adView.loadAd(adRequest);

        setKnowledgeInfo();

        // menuSetup replaces the Continue listener set by setKnowledgeInfo with a plain index-0
        // listener, because a View keeps only its last click listener. onResume runs after
        // onCreate and calls setKnowledgeInfo again, so the lesson-resuming listener is the one
        // active once the screen is shown.
        menuSetup();

        countAllWords();

        // Defaults to true on first creation; onSaveInstanceState always stores false, so
        // recreation never shows the dialog again.
        showDialog = true;
        if (savedInstanceState != null) {
            showDialog = savedInstanceState.getBoolean("ShowDialog");
        }

        // Clearing the static flag stops every later MainMenuActivity in the same process from
        // showing the dialog.
        if (Tools.showStartDialog(this) && showDialog && LearningApplication.show_info_window) {
            ContestDialogFragment newFragment = new ContestDialogFragment();
            newFragment.show(getSupportFragmentManager(), ContestDialogFragment.DIALOG_TAG);
            LearningApplication.show_info_window = false;
        }

        CalsatorAds tweebAds = new CalsatorAds(this);
        tweebAds.execute();

    }

    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();

        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Opens the database, reads the knowledge summary and closes it before touching views; km is
     * final because the Continue listener captures it. A percent of 42 is shown as "42%".
     */
    private void setKnowledgeInfo() {
        final TextView learningProgressText = (TextView) findViewById(R.id.learningProgressText);
        final TextView progressInfoText = (TextView) findViewById(R.id.progressInfoText);
        final TextView continueLearningSub = (TextView) findViewById(R.id.continueLearningSub);
        final Button continueButton = (Button) findViewById(R.id.ContinueButton);

        DBAdapter db = new DBAdapter(this);
        db.open();
        final KnowledgeModel km = db.getKnowledgeSum();
        db.close();

        learningProgressText.setText(km.getKnownLessonsPercent() + "%");
        // The level string is used as a string resource name; if no such resource exists,
        // getStringResourceByName returns the raw name.
        progressInfoText.setText(getString(R.string.progress_label, getStringResourceByName(km.getLevel())));
        continueLearningSub.setText(getString(R.string.continue_learning_subtabel,
                getStringResourceByName(km.getLevel()), km.getLessonName()));

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BaseActivity sees the FragmentName extra and builds WordPagerFragment by
                // reflection; the LESSON_ID and PAGE_TITLE extras travel with the intent, and the
                // BLANK index becomes BaseActivity's saved position.
                Intent myIntent = new Intent(v.getContext(), BaseActivity.class);
                myIntent.putExtra(BaseActivity.FragmentObjectTag, WordPagerFragment.class.getName());
                myIntent.putExtra(WordPagerFragment.LESSON_ID, km.getLessonId());
                myIntent.putExtra(WordPagerFragment.PAGE_TITLE, km.getLessonName());
                myIntent.putExtra(MAIN_MENU_INDEX, MainMenu.BLANK.getIndex());
                new LoadIntent(v.getContext(), myIntent).execute();
            }
        });
    }

    /**
     * getIdentifier returns 0 when there is no match, and getString(0) then throws; the catch
     * returns the name unchanged.
     */
    private String getStringResourceByName(String aString) {
        String packageName = getPackageName();
        String result;
        try {
            int resId = getResources().getIdentifier(aString, "string", packageName);
            result = getString(resId);
        } catch (Exception e) {
            result = aString;
        }
        return result;
    }

    /**
     * Opens the database only for the count, closes it, and puts the number into the dictionary
     * button's subtext.
     */
    private void countAllWords() {
        MenuButton dictButton = (MenuButton) findViewById(R.id.DictionaryButton);
        DBAdapter db = new DBAdapter(this);
        db.open();
        int count = db.countWords();
        db.close();
        dictButton.setSubText(getString(R.string.menu_subdictionary, Integer.toString(count)));
    }

    /**
     * The phrasebook button is wired separately because it launches another app by package name,
     * as BaseActivity does for PHRASEBOOK, instead of opening BaseActivity.
     */
    private void menuSetup() {
        addClickListener((Button) findViewById(R.id.ContinueButton), BaseActivity.class, 0);
        MenuButton dictionaryButton = (MenuButton) findViewById(R.id.DictionaryButton);
        MenuButton lessonButton = (MenuButton) findViewById(R.id.LessonsButton);
        MenuButton myLessonsButton = (MenuButton) findViewById(R.id.MyLessonsButton);
        MenuButton randomWordButton = (MenuButton) findViewById(R.id.RandomButton);
        MenuButton testButton = (MenuButton) findViewById(R.id.TestButton);
        MenuButton grammarButton = (MenuButton) findViewById(R.id.GrammarButton);
        MenuButton tableButton = (MenuButton) findViewById(R.id.TablesButton);
        MenuButton verbTableButton = (MenuButton) findViewById(R.id.VocabulariesButton);
        MenuButton phrasesBook = (MenuButton) findViewById(R.id.PhrasebookButton);
        MenuButton helpButton = (MenuButton) findViewById(R.id.HelpButton);
        addClickListener(dictionaryButton, BaseActivity.class, MainMenu.DICTIONARY.getIndex());
        addClickListener(lessonButton, BaseActivity.class, MainMenu.LESSONS.getIndex());
        addClickListener(myLessonsButton, BaseActivity.class, MainMenu.MYLESSONS.getIndex());
        addClickListener(randomWordButton, BaseActivity.class, MainMenu.RANDOM.getIndex());
        addClickListener(testButton, BaseActivity.class, MainMenu.TEST.getIndex());
        addClickListener(grammarButton, BaseActivity.class, MainMenu.GRAMMAR.getIndex());
        addClickListener(tableButton, BaseActivity.class, MainMenu.TAB.getIndex());
        addClickListener(verbTableButton, BaseActivity.class, MainMenu.VOCAB.getIndex());
        addClickListener(helpButton, BaseActivity.class, MainMenu.HELP.getIndex());
        phrasesBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.openAppIfInstalled(v.getContext(), getResources().getString(R.string.phrases_package_name));
            }
        });
    }

    /**
     * index is used both as a position in MainMenu.values() for the analytics name and as the
     * MENU_INDEX extra, so it must lie within that array.
     */
    private void addClickListener(View button, final Class<?> target, final int index) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle firebaseBundle = new Bundle();
                firebaseBundle.putString("fragment_name", MainMenu.values()[index].toString());
                mFirebaseAnalytics.logEvent("menu_item", firebaseBundle);
                Intent myIntent = new Intent(v.getContext(), target);
                myIntent.putExtra(MAIN_MENU_INDEX, index);
                new LoadIntent(v.getContext(), myIntent).execute();
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Always stores false so that a recreated activity skips the start dialog.
        savedInstanceState.putBoolean("ShowDialog", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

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

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Refreshes progress and the Continue target after the user returns from a lesson.
        super.onResume();
        setKnowledgeInfo();
    }
}
