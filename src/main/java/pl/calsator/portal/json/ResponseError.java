package pl.calsator.portal.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Error body of a refused request: the server's message and the HTTP status code, which the
 * client copies in after parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseError {
    private String message;
    private int code;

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
