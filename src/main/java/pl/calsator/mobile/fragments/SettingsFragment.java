/*
 * Builds the settings screen from the preferences XML resource and wires up the entries that need
 * more than a stored value: login or logout, the word-of-the-day time, the word-of-the-day
 * schedule and the category summary. On creation it decides whether the user is logged in and
 * relabels the login entry to match. It checks the Facebook profile when Facebook login is in use
 * and a stored account otherwise. That decision lives in a small holder object shared with the
 * click listener, and a profile tracker can change it later. Activity results are passed to a
 * Facebook callback manager, and the tracker is stopped when the fragment is destroyed.
 */
package pl.calsator.mobile.fragments;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.facebook.CallbackManager;
import com.facebook.Profile;
import com.facebook.ProfileTracker;

import pl.calsator.mobile.dialog.fragments.TimePickerFragment;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.services.WordOfTheDay;
import pl.calsator.mobile.tasks.LoadIntent;
import pl.calsator.portal.activities.AuthenticationMethodsActivity;
import pl.calsator.portal.dialogs.LogoutDialogFragment;
import pl.calsator.portal.tools.Tools;

public class SettingsFragment extends PreferenceFragment
{
    /**
     * These are preference keys. findPreference only finds an entry when its key equals the
     * android:key given in the preferences XML resource.
     */
    public static final String WORD_CATEGORY = "wotd_category";
    public static final String WORD_OF_THE_DAY_HOUR = "wotd_hour";
    public static final String SHOW_WORD_OF_THE_DAY = "wotd_show";
    public static final String SHOW_NATIVE = "change_words";
    public static final String SHOW_PRON = "show_pronunciation";
    public static final String SHOW_TRANSLATION = "translation_check";
    public static final String SHOW_ONLY_UNKNOWN = "random_only_unknown";
    public static final String SHOW_TEST_ONLY_UNKNOWN = "test_only_unknown";
    public static final String CHANGE_DICTIONARY_LANG = "change_lang";
    public static final String SHOW_START_DIALOG = "show_start_dialog";
    public static final String SHOW_DICTIONARY_HELP = "show_dictionary_help";
    public static final String LESSONS_CATEGORIES = "lessons_categories";
    public static final String SHOW_RATE_DIALOG = "show_rate_dialog";
    public static final String OPEN_APP_COUNTER = "open_app_counter";
    public static final String FB_LOGIN = "facebook_login";
    public static final String PORTAL_LOGIN = "portal_login";
    public static final String PRIVATE_PREFERENCES = "private_prefs";
    public static final String SESSION_TOKEN = "session";

    /**
     * Receives the activity results forwarded from onActivityResult.
     */
    private CallbackManager callbackManager;
    /**
     * Created in onCreate and stopped in onDestroy. It reacts only to a new non-null profile, so a
     * logout seen by the tracker leaves the entry's labels as they are.
     */
    private ProfileTracker profileTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();

        addPreferencesFromResource(R.xml.preferences);
        final Preference portalLogin = findPreference(PORTAL_LOGIN);
        final Preference timePreference = findPreference("wotd_time");
        final CheckBoxPreference wordOfTheDayShow =  (CheckBoxPreference) findPreference(SettingsFragment.SHOW_WORD_OF_THE_DAY);
        final ListPreference categoryPreference = (ListPreference) findPreference(SettingsFragment.WORD_CATEGORY);
        // A mutable holder, so the anonymous listeners, which can only capture final locals, share
        // and update one login flag. It starts as false.
        final Login login = new Login();

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                if (currentProfile != null) {
                    portalLogin.setTitle(getString(R.string.pref_portal_logout_title));
                    portalLogin.setSummary(String.format(getString(R.string.pref_portal_logged), currentProfile.getName()));
                    login.isLogged = true;
                }

            }
        };

        // Only one source is consulted: the current Facebook profile when Facebook login is in
        // use, otherwise the account. With neither, the entry keeps its labels from the XML
        // resource.
        if(Tools.isFacebookLogin(getActivity()))
        {
            if(Profile.getCurrentProfile() != null)
            {
                portalLogin.setTitle(getString(R.string.pref_portal_logout_title));
                portalLogin.setSummary(String.format(getString(R.string.pref_portal_logged), Profile.getCurrentProfile().getName()));
                login.isLogged = true;
            }
        }
        else
        {
            Account account = Tools.getAccount(getActivity());

            if(account != null)
            {
                portalLogin.setTitle(getString(R.string.pref_portal_logout_title));
                portalLogin.setSummary(String.format(getString(R.string.pref_portal_logged), account.name));
                login.isLogged = true;
            }
        }

        portalLogin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
               // When logged in, this opens the logout dialog. Otherwise the authentication screen
               // is started through a LoadIntent task and this activity is finished.
               if(login.isLogged){
                    LogoutDialogFragment logoutDialogFragment = new LogoutDialogFragment();
                    logoutDialogFragment.show(getFragmentManager(), "logoutDialog");
                }
                else{
                    Intent i = new Intent(getActivity(), AuthenticationMethodsActivity.class);
                   LoadIntent loadIntent = new LoadIntent(getActivity(), i);
                   loadIntent.execute();
                   getActivity().finish();
                }
                return true;
            }
        });

        timePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The click only shows the time picker, and returning true marks it as handled.
                TimePickerFragment dialogFragment = new TimePickerFragment();
                dialogFragment.show(getFragmentManager(), "timePickerDialog");
                return true;
            }
        });

        wordOfTheDayShow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Cancels any scheduled word of the day first and schedules again only when the
                // box is checked. Switching off therefore leaves nothing scheduled, and switching
                // on starts from a fresh schedule. The checkbox has already toggled before this
                // listener runs, so isChecked gives the new state.
                WordOfTheDay wordService = new WordOfTheDay(getActivity());
                wordService.cancel();
                if (wordOfTheDayShow.isChecked())
                {
                    wordService.set();
                }

                // Returning false leaves the click marked as not handled.
                return false;
            }
        });

        // The summary shows the level name for the stored value. The change listener updates it
        // with the incoming value before that value is saved, and returning true accepts the
        // change.
        categoryPreference.setSummary(getLevelName(categoryPreference.getValue()));
        categoryPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(getLevelName(newValue.toString()));
                return true;
            }
        });
    }

    /**
     * Maps a stored level key to its display name through two parallel string arrays matched by
     * index. If str equals the third key, the loop breaks with i = 2 and the third level name is
     * returned. When no key matches, the loop runs out with i on the last index, so the last name
     * is returned.
     */
    private String getLevelName(String str)
    {
        String[] keys = getResources().getStringArray(R.array.LevelKeys);
        int i = -1;
        for(String key : keys) {
            i++;
            if(key.equals(str)) break;
        }
        return getResources().getStringArray(R.array.Level)[i];
    }

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Passes the result on so that it reaches any callbacks registered with the callback manager.
    callbackManager.onActivityResult(requestCode, resultCode, data);
}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops profile updates from reaching this fragment after it is destroyed.
        profileTracker.stopTracking();
    }

    private class Login{
        public Boolean isLogged;
        public Login(){
            isLogged = false;
        }
    }
}
