package pl.calsator.portal.authenticator;

import android.app.Activity;
import android.widget.Toast;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

import pl.calsator.mobile.learning.app.R;
import pl.calsator.portal.http.Api;
import pl.calsator.portal.http.HttpRequest;
import pl.calsator.portal.json.RequestEntity;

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
     * Sign-up request body.
     */
    public static class SignUp extends RequestEntity<SignUp> {
        private String name;
        private String surname;
        private String email;
        private String password;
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

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public boolean getTerms() {
            return terms;
        }

        public void setTerms(boolean terms) {
            this.terms = terms;
        }

        @Override
        public HttpEntity<SignUp> getRequestEntity() {
            return new HttpEntity<>(this, requestHeaders);
        }
    }
}
