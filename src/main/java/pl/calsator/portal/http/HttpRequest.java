/*
 * Performs one authenticated REST call on an AsyncTask, maps the JSON reply to responseType, and
 * reports the outcome through the subclass's success or error. Callers construct it with a URL,
 * method and type, optionally call setRequestObject and setShowErrorDialog, then call execute.
 * execute checks connectivity and starts a fresh task that copies the error-dialog flag. In the
 * background, the current session token is attached as the authorization header before each send.
 * A 401 triggers refreshSession, which swaps the stored token for one from AccountManager and
 * retries once. onPostExecute runs on the UI thread and picks the callback from the status code.
 */
package pl.calsator.portal.http;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

import pl.calsator.mobile.learning.app.R;
import pl.calsator.portal.json.NoParamsRequest;
import pl.calsator.portal.json.RequestEntity;
import pl.calsator.portal.json.ResponseError;
import pl.calsator.portal.tools.Tools;

public abstract class HttpRequest<T> extends RequestBase {

    /**
     * Stays null until setRequestObject is called. doRequest then substitutes a NoParamsRequest
     * and keeps it in this field, so a later execute reuses it.
     */
    private RequestEntity requestParams;
    private String url;
    private HttpMethod httpMethod;
    private final Class<T> responseType;
    private boolean showErrorDialog;

    public HttpRequest(Activity activity, String url, HttpMethod httpMethod,
                       Class<T> responseType) {
        super(activity);
        this.url = url;
        this.httpMethod = httpMethod;
        this.requestParams  = null;
        this.responseType = responseType;
        this.showErrorDialog = true;
    }

    public void setRequestObject(RequestEntity requestParams) {
        this.requestParams = requestParams;
        // The header is set again in doRequest, so the token current at send time is the one used.
        requestParams.setAuthorizationHeader(Tools.getSession(activity));
    }

    public abstract void success(T response);

    public abstract void error(T response);

    /**
     * When offline, only a toast appears. No task starts, and neither success nor error is called.
     */
    public void execute() {
        if(!Tools.isConnected(activity)){
            Toast.makeText(activity, R.string.no_internet_cnnection, Toast.LENGTH_LONG).show();
        } else {
            HttpRequestTask task = new HttpRequestTask();
            // Copied at start, so calling setShowErrorDialog after execute does not affect a task
            // already running.
            task.showErrorDialog = this.showErrorDialog;
            task.execute();
        }
    }

    public void setShowErrorDialog(boolean showErrorsDialog){
        this.showErrorDialog = showErrorsDialog;
    }

    private class HttpRequestTask extends AsyncTask<Void, Void, T> {
        /**
         * msg is the text for the error dialog. code is the status that selects the callback. Each
         * execute gets a new task, so both start empty.
         */
        private String msg;
        private boolean showErrorDialog;
        /**
         * Stays 0 when no response arrives. 0 is not one of the success codes, so that outcome
         * goes to error.
         */
        private int code;

        @Override
        protected void onPreExecute() {
            showLoadingProgressDialog();
        }

        private T doRequest(){
            RestTemplate restTemplate = new RestTemplate();
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            if(requestParams == null){
                requestParams = new NoParamsRequest();
            }
            requestParams.setAuthorizationHeader(Tools.getSession(activity));
            Log.d("REQUEST_URL", url);
            // The URL is sent as built, not encoded again: callers encode the text they put in.
            ResponseEntity<T> response =
                    restTemplate.exchange(URI.create(url), httpMethod, requestParams.getRequestEntity(), responseType);
            // Set only after exchange returns. Spring's default handler throws on 4xx and 5xx, so
            // those never reach this line.
            code = response.getStatusCode().value();
            return response.getBody();
        }

        private T refreshSession() {
            AccountManager am = AccountManager.get(activity);
            // Invalidates the current token in AccountManager under auth_type and clears the local
            // copy, so nothing reuses the rejected token.
            am.invalidateAuthToken(activity.getString(R.string.auth_type), Tools.getSession(activity));
            Tools.setSession(activity, null);
            Account account = Tools.getAccount(activity);
            try {
                // Passing the activity lets AccountManager start its own prompt if the account
                // needs user input.
                AccountManagerFuture<Bundle> future = am.getAuthToken(account, "full", null, activity, null, null);
                // Blocks the background thread for up to 10 seconds. A timeout throws and lands in
                // the generic catch, which returns null while code is still 401.
                Bundle bundle = future.getResult(10, TimeUnit.SECONDS);
                String authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                Log.d("AUTHTOKEN_RENEW", String.valueOf(authToken != null));
                Tools.setSession(activity, authToken);
                // Retries exactly once. A second 401 from this call is caught by the generic
                // handler below rather than refreshing again, so there is no loop.
                return doRequest();
            } catch (OperationCanceledException e) {
                msg = activity.getString(R.string.access_request);
                Tools.prepareAuthToken(activity);
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected T doInBackground(Void... params) {
            try {
                return doRequest();
            } catch (HttpClientErrorException e) {
                code = e.getStatusCode().value();
                // A 401 hands over to refreshSession. If the retry succeeds, its status overwrites
                // this code.
                if(code == HttpStatus.UNAUTHORIZED.value()){
                    return refreshSession();
                }

                ObjectMapper mapper = new ObjectMapper();
                try {
                    // For other 4xx replies, the body is read as ResponseError only to obtain the
                    // message for the dialog.
                    ResponseError error = mapper.readValue(e.getResponseBodyAsString(), ResponseError.class);
                    error.setCode(e.getStatusCode().value());
                    msg = error.getMessage();
                } catch (IOException ie) {
                    ie.printStackTrace();
                    Log.e("HttpRequest", ie.getMessage(), ie);
                }
            } catch (Exception e) {
                Log.e("HttpRequest", e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(T result) {
            try {
                dismissProgressDialog();
                // A 204 reply has no body, so success(null) is called. Any other code, such as
                // 202, goes to error.
                if (code == HttpStatus.OK.value() || code == HttpStatus.CREATED.value() || code == HttpStatus.NO_CONTENT.value()) {
                    success(result);
                } else {
                    if (msg == null) {
                        msg = activity.getString(R.string.unknown_error);
                    }

                    if (showErrorDialog) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                        alert.setMessage(msg);
                        alert.setPositiveButton("OK", null);
                        alert.setCancelable(true);
                        alert.create().show();
                    }

                    // Receives null whenever the failure came from an exception. A reply with an
                    // unlisted non-error status, such as 202, passes its body instead.
                    error(result);
                }
            } catch(Exception e){
                Log.e("HttpRequest", e.toString());
            }
        }
    }


}
