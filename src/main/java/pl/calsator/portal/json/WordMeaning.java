/*
 * Jackson maps the JSON field from_value through setFrom_value and ignores other fields. A missing
 * from_value leaves null.
 */
package pl.calsator.portal.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The dictionary meaning found for a word.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WordMeaning {
    private String from_value;

    public String getFrom_value() {
        return from_value;
    }

    public void setFrom_value(String from_value) {
        this.from_value = from_value;
    }
}
