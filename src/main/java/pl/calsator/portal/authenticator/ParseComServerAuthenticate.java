package pl.calsator.portal.authenticator;

import android.app.Activity;
import android.widget.Toast;

import org.springframework.http.HttpMethod;

import pl.calsator.mobile.learning.app.R;
import pl.calsator.portal.http.Api;
import pl.calsator.portal.http.HttpRequest;
import pl.calsator.portal.json.Auth;

/**
 * Registers a new portal user. The request runs in the background; on success the user is told
 * so and the sign-up screen closes, on refusal the server's message is shown.
 */
public class ParseComServerAuthenticate {

    /**
     * Called only after the form has been checked, terms included, so the terms are sent as
     * accepted.
     */
    public void signUp(final Activity activity, String name, String lastName, String email, String password) {
        HttpRequest<String> request = new HttpRequest<String>(activity, Api.SIGNUP_URL, HttpMethod.POST, String.class) {
            @Override
            public void success(String response) {
                Toast.makeText(activity, R.string.signup_success, Toast.LENGTH_LONG).show();
                activity.finish();
            }

            @Override
            public void error(String response) {
                // HttpRequest has already shown the server's message; the form stays open.
            }
        };
        SignUp user = new SignUp();
        user.setName(name);
        user.setSurname(lastName);
        user.setEmail(email);
        user.setPassword(password);
        user.setTerms(true);
        request.setRequestObject(user);
        request.execute();
    }

    /**
     * Sign-up request body: the login fields of Auth with the user's name, surname and consent to
     * the terms.
     */
    public static class SignUp extends Auth {
        private String name;
        private String surname;
        private boolean terms;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSurname() {
            return surname;
        }

        public void setSurname(String surname) {
            this.surname = surname;
        }

        public boolean getTerms() {
            return terms;
        }

        public void setTerms(boolean terms) {
            this.terms = terms;
        }
    }
}
