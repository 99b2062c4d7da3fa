/*
 * Builds the portal's endpoint URLs once, when the class is first loaded, by reading a base URL
 * and a path suffix for each endpoint from the app's string resources and joining them.
 * CreateSession posts to LOGIN_URL, and HttpRequest takes any of these strings as its target.
 */
package pl.calsator.portal.http;

import android.content.res.Resources;

import pl.calsator.mobile.learning.app.LearningApplication;
import pl.calsator.mobile.learning.app.R;

public class Api {
    /**
     * Resolved during static initialization. If LearningApplication.getContext() has no context
     * yet, the first access to any constant fails with a class initialization error.
     */
    private static Resources res = LearningApplication.getContext().getResources();

    /**
     * Every other constant is this base followed by a suffix, joined by plain string
     * concatenation. Any separator between the two must therefore already be in one of the two
     * resource strings.
     */
    public final static String API_URL = res.getString(R.string.portal_api_url);
    /**
     * Target of the credential POST in CreateSession.
     */
    public final static String LOGIN_URL = API_URL + res.getString(R.string.portal_api_login);
    public final static String SIGNUP_URL = API_URL + res.getString(R.string.portal_api_signup);
    public final static String WORDS_LIST_URL = API_URL + res.getString(R.string.portal_api_wordlist);
    public final static String DEL_WORD_URL = API_URL + res.getString(R.string.portal_api_delword);
    public final static String MOD_WORD_URL = API_URL + res.getString(R.string.portal_api_modword);
    public final static String ADD_WORD_URL = API_URL + res.getString(R.string.portal_api_addword);
    public final static String LESSONS_LIST_URL = API_URL + res.getString(R.string.portal_api_lessonslist);
    public final static String DEL_LESSON_URL = API_URL + res.getString(R.string.portal_api_dellesson);
    public final static String ADD_LESSON_ULR = API_URL + res.getString(R.string.portal_api_addlesson);
    public final static String LESSONS_WORDS_URL = API_URL + res.getString(R.string.portal_api_lessonswords);
    public final static String AUTOCOMPLETE_WORDS_LIST = API_URL + res.getString(R.string.portal_api_autocompletewords);
    public final static String GET_MEANING = API_URL + res.getString(R.string.portal_api_getmeanig);
    public final static String RANDOM_WORDS = API_URL + res.getString(R.string.portal_api_randomwords);

    // notes
    public final static String ADD_NOTE = API_URL + res.getString(R.string.portal_api_addnote);
    public final static String GET_NOTES = API_URL + res.getString(R.string.portal_api_getnotes);
    public final static String GET_NOTE = API_URL + res.getString(R.string.portal_api_getnote);
    public final static String DEL_NOTE = API_URL + res.getString(R.string.portal_api_delnote);
    public final static String UPDATE_NOTE = API_URL + res.getString(R.string.portal_api_updatenote);

    // stats
    public final static String STATS_COUNT = API_URL + res.getString(R.string.portal_api_statscount);
    /**
     * Each constant is computed once and stays fixed for the life of the process. A change in
     * resources, such as a new configuration, does not rebuild it.
     */
    public final static String STATS_COUNT_KNOWNS = API_URL + res.getString(R.string.portal_api_statscount_knows);
    public final static String STATS_TIME = API_URL + res.getString(R.string.portal_api_statstime);
    public final static String STATS_LAST_TEST = API_URL + res.getString(R.string.portal_api_statslasttest);
    public final static String STATS_SET = API_URL + res.getString(R.string.portal_api_statsset);

    //login providers
    public final static String FB_LOGIN = API_URL + res.getString(R.string.portal_api_fblogin);

}
