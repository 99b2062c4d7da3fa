/*
 * Login screen with three routes: Facebook login, the portal's own account login, and a link to
 * sign up. A Facebook login that succeeds sends its access token to the FB_LOGIN endpoint through
 * HttpRequest. The session token that comes back is stored with Tools.setSession, and then the
 * screen closes. Cancel and error only record that Facebook login is off. onActivityResult must
 * forward results to callbackManager, because the Facebook login flow reports back through it.
 */
package pl.calsator.portal.activities;

import android.accounts.AccountAuthenticatorActivity;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import org.springframework.http.HttpMethod;

import pl.calsator.mobile.learning.app.R;
import pl.calsator.portal.http.Api;
import pl.calsator.portal.http.HttpRequest;
import pl.calsator.portal.json.Session;
import pl.calsator.portal.tools.Tools;

public class AuthenticationMethodsActivity extends AccountAuthenticatorActivity {

    private LoginButton loginButton;
    private CallbackManager callbackManager;
    private TextView signUpTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login_method);

        final Activity activity = this;

        signUpTextView = (TextView) findViewById(R.id.SignupTextButton);

        callbackManager = CallbackManager.Factory.create();
        loginButton = (LoginButton) findViewById(R.id.fb_login_button);
        // Besides the default profile, Facebook is asked for the user's email.
        loginButton.setReadPermissions("email");

        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only the Facebook user id is logged, never the access token.
                Log.d("FB_TOKEN", loginResult.getAccessToken().getUserId());
                // The flag is set before the server exchange starts, so it stays true whatever
                // fbLogin's request returns.
                Tools.setFacebookLogin(activity, true);
                fbLogin(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                Tools.setFacebookLogin(activity, false);
            }

            @Override
            public void onError(FacebookException exception) {
                Tools.setFacebookLogin(activity, false);
            }
        });

        findViewById(R.id.portal_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish follows right after this call, so the screen does not wait for anything
                // prepareAuthToken starts.
                Tools.prepareAuthToken(activity);
                activity.finish();
            }
        });

        signUpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), SignOnActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void fbLogin(String token) {
        // The token is put into the URL with Api.FB_LOGIN as the format pattern; the request runs
        // on execute. Success stores the session token and closes the screen, while error does
        // nothing, so the screen stays open.
        new HttpRequest<Session>(this, String.format(Api.FB_LOGIN, token), HttpMethod.GET, Session.class) {
            @Override
            public void success(Session session) {
                Log.d("FB LOGIN", "session received");
                Tools.setSession(activity, session.getToken());
                finish();
            }

            @Override
            public void error(Session session) {

            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward the LoginButton callback above would never fire, since the Facebook
        // login activity returns its result to this activity.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
