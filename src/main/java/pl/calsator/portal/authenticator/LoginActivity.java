package pl.calsator.portal.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import pl.calsator.mobile.learning.app.R;
import pl.calsator.portal.http.CreateSession;
import pl.calsator.portal.json.Session;

/**
 * Portal login screen for the account authenticator. A successful login stores the account with
 * its password and token and returns them to AccountManager. Started for an existing account
 * (whose stored password is missing or refused), it fills in the account's e-mail.
 */
public class LoginActivity extends AccountAuthenticatorActivity {

    private EditText emailEditText;
    private EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailEditText = (EditText) findViewById(R.id.loginEmail);
        passwordEditText = (EditText) findViewById(R.id.loginPassword);
        Button loginButton = (Button) findViewById(R.id.loginButton);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(emailEditText.getText().toString().trim(), passwordEditText.getText().toString().trim());
            }
        });

        String accountName = getIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (accountName != null) {
            emailEditText.setText(accountName);
        }
    }

    private void login(final String email, final String password) {
        new CreateSession(this) {
            @Override
            public void success(Session session) {
                Account account = new Account(email, getString(R.string.auth_type));
                AccountManager accountManager = AccountManager.get(LoginActivity.this);
                // An account that already exists only gets its password refreshed.
                if (!accountManager.addAccountExplicitly(account, password, null)) {
                    accountManager.setPassword(account, password);
                }
                accountManager.setAuthToken(account, "full", session.getToken());

                Bundle result = new Bundle();
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                result.putString(AccountManager.KEY_AUTHTOKEN, session.getToken());
                setAccountAuthenticatorResult(result);
                finish();
            }

            @Override
            public void error(Session session) {
                // CreateSession has already shown the server's message; the form stays open for
                // another try.
            }
        }.newSession(email, password);
    }
}
