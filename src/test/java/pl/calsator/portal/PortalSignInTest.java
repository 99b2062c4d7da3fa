/*
 * Runs portal sign-in, sign-up, fb login, logout and token renewal through the app's own screens,
 * while the PortalTestSession rule starts the portal server for each test and makes direct HTTP
 * calls to check what the server holds. AsyncTasks run inline, and their results reach the screens
 * on idle(). Robolectric's AccountManager calls no authenticator, so signIn and logIn start
 * LoginActivity with the authenticator's intent and finish the pending add-account request by
 * reflection. The SystemAccountManager shadow routes getAuthToken through the app's Authenticator
 * for the renewal test. Sign-in state is spread over the account with its password and full token,
 * the session from Tools, and the portal login flag.
 */
package pl.calsator.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.calsator.mobile.AppScreens.clickPreference;
import static pl.calsator.mobile.AppScreens.fromMainMenu;
import static pl.calsator.mobile.AppScreens.idle;
import static pl.calsator.mobile.AppScreens.next;
import static pl.calsator.mobile.AppScreens.started;
import static pl.calsator.portal.PortalTestSession.json;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.MainMenuActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.learning.app.SettingsActivity;
import pl.calsator.mobile.models.TableItemModel;
import pl.calsator.portal.activities.AuthenticationMethodsActivity;
import pl.calsator.portal.activities.SignOnActivity;
import pl.calsator.portal.authenticator.Authenticator;
import pl.calsator.portal.authenticator.LoginActivity;
import pl.calsator.portal.tools.Tools;

/**
 * Signing in to the portal, signing up, Facebook login and logout, run from the app's screens
 * against the stand-in portal server.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalSignInTest {

    /**
     * These credentials are registered on the server with portal.signUp before each sign-in that
     * uses them.
     */
    private static final String EMAIL = "ana@example.com";
    private static final String PASSWORD = "segredo";

    /**
     * JUnit needs the rule field to be public; each test gets a server started before it and
     * stopped after it.
     */
    @Rule
    public PortalTestSession portal = new PortalTestSession();

    @Before
    public void setUp() {
        // Background work runs at once; its results arrive when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void portalMenuOpensTheSignInChooserOrWhenSignedInCopiesTheUsersWordsIntoTheDictionary() {
        // Signed out, the portal menu entry finishes its screen and starts the sign-in chooser
        // instead.
        BaseActivity chooser = fromMainMenu(R.id.MyLessonsButton);
        assertTrue(chooser.isFinishing());
        assertNotNull(started(chooser, AuthenticationMethodsActivity.class, 1));

        portal.signUp(EMAIL, PASSWORD);
        // The word is posted to the server under the new session before the portal menu is opened.
        addWord(signIn(EMAIL, PASSWORD));
        BaseActivity menu = fromMainMenu(R.id.MyLessonsButton);

        assertFalse(menu.isFinishing());
        assertTrue(menu.findViewById(R.id.WordsButton).isShown());
        // Opening the portal menu while signed in copies the user's server words into the offline
        // dictionary, where the lookup then finds them.
        assertEquals("tęsknota", dictionaryMeaning(menu, "saudade"));
    }

    @Test
    public void emailLoginThroughTheChooserStoresTheAccountAndSessionAndARefusalKeepsTheScreenOpen() {
        portal.signUp(EMAIL, PASSWORD);
        // A wrong password leaves the login screen open with the server's refusal in a dialog, and
        // stores neither an account nor a session.
        LoginActivity refused = logIn(EMAIL, "wrong");
        assertFalse(refused.isFinishing());
        assertEquals("Nieprawidłowy e-mail lub hasło", dialogMessage());
        assertEquals(0, AccountManager.get(refused).getAccounts().length);
        assertNull(Tools.getSession(refused));

        Activity activity = signIn(EMAIL, PASSWORD);

        assertTrue(activity.isFinishing());
        Account account = Tools.getAccount(activity);
        AccountManager accountManager = AccountManager.get(activity);
        assertEquals(EMAIL, account.name);
        assertEquals(PASSWORD, accountManager.getPassword(account));
        String session = Tools.getSession(activity);
        // The session the app keeps and the account's full auth token are one and the same value.
        assertEquals(session, accountManager.peekAuthToken(account, "full"));
        assertTrue(Tools.isPortalLogin(activity));
        // A 200 answer shows the server accepts the stored session.
        assertEquals(200, wordsStatus(session));
    }

    @Test
    public void aFailedAddAccountFlowLeavesTheUserSignedOut() {
        AuthenticationMethodsActivity chooser =
                Robolectric.buildActivity(AuthenticationMethodsActivity.class).setup().get();
        chooser.findViewById(R.id.portal_login_button).performClick();
        // No authenticator answers here, so the pending request fails.
        ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.getStaticField(ShadowAccountManager.class, "pendingAddFuture"), "start");
        idle();

        // Unlike signIn, no authenticator was registered before the click, so the add-account
        // request fails and the portal login flag stays off.
        assertFalse(Tools.isPortalLogin(chooser));
    }

    @Test
    public void signUpMarksEveryBadFieldThenShowsARefusalAndAfterAGoodOneTheUserCanLogIn() {
        portal.signUp(EMAIL, PASSWORD);
        AuthenticationMethodsActivity chooser =
                Robolectric.buildActivity(AuthenticationMethodsActivity.class).setup().get();
        chooser.findViewById(R.id.SignupTextButton).performClick();
        SignOnActivity signOn = next(chooser, SignOnActivity.class);

        // Name blank, email without a full domain, padded password and terms unchecked: every
        // field except the last name should be flagged.
        fillSignUp(signOn, " ", "Silva", "ana@example", " 123 ", false);
        signOn.findViewById(R.id.SignUpButton).performClick();
        idle();
        assertEquals(signOn.getString(R.string.validator_name), error(signOn, R.id.NameText));
        assertNull(error(signOn, R.id.LastnameText));
        assertEquals(signOn.getString(R.string.validator_email), error(signOn, R.id.EmailText));
        assertEquals(signOn.getString(R.string.validator_pass), error(signOn, R.id.PasswordText));
        assertEquals(signOn.getString(R.string.validator_rules),
                ((CheckBox) signOn.findViewById(R.id.checkBox)).getError().toString());
        // Validation stops the request before it is sent, so the screen shows neither a dialog nor
        // a toast.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(signOn.isFinishing());

        // The fields are now valid, but the email is already registered, so the refusal comes from
        // the server as a dialog.
        fillSignUp(signOn, "Ana", "Silva", EMAIL, "1234", true);
        signOn.findViewById(R.id.SignUpButton).performClick();
        idle();
        assertEquals("Ten adres e-mail jest już zajęty", dialogMessage());
        assertFalse(signOn.isFinishing());

        // A new email succeeds: a toast, the screen closes, and logging in with the new
        // credentials then finishes the login screen, which shows the server stored the user.
        fillSignUp(signOn, "Ola", "Nowak", "ola@example.com", "1234", true);
        signOn.findViewById(R.id.SignUpButton).performClick();
        idle();
        assertEquals(signOn.getString(R.string.signup_success), ShadowToast.getTextOfLatestToast());
        assertTrue(signOn.isFinishing());
        assertTrue(logIn("ola@example.com", "1234").isFinishing());
    }

    @Test
    public void facebookLoginExchangesTheFacebookTokenForAPortalSession() {
        AuthenticationMethodsActivity chooser =
                Robolectric.buildActivity(AuthenticationMethodsActivity.class).setup().get();

        // After the click and idle, the chooser should finish with the fb login flag set and a
        // session the server accepts.
        chooser.findViewById(R.id.fb_login_button).performClick();
        idle();

        assertTrue(chooser.isFinishing());
        assertTrue(Tools.isFacebookLogin(chooser));
        assertEquals(200, wordsStatus(Tools.getSession(chooser)));
        // Once signed in this way, the portal menu entry no longer redirects to the chooser.
        assertFalse(fromMainMenu(R.id.MyLessonsButton).isFinishing());
    }

    @Test
    public void logoutFromSettingsClearsSessionAccountAndPortalWords() {
        portal.signUp(EMAIL, PASSWORD);
        addWord(signIn(EMAIL, PASSWORD));
        // Opening the portal menu first copies the word into the dictionary, so that the logout's
        // removal of it can be checked.
        fromMainMenu(R.id.MyLessonsButton);
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = next(main, SettingsActivity.class);

        // The portal_login preference asks for confirmation; the positive button carries out the
        // logout.
        clickPreference(settings, "portal_login");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertNull(Tools.getSession(settings));
        assertFalse(Tools.isPortalLogin(settings));
        assertEquals(0, AccountManager.get(settings).getAccounts().length);
        assertNull(dictionaryMeaning(settings, "saudade"));
        Intent restart = started(settings, MainMenuActivity.class, 1);
        // Logout restarts the main menu with FLAG_ACTIVITY_CLEAR_TASK, so no screen from the
        // signed-in state stays in the task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /**
     * SystemAccountManager replaces the default AccountManager shadow for this test only, so
     * getAuthToken reaches the Authenticator.
     */
    @Test
    @Config(shadows = SystemAccountManager.class)
    public void anExpiredTokenIsRenewedWithTheStoredPasswordAndTheRequestSucceeds() {
        portal.signUp(EMAIL, PASSWORD);
        Activity activity = signIn(EMAIL, PASSWORD);
        String expired = Tools.getSession(activity);
        addWord(activity);
        // The server now refuses the old session, so the next portal call has to renew it with the
        // stored password.
        portal.server.expireToken(expired);

        BaseActivity menu = fromMainMenu(R.id.MyLessonsButton);

        assertEquals("tęsknota", dictionaryMeaning(menu, "saudade"));
        String renewed = Tools.getSession(menu);
        // Renewal yields a different session and stores it both as the app's session and as the
        // account's full token.
        assertNotEquals(expired, renewed);
        assertEquals(renewed, AccountManager.get(menu).peekAuthToken(Tools.getAccount(menu), "full"));
        // The old token stays refused after renewal.
        assertEquals(401, wordsStatus(expired));
    }

    @Test
    public void authenticatorOpensTheLoginScreenOnlyWhenNoStoredPasswordWorks() {
        portal.signUp(EMAIL, PASSWORD);
        Context context = RuntimeEnvironment.getApplication();
        Account account = new Account(EMAIL, context.getString(R.string.auth_type));
        AccountManager accountManager = AccountManager.get(context);
        // The account starts without a password, so the authenticator can only answer with an
        // intent for the login screen.
        accountManager.addAccountExplicitly(account, null, null);
        Authenticator authenticator = new Authenticator(context);

        Intent noPassword = authenticator.getAuthToken(null, account, "full", null).getParcelable(AccountManager.KEY_INTENT);
        accountManager.setPassword(account, "wrong");
        // A stored password the server rejects also ends in an intent rather than a token.
        Intent refused = authenticator.getAuthToken(null, account, "full", null).getParcelable(AccountManager.KEY_INTENT);

        assertEquals(LoginActivity.class.getName(), noPassword.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, refused).setup().get();
        // The login screen opened from that intent is prefilled with the account's name.
        assertEquals(EMAIL, ((EditText) login.findViewById(R.id.loginEmail)).getText().toString());
        // Neither failed attempt stores a token on the account.
        assertNull(accountManager.peekAuthToken(account, "full"));
    }

    /**
     * AccountManager answering getAuthToken as the system service does, through the app's
     * authenticator (Robolectric's own answers only with a token it holds).
     */
    @Implements(AccountManager.class)
    public static class SystemAccountManager extends ShadowAccountManager {

        @Implementation
        protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
                Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            // The result is computed at once, so the returned future is already done; it cannot be
            // cancelled, and both getResult forms return the same bundle whatever the timeout.
            final Bundle result = new Authenticator(activity).getAuthToken(null, account, authTokenType, options);
            return new AccountManagerFuture<Bundle>() {
                public boolean cancel(boolean mayInterruptIfRunning) {
                    return false;
                }

                public boolean isCancelled() {
                    return false;
                }

                public boolean isDone() {
                    return true;
                }

                public Bundle getResult() {
                    return result;
                }

                public Bundle getResult(long timeout, TimeUnit unit) {
                    return result;
                }
            };
        }
    }

    /**
     * Signs in as a user does: the chooser's portal button asks AccountManager to add an account,
     * the authenticator's login screen logs in, and AccountManager then answers the chooser's
     * request. Robolectric's AccountManager calls no authenticator and reads none from the
     * manifest, so the app's account type is registered here, the login screen is started with the
     * authenticator's own intent, and the pending add-account request is completed by hand once
     * the screen has added the account.
     */
    private static Activity signIn(String email, String password) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(context)).addAuthenticator(context.getString(R.string.auth_type));
        AuthenticationMethodsActivity chooser =
                Robolectric.buildActivity(AuthenticationMethodsActivity.class).setup().get();
        // The click leaves an add-account request pending in ShadowAccountManager, stored in its
        // pendingAddFuture field.
        chooser.findViewById(R.id.portal_login_button).performClick();
        LoginActivity login = logIn(email, password);
        // The request is finished only after the login screen has added the account, so the
        // chooser's callback finds it; idle then delivers that callback.
        ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.getStaticField(ShadowAccountManager.class, "pendingAddFuture"), "start");
        idle();
        // The login activity is returned rather than the chooser; callers read the session and the
        // account through it.
        return login;
    }

    /** Opens the login screen as the authenticator's addAccount intent does and logs in. */
    private static LoginActivity logIn(String email, String password) {
        Context context = RuntimeEnvironment.getApplication();
        // Asks the authenticator's addAccount for the app's account type and full token type; the
        // bundle's KEY_INTENT is the intent that opens LoginActivity.
        Intent intent = new Authenticator(context).addAccount(null, context.getString(R.string.auth_type), "full", null, null)
                .getParcelable(AccountManager.KEY_INTENT);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        // The click starts the login request, and idle delivers its result, so the screen has
        // finished or shown its refusal before the caller checks.
        login.findViewById(R.id.loginButton).performClick();
        idle();
        return login;
    }

    /** Adds saudade – tęsknota to the words of the user signed in on the activity. */
    private void addWord(Activity activity) {
        // The word is posted with the activity's session, so it belongs to that user; portal.token
        // keeps that value after the call.
        portal.token = Tools.getSession(activity);
        portal.call("POST", "words", json("value", "saudade", "meaning", "tęsknota"));
    }

    /**
     * Replaces portal.token with the given token before the call; the server answers 200 for a
     * valid session and 401 for an expired one.
     */
    private int wordsStatus(String token) {
        portal.token = token;
        portal.call("GET", "words", null);
        return portal.status;
    }

    private static void fillSignUp(Activity signOn, String name, String lastName, String email,
                                   String password, boolean terms) {
        ((EditText) signOn.findViewById(R.id.NameText)).setText(name);
        ((EditText) signOn.findViewById(R.id.LastnameText)).setText(lastName);
        ((EditText) signOn.findViewById(R.id.EmailText)).setText(email);
        ((EditText) signOn.findViewById(R.id.PasswordText)).setText(password);
        ((CheckBox) signOn.findViewById(R.id.checkBox)).setChecked(terms);
    }

    /**
     * Returns null when the field carries no error, so assertNull can check fields that passed
     * validation.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static String dialogMessage() {
        // Reads the newest alert dialog's message; it expects that a dialog has been shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** What the offline dictionary (lesson words and portal words) gives for a word, or null. */
    private static String dictionaryMeaning(Activity activity, String value) {
        // Looks the word up with getDictionaryWords(value, true) and takes the meaning of the
        // first match, or null when nothing matches.
        DBAdapter db = new DBAdapter(activity).open();
        List<TableItemModel> found = db.getDictionaryWords(value, true);
        db.close();
        return found.isEmpty() ? null : found.get(0).getMeaning();
    }
}
