/*
 * Logs a user in by POSTing an email and password to the login endpoint on a background AsyncTask,
 * then hands the resulting Session to a subclass. newSession stores the credentials and starts a
 * new task. The task's onPreExecute shows the RequestBase progress dialog, and doInBackground
 * performs the exchange. On the UI thread, onPostExecute dismisses the dialog, then chooses a path
 * by status code. On status 200 it stores the token through Tools.setSession and calls success. On
 * any other status it shows an alert and calls error.
 */
package pl.calsator.portal.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

import pl.calsator.portal.json.Auth;
import pl.calsator.portal.json.Session;
import pl.calsator.portal.tools.Tools;

public abstract class CreateSession extends RequestBase {

    /**
     * Overwritten on each newSession call. The task reads this field when it runs rather than
     * taking its own copy.
     */
    private Auth auth;

    public CreateSession(Activity activity) {
        super(activity);
    }

    public void newSession(String email, String password) {
        auth = new Auth();
        auth.setEmail(email);
        auth.setPassword(password);
        new HttpRequestTask().execute();
    }

    public abstract void success(Session sesja);

    public abstract void error(Session sesja);

    private class HttpRequestTask extends AsyncTask<Void, Void, Session> {
        @Override
        protected void onPreExecute() {
            showLoadingProgressDialog();
        }

        @Override
        protected Session doInBackground(Void... params) {
            try {
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                Log.d("REQUEST_URL", Api.LOGIN_URL);
                // The Jackson converter added above maps the JSON reply to Session.
                // auth.getRequestEntity() supplies the request body and headers.
                ResponseEntity<Session> response = restTemplate.exchange(Api.LOGIN_URL, HttpMethod.POST, auth.getRequestEntity(), Session.class);
                Session session = response.getBody();
                // The HTTP status is stored on the session because onPostExecute decides success
                // only from this code.
                session.setCode(response.getStatusCode().value());
                return session;
            } catch (HttpClientErrorException e) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    Session error = mapper.readValue(e.getResponseBodyAsString(), Session.class);
                    error.setCode(e.getStatusCode().value());
                    return error;
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            } catch (Exception e) {
                Log.e("CreateSession", e.getMessage(), e);
            }
            // Returns a new Session instead of null, so onPostExecute always has an object to
            // read. Its code is not set here.
            return new Session();
        }

        @Override
        protected void onPostExecute(Session session) {
            dismissProgressDialog();
            // Only exactly 200 counts as success. A 201 reply, for example, takes the alert path.
            if (session.getCode() == HttpStatus.OK.value()) {
                Tools.setSession(activity, session.getToken());
                success(session);
            } else {
                // The alert is shown before error is called, so the subclass runs while the dialog
                // is already on screen.
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setMessage(session.getMessage());
                alert.setPositiveButton("OK", null);
                alert.setCancelable(true);
                alert.create().show();
                error(session);
            }
        }
    }
}
