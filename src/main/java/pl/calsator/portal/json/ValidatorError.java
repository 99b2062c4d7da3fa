package pl.calsator.portal.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Validation error of a single form field, as sent by the server in a refused sign-up.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValidatorError {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
