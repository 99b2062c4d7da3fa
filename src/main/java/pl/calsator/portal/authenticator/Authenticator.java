package pl.calsator.portal.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import pl.calsator.portal.http.Api;
import pl.calsator.portal.json.Auth;
import pl.calsator.portal.json.Session;

/**
 * Account authenticator for the portal account type. New accounts go through LoginActivity; an
 * expired token is renewed by logging in again with the account's stored password.
 */
public class Authenticator extends AbstractAccountAuthenticator {

    private final Context context;

    public Authenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) {
        return loginIntent(response, null);
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                     Bundle options) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the stored token. Without one it logs in again with the account's stored password
     * (AccountManager calls this off the main thread) and stores the new token. Only when no
     * password is stored, or the portal refuses it, LoginActivity asks for it.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) {
        AccountManager accountManager = AccountManager.get(context);
        String authToken = accountManager.peekAuthToken(account, authTokenType);
        if (TextUtils.isEmpty(authToken)) {
            String password = accountManager.getPassword(account);
            if (password == null) {
                return loginIntent(response, account.name);
            }
            try {
                authToken = login(account.name, password);
            } catch (HttpClientErrorException e) {
                return loginIntent(response, account.name);
            } catch (RestClientException e) {
                Bundle error = new Bundle();
                error.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_NETWORK_ERROR);
                error.putString(AccountManager.KEY_ERROR_MESSAGE, String.valueOf(e.getMessage()));
                return error;
            }
            if (TextUtils.isEmpty(authToken)) {
                return loginIntent(response, account.name);
            }
            accountManager.setAuthToken(account, authTokenType, authToken);
        }
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    /**
     * No account features are supported.
     */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                              String[] features) {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    /**
     * An intent to LoginActivity carrying the response, so its result reaches the caller. With an
     * account name the activity asks for that account's password.
     */
    private Bundle loginIntent(AccountAuthenticatorResponse response, String accountName) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        if (accountName != null) {
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
        }
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    /**
     * The login request of CreateSession (POST LOGIN_URL with Auth, a Session back), made in the
     * calling thread. Returns the token, or null when the portal answers other than 200.
     */
    private String login(String email, String password) {
        Auth auth = new Auth();
        auth.setEmail(email);
        auth.setPassword(password);
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        ResponseEntity<Session> session =
                restTemplate.exchange(Api.LOGIN_URL, HttpMethod.POST, auth.getRequestEntity(), Session.class);
        if (session.getStatusCode() != HttpStatus.OK || session.getBody() == null) {
            return null;
        }
        return session.getBody().getToken();
    }
}
