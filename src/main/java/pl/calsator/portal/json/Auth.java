/*
 * Jackson turns the email and password getters into the login JSON. getRequestEntity wraps the
 * object with the requestHeaders inherited from RequestEntity, for RestTemplate exchanges.
 */
package pl.calsator.portal.json;

import org.springframework.http.HttpEntity;

/**
 * Login request body: the user's e-mail and password.
 */
public class Auth extends RequestEntity<Auth> {
    private String email;
    private String password;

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

    @Override
    public HttpEntity<Auth> getRequestEntity() {
        return new HttpEntity<>(this, requestHeaders);
    }
}
