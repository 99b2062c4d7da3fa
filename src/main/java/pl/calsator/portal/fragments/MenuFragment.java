/*
 * Main portal menu: wires buttons to open each section, checks login state, and refreshes the
 * local copy of the portal dictionary. Each section button starts BaseActivity with a fragment
 * class name, and help opens a web page. Facebook users get a token tracker that trades each new
 * token for a portal session. A stale portal flag is cleared when no account exists, and with
 * neither login the authentication screen is launched and this activity finished. The word list is
 * then fetched without dialogs and written to the database.
 */
package pl.calsator.portal.fragments;

import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;

import org.springframework.http.HttpMethod;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.TableItemModel;
import pl.calsator.mobile.tasks.LoadIntent;
import pl.calsator.mobile.view.MenuButton;
import pl.calsator.portal.activities.AuthenticationMethodsActivity;
import pl.calsator.portal.http.Api;
import pl.calsator.portal.http.HttpRequest;
import pl.calsator.portal.json.Session;
import pl.calsator.portal.json.Word;
import pl.calsator.portal.tools.Tools;

public class MenuFragment extends Fragment {

    /**
     * Started only when the Facebook login flag is set; stopped in onDestroy.
     */
    private AccessTokenTracker accessTokenTracker;
    /**
     * Receives the activity results forwarded from onActivityResult.
     */
    private CallbackManager callbackManager;

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_portal_menu, container, false);

        callbackManager = CallbackManager.Factory.create();

        AccountManager.get(getActivity());

        MenuButton wordsButton = (MenuButton) view.findViewById(R.id.WordsButton);
        MenuButton lessonsButton = (MenuButton) view.findViewById(R.id.LessonsButton);
        MenuButton notesButton = (MenuButton) view.findViewById(R.id.NotesButton);
        MenuButton testsButton = (MenuButton) view.findViewById(R.id.TestButton);
        MenuButton statsButton = (MenuButton) view.findViewById(R.id.StatsButton);
        MenuButton helpButton = (MenuButton) view.findViewById(R.id.HelpButton);

        addClickListener(wordsButton, WordsFragment.class.getName());
        addClickListener(lessonsButton, LessonsFragment.class.getName());
        addClickListener(notesButton, NotesFragment.class.getName());
        addClickListener(testsButton, TestFragment.class.getName());
        addClickListener(statsButton, StatsFragment.class.getName());

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_url)));
                startActivity(intent);
            }
        });


        // Only a warning; the rest of the setup still runs.
        if (!Tools.isConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.no_internet_cnnection, Toast.LENGTH_LONG).show();
        }

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // A null current token is ignored; only a non-null token is sent to the portal.
                if (currentAccessToken != null) {
                    fbLogin(currentAccessToken.getToken());
                }
            }
        };

        if (Tools.isFacebookLogin(getActivity())) {
            accessTokenTracker.startTracking();
        }

        // The flag is cleared when Tools.getAccount returns null, so the check below then treats
        // the portal as not logged in.
        if (Tools.isPortalLogin(getActivity())) {
            if (Tools.getAccount(getActivity()) == null)
                Tools.setPortalLogin(getActivity(), false);
        }

        Log.d("IS_FB", "" + Tools.isFacebookLogin(getActivity()));
        Log.d("IS_PORTAL", "" + Tools.isPortalLogin(getActivity()));

        // With both flags false, the authentication screen replaces this activity.
        if (!Tools.isFacebookLogin(getActivity()) && !Tools.isPortalLogin(getActivity())) {
            startActivity(new Intent(getActivity(), AuthenticationMethodsActivity.class));
            getActivity().finish();
        }

        getWords();

        return view;
    }

    /**
     * Shared by five buttons. className is the fragment name placed under
     * BaseActivity.FragmentObjectTag.
     */
    private void addClickListener(View button, final String className) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startIntent = new Intent(getActivity(), BaseActivity.class);
                startIntent.putExtra("MENU_INDEX", MainMenu.BLANK.getIndex());
                startIntent.putExtra(BaseActivity.FragmentObjectTag, className);
                LoadIntent loadIntent = new LoadIntent(getActivity(), startIntent);
                loadIntent.execute();
            }
        });
    }

    private void fbLogin(String fb_token) {
        // The Facebook token fills Api.FB_LOGIN through String.format.
        HttpRequest<Session> request = new HttpRequest<Session>(getActivity(), String.format(Api.FB_LOGIN, fb_token), HttpMethod.GET, Session.class) {
            @Override
            public void success(Session session) {
                Log.d("FB LOGIN", "session received");

                // The portal session token from the response is stored through Tools.setSession.
                Tools.setSession(activity, session.getToken());
            }

            @Override
            public void error(Session session) {

            }
        };
        request.execute();
    }

    private void getWords() {
        HttpRequest<Word[]> request = new HttpRequest<Word[]>(getActivity(), Api.WORDS_LIST_URL, HttpMethod.GET, Word[].class) {
            @Override
            public void success(Word[] words) {

                DBAdapter db = new DBAdapter(getActivity());
                db.open();

                // All rows are deleted and then reinserted, so the table mirrors the latest server
                // list; on error nothing is deleted and the old rows stay.
                db.delAllPortalWords();

                for (Word w : words) {
                    // Only each word's value and meaning are kept.
                    db.addPortalDictionaryWord(new TableItemModel(w.getValue(), w.getMeaning()));
                }
                db.close();
            }

            @Override
            public void error(Word[] words) {

            }
        };
        // Runs as a silent background refresh, with no progress or error dialog.
        request.showProgressDialog(false);
        request.setShowErrorDialog(false);
        request.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that Facebook SDK callbacks registered on callbackManager receive the
        // result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        accessTokenTracker.stopTracking();
    }

}
