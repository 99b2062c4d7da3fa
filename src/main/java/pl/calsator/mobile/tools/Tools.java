/*
 * Static helpers that read assets, read and flip preference flags, and query device services.
 * Asset folder and file names are kept as constants; listFiles lists an asset folder and
 * getXmlPullParserFromAsset opens an asset as a namespace-aware UTF-8 pull parser of the kind the
 * XMLParser methods consume. Preference getters read keys from the default SharedPreferences with
 * a default per key, and the change methods flip a boolean and return whether the commit
 * succeeded. The rest report connectivity, return the last network location and open an installed
 * app or its store page.
 */
package pl.calsator.mobile.tools;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Tools {

    /**
     * Folder names inside the assets directory.
     */
    public static final String LESSONS_FOLDER = "lessons";
    public static final String TABLES_FOLDER = "tables";
    public static final String VERBS_FOLDER = "verbs";
    public static final String GRAMMAR_FOLDER = "grammar";

    /**
     * Names of XML asset files.
     */
    public static final String CONTEST_FILE = "contest.xml";
    public static final String LESSONS_LIST_FILE = "lessons.xml";
    public static final String TABLES_LIST_FILE = "tables.xml";
    public static final String VERBS_LIST_FILE = "verbs.xml";
    public static final String GRAMMAR_LIST_FILE = "grammar.xml";
    public static final String RATE_APP_FILE = "rate.xml";

    public static boolean isConnected(Activity activity) {
        final ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        // A network that is still connecting also counts as connected; no active network yields
        // false.
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    /**
     * Returns the asset names under lessons, or null if listing fails.
     */
    public static String[] getLessonsFiles(Context context){
        return listFiles(context, LESSONS_FOLDER);
    }

    private static String[] listFiles(Context context, String path){
        AssetManager assetManager = context.getResources().getAssets();
        String[] list = null;
        try {
            list = assetManager.list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On IOException the trace is printed and null is returned, so callers must handle a null
        // array.
        return list;
    }

    public static XmlPullParser getXmlPullParserFromAsset(Context context, String path) throws XmlPullParserException, IOException {


        AssetManager assetManager = null;
        InputStream inputStream = null;

        assetManager = context.getResources().getAssets();
        // The stream is not closed here because the returned parser reads from it as events are
        // pulled.
        inputStream = assetManager.open(path);


        XmlPullParserFactory parserFactory;
        parserFactory = XmlPullParserFactory.newInstance();
        // With namespace awareness on, unprefixed attributes are found by getAttributeValue with a
        // null namespace, as the XMLParser methods look them up.
        parserFactory.setNamespaceAware(true);

        XmlPullParser parser = parserFactory.newPullParser();
        parser.setInput(inputStream, "UTF-8");
        return parser;
    }

    public static boolean openAppIncrement(Context context){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int oldValue = prefs.getInt("open_app_counter", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("open_app_counter", (oldValue+1));
        // commit writes synchronously and returns whether the new count was stored; the read and
        // the write are separate steps.
        return editor.commit();

    }

    public static int openAppCounter(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("open_app_counter", 0);
    }

    /**
     * Both overloads read the same wotd_show key and default to true.
     */
    public static Boolean showWordOfTheDay(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return prefs.getBoolean("wotd_show", true);
    }

    public static Boolean showWordOfTheDay(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("wotd_show", true);
    }

    public static String getWordOfTheDayCategory(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("wotd_category", "ALL");
    }

    public static Pair<Integer, Integer> getWordOfTheDayTime(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Expects an H:MM style value; 10:00 gives the pair (10, 0), while a value without a colon
        // or with non-numeric parts throws.
        String hour = prefs.getString("wotd_hour", "10:00");
        String[] splitted = hour.split(":");
        return new Pair<>(Integer.parseInt(splitted[0]), Integer.parseInt(splitted[1]));
    }

    public static Boolean showTraslation(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return prefs.getBoolean("translation_check", false);
    }

    public static Boolean showPronunciation(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return prefs.getBoolean("show_pronunciation", true);
    }

    /**
     * Reads the random_only_unknown key, default false.
     */
    public static Boolean showKnownWords(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return prefs.getBoolean("random_only_unknown", false);
    }



    /**
     * Reads the test_only_unknown key, default false.
     */
    public static Boolean showTestKnownWords(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("test_only_unknown", false);
    }

    public static Boolean showStartDialog(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return prefs.getBoolean("show_start_dialog", true);
    }

    public static Boolean showRateDialog(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return prefs.getBoolean("show_rate_dialog", true);
    }

    public static Boolean showDictionaryHelp(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return prefs.getBoolean("show_dictionary_help", true);
    }

    /**
     * Shares the change_words key with changeNative, so it reports the state that changeNative
     * flips.
     */
    public static Boolean nativeShow(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return prefs.getBoolean("change_words", true);
    }

    /**
     * Flips change_words, where a missing key counts as true and so becomes false; the result is
     * the commit status, not the new value.
     */
    public static Boolean changeNative(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        Boolean change = prefs.getBoolean("change_words", true);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("change_words", !change);
        return editor.commit();
    }

    public static Boolean getDictionaryLang(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return prefs.getBoolean("change_lang", false);
    }

    /**
     * Same flip pattern on change_lang, where a missing key counts as false and so becomes true.
     */
    public static Boolean changeDictionaryLang(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        Boolean change = prefs.getBoolean("change_lang", false);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("change_lang", !change);
        return editor.commit();
    }

    public static Boolean showLessonsCategories(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return prefs.getBoolean("lessons_categories", false);
    }

    /**
     * Same flip pattern on lessons_categories, where a missing key counts as false and so becomes
     * true.
     */
    public static Boolean changeLessonsCategories(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        Boolean change = prefs.getBoolean("lessons_categories", false);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("lessons_categories", !change);
        return editor.commit();
    }

    /**
     * Returns null when the service is missing, when coarse location permission is not granted, or
     * when the network provider has no last fix.
     */
    public static Location getLastKnownLocation(Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location l = null;

        if (lm != null) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }

        return l;
    }

    public static void openAppIfInstalled(Context context,String packageName){

        try {
            // Throws NameNotFoundException when the package is not installed, which sends control
            // to the store fallback.
            context.getPackageManager().getApplicationInfo(packageName , 0);
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));

        } catch (PackageManager.NameNotFoundException e) {

            try {
                // A market: link opens a store app; if no activity handles it, the web details
                // page for the same package is opened instead.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }

    }
}
