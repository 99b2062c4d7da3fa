package pl.calsator.portal.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Result of a login: the session token on success, the server's message on refusal. The code is
 * the HTTP status, set by the client; it stays 0 when no response was read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Session {
    private String token;
    private String message;
    private int code;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
